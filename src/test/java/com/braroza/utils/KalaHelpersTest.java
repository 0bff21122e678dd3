/*
 * Drives Kala SDK helpers under Robolectric the way the game would call them. Each test first
 * builds a MainGameActivity so that KLClient is started, then calls one group of helpers directly.
 * The download tests follow SimpleThreadDownloader through its broadcasts. A receiver on the
 * application collects them, and they are read only after the main looper has been idled. Files
 * are served either by StandInServer or by a small HttpServer that the test owns. The other tests
 * cover the version check, the item dialog, form and multipart posts, stored data, device queries
 * and gated event tracking.
 */
package com.braroza.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.braroza.KLClient;
import com.braroza.KLOverseaAppHandler;
import com.braroza.data.KLDataHandler;
import com.braroza.ui.KLLoginDlg;
import com.braroza.utils.net.Connector;
import com.prinorio.fancy.activity.MainGameActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Semaphore;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/**
 * Kala SDK helpers with no caller in the app, called as their callers would once the game has
 * started the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class KalaHelpersTest {
	/**
	 * The Robolectric application shared by the whole test. Receivers registered on it stay
	 * registered until the test ends, so every call to listenToDownloads adds one more.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private MainGameActivity game;

	@Before
	public void startGame() {
		// The flag is written before the activity is built, so the activity's startup reads it as
		// false.
		app.getSharedPreferences("OrlenCustomMessage", 0).edit().putBoolean("OrlenCustomMessage", false).commit();
		// setup() takes the activity through create, start and resume, which starts the SDK that
		// the helpers below depend on.
		game = Robolectric.buildActivity(MainGameActivity.class).setup().get();
	}

	/**
	 * Creates any missing parent folders and then replaces the file's whole content with data.
	 */
	private static void write(File file, byte[] data) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}

	/** Runs the main looper until a broadcast with this action has come. */
	private static void await(List<Intent> broadcasts, String action) throws InterruptedException {
		// This allows at most 2000 rounds of about 5 ms each, so the wait fails after roughly 10
		// seconds or more.
		for (int i = 0; i < 2000; i++) {
			// Broadcasts are delivered on the main looper, so the list only grows while this idle
			// call runs. The list is never changed while the loop below reads it.
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent intent : broadcasts) {
				if (intent.getAction().equals(action)) {
					return;
				}
			}
			// The sleep gives the downloader's own thread time to make progress between idles.
			Thread.sleep(5);
		}
		throw new AssertionError("no " + action + " in " + broadcasts);
	}

	/** Collects the downloader's broadcasts. */
	private List<Intent> listenToDownloads() {
		final List<Intent> broadcasts = new ArrayList<Intent>();
		// Every one of the downloader's three actions is caught, so a test can also assert that an
		// action did not come.
		IntentFilter filter = new IntentFilter(SimpleThreadDownloader.ACTION_ON_UPDATE);
		filter.addAction(SimpleThreadDownloader.ACTION_ON_COMPLETE);
		filter.addAction(SimpleThreadDownloader.ACTION_ON_ERROR);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
		return broadcasts;
	}

	/** A host of the test's own, on a free port of this machine. */
	private static HttpServer host() throws Exception {
		// Port 0 lets the system pick a free port, which the caller reads back from getAddress().
		// A backlog of 0 means the system default.
		HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// No executor is set, so every handler runs on the server's single dispatcher thread. A
		// handler that blocks therefore holds up every other request.
		host.start();
		return host;
	}

	@Test
	public void downloadReportsPausesResumesAndCancels() throws Exception {
		StandInServer.start();
		// The data is 2 MiB from a fixed seed, large enough that a pause lands part way through.
		// The fixed seed makes every run send the same bytes.
		byte[] data = new byte[2 * 1024 * 1024];
		new Random(7).nextBytes(data);
		// The file is written where the download URL is expected to find it; the byte comparison
		// below confirms the match.
		write(new File("target/download-host/pack.zip"), data);
		List<Intent> broadcasts = listenToDownloads();

		SimpleThreadDownloader download = new SimpleThreadDownloader("http://localhost/files/pack.zip", data.length);
		String folder = KLClient.getInstance().getDataHandler().getDownloadDir();
		// The local file name is built from the URL's MD5 and the expected length. Here that gives
		// "<md5>_2097152_.zip" in the SDK's download folder.
		assertEquals(new File(folder, MD5.toMd5(download.mUrl) + "_" + data.length + "_.zip"), download.mFile);
		download.startDownload();
		await(broadcasts, SimpleThreadDownloader.ACTION_ON_UPDATE);
		// The first progress report already covers more than 8192 bytes.
		assertTrue(broadcasts.get(0).getIntExtra("size", 0) > 8192);
		// The thread is kept before pausing, so the join waits for the thread that was running and
		// not for one that a later start creates.
		SimpleDownloadThread thread = download.thread;
		download.pauseDownload();
		thread.join();
		long stopped = download.mFile.length();
		// A size strictly between the bounds shows that the pause stopped the transfer part way,
		// leaving a partial file to resume from.
		assertTrue(stopped + " bytes", stopped > 8192 && stopped < data.length);

		download.startDownload(); // goes on from the bytes it has
		await(broadcasts, SimpleThreadDownloader.ACTION_ON_COMPLETE);
		download.thread.join();
		assertEquals(SimpleThreadDownloader.COMPLETE, download.mState);
		assertEquals(download.mUrl, broadcasts.get(broadcasts.size() - 1).getStringExtra("url"));
		// A byte-for-byte match shows that the resumed part was appended with no gap or repeat at
		// the pause point.
		assertArrayEquals(data, Files.readAllBytes(download.mFile.toPath()));

		// The file is deleted so that the cancel case starts from zero bytes and is not resumed
		// from the finished file.
		download.mFile.delete();
		broadcasts.clear();
		download = new SimpleThreadDownloader(download.mUrl, data.length);
		download.startDownload();
		await(broadcasts, SimpleThreadDownloader.ACTION_ON_UPDATE);
		thread = download.thread;
		download.cancelDownload();
		thread.join();
		// This last idle delivers anything sent before the thread ended. The loop then proves that
		// a cancel sends neither a completion nor an error.
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent intent : broadcasts) {
			assertEquals(SimpleThreadDownloader.ACTION_ON_UPDATE, intent.getAction());
		}
		assertTrue(download.mFile.length() < data.length);
	}

	@Test
	public void downloadOfAMissingFileEndsInAnError() throws Exception {
		StandInServer.start();
		List<Intent> broadcasts = listenToDownloads();
		// Both sizes must give exactly one broadcast, the error, with no progress report before
		// it.
		for (int size : new int[] { 0, 1024 }) { // unknown size, and a given one
			broadcasts.clear();
			SimpleThreadDownloader download = new SimpleThreadDownloader("http://localhost/files/missing.zip", size);
			download.startDownload();
			await(broadcasts, SimpleThreadDownloader.ACTION_ON_ERROR);
			download.thread.join();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, broadcasts.size());
			assertEquals(SimpleThreadDownloader.FAIL, download.mState);
		}

		// once the host has the file, the failed download started again gets it
		File file = new File("target/download-host/later.zip");
		// Any file left by an earlier run is removed, so that the first attempt really fails.
		file.delete();
		SimpleThreadDownloader download = new SimpleThreadDownloader("http://localhost/files/later.zip", 1024);
		download.startDownload();
		await(broadcasts, SimpleThreadDownloader.ACTION_ON_ERROR);
		// Joining ensures the failed attempt has ended before the file appears, so the second
		// start is a true retry of the same downloader.
		download.thread.join();
		write(file, new byte[1024]);
		download.startDownload();
		await(broadcasts, SimpleThreadDownloader.ACTION_ON_COMPLETE);
		file.delete();
		// The local copy holds exactly the 1024 bytes that the host had when the retry ran.
		assertEquals(1024, download.mFile.length());
	}

	@Test
	public void downloadResumesWithoutALengthAndAnErrorAfterAPauseKeepsItPaused() throws Exception {
		final byte[] data = new byte[20000];
		new Random(3).nextBytes(data);
		// The semaphore starts with no permits, so the /late.zip handler blocks until the test has
		// paused the download.
		final Semaphore paused = new Semaphore(0);
		HttpServer host = host();
		host.createContext("/pack.zip", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Only the digits of the Range header are kept. For example, "bytes=5000-" gives from
			// = 5000, and the body then starts at that byte.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			// Passing 0 as the length makes the server use chunked encoding, so the client never
			// sees a Content-Length. The status is 206 when a range was asked for.
			exchange.sendResponseHeaders(range == null ? 200 : 206, 0); // no length: the body comes in chunks
			exchange.getResponseBody().write(data, from, data.length - from);
			exchange.close();
		});
		host.createContext("/late.zip", exchange -> {
			paused.acquireUninterruptibly();
			exchange.sendResponseHeaders(404, 0);
			exchange.close();
		});
		String base = "http://127.0.0.1:" + host.getAddress().getPort();
		List<Intent> broadcasts = listenToDownloads();
		try {
			// a part left by an earlier pause: the rest is fetched
			SimpleThreadDownloader download = new SimpleThreadDownloader(base + "/pack.zip");
			// Writing the first 5000 bytes into the downloader's own file imitates the part left
			// by a pause. The full match below proves that only bytes 5000 to 19999 were asked
			// for.
			write(download.mFile, Arrays.copyOf(data, 5000));
			download.startDownload();
			await(broadcasts, SimpleThreadDownloader.ACTION_ON_COMPLETE);
			download.thread.join();
			assertArrayEquals(data, Files.readAllBytes(download.mFile.toPath()));

			// the host fails only after the pause
			download = new SimpleThreadDownloader(base + "/late.zip", 1024);
			download.startDownload();
			SimpleDownloadThread thread = download.thread;
			final List<Throwable> thrown = new ArrayList<Throwable>();
			thread.setUncaughtExceptionHandler((t, e) -> thrown.add(e));
			// The pause happens while the handler is still blocked on the semaphore. The 404 that
			// the release lets through therefore arrives after the pause.
			download.pauseDownload();
			paused.release();
			thread.join();
			assertEquals("[]", thrown.toString());
			// The late failure must not move the state from PAUSE to FAIL.
			assertEquals(SimpleThreadDownloader.PAUSE, download.mState);
		} finally {
			// stop(0) closes the server at once, even when an assertion has failed.
			host.stop(0);
		}
	}

	@Test
	public void versionCheckComparesTheBundledConfigWithThePackageCopy() throws Exception {
		KLDataHandler data = KLClient.getInstance().getDataHandler();
		// With no copy in the package folder yet, the check reports needCopy 2 and a local version
		// of 1. The SDK version matches that 1.
		HashMap<String, Integer> check = KLVersion.checkNeedCopy();
		assertEquals(2, (int) check.get("needCopy"));
		assertEquals(1, (int) check.get("localVersion"));
		assertEquals(1, data.getSdkVersion());

		// version of the copy in the package folder: needCopy, localVersion
		int[][] cases = { { 0, 1, 1 }, { 1, 0, 1 }, { 3, -1, 3 } };
		// Each round overwrites the copy's version. A copy at 0 gives needCopy 1 and local 1; at 1
		// it gives 0 and 1; at 3 it gives -1 and 3. So localVersion is always the larger of the
		// two versions.
		for (int[] c : cases) {
			write(new File(data.getPackageDir(), "BraroZa/conf/config.properties"), ("version=" + c[0]).getBytes());
			check = KLVersion.checkNeedCopy();
			assertEquals(c[1], (int) check.get("needCopy"));
			assertEquals(c[2], (int) check.get("localVersion"));
		}
	}

	@Test
	public void itemDialogHandsTheTappedIndexToTheListener() {
		final List<Integer> taps = new ArrayList<Integer>();
		KLLoginDlg.getInstance(game).showItemDialog(new String[] { "Guest", "Kala account", "Facebook" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						taps.add(which);
					}
				});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Notice", shadowOf(dialog).getTitle().toString());
		assertEquals("[Guest, Kala account, Facebook]", Arrays.toString(shadowOf(dialog).getItems()));
		// Index 1 is the second item. The listener must get that index unchanged, and the dialog
		// must close.
		shadowOf(dialog).clickOnItem(1);
		// The click is handled through the main looper, so it is idled before the taps are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[1]", taps.toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void plainRequestsReachTheServerWithTheirFields() throws Exception {
		StandInServer.start();
		// The value holds a space and an ampersand. It reaches the server whole only if the form
		// body escapes them.
		List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("uid", "42"),
				new BasicNameValuePair("msg", "x y&z"));
		String body = Connector.doPost("http://localhost/echo", params);
		// The echo gives the method and then one name=value line per field. It lists msg before
		// uid even though uid was added first, and it shows the value decoded.
		assertTrue(body, body.startsWith("POST\nmsg=x y&z\nuid=42\n"));
		assertTrue(body, body.contains("\ncontent-type: application/x-www-form-urlencoded; charset=UTF-8\n"));

		// the query is the Base64 of "uid=42&msg=x+y%26z"; the echo shows it as a field with no value
		body = Connector.doReportGet("http://localhost/echo", params);
		String query = body.split("\n")[1];
		// The whole query is echoed as a field name followed by "=", so its last character is
		// dropped. The 18 encoded bytes divide by 3, so the Base64 has no padding of its own to
		// lose.
		assertEquals("uid=42&msg=x+y%26z", new String(android.util.Base64.decode(query.substring(0, query.length() - 1), 0)));

		// For this path, doPost is expected to give an empty string rather than null or an
		// exception.
		assertEquals("", Connector.doPost("http://localhost/none", params));
	}

	@Test
	public void multipartLinesEndWithCrLf() throws Exception {
		final List<String> bodies = new ArrayList<String>();
		HttpServer host = host();
		host.createContext("/post", exchange -> {
			// The "\A" delimiter makes Scanner return the whole request body as one string.
			bodies.add(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("{\"result\":1}".getBytes());
			exchange.close();
		});
		Map<String, String> texts = new HashMap<String, String>();
		texts.put("subject", "Hello");
		try {
			String reply = Connector.doMultipartPost("http://127.0.0.1:" + host.getAddress().getPort() + "/post", texts, new String[0], false);
			assertEquals("{\"result\":1}", reply);
		} finally {
			host.stop(0);
		}
		String body = bodies.get(0);
		// The text part's value must sit between a blank CRLF line and the next boundary, and the
		// body must end with the closing "--" and a CRLF.
		assertTrue(body, body.contains("\r\n\r\nHello\r\n--") && body.endsWith("--\r\n"));
		// Once every CRLF is removed, no bare newline may remain.
		assertFalse(body, body.replace("\r\n", "").contains("\n"));
	}

	@Test
	public void storedDataAndDeviceHelpers() {
		String folder = KLClient.getInstance().getDataHandler().getPackageDir() + "/BraroZa/data";
		// Nothing has been saved under this name yet, so readData gives null rather than an empty
		// list.
		assertNull(SystemUtils.readData(folder, "menu.dt"));
		assertTrue(SystemUtils.saveData(new ArrayList<String>(Arrays.asList("a", "b")), folder, "menu.dt"));
		assertEquals(Arrays.asList("a", "b"), SystemUtils.readData(folder, "menu.dt"));

		assertTrue(SystemUtils.isInstalled(app.getPackageName()));
		assertFalse(SystemUtils.isInstalled("com.example.absent"));

		// The JSON fields become intent extras.
		Intent intent = SystemUtils.getTargetIntent(app.getPackageName(), MainGameActivity.class.getName(),
				"{\"level\":5,\"name\":\"x\",\"sound\":true,\"rate\":1.5}");
		assertEquals(MainGameActivity.class.getName(), intent.getComponent().getClassName());
		Bundle extras = intent.getExtras();
		// An integer stays an integer and a boolean stays a boolean, but the number 1.5 comes back
		// as the string "1.5".
		assertEquals(5, extras.get("level"));
		assertEquals("x", extras.get("name"));
		assertEquals(true, extras.get("sound"));
		assertEquals("1.5", extras.get("rate"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(SystemUtils.isSdCardAvailable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(SystemUtils.isSdCardAvailable());

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each row gives a network type, a mobile subtype, whether it is connected and the
		// expected answer. In this table EDGE reads as "2g", HSPA as "3g", LTE as "UNKNOWN", and a
		// disconnected network as "none".
		Object[][] networks = { { ConnectivityManager.TYPE_WIFI, 0, true, "wifi" },
				{ ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_EDGE, true, "2g" },
				{ ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_HSPA, true, "3g" },
				{ ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_LTE, true, "UNKNOWN" },
				{ ConnectivityManager.TYPE_WIFI, 0, false, "none" } };
		for (Object[] n : networks) {
			shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, (Integer) n[0],
					(Integer) n[1], true, (Boolean) n[2] ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
			assertEquals(n[3], SystemUtils.getNetworkSubType());
		}
		// With no active network at all, the answer is also "none" rather than an exception.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals("none", SystemUtils.getNetworkSubType());
	}

	@Test
	public void customEventReachesTheTrackerOnlyWhenTrackingIsOn() {
		// The package's own metadata is edited in place, so each new activity built below reads
		// the flag as it was just set.
		Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData;
		for (boolean traceable : new boolean[] { true, false }) {
			meta.putBoolean("com.braroza.oversea.traceable", traceable);
			// A new activity is built in every round, so the SDK starts again with that round's
			// flag.
			MainGameActivity game = Robolectric.buildActivity(MainGameActivity.class).setup().get();
			// The log is cleared, so only lines written by this one event call are counted.
			ShadowLog.clear();
			((KLOverseaAppHandler) KLClient.getInstance().getAppHandler()).appsFlyerCustomEvent(game, "level", "5");
			List<String> lines = new ArrayList<String>();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyerLib")) {
				lines.add(item.msg);
			}
			// The tracker's log tag must show exactly one send when tracking is on, and nothing at
			// all when it is off.
			assertEquals(traceable ? "[sendTrackingWithEvent(level, 5)]" : "[]", lines.toString());
		}
	}
}
