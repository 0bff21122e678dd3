/*
 * Starts MainGameActivity under Robolectric and checks what the start wires up: the first-run
 * custom message and its toasts, the Cocos2dx GL view as the content's first child, push
 * registration broadcasts, and a low-memory log line. Game callbacks are read from NativeRecord,
 * which is cleared before each test and read only after idling the main looper. The custom message
 * is skipped once the OrlenCustomMessage preference is false.
 */
package com.prinorio.fancy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.prinorio.aurora.data.AuroraData;
import com.prinorio.fancy.activity.MainGameActivity;
import com.prinorio.fancy.applications.Applications;
import com.prinorio.fancy.aurora.AuroraHelper;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Arrays;
import java.util.List;

import libgame.NativeRecord;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

	@Before
	public void clearRecord() {
		NativeRecord.clear();
	}

	private static List<String> gameCalls() {
		shadowOf(Looper.getMainLooper()).idle();
		return Arrays.asList(NativeRecord.calls());
	}

	@Test
	public void gameScreenStartsAndReachesTheGame() throws Exception {
		// Only create and start, not resume, so the test can show that platform messages wait for
		// resume.
		ActivityController<MainGameActivity> controller = Robolectric.buildActivity(MainGameActivity.class).create().start();
		MainGameActivity activity = controller.get();

		// first run: the custom message, whose button shows the toasts
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, ShadowToast.shownToastCount());

		Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
		assertSame(activity, view.getContext());
		// The GL view singleton is built on this activity and is the first child of the content
		// view.
		assertSame(view, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals("com.prinorio.fancy", Applications.getPackageName());

		// a platform message waits until the game resumes
		AuroraData.getListener().onBindAccount(4000);
		// Before resume the bind result is held back, so nothing is recorded even after idling.
		assertTrue(gameCalls().isEmpty());
		controller.resume();
		assertEquals(Arrays.asList("onBindAccountSuccess()"), gameCalls());

		// Kala signs out after its server call and a short pause
		AuroraHelper.getInstance().logout();
		// Logout finishes asynchronously, so the list is polled until it holds two calls.
		assertEquals(Arrays.asList("onBindAccountSuccess()", "onLogout()"), gameCallsAfter(2));
	}

	/** The game's calls once there are count of them (or 20 s have passed). */
	private static List<String> gameCallsAfter(int count) throws InterruptedException {
		// Polls up to 400 times at 50 ms, and each poll idles the looper through gameCalls. It
		// returns whatever was recorded even if count is never reached, so the caller's
		// assertEquals shows the shortfall.
		for (int i = 0; i < 400 && gameCalls().size() < count; i++) {
			Thread.sleep(50);
		}
		return gameCalls();
	}

	@Test
	public void startingTheGameRegistersForPushAndSubscribesToAll() {
		Robolectric.buildActivity(MainGameActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Exactly two broadcasts: registration first, then the subscription to the "all" topic.
		assertEquals(2, sent.size());
		assertEquals("register", sent.get(0).getStringExtra("command"));
		assertEquals(MiPushClient.COMMAND_SUBSCRIBE_TOPIC, sent.get(1).getStringExtra("command"));
		assertEquals(Arrays.asList("all"), sent.get(1).getStringArrayListExtra("commandArguments"));
	}

	@Test
	public void secondRunShowsNoMessage() {
		RuntimeEnvironment.getApplication().getSharedPreferences("OrlenCustomMessage", 0).edit()
				.putBoolean("OrlenCustomMessage", false).commit();
		Robolectric.buildActivity(MainGameActivity.class).setup();
		// With the preference false no dialog is created at all, so the latest alert is null.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void lowMemoryIsLogged() {
		// Low memory is reported on the Application, not on the activity, and is logged under the
		// fancy tag as its first entry.
		RuntimeEnvironment.getApplication().onLowMemory();
		assertFalse(ShadowLog.getLogsForTag("fancy").isEmpty());
		assertEquals("------low memory!", ShadowLog.getLogsForTag("fancy").get(0).msg);
	}
}
