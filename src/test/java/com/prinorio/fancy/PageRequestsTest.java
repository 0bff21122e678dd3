package com.prinorio.fancy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.braroza.KLClient;
import com.braroza.utils.ImageRequest;
import com.prinorio.fancy.activity.MainGameActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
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

import standin.StandInServer;

/**
 * Pages reach the servers only through native code: the network proxy, image loading, the forum
 * and the avatar upload.
 */
@RunWith(RobolectricTestRunner.class)
public class PageRequestsTest {
	private static final String FORUM = "http://sandbox.bbs.kala.example/forum/";
	private static int lastUser;
	private final Application app = RuntimeEnvironment.getApplication();
	private PagePlayer page;

	@Before
	public void openAPage() throws Exception {
		StandInServer.start();
		app.getSharedPreferences("OrlenCustomMessage", 0).edit().putBoolean("OrlenCustomMessage", false).commit();
		MainGameActivity game = Robolectric.buildActivity(MainGameActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		KLClient.getInstance().getKalaUiHandler().openBbs(game);
		page = WebScreensTest.started(game);
	}

	/** A user the forum has not seen posting yet. */
	private static String newUser() {
		return "u" + System.nanoTime() % 100000 + "-" + ++lastUser;
	}

	@Test
	public void postAndGetAnswerThePageWithTheServersReply() throws Exception {
		String user = newUser();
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
		assertEquals("javascript:KLPlugin.errorCallback[3]({\"result\":0,\"ret\":-1,\"msg\":\"not signed in(-1)\"}); ", page.await(1).get(0));

		page.request(4, "get", "file:///android_asset/BraroZa/conf/config.properties", "{}");
		assertTrue(page.last().startsWith("javascript:KLPlugin.succCallback[4]({\"result\":1,\"content\":\"# Kala SDK"));
	}

	@Test
	public void loadImageAnswersEachRequestWithItsOwnFile() throws Exception {
		String user = newUser();
		page.send(1, "uploadAvatar", "{\"uid\":\"" + user + "\",\"token\":\"t\",\"image\":\"" + jpeg(100, 100) + "\"}");
		String icon = new JSONObject(answer(page.await(1).get(0), "javascript:gc.msgCallback(")).getString("url");

		// more than eight at once: the rest wait for a free download
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			page.send(10 + i, "loadImage", icon + "?n=" + i);
			expected.add("javascript:KLPlugin.succCallback[" + (10 + i) + "]('" + ImageRequest.getFileName(icon + "?n=" + i) + "'); ");
		}
		List<String> answers = page.await(10);
		answers.sort(null);
		expected.sort(null);
		assertEquals(expected, answers);
		assertEquals(100, BitmapFactory.decodeFile(ImageRequest.getFileName(icon + "?n=9")).getWidth());

		page.send(20, "loadImage", icon + ".missing");
		assertEquals("javascript:KLPlugin.errorCallback[20](null); ", page.await(1).get(0));
	}

	/** The answer a page load passes to its callback. */
	private static String answer(String load, String call) {
		assertTrue(load, load.startsWith(call));
		return load.substring(call.length(), load.lastIndexOf(')'));
	}

	private static JSONObject find(JSONObject postList, String postId) throws Exception {
		JSONArray list = postList.getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("postId").equals(postId)) {
				return list.getJSONObject(i);
			}
		}
		throw new AssertionError("no post " + postId + " in " + list);
	}

	/** What the server answers to a plain GET. */
	static byte[] fetch(String url) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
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
		bitmap.eraseColor(0xFF3366CC);
		File file = File.createTempFile("picture", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}
}
