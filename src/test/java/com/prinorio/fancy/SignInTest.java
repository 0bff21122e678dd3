/*
 * Exercises sign-in, logout, binding, the zone code and the security code through AuroraHelper and
 * the SDK's user handler, against StandInServer started before each test. Each test builds
 * MainGameActivity fresh and clears NativeRecord, so gameCalls shows only what the game was told
 * during that test. signIn gives the device a new id and signs in as its visitor. Web screens are
 * built from the intents the game started and driven through their page bridge, and answers are
 * read from the URL last loaded. Work finishes on other threads, so waitUntil idles the main
 * looper and polls; unlike PurchaseTest's until it returns quietly when time runs out, leaving the
 * next assertion to fail.
 */
package com.prinorio.fancy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;

import com.braroza.KLClient;
import com.braroza.KLOverseaUserHandler;
import com.braroza.R;
import com.braroza.data.KLDataHandler;
import com.braroza.openapi.BraroZaApi;
import com.braroza.utils.ui.SecurityDialog;
import com.braroza.webview.KLWebView;
import com.braroza.webview.ui.LoadingActivity;
import com.braroza.webview.ui.NormalActivity;
import com.prinorio.aurora.command.result.LoginHttpResult;
import com.prinorio.aurora.openapi.AuroraApi;
import com.prinorio.fancy.activity.MainGameActivity;
import com.prinorio.fancy.aurora.AuroraHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import libgame.NativeRecord;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.KalaUserService;
import standin.StandInServer;

