/*
 * Drives the game's purchase paths end to end under Robolectric. Before each test it starts
 * StandInServer, resets IabHelper so billing answers unpaid, builds MainGameActivity and signs in
 * as a fresh device's visitor. Charges come either from the game through AuroraHelper.charge or
 * from the recharge page. The tests call the page's JavaScript bridge directly and read each
 * answer back from the URL last loaded into the KLWebView. Server and billing answers arrive on
 * other threads, so every check goes through until, which idles the main looper and polls. What
 * the game was told is read from NativeRecord, which signIn clears so each test starts with no
 * recorded calls.
 */
package com.prinorio.fancy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.braroza.KLClient;
import com.braroza.KLOverseaUserHandler;
import com.braroza.R;
import com.braroza.data.KLDataHandler;
import com.braroza.openapi.BraroZaApi;
import com.braroza.openapi.KalaPayInfo;
import com.braroza.openapi.listener.GetLeftCoinListener;
import com.braroza.openapi.listener.OnPayListener;
import com.braroza.webview.KLWebView;
import com.braroza.webview.ui.NormalActivity;
import com.prinorio.fancy.activity.MainGameActivity;
import com.prinorio.fancy.aurora.AuroraHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.function.BooleanSupplier;

import li.muhammada.android.vending.billing.IabHelper;
import li.muhammada.android.vending.billing.Purchase;
import libgame.NativeRecord;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Purchases: the game's charge through Aurora and Google Play, page purchases, carrier billing and
 * the coin balance. The billing stand-ins answer unpaid unless a test says paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/** The stand-in keeps one visitor account per device, so each sign-in takes a new device id. */
	private static int lastDevice = 0;

	/**
	 * Used to write the device id into Settings.Secure and to reach shared preferences before the
	 * activity is built.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Rebuilt for every test; it starts the login and recharge screens and hosts purchase flows.
	 */
	private MainGameActivity game;

	@Before
	public void startGameAndSignIn() throws Exception {
		// Started before the activity and the sign-in below, both of which send requests to it.
		StandInServer.start();
		// Resets billing before the activity is built, so a paid flag or an owned purchase from an
		// earlier test cannot reach this one.
		IabHelper.resetForTest();
		// commit writes synchronously, so the value is stored before setup below builds the
		// activity.
		app.getSharedPreferences("OrlenCustomMessage", 0).edit().putBoolean("OrlenCustomMessage", false).commit();
		game = Robolectric.buildActivity(MainGameActivity.class).setup().get();
		// Drops whatever the activity's startup recorded; signIn clears again after its own login
		// call.
		NativeRecord.clear();
		signIn();
	}

	/** Billing answers unpaid again for the tests that come after. */
	@After
	public void unpaid() {
		IabHelper.resetForTest();
	}

	@Test
	public void chargeFromTheGameCompletesOnlyWhenPaid() throws Exception {
		// The first charge is unpaid: the store flow fails and an "Error purchasing: ..." dialog
		// shows.
		AuroraHelper.getInstance().charge("gold.100", "100 gold", 1, 99);
		// unpaid: the store ends the flow, the player is told, the game gets nothing
		AlertDialog failed = dialog();
		assertTrue(shadowOf(failed).getMessage().toString().startsWith("Error purchasing: "));
		// The dialog is dismissed before the recorded calls are read, and the game must have been
		// told nothing.
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(gameCalls().isEmpty());

		// From here billing answers paid for the rest of this test; unpaid() in @After turns it
		// back.
		IabHelper.setPaidForTest(true);
		AuroraHelper.getInstance().charge("gold.100", "100 gold", 1, 99);
		// The success arrives from another thread, so the test waits for exactly one recorded call
		// instead of reading at once.
		until(() -> gameCalls().size() == 1);
		assertEquals(Arrays.asList("onChargeSuccess()"), gameCalls());
		// Nothing owned afterwards shows the purchase was consumed and could be bought again.
		assertTrue(IabHelper.ownedForTest().isEmpty()); // consumed
	}

	@Test
	public void pagePurchaseAnswersThePageAndDeliversWhatWasLeftOver() throws Exception {
		KLWebView page = openRechargePage();
		// init with the SKU list answers with the products as a JSON array; result strips the
		// succCallback wrapper for id 1.
		JSONArray products = new JSONArray(result(request(page, 1, "init", "[\"coins.100\"]"), 1));
		assertEquals(1, products.length());
		assertEquals("coins.100", products.getJSONObject(0).getString("productId"));
		assertEquals("$0.99", products.getJSONObject(0).getString("price"));

		// unpaid: the store's failure goes to the page, nothing is delivered
		String orderId = createOrder(page, 2, "coins.100");
		// The store's message comes back through errorCallback[3]; the absent file means nothing
		// was kept for a later delivery.
		assertTrue(request(page, 3, "buy", orderId, "coins.100").startsWith("javascript:KLPlugin.errorCallback[3](Error purchasing: "));
		assertFalse(purchasesFile().exists());

		// paid: the page gets the server's reply, the purchase is consumed and not kept
		IabHelper.setPaidForTest(true);
		// The same order is bought again, now paid; the server's reply passes through to the page
		// and carries the order id.
		JSONObject delivered = new JSONObject(result(request(page, 4, "buy", orderId, "coins.100"), 4));
		assertEquals(orderId, delivered.getString("orderId"));
		assertTrue(IabHelper.ownedForTest().isEmpty());
		// After a delivery the file exists and holds an empty list, unlike the unpaid case where
		// no file was written.
		assertEquals("[]", leftOver().toString());

		// a purchase an earlier run consumed but could not deliver goes out at the next init
		String earlierOrder = createOrder(page, 5, "coins.100");
		// A serialized Stack with one Purchase is written to the file leftOver reads, as an
		// undelivered purchase would be kept; its developerPayload is a fresh order so the server
		// accepts it.
		Stack<Purchase> kept = new Stack<Purchase>();
		kept.push(new Purchase("inapp", "{\"productId\":\"coins.100\",\"developerPayload\":\"" + earlierOrder
				+ "\",\"purchaseToken\":\"earlier\"}", ""));
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(purchasesFile()))) {
			out.writeObject(kept);
		}
		// The next init reads the kept purchase and delivers it; the toast is the sign, and the
		// file is emptied afterwards.
		request(page, 6, "init", "[\"coins.100\"]");
		until(() -> "Your earlier purchase has been delivered.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[]", leftOver().toString());
	}

	@Test
	public void carrierBillingIsUnpaidAndTheTipSaysSo() throws Exception {
		KLWebView page = openRechargePage();
		// The bridge is called directly: request would wait for an answer with id 1, and this test
		// waits for the toast instead.
		KLWebView.Bridge bridge = (KLWebView.Bridge) shadowOf(page).getJavascriptInterface(KLWebView.BRIDGE_NAME);
		bridge.request(1, "pay", "[]");
		until(() -> "Payment failed.".equals(ShadowToast.getTextOfLatestToast()));
		KLDataHandler data = KLClient.getInstance().getDataHandler();
		// The first PurchaseManager log line holds the carrier call's arguments; clientId joins
		// 10010, the open id and the token with underscores.
		assertEquals("startPurchase(apiKey=YOUR_CENTILI_API_KEY, clientId=10010_" + data.getOpenId() + "_" + data.getToken()
				+ ", language=EN)", ShadowLog.getLogsForTag("PurchaseManager").get(0).msg);
	}

	@Test
	public void coinBalanceAnswersTheListener() throws Exception {
		// A new visitor starts with no coins.
		assertEquals(0, leftCoin());
		KLWebView page = openRechargePage();
		// init must come first, or the page's buy is refused with "Billing plugin was not
		// initialized".
		request(page, 1, "init", "[\"coins.100\"]");
		IabHelper.setPaidForTest(true);
		// createOrder runs first, as an argument, with id 2; buy then uses id 3.
		request(page, 3, "buy", createOrder(page, 2, "coins.100"), "coins.100");
		// One delivered coins.100 purchase raises the balance from 0 to 100.
		assertEquals(100, leftCoin());
	}

	@Test
	public void chargeNeedsAnAuroraOrderAndFirstSettlesWhatTheStoreStillOwns() throws Exception {
		// signed out: Aurora makes no order, so no purchase and nothing for the game
		AuroraHelper.getInstance().logout();
		// logout reports onLogout; waiting for that call before clearing keeps it out of the empty
		// check below.
		until(() -> gameCalls().size() == 1); // onLogout
		NativeRecord.clear();
		AuroraHelper.getInstance().charge("gold.100", "100 gold", 1, 99);
		// charge shows this progress dialog while it asks for an order.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		until(() -> !loading.isShowing());
		// The same dialog being the latest after it hides proves no purchase or error dialog
		// followed.
		assertSame(loading, ShadowDialog.getLatestDialog());
		assertTrue(gameCalls().isEmpty());

		// the store still owns a purchase from an earlier run, for an order the pay server never
		// made: the next charge's setup hands it in first; refused, it is consumed and the player told
		signIn();
		IabHelper.setPaidForTest(true);
		// A direct flow buys gold.500 with a payload naming an order the server never made; the
		// empty listener drops the result, so the purchase stays owned.
		new IabHelper(game, null).launchPurchaseFlow(game, "gold.500", 10001, (result, purchase) -> {
		}, "{\"orderId\":\"order.unknown\",\"appParameter\":\"\"}");
		// The charge's setup hands in the owned purchase first, and the server's refusal shows as
		// "unknown order(-1)".
		AuroraHelper.getInstance().charge("gold.100", "100 gold", 1, 99);
		assertEquals("unknown order(-1)", shadowOf(dialog()).getMessage().toString());
		// The gold.100 charge still completes: one success call, and nothing owned, so both
		// purchases were consumed.
		until(() -> gameCalls().size() == 1);
		assertEquals(Arrays.asList("onChargeSuccess()"), gameCalls());
		assertTrue(IabHelper.ownedForTest().isEmpty());
	}

	@Test
	public void pageBuyNeedsInitAndAnOrderThePayServerMade() throws Exception {
		KLWebView page = openRechargePage();
		// Paid from the start, so the failures below come from the plugin or the server, not the
		// store.
		IabHelper.setPaidForTest(true);
		assertEquals("javascript:KLPlugin.errorCallback[1](Billing plugin was not initialized); ",
				request(page, 1, "buy", "order.unknown", "coins.100"));
		assertTrue(IabHelper.ownedForTest().isEmpty());

		// refused by the server: the player is told, the page gets no answer, nothing is kept
		request(page, 2, "init", "[\"coins.100\"]");
		KLWebView.Bridge bridge = (KLWebView.Bridge) shadowOf(page).getJavascriptInterface(KLWebView.BRIDGE_NAME);
		// Called directly because the refused order sends nothing for id 3, so request would never
		// see its mark.
		bridge.request(3, "buy", "[\"order.unknown\",\"coins.100\"]");
		assertEquals("unknown order(-1)", shadowOf(dialog()).getMessage().toString());
		// The last URL is still init's answer with id 2, so nothing was loaded for id 3.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:KLPlugin.succCallback[2]("));
		assertEquals("[]", leftOver().toString());
		assertTrue(IabHelper.ownedForTest().isEmpty());
	}

	@Test
	public void payThePayServerRefusesEndsInAFailure() throws Exception {
		// signed out of Kala: the pay server makes no order, so the pay fails and the spinner goes
		AuroraHelper.getInstance().logout();
		until(() -> gameCalls().size() == 1); // onLogout
		KalaPayInfo info = new KalaPayInfo();
		info.setProductId("gold.100");
		// A one-element array lets the anonymous listener set the outcome; null means no answer
		// yet.
		String[] outcome = { null };
		BraroZaApi.getInstance().pay(game, info, new OnPayListener() {
			@Override
			public void onPaySuccess(String orderId, String extra) {
				outcome[0] = "paid " + orderId;
			}

			@Override
			public void onPayFail(int code, String msg) {
				outcome[0] = "failed " + code;
			}
		});
		until(() -> outcome[0] != null);
		// -6002 is also the ret SignInTest gets from checklogin once a session has ended.
		assertEquals("failed -6002", outcome[0]);
		// The loading dialog that pay showed is hidden again after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The game asks for a login; the player signs in as a new device's visitor. */
	private void signIn() throws Exception {
		// lastDevice is static and outlives each test instance; the pre-increment gives buyer-1
		// first, then buyer-2 and so on.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "buyer-" + ++lastDevice);
		AuroraHelper.getInstance().accountLogin();
		// Takes the login screen's intent off the queue without building it; the visitor login
		// below signs in directly.
		shadowOf(game).getNextStartedActivity(); // the login screen
		((KLOverseaUserHandler) KLClient.getInstance().getUserHandler()).doVisitorLogin(game);
		// Waits for the one onLoginSuccess call, then clears it so each test sees only its own
		// calls.
		until(() -> gameCalls().size() == 1); // onLoginSuccess
		NativeRecord.clear();
	}

	private KLWebView openRechargePage() {
		KLClient.getInstance().getKalaUiHandler().openCharge(game);
		// openCharge starts NormalActivity; building it from this intent gives the recharge page's
		// KLWebView.
		Intent intent = shadowOf(game).getNextStartedActivity();
		return (KLWebView) Robolectric.buildActivity(NormalActivity.class, intent).setup().get().findViewById(R.id.braroza_webview);
	}

	/** Plays the page: sends its request and returns the answer the page gets. */
	private static String request(KLWebView page, int id, String func, String... args) throws Exception {
		KLWebView.Bridge bridge = (KLWebView.Bridge) shadowOf(page).getJavascriptInterface(KLWebView.BRIDGE_NAME);
		bridge.request(id, func, new JSONArray(Arrays.asList(args)).toString());
		// Answers load as javascript:KLPlugin.succCallback[id](...) or errorCallback[id](...);
		// "[3](" matches either for id 3.
		String mark = "[" + id + "](";
		// String.valueOf keeps the check from failing while no URL has been loaded yet.
		until(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains(mark));
		return shadowOf(page).getLastLoadedUrl();
	}

	/** What a success answer hands the page. */
	private static String result(String answer, int id) {
		String prefix = "javascript:KLPlugin.succCallback[" + id + "](";
		assertTrue(answer, answer.startsWith(prefix) && answer.endsWith("); "));
		// "javascript:KLPlugin.succCallback[4]({...}); " with id 4 gives "{...}": the prefix goes
		// and the last three characters, "); ", are cut.
		return answer.substring(prefix.length(), answer.length() - 3);
	}

	/** The page asks the pay server for an order, as its own script does. */
	private static String createOrder(KLWebView page, int id, String sku) throws Exception {
		String url = KLClient.getInstance().getDataHandler().getPayApiUrl() + "googlePlay/createOrder";
		// The body is the product id as JSON and the last argument an empty object; the reply's
		// data.vouchCode is the order id buy needs.
		String answer = request(page, id, "post", url, new JSONObject().put("productId", sku).toString(), "{}");
		return new JSONObject(result(answer, id)).getJSONObject("data").getString("vouchCode");
	}

	private static File purchasesFile() {
		return new File(KLClient.getInstance().getDataHandler().getPackageDir(), "GooglePlayPurchases.txt");
	}

	/** The purchases kept for a later delivery. */
	@SuppressWarnings("unchecked")
	private static List<Purchase> leftOver() throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(purchasesFile()))) {
			// Opening fails if no file was written, so callers read it only after a delivery or a
			// kept purchase has written one.
			return (List<Purchase>) in.readObject();
		}
	}

	private static int leftCoin() throws Exception {
		// -1 marks that the listener has not answered yet; until stops once it changes.
		int[] coins = { -1 };
		KLClient.getInstance().getPayHandler().getLeftCoin(new GetLeftCoinListener() {
			@Override
			public void onGetLeftCoin(int leftCoin) {
				coins[0] = leftCoin;
			}
		});
		until(() -> coins[0] != -1);
		return coins[0];
	}

	/** The message dialog showing (not a loading one), once there is one. */
	private static AlertDialog dialog() throws Exception {
		AlertDialog[] found = { null };
		until(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// ProgressDialog is an AlertDialog too, so it is excluded; if several match, the
				// last showing one wins.
				if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
					found[0] = (AlertDialog) d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static List<String> gameCalls() {
		// Idling first lets calls posted to the main thread be recorded before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		return Arrays.asList(NativeRecord.calls());
	}

	/** Runs the main looper until done (requests answer from other threads), at most 10 s. */
	private static void until(BooleanSupplier done) throws InterruptedException {
		// Idles before every check so posted work has run; running out throws, so a missing answer
		// fails the test here.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
