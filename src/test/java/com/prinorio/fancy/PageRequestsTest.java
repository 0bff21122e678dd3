/*
 * Checks, end to end against the server started by StandInServer, the network work a page does
 * through native code. This covers proxied get and post, local file reads, image downloads, the
 * cache options, forum posts with images and replies, avatar upload, and the security-code retry.
 * openAPage turns the OrlenCustomMessage preference off, starts MainGameActivity, opens the forum
 * screen and wraps it in a PagePlayer. Each test sends bridge requests and parses the URL loaded
 * back: answer() strips the callback wrapper and find() picks one post from a list. newUser gives
 * each post a uid not used before, so posts from other tests and runs don't collide.
 */
package com.prinorio.fancy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.EditText;

import com.braroza.KLClient;
import com.braroza.utils.ImageRequest;
import com.braroza.utils.ui.SecurityDialog;
import com.prinorio.fancy.activity.MainGameActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Pages reach the servers only through native code: the network proxy, image loading, the forum
 * and the avatar upload.
 */
@RunWith(RobolectricTestRunner.class)
public class PageRequestsTest {
	/**
	 * Base of the forum endpoints; replies kept in the cache sit under /sdcard/BraroZa at this
	 * host and path (see cacheOptionsAnswerFromTheCacheFirst).
	 */
	private static final String FORUM = "http://sandbox.bbs.kala.example/forum/";
	/**
	 * Static, so the counter keeps rising across all tests run in this JVM.
	 */
	private static int lastUser;
	private final Application app = RuntimeEnvironment.getApplication();
	private PagePlayer page;

