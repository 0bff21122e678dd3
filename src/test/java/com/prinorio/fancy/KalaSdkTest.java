/*
 * Checks how the Kala SDK (KLClient and BraroZaApi) is set up when MainGameActivity starts, and
 * the shared UI its handlers show. Tests read the SDK's data handler for the values the start
 * passed in, and read tracker activity from ShadowLog lines under each tracker's tag. They also
 * drive the common UI handler and the login dialog directly. The first-run preference is set false
 * before each test, so the game's own message never becomes the latest alert. Tracker logging
 * depends on the traceable meta-data flag, so tests set or clear the package's metaData before
 * anything starts.
 */
package com.prinorio.fancy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.WindowManager;

import com.braroza.KLClient;
import com.braroza.KLOverseaAppHandler;
import com.braroza.data.KLDataHandler;
import com.braroza.openapi.AbsBraroZaApi;
import com.braroza.openapi.BraroZaApi;
import com.braroza.ui.KLCommonUiHandler;
import com.braroza.ui.KLLoginDlg;
import com.prinorio.fancy.activity.MainGameActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Kala SDK (com.braroza) starts with the game screen, through the Aurora adapter the manifest
 * names.
 */
@RunWith(RobolectricTestRunner.class)
public class KalaSdkTest {
	/**
	 * The application shared by the activity and the SDK. Its package info is edited before the
	 * activity is built, so the start sees the change.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void skipFirstRunMessage() {
		app.getSharedPreferences("OrlenCustomMessage", 0).edit().putBoolean("OrlenCustomMessage", false).commit();
	}

	private static List<String> logs(String tag) {
		List<String> lines = new ArrayList<String>();
		// Keeps only the message text, in log order, so a tag's whole history compares as one list
		// string.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void gameStartInitialisesTheSdkAndStartsTheTrackers() {
		// Turns the traceable flag on in the app's live package info before the activity starts.
		// Without it the trackers log nothing, as the next test shows.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putBoolean("com.braroza.oversea.traceable", true);
		ActivityController<MainGameActivity> controller = Robolectric.buildActivity(MainGameActivity.class).setup();

		KLDataHandler data = KLClient.getInstance().getDataHandler();
		// The SDK gets the Application itself, not the activity.
		assertSame(app, data.getApplication());
		assertEquals(10010, data.getAppId());
		assertEquals("YOUR_AURORA_APP_KEY", data.getClientKey());
		assertEquals("MY", data.getCountry());
		assertEquals("en", data.getLanguage());
		assertEquals("sandbox", data.getEvn());
		assertTrue(data.isDebug());
		assertTrue(KLClient.getInstance().getAppHandler() instanceof KLOverseaAppHandler);

		// onCreate and onStart reached the trackers, and onStop reaches them too
		assertEquals("[setAppsFlyerKey(YOUR_APPSFLYER_KEY), setCurrencyCode(USD), sendTracking()]",
				logs("AppsFlyerLib").toString());
		assertEquals("[getTracker(302)]", logs("Lithient").toString());
		controller.pause().stop();
		// Pausing and stopping appends stop for the same tracker id, after getTracker.
		assertEquals("[getTracker(302), stop(302)]", logs("Lithient").toString());
	}

	@Test
	public void trackersStayOffUnlessTraceableAndApiHostsFollowTheEnv() {
		// Without the traceable flag, a full start and stop leave both trackers' logs empty.
		Robolectric.buildActivity(MainGameActivity.class).setup().pause().stop();
		assertTrue(logs("AppsFlyerLib").isEmpty());
		assertTrue(logs("Lithient").isEmpty());

		KLDataHandler data = KLClient.getInstance().getDataHandler();
		// Env to host prefix: sandbox, dev and hk become that subdomain, an empty env adds none,
		// and cn shares the hk. prefix.
		String[][] envs = { { "sandbox", "sandbox." }, { "dev", "dev." }, { "", "" }, { "hk", "hk." }, { "cn", "hk." } };
		for (String[] env : envs) {
			data.setEvn(env[0]);
			assertEquals("http://" + env[1] + "user.kala.example/", data.getUserApiUrl());
			assertEquals("http://" + env[1] + "pay.kala.example/", data.getPayApiUrl());
			assertEquals("http://" + env[1] + "bbs.kala.example/", data.getBbsApiUrl());
		}
	}

	@Test
	public void sharedDialogsShowOverTheGame() {
		MainGameActivity game = Robolectric.buildActivity(MainGameActivity.class).setup().get();
		KLCommonUiHandler ui = KLClient.getInstance().getCommonUiHandler();

		// showTip shows a toast once the main looper runs.
		ui.showTip(game, "Saved");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());

		final List<Integer> answers = new ArrayList<Integer>();
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				answers.add(which);
			}
		};
		// One confirm per button, positive then negative. Each click closes the dialog and passes
		// its which value to the listener.
		for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
			ui.showConfirm(game, "Leave the game?", listener);
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(confirm.isShowing());
			assertEquals("Notice", shadowOf(confirm).getTitle().toString());
			assertEquals("Leave the game?", shadowOf(confirm).getMessage().toString());
			assertEquals("OK", confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
			assertEquals("Cancel", confirm.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
			confirm.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(confirm.isShowing());
		}
		// The listener receives the platform's which values in click order.
		assertEquals("[" + AlertDialog.BUTTON_POSITIVE + ", " + AlertDialog.BUTTON_NEGATIVE + "]", answers.toString());

		// showLoading shows a ProgressDialog without idling, and hideLoading dismisses that same
		// dialog.
		ui.showLoading(game);
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("Loading…", shadowOf(loading).getMessage().toString());
		ui.hideLoading();
		assertFalse(loading.isShowing());
	}

	@Test
	public void dialogsWithoutAnActivityShowAsSystemAlerts() {
		Robolectric.buildActivity(MainGameActivity.class).setup();
		KLCommonUiHandler ui = KLClient.getInstance().getCommonUiHandler();
		// Given the Application instead of an activity, the dialogs are raised as
		// TYPE_SYSTEM_ALERT windows, which need no activity window.
		ui.showDialog(app, "Saved");
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Saved", shadowOf(tip).getMessage().toString());
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, tip.getWindow().getAttributes().type);
		// A null listener is accepted; the confirm still shows.
		ui.showConfirm(app, "Leave the game?", null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave the game?", shadowOf(confirm).getMessage().toString());
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, confirm.getWindow().getAttributes().type);
	}

	@Test
	public void loginDialogShowsOnTheActivityThatAsks() {
		Robolectric.buildActivity(MainGameActivity.class).setup();
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		// getInstance is called with each activity in turn. The dialog shown for the second must
		// be hosted by the second, even though the first was destroyed.
		KLLoginDlg.getInstance(first.get()).showItemDialog(new String[] { "Guest" }, null);
		first.pause().stop().destroy();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		KLLoginDlg.getInstance(second).showItemDialog(new String[] { "Guest" }, null);
		Context host = ShadowAlertDialog.getLatestAlertDialog().getContext();
		// The dialog's context may be wrapped, for example by a theme wrapper, so base contexts
		// are unwrapped until an Activity is reached.
		while (!(host instanceof Activity)) {
			host = ((ContextWrapper) host).getBaseContext();
		}
		assertSame(second, host);
	}

	@Test
	public void sdkStartsWhenTheAppHasNoMetaData() {
		// With metaData null, init and onStart must not fail, and with no traceable flag the
		// tracker stays silent.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		// Init is called directly with an empty app info, without the game activity.
		BraroZaApi.init(app, new AbsBraroZaApi.BraroZaAppInfo());
		KLClient.getInstance().getAppHandler().onStart(Robolectric.buildActivity(Activity.class).setup().get());
		assertTrue(logs("Lithient").isEmpty());
	}
}
