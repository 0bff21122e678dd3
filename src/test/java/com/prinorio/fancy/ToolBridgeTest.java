/*
 * Checks the static helpers that native code calls, each test building the game activity first.
 * Styled text is rendered into RGBA pixel buffers or only measured. Scripts are loaded, evaluated
 * and called, with errors turned into 0 or false. App names and storage paths are read back, and
 * analytics and feedback calls are traced through their log lines. label() supplies one styled
 * string, and umeng() turns the messages logged under a tag into call lines for comparison.
 * Storage paths depend on the external storage state at the moment of each call, so the test
 * switches that state between calls.
 */
package com.prinorio.fancy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.prinorio.fancy.activity.GooglePlayMainActivity;
import com.prinorio.fancy.activity.MainGameActivity;
import com.prinorio.fancy.applications.Applications;
import com.prinorio.fancy.javascript.JavaScriptHelper;
import com.prinorio.fancy.operationtools.UMengFeedBack;
import com.prinorio.fancy.operationtools.UMengGameAnalyticsDelegate;
import com.prinorio.fancy.stylestring.UIStyleString;
import com.prinorio.fancy.stylestring.UIStyleStringAttri;
import com.prinorio.fancy.stylestring.UIStyleStringHorizonAlignment;
import com.prinorio.fancy.stylestring.UIStyleStringRender;
import com.prinorio.fancy.stylestring.UIStyleStringRenderRet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's helper bridges that native code calls: styled text, JavaScript, app info and paths,
 * analytics, feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolBridgeTest {

	private static MainGameActivity startGame() {
		// Builds the game activity through create, start and resume; most tests ignore the result.
		return Robolectric.buildActivity(MainGameActivity.class).setup().get();
	}

	/** A label as native code builds it: bold default font, the first word green, larger and italic. */
	private static UIStyleString label() {
		// defaultAttri covers the whole string, and the attribute spanning 0 to 5 overrides
		// colour, size and font over "Hello" only.
		UIStyleString label = new UIStyleString();
		label.plainText = "Hello world";
		label.defaultAttri.font = "sans-Bold";
		label.defaultAttri.fontSize = 20;
		UIStyleStringAttri first = new UIStyleStringAttri(0, 5);
		// Colour is written as comma-separated red, green and blue values.
		first.addAttri("color", "0, 255, 0");
		first.addAttri("size", "30");
		first.addAttri("font", "serif-Italic");
		label.attriVec.add(first);
		return label;
	}

	@Test
	public void styledTextRendersToRgbaPixelsOrOnlyItsSize() {
		startGame();
		UIStyleString label = label();
		// false asks for pixel data; the render also fills the label's realBound fields, which the
		// next asserts read.
		UIStyleStringRenderRet ret = UIStyleStringRender.renderToBuffer(label, false);
		// the default shadow (1.5, -1.5) widens and heightens the bitmap by 2 pixels
		assertTrue(label.realBoundWidth > 0);
		assertEquals(label.realBoundWidth, ret.realBoundWidth, 0);
		assertEquals(label.realBoundHeight, ret.realBoundHeight, 0);
		assertEquals(label.realBoundWidth + 2, ret.width);
		assertEquals(label.realBoundHeight + 2, ret.height);
		// Four bytes a pixel: a 7 by 20 bitmap would need 7 * 4 * 20 = 560 bytes.
		assertEquals(ret.width * 4 * ret.height, ret.size);
		assertEquals(ret.size, ret.data.length);

		// true only measures: data stays null and size 0, while width and height equal those of
		// the full render.
		UIStyleStringRenderRet sizeOnly = UIStyleStringRender.renderToBuffer(label(), true);
		assertNull(sizeOnly.data);
		assertEquals(0, sizeOnly.size);
		assertEquals(ret.width, sizeOnly.width);
		assertEquals(ret.height, sizeOnly.height);
	}

	@Test
	public void styledTextWidthIsCappedByTheBoundAndCentredShadowsSplitTheOffset() {
		startGame();
		UIStyleString label = label();
		// A bound of 4.2 is far narrower than the text, so the measured width is capped and
		// rounded up to 5; adding the shadow's 2 pixels makes the bitmap 7 wide.
		label.boundWidth = 4.2f;
		label.defaultAttri.hAlignment = UIStyleStringHorizonAlignment.UIStyleStringHAlignCenter;
		UIStyleStringRenderRet ret = UIStyleStringRender.renderToBuffer(label, true);
		assertEquals(5, label.realBoundWidth);
		assertEquals(7, ret.width);
		// With centred text the shadow's x offset of 1.5 is halved and negated, giving -0.75.
		assertEquals(-0.75f, ret.shadowFixedX, 0);
	}

	@Test
	public void javaScriptLoadsAndAnswersCalls() throws Exception {
		startGame();
		// Script globals persist between calls: level starts at 3, setLevel(4) and then setLevel(4
		// + 2) leave it at 6.
		byte[] script = ("var level = 3; function add(a, b) { return a + b; } function hello(n) { return 'hi ' + n; }"
				+ " function setLevel(n) { level = n; }").getBytes("UTF-8");
		assertTrue(JavaScriptHelper.loadJsFile(script, script.length));
		assertEquals(Integer.valueOf(3), JavaScriptHelper.eval("level", Integer.class));
		// eval converts the result to the class asked for, so level / 2 comes back as the Double
		// 1.5.
		assertEquals(Double.valueOf(1.5), JavaScriptHelper.eval("level / 2", Double.class));
		assertEquals("hi 3", JavaScriptHelper.eval("hello(level)", String.class));
		JavaScriptHelper.callFunc("setLevel", new Object[] {4});
		// The map's entries are visible as variables in this one evaluation only, so n is 2 here.
		JavaScriptHelper.eval("setLevel(level + n)", Collections.<String, Object>singletonMap("n", 2));
		assertEquals(Integer.valueOf(6), JavaScriptHelper.eval("level", Integer.class));
		assertEquals("hi bob", JavaScriptHelper.callFunc("hello", new Object[] {"bob"}, String.class));
		// callGlobalFunction returns the function's result directly: add(4, 5) gives 9.
		assertEquals(9, JavaScriptHelper.callGlobalFunction("add", new Object[] {4, 5}));
	}

	@Test
	public void javaScriptErrorsGiveZeroOrFalse() throws Exception {
		startGame();
		byte[] script = "function fail() { throw new Error('no'); } var notAFunction = 1;".getBytes("UTF-8");
		assertTrue(JavaScriptHelper.loadJsFile(script, script.length));
		// A length of 0 loads nothing and reports false, even though the bytes are a valid script.
		assertFalse(JavaScriptHelper.loadJsFile(script, 0));
		// A thrown error, an unknown name and a global that is not a function all come back as 0
		// rather than as an exception.
		assertEquals(0, JavaScriptHelper.callGlobalFunction("fail", new Object[0]));
		assertEquals(0, JavaScriptHelper.callGlobalFunction("missing", new Object[0]));
		assertEquals(0, JavaScriptHelper.callGlobalFunction("notAFunction", new Object[0]));
		// variables given to one eval are seen there only
		assertEquals(Integer.valueOf(7), JavaScriptHelper.eval("bonus + 2", Integer.class,
				Collections.<String, Object>singletonMap("bonus", 5)));
		assertEquals("undefined", JavaScriptHelper.eval("typeof bonus", String.class));
	}

	@Test
	public void appInfoAndPathsAsTheLauncherLeftThem() {
		GooglePlayMainActivity launcher = Robolectric.buildActivity(GooglePlayMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Calling the download callback with 5 makes the launcher start the game; its intent is
		// reused below, so the game activity starts as the launcher left it.
		launcher.onDownloadStateChanged(5);
		Intent game = shadowOf(launcher).getNextStartedActivity();
		MainGameActivity activity = Robolectric.buildActivity(MainGameActivity.class, game).setup().get();
		new File("/sdcard/Android/obb/com.prinorio.fancy/main.1.com.prinorio.fancy.obb").delete();

		assertEquals("Fancy", Applications.getAppName());
		assertEquals("com.prinorio.fancy", Applications.getPackageName());
		assertEquals("1.0", Applications.getVersion());
		assertEquals("main.1.com.prinorio.fancy.obb", Applications.getExpansionAPKFileName());
		assertEquals(Environment.getExternalStorageDirectory() + "/Android/obb/com.prinorio.fancy",
				Applications.getExpansionApkFilePath());
		assertEquals(new File(activity.getFilesDir(), "assets").getPath(), Applications.getInternalAssetsDir());
		// Asking for the directory also creates it: the folder exists right after the call.
		assertTrue(new File(Applications.getInternalAssetsDir()).isDirectory());
		assertEquals(activity.getCacheDir().getPath(), Applications.getCachesDir());

		// without external storage: tmp under the app's files, no external assets, the inner cache
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(new File(activity.getFilesDir(), "tmp").getPath(), Applications.getTmpDir());
		// The tmp directory is likewise created when it is asked for.
		assertTrue(new File(Applications.getTmpDir()).isDirectory());
		assertEquals(0, Applications.getExternalAssetsDirs().length);
		assertEquals(activity.getCacheDir().getPath(), Applications.getExtCachesDir());

		// Once storage is mounted again, the same calls switch to the app's external directories,
		// so the state is read on every call.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(activity.getExternalFilesDir("tmp").getPath(), Applications.getTmpDir());
		assertArrayEquals(new String[] {activity.getExternalFilesDir("assets").getAbsolutePath()},
				Applications.getExternalAssetsDirs());
		assertEquals(activity.getExternalCacheDir().getPath(), Applications.getExtCachesDir());
	}

	/** What reached the UMeng stand-in, one "name(args)" line a call. */
	private static List<String> umeng(String tag) {
		// Runs anything queued on the main looper first, so calls posted there have logged before
		// the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Only the message text is kept, one string per logged call, in the order the calls
			// were logged.
			calls.add(item.msg);
		}
		return calls;
	}

	@Test
	public void analyticsCallsReachUMengWithTheirArguments() {
		startGame();
		// Clears what starting the game logged, so only the calls below are compared.
		ShadowLog.reset();
		UMengGameAnalyticsDelegate.setUserInfo("u1", 1, 30, "kala");
		UMengGameAnalyticsDelegate.setUserLevel("5");
		UMengGameAnalyticsDelegate.startLevel("1-1");
		UMengGameAnalyticsDelegate.finishLevel("1-1");
		UMengGameAnalyticsDelegate.failLevel("1-2");
		UMengGameAnalyticsDelegate.pay(9.9, 2, 100);
		UMengGameAnalyticsDelegate.pay(9.9, 2, "sword", 1, 9.9);
		UMengGameAnalyticsDelegate.buy("potion", 3, 10);
		UMengGameAnalyticsDelegate.use("potion", 1, 10);
		UMengGameAnalyticsDelegate.bonus(50, 4);
		UMengGameAnalyticsDelegate.bonus("gem", 2, 5, 4);
		UMengGameAnalyticsDelegate.event("boss", "dragon");
		UMengGameAnalyticsDelegate.event("shop", new String[] {"item", "price", "extra"}, new String[] {"gem", "5"}, 3);
		UMengGameAnalyticsDelegate.beginEvent("load");
		UMengGameAnalyticsDelegate.endEvent("load");
		UMengGameAnalyticsDelegate.beginEventWithLabel("load", "map");
		UMengGameAnalyticsDelegate.endEventWithLabel("load", "map");
		UMengGameAnalyticsDelegate.beginEventWithAttributes("fight", "f1", new String[] {"boss"}, new String[] {"dragon"});
		UMengGameAnalyticsDelegate.endEventWithAttributes("fight", "f1");
		UMengGameAnalyticsDelegate.updateOnlineConfig();
		UMengGameAnalyticsDelegate.getConfigParams("key");
		// end() reaches the log as onKillProcess().
		UMengGameAnalyticsDelegate.end();
		List<String> expected = new ArrayList<String>();
		// Arguments can be reordered and widened on the way: pay(9.9, 2, 100) arrives as pay(9.9,
		// 100.0, 2). The key "extra", which has no matching value, is dropped from the event map.
		Collections.addAll(expected, "setPlayerInfo(u1, 1, 30, kala)", "setPlayerLevel(5)", "startLevel(1-1)",
				"finishLevel(1-1)", "failLevel(1-2)", "pay(9.9, 100.0, 2)", "pay(9.9, sword, 1, 9.9, 2)",
				"buy(potion, 3, 10.0)", "use(potion, 1, 10.0)", "bonus(50.0, 4)", "bonus(gem, 2, 5.0, 4)",
				"onEvent(boss, dragon)", "onEvent(shop, {item=gem, price=5})", "onEventBegin(load)",
				"onEventEnd(load)", "onEventBegin(load, map)", "onEventEnd(load, map)",
				"onKVEventBegin(fight, {boss=dragon}, f1)", "onKVEventEnd(fight, f1)", "updateOnlineConfig()",
				"getConfigParams(key)", "onKillProcess()");
		assertEquals(expected, umeng("UMGameAgent"));
	}

	@Test
	public void feedbackOpensTheFeedbackScreen() {
		startGame();
		// Logs from start-up are cleared, so the single feedback call is all that remains.
		ShadowLog.reset();
		UMengFeedBack.showFeedBack();
		assertEquals(Collections.singletonList("startFeedbackActivity()"), umeng("FeedbackAgent"));
	}
}