	@Before
	public void openAPage() throws Exception {
		StandInServer.start();
		// Written and committed before the activity is built, so its setup reads false.
		app.getSharedPreferences("OrlenCustomMessage", 0).edit().putBoolean("OrlenCustomMessage", false).commit();
		MainGameActivity game = Robolectric.buildActivity(MainGameActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		KLClient.getInstance().getKalaUiHandler().openBbs(game);
		page = WebScreensTest.started(game);
	}

	/** A user the forum has not seen posting yet. */
	private static String newUser() {
		// An id such as "u42817-3": the time part keeps separate runs apart, and the counter keeps
		// two calls in the same run apart even when the time part repeats.
		return "u" + System.nanoTime() % 100000 + "-" + ++lastUser;
	}

	@Test
	public void postAndGetAnswerThePageWithTheServersReply() throws Exception {
		String user = newUser();
		// A post carries three arguments: the URL, the JSON body and a JSON object of options.
		page.send(1, "post", FORUM + "createPost", "{\"uid\":\"" + user + "\",\"token\":\"t\",\"subject\":\"Hello\"}", "{}");
		String postId = new JSONObject(answer(page.await(1).get(0), "javascript:KLPlugin.succCallback[1](")).getString("postId");

		page.send(2, "get", FORUM + "getPostList", "{}");
		JSONObject post = find(new JSONObject(answer(page.await(1).get(0), "javascript:KLPlugin.succCallback[2](")), postId);
		assertEquals("Hello", post.getString("subject"));
		// with the SDK's own parameters
		assertEquals("android", post.getString("os"));
		assertEquals("10010", post.getString("appId"));
		assertEquals("normal", post.getString("channel"));

		page.send(3, "post", FORUM + "createPost", "{\"subject\":\"Who?\"}", "{}");
		// Without uid and token, the server's refusal reaches errorCallback with its own ret and
		// msg.
		assertEquals("javascript:KLPlugin.errorCallback[3]({\"result\":0,\"ret\":-1,\"msg\":\"not signed in(-1)\"}); ", page.await(1).get(0));

		// request rather than send: a local file is answered within one drain of the looper, so
		// last() can read the answer.
		page.request(4, "get", "file:///android_asset/BraroZa/conf/config.properties", "{}");
		assertTrue(page.last().startsWith("javascript:KLPlugin.succCallback[4]({\"result\":1,\"content\":\"# Kala SDK"));
		// a file whose two-byte letters cross the 1024-byte reads
		File local = File.createTempFile("page", ".txt", app.getCacheDir());
		// One ASCII byte then 600 two-byte letters make 1201 bytes. The leading "a" shifts the
		// pairs so that one letter spans bytes 1023 and 1024, across the first read's boundary.
		String text = "a" + "\u00e9".repeat(600);
		Files.write(local.toPath(), text.getBytes("UTF-8"));
		page.request(5, "get", "file://" + local, "{}");
		// The content equals the text only if the bytes of both reads are joined before they are
		// decoded.
		assertEquals(text, new JSONObject(answer(page.last(), "javascript:KLPlugin.succCallback[5](")).getString("content"));
	}

	@Test
	public void loadImageAnswersEachRequestWithItsOwnFile() throws Exception {
		String user = newUser();
		// A 100×100 picture is uploaded first, so the image requests below have a real file on the
		// server to fetch.
		page.send(1, "uploadAvatar", "{\"uid\":\"" + user + "\",\"token\":\"t\",\"image\":\"" + jpeg(100, 100) + "\"}");
		String icon = new JSONObject(answer(page.await(1).get(0), "javascript:gc.msgCallback(")).getString("url");

		// more than eight at once: the rest wait for a free download
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			// The URLs differ only by their query, and each answer must name getFileName of its
			// own URL.
			page.send(10 + i, "loadImage", icon + "?n=" + i);
			expected.add("javascript:KLPlugin.succCallback[" + (10 + i) + "]('" + ImageRequest.getFileName(icon + "?n=" + i) + "'); ");
		}
		List<String> answers = page.await(10);
		// Both lists are sorted, because the downloads finish in any order.
		answers.sort(null);
		expected.sort(null);
		assertEquals(expected, answers);
		// The file saved for the last request decodes to the uploaded width of 100.
		assertEquals(100, BitmapFactory.decodeFile(ImageRequest.getFileName(icon + "?n=9")).getWidth());

		page.send(20, "loadImage", icon + ".missing");
		// An image the server does not have is answered with errorCallback and null.
		assertEquals("javascript:KLPlugin.errorCallback[20](null); ", page.await(1).get(0));

		// from two screens: the one queued behind eight downloads is answered on its own screen
		page.request(21, "openBbsContentActivity", "game-bbscontent", "postId=5");
		// The second screen opened by the request above, wrapped in its own player.
		PagePlayer other = WebScreensTest.started(page.activity);
		// Nine requests from the first screen take the eight downloads and queue one more. The
		// tenth, sent from the other screen, must still be answered on that screen's web view.
		for (int i = 0; i < 9; i++) {
			page.send(30 + i, "loadImage", icon + "?m=" + i);
		}
		other.send(40, "loadImage", icon + "?m=9");
		assertEquals("javascript:KLPlugin.succCallback[40]('" + ImageRequest.getFileName(icon + "?m=9") + "'); ", other.await(1).get(0));
	}

