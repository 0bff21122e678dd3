/*
 * Exercises the game's avatar helpers and the avatar SDK against the server that StandInServer
 * starts. Every test begins from an empty cache folder and a freshly built game activity. Images
 * are put into the store through the SDK's upload request. Fetches, lookups and uploads run on the
 * SDK's ThreadPool and reach the game through the main looper. For this reason tests call
 * drainPool and idle the looper before reading NativeRecord.calls() or the cache. The album pick
 * is played through the activity shadow, and sign-in runs the visitor login so that uploads carry
 * a real id.
 */
package com.prinorio.fancy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.braroza.KLClient;
import com.braroza.KLOverseaUserHandler;

import com.prinorio.aurora.avatar.AuroraAvatarApi;
import com.prinorio.aurora.avatar.AvatarInfo;
import com.prinorio.aurora.avatar.UpdateMode;
import com.prinorio.aurora.avatar.constant.AvtUrlDef;
import com.prinorio.aurora.avatar.util.ThreadPool;
import com.prinorio.aurora.avatar.util.net.HttpHelper;
import com.prinorio.fancy.activity.MainGameActivity;
import com.prinorio.fancy.aurora.AuroraHelper;
import com.prinorio.fancy.aurora.avatar.AvatarHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import libgame.NativeRecord;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * Fields on the class are static and persist across tests, as do the SDK singletons. Only the
 * cache folder and the NativeRecord log are reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
	/** One folder for the whole run: the SDK fixes its index file's name once per process. */
	private static final File CACHE = new File("target/avatar-cache").getAbsoluteFile();
	/** The store lives as long as the server, so every test takes new ids. */
	private static int lastId = 4200;

	/**
	 * The activity that the helpers show dialogs on and start the album from.
	 */
	private MainGameActivity activity;

	@Before
	public void startGame() throws Exception {
		StandInServer.start();
		// The folder is wiped before the SDK starts, so no image or index from an earlier test can
		// answer a lookup.
		deleteTree(CACHE);
		activity = Robolectric.buildActivity(MainGameActivity.class).setup().get();
		AvatarHelper.initWithCachePath(CACHE.getPath());
		// Idling runs whatever setup posted to the main looper. The record is then cleared so that
		// startup calls never count as answers.
		shadowOf(Looper.getMainLooper()).idle();
		NativeRecord.clear();
	}

	@Test
	public void startSetsUpTheSdkInThatFolderAndReadsItsIndexBack() throws Exception {
		assertTrue(CACHE.isDirectory());
		String id = newId();
		upload(id, "avatar", jpeg(90, 90));
		AvatarHelper.obtainAvatarPath(id, false, false);
		drainPool();
		// cache.dt is the index that the SDK keeps in the cache folder. It exists only after a
		// fetch has been cached.
		assertTrue(new File(CACHE, "cache.dt").isFile());

		// Starting again in the same folder must read cache.dt back, so the lookup succeeds
		// without any request.
		AvatarHelper.initWithCachePath(CACHE.getPath()); // the next start
		assertTrue(AvatarHelper.isAvatarInLocalCache(id, false));
	}

	@Test
	public void lookUpAnswersFromTheCache() throws Exception {
		String id = newId();
		upload(id, "avatar", jpeg(90, 90));
		upload(id, "avatar_thumbnail", jpeg(30, 30));
		assertFalse(AvatarHelper.isAvatarInLocalCache(id, true));

		// The second argument chooses the thumbnail. Asking for it caches only the thumbnail,
		// which is why the full-size check still fails.
		AvatarHelper.obtainAvatarPath(id, true, false);
		drainPool();
		assertTrue(AvatarHelper.isAvatarInLocalCache(id, true));
		assertFalse(AvatarHelper.isAvatarInLocalCache(id, false));
	}

	@Test
	public void fetchCachesTheServerImageAsJpegAndTellsTheGame() throws Exception {
		String id = newId();
		upload(id, "avatar", jpeg(200, 150));
		AvatarHelper.obtainAvatarPath(id, false, false);
		drainPool();
		String path = cached(id, "avatar");
		// The game gets the id, the full image's path and an empty thumbnail field.
		List<String> expected = Arrays.asList("onGetPlayerAvatarPathCallback(" + id + "," + path + ",)");
		assertEquals(expected, gameCalls());
		assertEquals("200x150", size(BitmapFactory.decodeFile(path)));
		// The first two bytes are read to check for the JPEG start-of-image marker, 0xFF 0xD8.
		byte[] head = new byte[2];
		try (InputStream in = new FileInputStream(path)) {
			in.read(head);
		}
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, head);

		// a hit is answered at once
		NativeRecord.clear();
		// No drainPool here: a cached image is answered on the calling path, with only the looper
		// idle that gameCalls does itself.
		AvatarHelper.obtainAvatarPath(id, false, false);
		assertEquals(expected, gameCalls());
	}

	@Test
	public void sdkLookUpsAnswerTheirListeners() throws Exception {
		String a = newId(), b = newId();
		upload(a, "avatar", jpeg(90, 90));
		upload(a, "avatar_thumbnail", jpeg(30, 30));
		upload(b, "avatar_thumbnail", jpeg(30, 30));
		BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
		AuroraAvatarApi api = AuroraAvatarApi.getInstance();

		api.obtainAvatar(a, answers::add);
		// Each answer reads as id, full path and thumbnail path. Poll waits up to 10 seconds for
		// the listener.
		assertEquals(a + "," + cached(a, "avatar") + "," + cached(a, "avatar_thumbnail"), text(answers.poll(10, TimeUnit.SECONDS)));

		api.obtainAvatars(new ArrayList<String>(Arrays.asList(a, b)), answers::add);
		List<?> infos = (List<?>) answers.poll(10, TimeUnit.SECONDS);
		assertEquals(2, infos.size());
		assertEquals(a + "," + cached(a, "avatar") + "," + cached(a, "avatar_thumbnail"), text(infos.get(0)));
		// Answers keep the order of the ids asked for. b has only a thumbnail, so its full path is
		// empty.
		assertEquals(b + ",," + cached(b, "avatar_thumbnail"), text(infos.get(1)));

		String unknown = newId();
		// The cache-only call answers directly with no listener. An id it has never seen comes
		// back with both paths empty rather than being dropped.
		infos = api.obtainAvatarsFromCache(new ArrayList<String>(Arrays.asList(b, unknown)));
		assertEquals(b + ",," + cached(b, "avatar_thumbnail"), text(infos.get(0)));
		assertEquals(unknown + ",,", text(infos.get(1)));
	}

	@Test
	public void uploadSendsThePickedImageAndItsThumbnail() throws Exception {
		String id = signIn();
		AlertDialog chooser = openChooser();
		assertEquals("Setting Avatar", shadowOf(chooser).getTitle().toString());
		assertArrayEquals(new CharSequence[] { "Album", "Camera" }, shadowOf(chooser).getItems());
		// The chooser offers Album at index 0 and Camera at index 1, plus a negative button.
		assertEquals("Cancel", chooser.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		pick(chooser, Activity.RESULT_OK, jpeg(800, 600));
		assertEquals(Arrays.asList("onUploadAvatarSuccessCallback()"), gameCalls());
		// cropped to the middle square, not scaled up to 640; the thumbnail is 73x73
		assertEquals("600x600", size(BitmapFactory.decodeFile(cached(id, "avatar"))));
		assertEquals("73x73", size(BitmapFactory.decodeFile(cached(id, "avatar_thumbnail"))));
		// The store holds the same sizes as the local cache, under the keys id.avatar and
		// id.avatar_thumbnail.
		assertEquals("600x600", size(BitmapFactory.decodeByteArray(served(id + ".avatar"), 0, served(id + ".avatar").length)));
		assertEquals("73x73", size(BitmapFactory.decodeByteArray(served(id + ".avatar_thumbnail"), 0, served(id + ".avatar_thumbnail").length)));
	}

	@Test
	public void updateModesDecideWhenTheServerIsAskedAgain() throws Exception {
		String id = newId();
		Thread.sleep(5); // "once per start" counts answers stamped after the start's time
		AvatarHelper.obtainAvatarPath(id, false, false);
		drainPool();
		// The id has never been uploaded, so both path fields are empty.
		List<String> noPath = Arrays.asList("onGetPlayerAvatarPathCallback(" + id + ",,)");
		assertEquals(noPath, gameCalls());

		// once per start: the answer "no avatar" stands until an update is asked for
		upload(id, "avatar", jpeg(100, 100));
		NativeRecord.clear();
		// Without the update flag the earlier answer of no avatar is reused, even though the store
		// now has an image.
		AvatarHelper.obtainAvatarPath(id, false, false);
		drainPool();
		assertEquals(noPath, gameCalls());
		NativeRecord.clear();
		// The third argument asks for an update, so the server is asked again and the new image
		// gets cached.
		AvatarHelper.obtainAvatarPath(id, false, true);
		drainPool();
		assertEquals(Arrays.asList("onGetPlayerAvatarPathCallback(" + id + "," + cached(id, "avatar") + ",)"), gameCalls());

		// an update replaces the cached image when the server has a newer one
		upload(id, "avatar", jpeg(120, 120));
		BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
		// The 100x100 image is replaced only because the store now has a newer 120x120 one.
		AuroraAvatarApi.getInstance().obtainAvatar(id, UpdateMode.UPDATE_AND_ONLY_ORIGINAL, answers::add);
		answers.poll(10, TimeUnit.SECONDS);
		assertEquals("120x120", size(BitmapFactory.decodeFile(cached(id, "avatar"))));
	}

	@Test
	public void refusedUploadSendsNoSuccess() throws Exception {
		// Both the id and the token are empty, as before any login, so the upload is refused.
		signOutAsAtStart();
		pick(openChooser(), Activity.RESULT_OK, jpeg(100, 100));
		assertTrue(gameCalls().isEmpty());
		assertFalse(AvatarHelper.isAvatarInLocalCache("", false));
		// Nothing is cached or served under the empty id, so no upload reached the store.
		assertNull(served(".avatar"));
	}

	@Test
	public void refusedUploadAnswersTheSdkListenerWithNoInfo() throws Exception {
		// The list allows the listener to add from another thread while the test reads it.
		List<AvatarInfo> answers = new CopyOnWriteArrayList<AvatarInfo>();
		AuroraAvatarApi.getInstance().uploadAvatar(activity, "", "", answers::add);
		shadowOf(Looper.getMainLooper()).idle();
		pick(ShadowAlertDialog.getLatestAlertDialog(), Activity.RESULT_OK, jpeg(100, 100));
		// A refused upload calls the listener once, with null.
		assertEquals(Arrays.asList((AvatarInfo) null), answers);
	}

	@Test
	public void chooserSpeaksADeviceLocaleWithAScript() throws Exception {
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.forLanguageTag("zh-Hans-CN")); // "zh_CN_#Hans"
			// Starting again after the default locale has changed lets the chooser pick up the
			// script locale's text.
			AvatarHelper.initWithCachePath(CACHE.getPath());
			assertEquals("设置头像", shadowOf(openChooser()).getTitle().toString());
		} finally {
			// The default locale is shared by the whole process, so it is restored even when the
			// test fails.
			Locale.setDefault(before);
		}
	}

	@Test
	public void cancelSendsNothing() throws Exception {
		String id = signIn();
		// Cancel must close the chooser without starting the album.
		openChooser().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A cancelled album result with no data must send nothing to the game or to the store.
		pick(openChooser(), Activity.RESULT_CANCELED, null);
		assertTrue(gameCalls().isEmpty());
		assertNull(served(id + ".avatar"));
	}

	private AlertDialog openChooser() {
		AvatarHelper.openUploadAvatar();
		// The chooser is shown through the main looper, so the looper is idled before the latest
		// dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Plays the album: chosen from the chooser, it hands back the image (or a cancel). */
	private void pick(AlertDialog chooser, int resultCode, File image) throws Exception {
		// Item 0 is Album. Choosing it must start an ACTION_PICK activity for a result.
		shadowOf(chooser).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// The result is handed back as the album would, with a file URI as its data. A null image
		// gives a result with no data.
		shadowOf(activity).receiveResult(album.intent, resultCode,
				image == null ? null : new Intent().setData(Uri.fromFile(image)));
		// The crop and upload run on the pool, so the pool is drained before the test looks.
		drainPool();
	}

	/** The game's login, signed in as a new device's visitor: the player's Aurora id. */
	private String signIn() throws Exception {
		// A new ANDROID_ID makes the visitor login act as a new device, so each sign-in gets a new
		// id.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "avatar-" + newId());
		AuroraHelper.getInstance().accountLogin();
		// accountLogin starts a login screen. It is taken off the started-activity queue here so
		// that later checks do not see it.
		shadowOf(activity).getNextStartedActivity(); // the login screen
		((KLOverseaUserHandler) KLClient.getInstance().getUserHandler()).doVisitorLogin(activity);
		// Waits up to 800 rounds of 25 ms, about 20 seconds, for the login to report to the game.
		for (int i = 0; i < 800 && gameCalls().isEmpty(); i++) {
			Thread.sleep(25);
		}
		// The login's own game calls are cleared so that tests see only the calls that their
		// upload causes.
		NativeRecord.clear();
		return AuroraHelper.getInstance().getAuroraId();
	}

	/** No login yet, as at the game's start: AuroraHelper, kept across tests, has an empty id and token. */
	private static void signOutAsAtStart() throws Exception {
		for (String name : new String[] { "auroraId", "openToken" }) {
			// Reflection writes empty strings straight into the helper's fields, because this
			// state persists across tests.
			Field field = AuroraHelper.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(AuroraHelper.getInstance(), "");
		}
	}

	private static String newId() {
		// The counter is incremented first, so the first call gives "4201", and no id repeats
		// within a run.
		return String.valueOf(++lastId);
	}

	/** Puts an image into the store through the SDK's own upload request. */
	private static void upload(String auroraId, String suffix, File image) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("auroraId", auroraId);
		params.put("openToken", "token-" + auroraId);
		params.put("suffix", suffix);
		String reply = HttpHelper.doMultipartPostImages(AvtUrlDef.URL_UPLOAD, params, new String[] { image.getPath() });
		// A ret of 0 in the JSON reply means that the store took the image.
		assertEquals(0, new JSONObject(reply).getInt("ret"));
	}

	/** The image the store serves under key, or null. */
	private static byte[] served(String key) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://images.example/" + key + ".jpg").openConnection();
		// Any status other than 200 counts as not served, and the body is not read.
		if (connection.getResponseCode() != 200) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		}
		return out.toByteArray();
	}

	private static File jpeg(int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		// The file goes into the app's cache folder, where the album result's file URI can point
		// at it.
		File file = File.createTempFile("picked", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The image is compressed as JPEG at quality 90.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static String cached(String auroraId, String suffix) {
		// For example, cached("4201", "avatar") gives the cache folder followed by
		// "/4201.avatar.jpg".
		return CACHE.getPath() + "/" + auroraId + "." + suffix + ".jpg";
	}

	private static String size(Bitmap bitmap) {
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	private static String text(Object avatarInfo) {
		AvatarInfo info = (AvatarInfo) avatarInfo;
		return info.getAuroraId() + "," + info.getAvatarPathName() + "," + info.getThumbnailPathName();
	}

	private static List<String> gameCalls() {
		// The idle runs calls that were posted to the main looper, so that they are recorded
		// before being read.
		shadowOf(Looper.getMainLooper()).idle();
		return Arrays.asList(NativeRecord.calls());
	}

	/**
	 * Waits until the avatar pool has run what was queued, and what that queued in turn: all its
	 * threads at once must be free to take a round of blocking tasks.
	 */
	private static void drainPool() throws Exception {
		// Three rounds also cover work that was queued by work queued earlier.
		for (int round = 0; round < 3; round++) {
			// The six blockers each hold a pool thread until release. So taken reaches zero only
			// once six of them are running at the same time, meaning the earlier work has let go
			// of those threads.
			CountDownLatch taken = new CountDownLatch(6);
			CountDownLatch release = new CountDownLatch(1);
			for (int i = 0; i < 6; i++) {
				ThreadPool.getInstance().execute(() -> {
					taken.countDown();
					try {
						release.await();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				});
			}
			// The check fails if the pool cannot take a full round within 20 seconds.
			assertTrue(taken.await(20, TimeUnit.SECONDS));
			// Release frees the blockers, so the pool is idle again for the test.
			release.countDown();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Deletes a file or a folder with all it holds (also used by PageRequestsTest). */
	static void deleteTree(File file) {
		// listFiles gives null for a plain file or a missing path, so only real folders are walked
		// before the delete.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}
