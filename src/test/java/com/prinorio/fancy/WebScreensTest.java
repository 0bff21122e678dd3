/*
 * Drives the web screens that a UI handler opens from the game. Each test builds the game
 * activity, has the handler or a page request open a screen, then builds that screen from the
 * intent it started and plays page requests into it through PagePlayer. Assertions read back
 * views, dialogs, toasts, shared preferences, started intents, log lines, and the latest URL or
 * javascript: string reported by last(). Each request carries an id and a name, and the id
 * reappears in callbacks such as succCallback[6]. started() consumes the next started intent, so
 * each opening is followed by exactly one call to it.
 */
package com.prinorio.fancy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.braroza.KLClient;
import com.braroza.R;
import com.braroza.ui.KLKalaUiHandler;
import com.braroza.utils.ui.RefreshableLinearLayout;
import com.braroza.webview.KLWebView;
import com.braroza.webview.ui.BbsContentActivity;
import com.braroza.webview.ui.BbsListActivity;
import com.braroza.webview.ui.FaqContentActivity;
import com.braroza.webview.ui.FaqListActivity;
import com.braroza.webview.ui.LoadingActivity;
import com.braroza.webview.ui.NormalActivity;
import com.braroza.webview.ui.UserGuideActivity;
import com.prinorio.fancy.activity.MainGameActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Kala SDK's web screens open with their pages, and pages drive native code through the page
 * bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
	/**
	 * Every screen URL starts here, followed by the html file name and a "#!" query.
	 */
	private static final String PAGES = "file:///android_asset/BraroZa/www/";
	private final Application app = RuntimeEnvironment.getApplication();
	private MainGameActivity game;
	/**
	 * Fetched in startGame once the game activity exists.
	 */
	private KLKalaUiHandler ui;

	@Before
	public void startGame() {
		// Written before the activity is built, so the game reads false on its first start.
		app.getSharedPreferences("OrlenCustomMessage", 0).edit().putBoolean("OrlenCustomMessage", false).commit();
		game = Robolectric.buildActivity(MainGameActivity.class).setup().get();
		// Lets work posted during start-up finish before the handler is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		ui = KLClient.getInstance().getKalaUiHandler();
	}

	/** The screen the activity from started last, created with its intent. */
	@SuppressWarnings("unchecked")
	static PagePlayer started(Activity from) throws Exception {
		// getNextStartedActivity removes the intent it returns, so a second call for the same
		// opening finds no intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class is looked up by the name in the intent's component, so any screen type can be
		// built; the cast is unchecked.
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// The screen is built with the opener's own intent, so it reads the same extras and page
		// as on a device.
		return new PagePlayer(Robolectric.buildActivity(screen, intent).setup().get());
	}

	private static String text(PagePlayer page, int id) {
		return ((TextView) page.activity.findViewById(id)).getText().toString();
	}

	private static int visibility(PagePlayer page, int id) {
		return page.activity.findViewById(id).getVisibility();
	}

	@Test
	public void uiOpenersOpenTheScreensWithTheirPages() throws Exception {
		// Columns: the opener, the screen class it must start, the html file, the page name, and
		// one more query part. An empty last column adds no check, since every URL contains "&".
		Object[][] openers = {
				{ (Runnable) () -> ui.openBraroZa(game), LoadingActivity.class, "androidIndex2.html", "user-guide", "" },
				{ (Runnable) () -> ui.openGuide(game), UserGuideActivity.class, "androidIndex2.html", "user-guide", "" },
				{ (Runnable) () -> ui.openPay(game, "pay#!orderId=7"), NormalActivity.class, "androidIndex.html", "pay-purchase", "orderId=7" },
				{ (Runnable) () -> ui.openEditInfo(game), NormalActivity.class, "androidIndex.html", "user-edit_info", "noCheckLogin=true" },
				{ (Runnable) () -> ui.openCharge(game), NormalActivity.class, "androidIndex.html", "pay-recharge_oversea", "noCheckLogin=true" },
				{ (Runnable) () -> ui.openAccount(game), NormalActivity.class, "androidIndex.html", "pay-myaccount", "noCheckLogin=true" },
				{ (Runnable) () -> ui.openBbs(game), BbsListActivity.class, "androidIndex.html", "game-bbslist", "gameId=10010" },
				{ (Runnable) () -> ui.openFAQ(game), FaqListActivity.class, "androidIndex.html", "game-faq_list", "gameId=10010" } };
		for (Object[] opener : openers) {
			((Runnable) opener[0]).run();
			PagePlayer page = started(game);
			assertEquals(opener[1], page.activity.getClass());
			String url = page.last();
			// Every URL shares the fixed query from appId up to the page name, which is closed by
			// "&"; the URL is the failure message.
			assertTrue(url, url.startsWith(PAGES + opener[2] + "#!appId=10010&channel=normal&lang=en&clientKey=YOUR_AURORA_APP_KEY&page=" + opener[3] + "&"));
			assertTrue(url, url.contains("&" + opener[4]) && url.contains("&os=android&env=sandbox"));
			app.getAssets().open(Uri.parse(url).getPath().substring("/android_asset/".length())).close();
		}
	}

	@Test
	public void normalScreenTopBarFollowsThePage() throws Exception {
		ui.openEditInfo(game);
		PagePlayer page = started(game);
		// A redirect sets the bar from that page's settings; on the first page there is no back
		// button.
		page.request(1, "redirectPage", "user-edit_info");
		assertEquals("My details", text(page, R.id.bar_title));
		assertEquals("Save", text(page, R.id.edit_btn));
		assertEquals(View.VISIBLE, visibility(page, R.id.edit_btn));
		assertEquals(View.GONE, visibility(page, R.id.ll_top_bar_left_back));

		// The edit and back buttons hand control to the page by running javascript in it, rather
		// than acting natively.
		page.activity.findViewById(R.id.edit_btn).performClick();
		assertEquals("javascript:gc['editBtnCallback'](0);", page.last());
		page.activity.findViewById(R.id.back_btn).performClick();
		assertEquals("javascript:window.gc ? gc.historyBack() : history.back()", page.last());
		// "true": a back button once the page came from another; a page with no settings leaves the bar
		page.request(2, "redirectPage", "pay-recharge_oversea");
		assertEquals("Top up", text(page, R.id.bar_title));
		assertEquals(View.VISIBLE, visibility(page, R.id.ll_top_bar_left_back));
		assertEquals(View.GONE, visibility(page, R.id.edit_btn));
		page.request(3, "redirectPage", "nowhere");
		assertEquals("Top up", text(page, R.id.bar_title));

		// the page goes back: it has no page before it, so the screen closes
		page.request(4, "historyBack");
		assertTrue(page.activity.isFinishing());
	}

	@Test
	public void loadingScreenShowsItsPageOnceReadyAndTheGuideHasNoTopBar() throws Exception {
		ui.openBraroZa(game);
		PagePlayer page = started(game);
		// The loading screen asks the page to hide its own loading view, and keeps the web view
		// hidden behind a background and a logo.
		assertTrue(page.last().endsWith("&noLoading=true"));
		assertNotNull(page.activity.findViewById(R.id.braroza_webview_layout).getBackground());
		assertNotNull(page.activity.findViewById(R.id.braroza_logo).getBackground());
		assertFalse(page.web.getVisibility() == View.VISIBLE);
		page.request(1, "loadPageReady");
		assertFalse(page.web.getVisibility() == View.VISIBLE);
		// Ready alone does not show the page; it appears after a delay that ends within 2.5 s of
		// main-looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(View.VISIBLE, page.web.getVisibility());

		ui.openGuide(game);
		// The guide screen hides the whole top bar.
		assertEquals(View.GONE, visibility(started(game), R.id.main_top_bar));
	}

	@Test
	public void forumListHasAPostButtonAndANewMessageBadge() throws Exception {
		ui.openBbs(game);
		PagePlayer list = started(game);
		assertEquals("New post", text(list, R.id.braroza_id_btn_bottom));
		assertEquals(View.VISIBLE, visibility(list, R.id.braroza_id_btn_bottom_box));
		// The post button opens a screen with the subpost page, which skips the login check and
		// keeps the game id.
		list.activity.findViewById(R.id.braroza_id_btn_bottom).performClick();
		PagePlayer post = started(list.activity);
		assertTrue(post.last().contains("&page=game-subpost&&noCheckLogin=true&gameId=10010&"));
		post.request(1, "redirectPage", "game-subpost");
		assertEquals("New post", text(post, R.id.bar_title));
		assertEquals(View.VISIBLE, visibility(post, R.id.ll_top_bar_left_back));
		assertEquals("Send", text(post, R.id.edit_btn));

		// The badge shows the count the page sends; tapping it hides the badge and tells the page
		// through editBtnCallback(0).
		list.request(1, "updateNewMsgCount", "3");
		assertEquals("3", text(list, R.id.msg_tv));
		assertEquals(View.VISIBLE, visibility(list, R.id.msg_tv));
		Thread.sleep(610); // the SDK drops a tap within 600 ms of the last one
		list.activity.findViewById(R.id.msg_btn).performClick();
		assertEquals(View.GONE, visibility(list, R.id.msg_tv));
		assertEquals("javascript:gc['editBtnCallback'](0);", list.last());
		list.request(2, "updateNewMsgCount", "5");
		list.request(3, "updateNewMsgCount", "0");
		// After 5 and then 0, the badge ends up hidden.
		assertEquals(View.GONE, visibility(list, R.id.msg_tv));
	}

	@Test
	public void postScreenHasAReplyButtonAndTurnsTheReplyOrder() throws Exception {
		ui.openBbs(game);
		PagePlayer list = started(game);
		// The list page opens a post by naming the page and its query, and the new screen's URL
		// carries both on.
		list.request(1, "openBbsContentActivity", "game-bbscontent", "postId=5");
		PagePlayer post = started(list.activity);
		assertEquals(BbsContentActivity.class, post.activity.getClass());
		assertTrue(post.last().contains("&page=game-bbscontent&postId=5&"));

		assertEquals("Reply", text(post, R.id.braroza_id_btn_bottom));
		post.activity.findViewById(R.id.braroza_id_btn_bottom).performClick();
		// The reply button opens the subreply page with the same postId.
		assertTrue(started(post.activity).last().contains("&page=game-subreply&postId=5&"));
		// The page can hide and show the bottom box that holds the reply button.
		post.request(1, "hideReplyBtn");
		assertEquals(View.GONE, visibility(post, R.id.braroza_id_btn_bottom_box));
		post.request(2, "showReplyBtn");
		assertEquals(View.VISIBLE, visibility(post, R.id.braroza_id_btn_bottom_box));

		assertEquals("Newest first", text(post, R.id.edit_btn2));
		// Each tap flips the order: it sends 1 or 0 to the page, swaps the label and stores the
		// choice under bbs_order/order, which is true after the first tap.
		post.activity.findViewById(R.id.edit_btn2).performClick();
		assertEquals("javascript:gc.reverseReplies(1);", post.last());
		assertEquals("Oldest first", text(post, R.id.edit_btn2));
		assertTrue(app.getSharedPreferences("bbs_order", 0).getBoolean("order", false));
		post.activity.findViewById(R.id.edit_btn2).performClick();
		assertEquals("javascript:gc.reverseReplies(0);", post.last());
		assertEquals("Newest first", text(post, R.id.edit_btn2));
		// the page sets the order itself
		post.request(3, "updateBbsOrder", "1");
		assertTrue(app.getSharedPreferences("bbs_order", 0).getBoolean("order", false));
	}

	@Test
	public void faqListOpensAnAnswerScreen() throws Exception {
		ui.openFAQ(game);
		PagePlayer list = started(game);
		// An FAQ works like a post: the page and its query go to the answer screen, which keeps
		// its top bar.
		list.request(1, "openFaqContentActivity", "game-faq_content", "faqId=3");
		PagePlayer answer = started(list.activity);
		assertEquals(FaqContentActivity.class, answer.activity.getClass());
		assertTrue(answer.last().contains("&page=game-faq_content&faqId=3&"));
		assertEquals(View.VISIBLE, visibility(answer, R.id.main_top_bar));
	}

	@Test
	public void pageRequestsShowLoadingTipsAndDialogs() throws Exception {
		ui.openAccount(game);
		PagePlayer page = started(game);
		// showLoading puts up a progress dialog with the given message, and hideLoading closes
		// that same dialog.
		page.request(1, "showLoading", "Wait…");
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("Wait…", shadowOf(loading).getMessage().toString());
		page.request(2, "hideLoading");
		assertFalse(loading.isShowing());
		page.request(3, "showTip", "Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		// A second argument gives the tip's duration in milliseconds; a duration that is not a
		// number makes the request fail, as a later test shows.
		page.request(4, "showTip", "Saved again", "3000");
		assertEquals("Saved again", ShadowToast.getTextOfLatestToast());

		// Arguments are the message, the callback name, the title and the button labels split at
		// the comma, so "Yes" is positive and "No" negative; a positive click calls the callback
		// with 1.
		page.request(5, "confirm", "Leave the forum?", "onLeave", "Forum", "Yes,No");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Forum", shadowOf(confirm).getTitle().toString());
		assertEquals("No", confirm.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("javascript:onLeave(1)", page.last());

		String items = "\"data\":[{\"text\":\"First\",\"name\":\"a\"},{\"text\":\"Second\",\"name\":\"b\"}]";
		// The chosen item's name and text go to the success callback under this request's id, so
		// item 1 of request 6 calls succCallback[6]('b', 'Second').
		page.request(6, "showSelectDialog", "{\"title\":\"Sort by\"," + items + "}");
		AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sort by", shadowOf(select).getTitle().toString());
		shadowOf(select).clickOnItem(1);
		assertEquals("javascript:KLPlugin.succCallback[6]('b', 'Second'); ", page.last());
		// single choice: the page's value is checked
		page.request(7, "showSelectDialog", "{\"optMenuType\":\"single\",\"value\":\"b\"," + items + "}");
		select = ShadowAlertDialog.getLatestAlertDialog();
		// "b" is at index 1, so that row starts checked; a click picks an item and closes the
		// dialog.
		assertEquals(1, select.getListView().getCheckedItemPosition());
		shadowOf(select).clickOnItem(0);
		assertEquals("javascript:KLPlugin.succCallback[7]('a', 'First'); ", page.last());
		assertFalse(select.isShowing());
		// an apostrophe or a backslash in an item stays inside its quotes
		page.request(8, "showSelectDialog", "{\"data\":[{\"text\":\"Tom's \\\\ pick\",\"name\":\"it's\"}]}");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Traced: the name it's becomes 'it\'s', and the text with one backslash, Tom's \ pick,
		// becomes 'Tom\'s \\ pick' in the script.
		assertEquals("javascript:KLPlugin.succCallback[8]('it\\'s', 'Tom\\'s \\\\ pick'); ", page.last());
	}

	@Test
	public void aTitleGivenToAScreenShowsInItsTopBar() throws Exception {
		// Extras alone are enough: "page" picks the page and "title" fills the bar without any
		// request.
		Intent intent = new Intent(game, NormalActivity.class).putExtra("page", "pay-myaccount").putExtra("title", "My account");
		PagePlayer page = new PagePlayer(Robolectric.buildActivity(NormalActivity.class, intent).setup().get());
		assertEquals("My account", text(page, R.id.bar_title));
		// the loading screen, which has no top bar, opens its page too
		intent.setClass(game, LoadingActivity.class);
		assertTrue(new PagePlayer(Robolectric.buildActivity(LoadingActivity.class, intent).setup().get()).last().contains("&page=pay-myaccount&"));
	}

	@Test
	public void pageRequestsOpenScreensAndSetTheScreen() throws Exception {
		ui.openAccount(game);
		PagePlayer page = started(game);
		page.request(1, "setBarTitle", "Account");
		page.request(2, "setBarTitle", "Other");
		// Only the first title holds: the second setBarTitle leaves "Account".
		assertEquals("Account", text(page, R.id.bar_title));
		page.request(3, "setPortrait");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.activity.getRequestedOrientation());

		// openActivity starts a new screen with the given page and query.
		page.request(4, "openActivity", "pay-purchase", "orderId=9");
		assertTrue(started(page.activity).last().contains("&page=pay-purchase&orderId=9&"));
		// score opens the store listing for the app's own package.
		page.request(5, "score");
		Intent store = shadowOf(page.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.prinorio.fancy", store.getDataString());
		// openCharge stays on the same screen and redirects the page by script.
		page.request(6, "openCharge");
		assertEquals("javascript:seajs.use('js/library.js', function(page){ page.redirect('pay-recharge_oversea'); });", page.last());
		// openUrl passes the address through unchanged, so last() is exactly that URL.
		page.request(7, "openUrl", "http://bbs.kala.example/rules.html");
		assertEquals("http://bbs.kala.example/rules.html", page.last());
		page.request(8, "openSoftInput"); // handled; Robolectric's input method is never active
		page.request(9, "closeWebView");
		assertTrue(page.activity.isFinishing());
	}

	@Test
	public void pullingThePageDownRefreshesItAndShowsTheLastTime() throws Exception {
		ui.openBbs(game);
		PagePlayer list = started(game);
		RefreshableLinearLayout layout = (RefreshableLinearLayout) list.activity.findViewById(R.id.braroza_refreshable_layout);
		// Pull-to-refresh stays off until a redirect to a page that allows it.
		assertFalse(layout.isEnableRefresh());
		list.request(1, "redirectPage", "game-bbslist");
		assertTrue(layout.isEnableRefresh());

		// A pull asks the page to refresh, stores the time under the page's name in
		// refreshtime_record and shows the refreshing hint.
		pull(layout);
		assertEquals("javascript:gc.pullToRefresh()", list.last());
		assertTrue(app.getSharedPreferences("refreshtime_record", 0).getLong("game-bbslist", 0) > 0);
		assertEquals("Refreshing…", text(list, R.id.refresh_hint));
		list.request(2, "closeRefresh");
		// closeRefresh hides the header by setting its top margin 80 px above the layout's top.
		assertEquals(-80, ((RefreshableLinearLayout.LayoutParams) layout.getChildAt(0).getLayoutParams()).topMargin);

		pull(layout);
		// The second pull shows the time the first one saved moments ago.
		assertEquals("Just now (last refresh)", text(list, R.id.refresh_time));
	}

	/** A finger pulls the page down from its top and lets go. */
	private static void pull(RefreshableLinearLayout layout) {
		// All events share one timestamp, and x stays at 50; only the y positions drive the
		// gesture.
		long now = SystemClock.uptimeMillis();
		// Down at y 100 and then a move to y 200 show the interception pass a 100 px downward
		// drag; the layout then handles the rest itself.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 200 } };
		for (int[] move : moves) {
			layout.onInterceptTouchEvent(MotionEvent.obtain(now, now, move[0], 50, move[1], 0));
		}
		// The drag goes on to y 400 and the finger lifts there, which ends the pull.
		layout.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 400, 0));
		layout.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	@Test
	public void phoneNumberAndSmsCodeGoToThePage() throws Exception {
		// Reading the phone number and the SMS inbox needs these permissions granted first.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_SMS);
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setLine1Number("+60123456789012");
		ui.openEditInfo(game);
		PagePlayer page = started(game);
		page.request(1, "getTelNum");
		// From +60123456789012 the page gets 23456789012, the last eleven digits.
		assertEquals("javascript:gc.getTelNum('23456789012')", page.last());

		RoboCursor inbox = new RoboCursor();
		inbox.setColumnNames(Arrays.asList("_id", "address", "body", "date"));
		long hour = 3600000L;
		// The message is one hour old and carries a six-digit code, which is passed to the page.
		inbox.setResults(new Object[][] { { 1, "10690000000000", "Your Kala code is 482913.", System.currentTimeMillis() - hour } });
		shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://sms/inbox"), inbox);
		page.request(2, "checkSmsInbox");
		assertEquals("javascript:gc.checkRegister('482913')", page.last());
		// an SMS older than two days is not used
		inbox.setResults(new Object[][] { { 2, "10690000000000", "Your Kala code is 111111.", System.currentTimeMillis() - 49 * hour } });
		// The same cursor object is handed out again, so it is moved back before its first row for
		// the next read.
		inbox.moveToPosition(-1);
		page.request(3, "checkSmsInbox");
		// The 49-hour-old message is skipped, so nothing new runs and last() still shows the
		// earlier code.
		assertEquals("javascript:gc.checkRegister('482913')", page.last());
	}

	@Test
	public void facebookRequestsReachTheFacebookManager() throws Exception {
		ui.openAccount(game);
		PagePlayer page = started(game);
		page.request(1, "activateApp");
		page.request(2, "facebookLogin");
		List<String> facebook = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameCenter")) {
			if (item.msg.startsWith("activateApp") || item.msg.startsWith("facebookLogin")) {
				// Each line ends with a "  Log At:" suffix, which is cut off so only the call and
				// its outcome are compared.
				facebook.add(item.msg.substring(0, item.msg.indexOf("  Log At:")));
			}
		}
		assertEquals("[activateApp, facebookLogin: not signed in]", facebook.toString());
	}

	@Test
	public void requestsRunOnTheUiThreadInTheFirstExecutorThatHasThem() throws Exception {
		// The flag is written into the package metadata before a fresh game is built, so that game
		// sees it from start-up; the handler is fetched again rather than taken from startGame.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putBoolean("com.braroza.oversea.traceable", true);
		game = Robolectric.buildActivity(MainGameActivity.class).setup().get();
		KLClient.getInstance().getKalaUiHandler().openAccount(game);
		PagePlayer page = started(game);
		// The object that the page's script calls, found under its registered name; its arguments
		// arrive as a JSON array string.
		KLWebView.Bridge bridge = (KLWebView.Bridge) shadowOf(page.web).getJavascriptInterface(KLWebView.BRIDGE_NAME);
		// the page's script thread
		Thread script = new Thread(() -> bridge.request(1, "setBarTitle", "[\"Account\"]"));
		script.start();
		script.join();
		// join() waits for the call, yet the title is still empty: the request was queued for the
		// main thread and runs only when the looper idles.
		assertEquals("", text(page, R.id.bar_title));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Account", text(page, R.id.bar_title));

		// the overseas executor (first) has its own onRegisterSuccess: the trackers hear of it once
		ShadowLog.clear();
		page.request(2, "onRegisterSuccess", "{}");
		// Each tracker tag holds exactly one line, so the request was not handled a second time.
		assertEquals("[track(302, 6)]", logs("Lithient").toString());
		assertEquals("[sendTrackingWithEvent(registration, )]", logs("AppsFlyerLib").toString());
	}

	@Test
	public void requestsNoExecutorHandlesAreLeftAndThePageGoesOn() throws Exception {
		ui.openAccount(game);
		PagePlayer page = started(game);
		// An unknown name and a showTip with no text end quietly, with no exception leaving the
		// bridge.
		page.request(1, "noSuchRequest");
		page.request(2, "showTip");
		// a handler that fails ends the request
		page.request(3, "showTip", "Saved", "soon");
		// "soon" is not a number, so that showTip fails before any toast, and the next plain one
		// still works.
		assertNull(ShadowToast.getTextOfLatestToast());
		page.request(4, "showTip", "Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	private static List<String> logs(String tag) {
		// Collects the message texts logged under a tag, in the order they were logged.
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}
}