	@Test
	public void cacheOptionsAnswerFromTheCacheFirst() throws Exception {
		// Removing the stored reply means the first request below finds no cache and is answered
		// by the server alone.
		AvatarTest.deleteTree(new File("/sdcard/BraroZa/sandbox.bbs.kala.example/forum/getPostList"));
		String user = newUser();
		page.send(1, "get", FORUM + "getPostList", "{\"cache\":\"true\"}");
		// With no cache yet, "true" produces a single load, which holds the server's reply.
		String first = answer(page.await(1).get(0), "javascript:KLPlugin.succCallback[1](");
		// A new post makes the server's list differ from the one now cached.
		page.send(2, "post", FORUM + "createPost", "{\"uid\":\"" + user + "\",\"token\":\"t\",\"subject\":\"Later\"}", "{}");
		page.await(1);

		// "true": the cached reply, then the server's when it differs
		page.send(3, "get", FORUM + "getPostList", "{\"cache\":\"true\"}");
		// Two loads: the cached reply arrives first, then the server's changed list.
		List<String> answers = page.await(2);
		JSONObject cached = new JSONObject(answer(answers.get(0), "javascript:KLPlugin.succCallback[3]("));
		assertTrue(cached.getBoolean("_fromCache"));
		// The cache marker is removed, so the rest must equal the first reply exactly.
		cached.remove("_fromCache");
		assertEquals(first, cached.toString());
		assertTrue(answers.get(1).contains("\"subject\":\"Later\""));

		// "must": once asked, the server is not asked again
		page.send(4, "get", FORUM + "getPostList", "{\"cache\":\"must\"}");
		assertTrue(page.await(1).get(0).contains("\"_fromCache\":true"));
		assertEquals(0, openFiles("/sdcard/BraroZa/sandbox.bbs.kala.example/forum/getPostList")); // read and closed
		page.send(5, "post", FORUM + "createPost", "{\"uid\":\"" + newUser() + "\",\"token\":\"t\",\"subject\":\"Last\"}", "{}");
		page.await(1);
		// Request 6 uses "must" after the "Last" post, and request 7 sets no cache option. Only
		// 7's answer contains "Last", so 6 was answered from the cache and did not ask the server.
		page.send(6, "get", FORUM + "getPostList", "{\"cache\":\"must\"}");
		page.send(7, "get", FORUM + "getPostList", "{}");
		answers = page.await(2);
		assertTrue(answers.get(0).startsWith("javascript:KLPlugin.succCallback[6]("));
		assertTrue(answers.get(0).contains("\"_fromCache\":true") && !answers.get(0).contains("Last"));
		assertTrue(answers.get(1).startsWith("javascript:KLPlugin.succCallback[7](") && answers.get(1).contains("Last"));
	}

	@Test
	public void failedRequestsAnswerTheErrorCallback() throws Exception {
		page.send(1, "get", FORUM + "nothing", "{}");
		// The expected message is read from the app's string resources, so it matches the text the
		// SDK shows.
		assertEquals("javascript:KLPlugin.errorCallback[1]({\"result\":0,\"msg\":\"" + app.getString(com.braroza.R.string.request_tip_no_connect) + "\"}); ",
				page.await(1).get(0));
		// not JSON
		page.send(2, "post", "http://localhost/echo", "{}", "{}");
		// A reply that is not JSON gives the request_tip_error message rather than no_connect.
		assertEquals("javascript:KLPlugin.errorCallback[2]({\"result\":0,\"msg\":\"" + app.getString(com.braroza.R.string.request_tip_error) + "\"}); ",
				page.await(1).get(0));
	}

	@Test
	public void forumPostsRepliesAndTheAvatarReachTheKalaServers() throws Exception {
		String user = newUser();
		// 1600×1200 is large enough to be reduced for the upload below.
		File photo = jpeg(1600, 1200);
		page.send(1, "createPost", "{\"appId\":\"10010\",\"uid\":\"" + user + "\",\"token\":\"t\",\"subject\":\"Pictures\",\"content\":\"Two\","
				+ "\"images\":[\"file://" + photo + "\",\"file://" + jpeg(50, 50) + "\"]}");
		String postId = new JSONObject(answer(page.await(1).get(0), "javascript:gc.msgCallback(")).getString("postId");
		page.send(2, "createReply", "{\"uid\":\"" + newUser() + "\",\"token\":\"t\",\"postId\":\"" + postId + "\",\"boardId\":\"1\",\"content\":\"Nice\"}");
		// The reply id is 1 because this is the first reply to a post made just above.
		assertEquals("javascript:gc.msgCallback({\"result\":1,\"replyId\":1})", page.await(1).get(0));
		page.send(3, "uploadAvatar", "{\"uid\":\"" + user + "\",\"token\":\"t\",\"openId\":\"o\",\"openToken\":\"ot\",\"index\":\"2\",\"image\":\"" + photo + "\"}");
		JSONObject uploaded = new JSONObject(answer(page.await(1).get(0), "javascript:gc.msgCallback("));
		// The index sent with the upload comes back in the answer.
		assertEquals("2", uploaded.getString("index"));

		// what the servers keep
		JSONObject post = find(new JSONObject(new String(fetch(FORUM + "getPostList"), "UTF-8")), postId);
		assertEquals("Pictures", post.getString("subject"));
		assertEquals("Two", post.getString("content"));
		assertEquals("normal", post.getString("channel"));
		JSONArray images = post.getJSONArray("images");
		assertEquals(2, images.length());
		assertEquals("Nice", post.getJSONArray("replies").getJSONObject(0).getString("content"));
		byte[] icon = fetch(uploaded.getString("url"));
		Bitmap avatar = BitmapFactory.decodeByteArray(icon, 0, icon.length);
		// made smaller for the upload (SystemUtils.loadResizedBitmap), the same shape
		assertEquals(800, avatar.getWidth());
		// 800×600 is half of 1600×1200 on both sides, which keeps the 4:3 shape.
		assertEquals(600, avatar.getHeight());
	}