/**
 * Sign-in, logout, account binding and the zone code, asked for by native code through
 * AuroraHelper; the tests play the SDK's web pages through the page bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	/** The stand-in keeps one visitor account per device, so each sign-in takes a new device id. */
	private static int lastDevice = 0;

	private final AuroraHelper aurora = AuroraHelper.getInstance();
	private MainGameActivity game;
	/**
	 * Taken after the activity is built; the tests read the session's ids, tokens and status from
	 * it.
	 */
	private KLDataHandler data;

	@Before
	public void startGame() throws Exception {
		// Started before the activity, since login checks and visitor sign-ins are sent to it.
		StandInServer.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("OrlenCustomMessage", 0).edit()
				.putBoolean("OrlenCustomMessage", false).commit();
		game = Robolectric.buildActivity(MainGameActivity.class).setup().get();
		data = KLClient.getInstance().getDataHandler();
		// Clears what the activity's startup recorded, so gameCalls counts from zero.
		NativeRecord.clear();
	}

	@Test
	public void loginScreenSignsInAndTheGameGetsItsAuroraId() throws Exception {
		// A new device id gives a visitor account no earlier test has used.
		newDevice();
		aurora.accountLogin();
		Intent intent = shadowOf(game).getNextStartedActivity();
		// With no session, accountLogin opens LoadingActivity on the user-guide page in login
		// mode.
		assertEquals(LoadingActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("user-guide", intent.getStringExtra("page"));
		assertTrue(intent.getBooleanExtra("loginMode", false));
		LoadingActivity screen = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();

		// the page signs in as the device's visitor and hands the session over
		JSONObject session = post((KLWebView) screen.findViewById(R.id.braroza_webview), "register/visitorLogin", "{\"platformId\":1000}");
		// Handing the session to the bridge as "session" completes the login; the game is then
		// told the Aurora id, the open token and kala-overseas.
		page(screen).request(2, "session", new JSONArray().put(session.toString()).toString());
		List<String> calls = gameCalls(1);
		String login = "onLoginSuccess(" + aurora.getAuroraId() + "," + session.getString("openToken") + ",kala-overseas)";
		assertEquals(Arrays.asList(login), calls);
		assertFalse(aurora.getAuroraId().isEmpty());
		assertEquals(session.getString("openToken"), aurora.getOpenToken());
		// idleFor advances the looper's clock by 2500 ms, which runs the screen's delayed finish
		// without sleeping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertTrue(screen.isFinishing());

		// a session still valid goes straight to the game
		NativeRecord.clear();
		// With the session still valid, the same call goes to the game and no screen is started.
		aurora.accountLogin();
		assertEquals(Arrays.asList(login), gameCalls(1));
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void visitorLoginSignsInTheDevicesVisitor() throws Exception {
		// a device without an id cannot play as a visitor: nothing is sent
		users().doVisitorLogin(game);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(game.getString(R.string.not_support_direct_start_game_error), ShadowToast.getTextOfLatestToast());
		assertTrue(gameCalls(0).isEmpty());
		// No open id shows no session was stored.
		assertNull(data.getOpenId());

		JSONObject session = signIn();
		assertEquals(Arrays.asList("onLoginSuccess(" + aurora.getAuroraId() + "," + session.getString("openToken")
				+ ",kala-overseas)"), Arrays.asList(NativeRecord.calls()));
		// Status 0 after a visitor login; logout sets it to -1.
		assertEquals(0, data.getStatus());
	}

	@Test
	public void kalaAndFacebookSignInOpenTheirWay() {
		// Kala login opens NormalActivity on the user-login page with needRegister=true.
		users().doKalaLogin(game);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(NormalActivity.class.getName(), intent.getComponent().getClassName());
		NormalActivity screen = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
		String url = shadowOf((KLWebView) screen.findViewById(R.id.braroza_webview)).getLastLoadedUrl();
		assertTrue(url, url.contains("&page=user-login&") && url.contains("needRegister=true"));

		// without the Facebook SDK the player stays signed out
		users().doFacebookLogin(game);
		shadowOf(Looper.getMainLooper()).idle();
		boolean told = false;
		// Any GameCenter line starting with "facebookLogin: not signed in" is enough, hence the
		// |=.
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("GameCenter")) {
			told |= log.msg.startsWith("facebookLogin: not signed in");
		}
		assertTrue(told);
		assertNull(shadowOf(game).getNextStartedActivity());
		assertNull(data.getOpenId());
		assertEquals(0, NativeRecord.calls().length);
	}

	@Test
	public void logoutEndsTheSessionAndTellsTheGame() throws Exception {
		JSONObject session = signIn();
		NativeRecord.clear();
		// logout clears the open id, both tokens and the status, and tells the game once.
		aurora.logout();
		assertEquals(Arrays.asList("onLogout()"), gameCalls(1));
		assertNull(data.getOpenId());
		assertNull(data.getOpenToken());
		assertNull(data.getToken());
		assertEquals(-1, data.getStatus());
		// the server has ended it
		assertEquals(-6002, new JSONObject(userApi("account/checklogin", session)).getInt("ret"));
	}

	@Test
	public void bindingTurnsTheVisitorIntoAnAccount() throws Exception {
		JSONObject session = signIn();
		NativeRecord.clear();
		// Only a visitor login leaves something to bind.
		assertTrue(aurora.isVisitorLogin());
		aurora.bindAccount();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals("user-complete_moreinfo", intent.getStringExtra("page"));
		NormalActivity screen = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();

		// the page has bound the visitor to an account
		page(screen).request(3, "bindAccount", new JSONArray().put(session.put("status", 1).toString()).toString());
		assertEquals(Arrays.asList("onBindAccountSuccess()"), gameCalls(1));
		assertTrue(screen.isFinishing());
		assertFalse(aurora.isVisitorLogin());
		// Once bound, bindAccount opens no screen.
		aurora.bindAccount(); // nothing left to bind
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void zoneCodeGoesWithLaterRequestsAndSettingsAreTheBuiltInOnes() throws Exception {
		// Set before sign-in so the sign-in's requests carry it.
		aurora.setZoneCode("z7");
		assertEquals("z7", BraroZaApi.getInstance().getConfig().getZoneCode());
		signIn();
		String sent = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BraroZaNetwork")) {
			// Keeps the last "param:" line the network logged, which belongs to the sign-in's
			// request.
			sent = item.msg.startsWith("param:") ? item.msg : sent;
		}
		// substring(6) drops "param:", the cut at "  Log At:" drops the log's suffix, and the rest
		// splits on & into name=value pairs.
		assertTrue(sent, Arrays.asList(sent.substring(6, sent.indexOf("  Log At:")).split("&")).contains("zoneCode=z7"));

		assertEquals("sandbox", aurora.getEnv());
		// The built-in app id and key are accepted again; any other value throws
		// IllegalArgumentException.
		aurora.setAppId(10010);
		aurora.setAppKey("YOUR_AURORA_APP_KEY");
		try {
			aurora.setAppId(10011);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			aurora.setAppKey("OTHER_KEY");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		AuroraApi.getInstance().showAdapterInfo(game);
		// The adapter's toast names the adapter in use.
		assertEquals("This is KalaOverseasAdapter.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void securityCodeIsAskedForAndSentAgainWithTheRequest() throws Exception {
		// a device without an id must pass the security code to play as a visitor
		aurora.accountLogin();
		LoadingActivity screen = Robolectric.buildActivity(LoadingActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		final List<String> answers = new ArrayList<String>();
		// A KLWebView whose loadUrl records each answer instead of loading it, so the test counts
		// answers exactly.
		KLWebView page = new KLWebView(screen) {
			@Override
			public void loadUrl(String url) {
				answers.add(url);
			}
		};
		// Arguments are the URL, the params and an empty headers object, all as a JSON array.
		String request = new JSONArray().put(data.getUserApiUrl() + "register/visitorLogin").put("{}").put("{}").toString();
		bridge(page).request(1, "post", request);
		SecurityDialog dialog = securityDialog();
		ImageView image = (ImageView) dialog.findViewById(R.id.braroza_id_iv_security_code_img);
		// The server's image decodes to 100 by 40 pixels.
		assertEquals(100, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
		((EditText) dialog.findViewById(R.id.braroza_id_iv_security_code_edit)).setText(KalaUserService.lastCodeForTest());
		dialog.findViewById(R.id.braroza_id_btn_security_code_ok).performClick();
		// Entering the code sends the request again; exactly one success answer with result 1
		// comes back.
		waitUntil(() -> !answers.isEmpty());
		assertFalse(dialog.isShowing());
		assertEquals(1, answers.size());
		assertTrue(answers.get(0), answers.get(0).startsWith("javascript:KLPlugin.succCallback[1]({\"result\":1,"));

		// cancel ends the request with one failure
		answers.clear();
		bridge(page).request(2, "post", request);
		dialog = securityDialog();
		// Cancel ends request 2 with a single errorCallback carrying result 0.
		dialog.findViewById(R.id.braroza_id_btn_security_code_cancle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("javascript:KLPlugin.errorCallback[2]({\"result\":0}); "), answers);
	}

	@Test
	public void sessionEndedOnTheServerIsRefusedAndLogoutStillSignsOut() throws Exception {
		JSONObject session = signIn();
		NativeRecord.clear();
		// The session is ended from outside, so the SDK still holds it as its own.
		assertEquals(1, new JSONObject(userApi("account/logout", session)).getInt("result")); // signed out elsewhere

		// the server no longer knows the session: the login screen opens
		aurora.accountLogin();
		// accountLogin checks the session on another thread before opening the login screen, so
		// the test waits for the intent.
		waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
		LoadingActivity screen = Robolectric.buildActivity(LoadingActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// a page handing it over anyway: Aurora refuses it and the game hears nothing
		Dialog checking = ShadowDialog.getLatestDialog();
		page(screen).request(2, "session", new JSONArray().put(session.toString()).toString());
		shadowOf(Looper.getMainLooper()).idle();
		Dialog loading = ShadowDialog.getLatestDialog(); // the Aurora login's
		assertNotSame(checking, loading);
		// The Aurora login fails with the ended session: its dialog hides and the game is told
		// nothing.
		waitUntil(() -> !loading.isShowing());
		assertFalse(loading.isShowing());
		assertTrue(gameCalls(0).isEmpty());

		// the server refuses to end it again, the game is signed out all the same
		aurora.logout();
		assertEquals(Arrays.asList("onLogout()"), gameCalls(1));
		assertEquals(-1, data.getStatus());
	}

	@Test
	public void loginReplyGivesItsRetAsWellAsTheAuroraId() throws Exception {
		LoginHttpResult result = new LoginHttpResult();
		// parseGeneralResult reads both ret and auroraId from the same reply.
		result.parseGeneralResult(new JSONObject("{\"ret\":0,\"auroraId\":\"4711\"}"));
		assertEquals(0, result.getRet());
		assertEquals("4711", result.getAuroraId());
	}

	private KLOverseaUserHandler users() {
		return (KLOverseaUserHandler) KLClient.getInstance().getUserHandler();
	}

	private static void newDevice() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"device-" + ++lastDevice);
	}

	/** The game asks for a login; the player signs in as the device's visitor. The session. */
	private JSONObject signIn() throws Exception {
		newDevice();
		aurora.accountLogin();
		shadowOf(game).getNextStartedActivity(); // the login screen
		users().doVisitorLogin(game);
		// Waits for the onLoginSuccess call; the caller clears it if needed.
		gameCalls(1);
		// Rebuilds the session from the data handler with the keys userApi and the page bridge
		// expect.
		return new JSONObject().put("uid", data.getUid()).put("token", data.getToken()).put("openId", data.getOpenId())
				.put("openToken", data.getOpenToken());
	}

	private static KLWebView.Bridge bridge(KLWebView web) {
		return (KLWebView.Bridge) shadowOf(web).getJavascriptInterface(KLWebView.BRIDGE_NAME);
	}

	private static KLWebView.Bridge page(Activity screen) {
		return bridge((KLWebView) screen.findViewById(R.id.braroza_webview));
	}

	/** The page's post to the Kala user API: the server's reply once the page has it. */
	private static JSONObject post(KLWebView web, String path, String params) throws Exception {
		String url = KLClient.getInstance().getDataHandler().getUserApiUrl() + path;
		bridge(web).request(1, "post", new JSONArray().put(url).put(params).put("{}").toString());
		String prefix = "javascript:KLPlugin.succCallback[1](";
		// Waits for request id 1's success answer; request ids are not checked beyond the prefix.
		waitUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith(prefix));
		String answer = shadowOf(web).getLastLoadedUrl();
		assertTrue(answer, answer.startsWith(prefix));
		// lastIndexOf(')') cuts the trailing "); ", leaving the JSON reply.
		return new JSONObject(answer.substring(prefix.length(), answer.lastIndexOf(')')));
	}

	/** The security-code dialog once it shows the server's image. */
	private static SecurityDialog securityDialog() throws InterruptedException {
		// The image is fetched from the server, so the dialog counts as ready only once its
		// drawable is set.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SecurityDialog && ShadowDialog.getLatestDialog().isShowing()
				&& ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.braroza_id_iv_security_code_img)).getDrawable() != null);
		return (SecurityDialog) ShadowDialog.getLatestDialog();
	}

	/** A request of another client to the Kala user API with the session's keys: the reply. */
	private String userApi(String path, JSONObject session) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(data.getUserApiUrl() + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			// Form-encoded body with the open id and open token, each URL-encoded.
			out.write(("openId=" + URLEncoder.encode(session.getString("openId"), "UTF-8") + "&openToken="
					+ URLEncoder.encode(session.getString("openToken"), "UTF-8")).getBytes("UTF-8"));
		}
		try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
			// The "\\A" delimiter makes the whole reply one token.
			return in.useDelimiter("\\A").next();
		}
	}

	/** The game's calls once there are count of them (or 5 s have passed). */
	private static List<String> gameCalls(int count) throws InterruptedException {
		// Waits for at least count calls; it does not fail on more.
		waitUntil(() -> NativeRecord.calls().length >= count);
		return Arrays.asList(NativeRecord.calls());
	}

	/** Runs the main looper until done (or 5 s have passed): answers come from other threads. */
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// The check runs before each idle, so an answer already present returns at once.
		for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// One last idle runs anything posted after the final check.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
