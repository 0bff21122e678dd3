/*
 * Exercises the floating message button and menu that BraroZaApi puts over MainGameActivity,
 * calling showMenu, hideMenu and updateMenu as the game does, with items chosen through
 * BraroZaConfig. Views are found by SDK resource ids and walked up to their overlay layers to test
 * visibility, tips and order. Unread counts come from HTTP requests that newMessage and
 * serverCounts also use, and they land in MenuHelper statics. Because those statics and the
 * first-run preference outlive a test, startGame resets them and starts StandInServer before
 * building the activity. Timed behaviour is driven by idling the main looper, while clicks sleep
 * real time to get past the SDK's click throttle.
 */
package com.prinorio.fancy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braroza.KLClient;
import com.braroza.R;
import com.braroza.openapi.BraroZaApi;
import com.braroza.openapi.BraroZaConfig;
import com.braroza.ui.MenuHelper;
import com.prinorio.fancy.activity.MainGameActivity;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The Kala SDK's floating menu on the game screen, called as the game would call it.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowMenuTest {
	private MainGameActivity game;

	@Before
	public void startGame() throws Exception {
		StandInServer.start();
		// Marks the game's first-run custom message as already shown, so its dialog never becomes
		// the latest alert the menu tests read.
		RuntimeEnvironment.getApplication().getSharedPreferences("OrlenCustomMessage", 0).edit()
				.putBoolean("OrlenCustomMessage", false).commit();
		// Zeroed because these are static fields; one test's counts would otherwise satisfy the
		// next test's waitFor checks.
		MenuHelper.faqMsgCount = MenuHelper.bbsMsgCount = MenuHelper.rechargeMsgCount = 0; // a new process
		game = Robolectric.buildActivity(MainGameActivity.class).setup().get();
		// Runs whatever the activity posted during start before a test begins.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The button's overlay: the full-screen layer holding the button. */
	private View buttonLayer() {
		return (View) game.findViewById(R.id.msg_btn).getParent().getParent();
	}

	private FrameLayout.LayoutParams buttonParams() {
		// The position is set on the wrapper's FrameLayout params, not on the button itself;
		// showMenu and updateMenu write its gravity and margins there.
		return (FrameLayout.LayoutParams) ((View) game.findViewById(R.id.msg_btn).getParent()).getLayoutParams();
	}

	/** The menu's overlay, or null before the menu was first shown. */
	private View menuLayer() {
		View container = game.findViewById(R.id.container);
		return container == null ? null : (View) container.getParent();
	}

	private List<String> menuItems() {
		List<String> texts = new ArrayList<String>();
		ViewGroup container = (ViewGroup) game.findViewById(R.id.container);
		for (int i = 0; i < container.getChildCount(); i++) {
			// Each item row carries its label in msg_tv. The list follows on-screen child order,
			// which the gravity test relies on.
			texts.add(((TextView) container.getChildAt(i).findViewById(R.id.msg_tv)).getText().toString());
		}
		return texts;
	}

	private View item(String text) {
		ViewGroup container = (ViewGroup) game.findViewById(R.id.container);
		// The index in the label list equals the child index because both come from the same
		// container. An unknown label gives -1, and getChildAt then returns null.
		return container.getChildAt(menuItems().indexOf(text));
	}

	private boolean buttonTipShown() {
		// Searches the button's wrapper, so only the button's own msg_tip is found.
		return tipShown((View) game.findViewById(R.id.msg_btn).getParent());
	}

	private static boolean tipShown(View view) {
		// A tip counts as shown only when VISIBLE; INVISIBLE and GONE both read as hidden.
		return view.findViewById(R.id.msg_tip).getVisibility() == View.VISIBLE;
	}

	/** A click as a player makes it: not within 300 ms of the last one (the SDK drops such clicks). */
	private static void click(View view) throws InterruptedException {
		// 310 ms leaves a 10 ms margin over the 300 ms window.
		Thread.sleep(310);
		view.performClick();
		idle();
	}

	/** Lets the SDK's requests come back (they run on AsyncTask) until the condition holds. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 2000 rounds of 10 ms, about 20 s, each one idling the main looper so results
		// posted back from background work are delivered. The final assert fails the test if the
		// condition never held.
		for (int i = 0; i < 2000 && !condition.call(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(condition.call());
	}

	/** The screen the last menu item opened: its activity and the page its web view loads. */
	@SuppressWarnings("unchecked")
	private String openedScreen() throws Exception {
		// Pops the latest started intent, then builds that activity so the URL its web view loaded
		// can be read.
		Intent intent = shadowOf(game).getNextStartedActivity();
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		WebView web = Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.braroza_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// Gives the class name and the page parameter, cut from after "&page=" (6 characters) up
		// to the next '&'. A URL holding "&page=game-bbslist&" yields game-bbslist.
		return screen.getSimpleName() + " " + url.substring(url.indexOf("&page=") + 6, url.indexOf('&', url.indexOf("&page=") + 1));
	}

	/** The player is signed in to Kala (the session the sign-in leaves). */
	private static void signIn(String uid) {
		// Only the uid is set in the SDK's data handler; no sign-in request is made.
		KLClient.getInstance().getDataHandler().setUid(uid);
	}

	/** The Kala server's counts for the player, as the SDK asks for them. */
	private static JSONObject serverCounts(String uid) throws Exception {
		try (InputStream in = new URL("http://sandbox.bbs.kala.example/message/getMessageCount?uid=" + uid).openStream()) {
			// The "\\A" delimiter makes the whole body a single token. Its data object holds
			// per-type counts such as bbs and question.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
		}
	}

	/** A FAQ answer ("question") or forum message ("bbs") arrives for the player. */
	private static void newMessage(String uid, String type) throws Exception {
		// The response is ignored; opening the stream is enough to send the request.
		new URL("http://sandbox.bbs.kala.example/message/addMessage?uid=" + uid + "&type=" + type).openStream().close();
	}

	@Test
	public void showHideAndMoveTheButtonOnTheGame() {
		// The config is set before showMenu, which reads it: only the forum and FAQ items, and the
		// button 20 and 30 from the top left.
		BraroZaConfig config = BraroZaApi.getInstance().getConfig();
		config.setFlowMenuItem(BraroZaConfig.MENU_BBS | BraroZaConfig.MENU_FAQ);
		config.setFlowMenuPos(20, 30, Gravity.LEFT | Gravity.TOP);
		BraroZaApi.getInstance().showMenu(game);
		idle();

		assertTrue(buttonLayer().isShown());
		FrameLayout.LayoutParams params = buttonParams();
		assertEquals(Gravity.LEFT | Gravity.TOP, params.gravity);
		assertEquals(20, params.leftMargin);
		assertEquals(30, params.topMargin);

		// the first show opens the menu for a second
		idleFor(1000);
		assertFalse(buttonLayer().isShown());
		assertTrue(menuLayer().isShown());
		// MENU_BBS shows as Forum and MENU_FAQ as Help, in that order.
		assertEquals("[Forum, Help]", menuItems().toString());
		// 1500 ms more and the menu has folded back to the button.
		idleFor(1500);
		assertTrue(buttonLayer().isShown());
		assertFalse(menuLayer().isShown());

		// only the first time
		BraroZaApi.getInstance().hideMenu(game);
		// hideMenu takes effect without idling the looper.
		assertFalse(buttonLayer().isShown());
		BraroZaApi.getInstance().showMenu(game);
		// 3000 ms covers the whole first-show window, and the menu still never opens.
		idleFor(3000);
		assertTrue(buttonLayer().isShown());
		assertFalse(menuLayer().isShown());

		// updateMenu moves the existing button. Right/bottom gravity puts the offsets in
		// rightMargin and bottomMargin instead of left and top.
		BraroZaApi.getInstance().updateMenu(game, 5, 6, Gravity.RIGHT | Gravity.BOTTOM);
		params = buttonParams();
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, params.gravity);
		assertEquals(5, params.rightMargin);
		assertEquals(6, params.bottomMargin);
	}

	@Test
	public void firstClickWelcomesLaterClicksOpenTheMenuWhoseItemsOpenTheirScreens() throws Exception {
		// p2 gets one unread forum message and one FAQ answer before the menu starts, so the count
		// check finds one of each.
		signIn("p2");
		newMessage("p2", "bbs");
		newMessage("p2", "question");
		BraroZaApi.getInstance().showMenu(game);
		waitFor(() -> MenuHelper.bbsMsgCount == 1 && MenuHelper.faqMsgCount == 1);
		idleFor(2500); // past the first show's menu
		View button = game.findViewById(R.id.msg_btn);

		// The first click ever shows a Welcome dialog instead of the menu; the menu opens only
		// once that dialog is confirmed.
		click(button);
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Welcome", shadowOf(welcome).getTitle().toString());
		assertFalse(menuLayer().isShown());
		welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(menuLayer().isShown());
		assertFalse(buttonLayer().isShown());
		// With no item filter all four items show, in this default order.
		assertEquals("[Forum, Top up, Help, Account]", menuItems().toString());

		click(item("Forum"));
		assertEquals("BbsListActivity game-bbslist", openedScreen());
		// Opening Forum clears only the forum count on the server: bbs drops to 0 while question
		// stays 1.
		waitFor(() -> serverCounts("p2").getInt("bbs") == 0);
		assertEquals(1, serverCounts("p2").getInt("question"));
		// 500 ms lets the menu close back to the button after an item opens it.
		idleFor(500);
		assertTrue(buttonLayer().isShown());
		assertFalse(menuLayer().isShown());

		String[][] items = { { "Top up", "NormalActivity pay-recharge_oversea" }, { "Help", "FaqListActivity game-faq_list" },
				{ "Account", "NormalActivity pay-myaccount" } };
		// Remembered so the loop can show that no further Welcome dialog appears after the first.
		int dialogs = ShadowDialog.getShownDialogs().size();
		for (String[] item : items) {
			click(button);
			assertTrue(menuLayer().isShown());
			click(item(item[0]));
			assertEquals(item[1], openedScreen());
			idleFor(500);
		}
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// Opening Help clears the FAQ count on the server as well.
		waitFor(() -> serverCounts("p2").getInt("question") == 0);
	}

	@Test
	public void theMessageCountCheckShowsCountsOnTheButtonAndItems() throws Exception {
		signIn("p3");
		// Only a FAQ answer is waiting, so the button tip and the Help tip show, but Forum's does
		// not.
		newMessage("p3", "question");
		BraroZaConfig config = BraroZaApi.getInstance().getConfig();
		config.setFlowMenuItem(BraroZaConfig.MENU_BBS | BraroZaConfig.MENU_FAQ);
		BraroZaApi.getInstance().showMenu(game);
		View button = game.findViewById(R.id.msg_btn);
		// The tip appears once the SDK's count request returns, before the first-show menu opens.
		waitFor(this::buttonTipShown);
		idleFor(1000); // the first show's menu
		assertTrue(tipShown(item("Help")));
		assertFalse(tipShown(item("Forum")));
		idleFor(1500);

		// the periodic check
		newMessage("p3", "bbs");
		// Sixty seconds of looper time let the next check run, and it picks up the new forum
		// message.
		idleFor(60000);
		waitFor(() -> MenuHelper.bbsMsgCount == 1);
		click(button);
		// The first click still brings the Welcome dialog, so it is confirmed before the item tips
		// are checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(tipShown(item("Help")));
		assertTrue(tipShown(item("Forum")));
	}

	@Test
	public void itemsFollowTheGravityAndTheMenuClosesOnATapBesideIt() throws Exception {
		BraroZaApi.getInstance().getConfig().setFlowMenuPos(0, 40, Gravity.RIGHT | Gravity.BOTTOM);
		BraroZaApi.getInstance().showMenu(game);
		idleFor(1000);
		// the first item (Forum) sits at the right edge, where it needs no divider
		assertEquals("[Account, Help, Top up, Forum]", menuItems().toString());
		assertEquals(View.GONE, item("Forum").findViewById(R.id.msg_divider).getVisibility());
		assertEquals(View.VISIBLE, item("Account").findViewById(R.id.msg_divider).getVisibility());
		View menuView = game.findViewById(R.id.container);
		// The item container takes the button's gravity as well.
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, ((FrameLayout.LayoutParams) menuView.getLayoutParams()).gravity);

		// A click on the overlay outside the items closes the menu; after 500 ms the button is
		// back.
		click(menuLayer());
		idleFor(500);
		assertFalse(menuLayer().isShown());
		assertTrue(buttonLayer().isShown());

		// hiding while the menu is open hides both
		click(game.findViewById(R.id.msg_btn));
		// Welcome is confirmed first, so the menu is actually open when hideMenu runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(menuLayer().isShown());
		BraroZaApi.getInstance().hideMenu(game);
		idleFor(500);
		assertFalse(menuLayer().isShown());
		assertFalse(buttonLayer().isShown());
	}

	@Test
	public void theTopUpTipStaysUntilTopUpIsOpenedAndFirstTimesAreKeptAcrossStarts() throws Exception {
		BraroZaApi.getInstance().showMenu(game);
		idle();
		// With the default config on a first start, the button's tip is on even though no message
		// is waiting.
		assertTrue(buttonTipShown());
		idleFor(1000);
		// Top up's item tip shows while Help's does not.
		assertTrue(tipShown(item("Top up")));
		assertFalse(tipShown(item("Help")));
		idleFor(1500);
		click(game.findViewById(R.id.msg_btn));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		click(item("Top up"));
		assertEquals("NormalActivity pay-recharge_oversea", openedScreen());
		idleFor(500);
		// Opening Top up once is enough to clear the button tip.
		assertFalse(buttonTipShown());

		// the next start: no menu on the first show, no welcome on the first click, no top-up tip
		game = Robolectric.buildActivity(MainGameActivity.class).setup().get();
		BraroZaApi.getInstance().showMenu(game);
		idleFor(1000);
		assertTrue(buttonLayer().isShown());
		assertFalse(buttonTipShown());
		// Holds whatever alert was latest before the click. If the click showed Welcome again, the
		// later comparison would fail.
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		click(game.findViewById(R.id.msg_btn));
		assertTrue(menuLayer().isShown());
		assertEquals(welcome, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(tipShown(item("Top up")));
	}
}