	@Test
	public void aPostThatNeedsASecurityCodeAsksForItAndIsSentAgain() throws Exception {
		// The same body is posted twice; the first post succeeds, and it is the second one whose
		// answer opens the security-code dialog.
		String post = "{\"uid\":\"" + newUser() + "\",\"token\":\"t\",\"subject\":\"Again\"}";
		page.send(1, "createPost", post);
		page.await(1);
		page.send(2, "createPost", post);
		Dialog dialog = awaitDialog();
		((EditText) dialog.findViewById(com.braroza.R.id.braroza_id_iv_security_code_edit)).setText("7b3k");
		// After the code is typed, OK sends the post again, and that resent post's answer is the
		// one checked.
		dialog.findViewById(com.braroza.R.id.braroza_id_btn_security_code_ok).performClick();
		assertTrue(page.await(1).get(0).startsWith("javascript:gc.msgCallback({\"result\":1,\"postId\":"));
		assertFalse(dialog.isShowing());

		// cancelled: the page hears the post failed
		page.send(3, "createPost", post);
		awaitDialog().findViewById(com.braroza.R.id.braroza_id_btn_security_code_cancle).performClick();
		// Cancelling answers at once, so last() is enough here, and the answer is the unquoted
		// {result:0}.
		assertEquals("javascript:gc.msgCallback({result:0})", page.last());
	}

	/** The security-code dialog, once the server's answer has opened it. */
	private static Dialog awaitDialog() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// The loop waits until the latest dialog is a SecurityDialog and is showing, draining the
		// looper each round so that posted UI work runs.
		while (!(ShadowDialog.getLatestDialog() instanceof SecurityDialog) || !ShadowDialog.getLatestDialog().isShowing()) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowDialog.getLatestDialog();
	}

	/** How many files under folder this process holds open. */
	private static int openFiles(String folder) {
		int open = 0;
		// Each entry under /proc/self/fd is a link to a file this process has open.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				// A descriptor closed between the listing and this read throws, and is skipped
				// without being counted.
				open += Files.readSymbolicLink(fd.toPath()).startsWith(folder) ? 1 : 0;
			} catch (IOException closedMeanwhile) {
			}
		}
		return open;
	}

	/** The answer a page load passes to its callback. */
	private static String answer(String load, String call) {
		assertTrue(load, load.startsWith(call));
		// The last ')' is used so that brackets inside the answer stay: for {"msg":"not signed
		// in(-1)"}); the "(-1)" is kept.
		return load.substring(call.length(), load.lastIndexOf(')'));
	}

	private static JSONObject find(JSONObject postList, String postId) throws Exception {
		JSONArray list = postList.getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("postId").equals(postId)) {
				return list.getJSONObject(i);
			}
		}
		// Fails with the whole list, so the message shows which posts were there.
		throw new AssertionError("no post " + postId + " in " + list);
	}

	/** What the server answers to a plain GET. */
	static byte[] fetch(String url) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A plain GET; try-with-resources closes the stream even when a read throws.
		try (InputStream in = new URL(url).openStream()) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		}
		return out.toByteArray();
	}

	static File jpeg(int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A solid colour, saved as a JPEG at quality 90 into the app's cache directory.
		bitmap.eraseColor(0xFF3366CC);
		File file = File.createTempFile("picture", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}
}
