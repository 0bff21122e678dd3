/*
 * Drives the native-facing bridges of a Robolectric-built MainGameActivity (GpsManager,
 * NativeHelper, BusyIcon and VideoController) and checks what each one leaves behind: children on
 * the decor view, dialogs, started intents, and callbacks into the game as recorded by
 * NativeRecord. Every test gets a fresh activity and an emptied record, so call lists count from
 * zero. The bridges post their work to the main looper, so each check first idles that looper.
 * gameCalls idles it too, so reading the record always flushes pending posts. The video tests hand
 * VideoView its surface by hand through the shadow's callbacks, and playback follows those surface
 * events.
 */
package com.prinorio.fancy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinorio.fancy.activity.MainGameActivity;
import com.prinorio.fancy.busyicon.BusyIcon;
import com.prinorio.fancy.gps.GpsManager;
import com.prinorio.fancy.kmnative.NativeHelper;
import com.prinorio.fancy.video.VideoController;
import com.prinorio.fancy.video.VideoView;

import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import libgame.NativeRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * The game screen's bridges that native code calls: GPS, dialogs and URLs, the busy icon, video.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	private MainGameActivity game;
	/**
	 * The window's top view. The busy icon and the video view are added to it as children, so
	 * tests compare its child count and child positions.
	 */
	private ViewGroup decor;

	@Before
	public void startGame() {
		// setup() runs create, start and resume, so the screen is fully resumed before any bridge
		// call.
		game = Robolectric.buildActivity(MainGameActivity.class).setup().get();
		decor = (ViewGroup) game.getWindow().getDecorView();
		// Cleared after setup, so calls made while the activity starts never appear in the
		// asserted lists.
		NativeRecord.clear();
	}

	private static List<String> gameCalls() {
		// Idles first because the bridges post their game callbacks to the main looper; a call
		// posted but not yet run would otherwise be missing.
		shadowOf(Looper.getMainLooper()).idle();
		return Arrays.asList(NativeRecord.calls());
	}

	/**
	 * Only the provider, latitude and longitude are set; time and accuracy keep their defaults.
	 */
	private static Location fix(String provider, double lat, double lon) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		return location;
	}

	@Test
	public void gpsFixesReachTheGameUntilClosed() {
		LocationManager manager = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
		// A last-known network fix is planted before opening, so openGps can report it at once. It
		// is the first recorded call, printed with six decimals: 3.139 becomes 3.139000.
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix("network", 3.139, 101.687));
		GpsManager.openGps();
		assertEquals(Arrays.asList("nativeLocationUpdated(3.139000,101.687000)"), gameCalls());
		// A later fix comes through the listener that openGps registered and becomes the second
		// call; -2.25 prints as -2.250000.
		shadowOf(manager).simulateLocation(fix("gps", 1.5, -2.25));
		assertEquals("nativeLocationUpdated(1.500000,-2.250000)", gameCalls().get(1));

		// Once closed, the listener no longer reports, so the fix at (5, 6) adds nothing and the
		// count stays at 2.
		GpsManager.closeGps();
		shadowOf(manager).simulateLocation(fix("gps", 5, 6));
		assertEquals(2, gameCalls().size());
	}

	@Test
	public void alertButtonCallsTheGameBack() {
		// The arguments are title, message, a callback id and one button label. The id (7 here) is
		// what the click sends back to the game.
		NativeHelper.notifyAlert("Title", "Message", 7, "OK");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog shadow = shadowOf(dialog);
		// The title is a custom TextView rather than a setTitle text, and the message is the
		// dialog's view, so both are read from those views.
		assertEquals("Title", ((TextView) shadow.getCustomTitleView()).getText().toString());
		assertEquals("Message", ((TextView) shadow.getView()).getText().toString());
		// Not cancelable, so the player can only leave through the button, and the click is what
		// reports back.
		assertFalse(shadow.isCancelable());
		// Showing the alert alone sends nothing to the game.
		assertTrue(gameCalls().isEmpty());

		// The click reports the callback id and also dismisses the dialog.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList("nativeAlertCallBack(7)"), gameCalls());
		assertFalse(dialog.isShowing());
	}

	/** Opens a message box as native code does and returns it. */
	private static AlertDialog messageBox(int funcID, String... buttons) {
		NativeHelper.notifyMessageBox("Title", "Message", funcID, buttons);
		shadowOf(Looper.getMainLooper()).idle();
		// The latest alert is the one just shown, because the looper was idled after the call.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void messageBoxButtonsAnswerWithTheirIndex() {
		// Buttons are placed by count: the first is positive, the second neutral, the third
		// negative. Each answer carries funcID and the button's index, so Yes on box 1 gives
		// (1,0), Later on box 2 gives (2,1) and No on box 3 gives (3,2).
		messageBox(1, "Yes").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		messageBox(2, "Yes", "Later").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AlertDialog three = messageBox(3, "Yes", "Later", "No");
		assertEquals("No", three.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// With at least one button the box cannot be cancelled, so every close goes through a
		// button and reports an index.
		assertFalse(shadowOf(three).isCancelable());
		three.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(Arrays.asList("nativeMessageBoxCallBack(1,0)", "nativeMessageBoxCallBack(2,1)",
				"nativeMessageBoxCallBack(3,2)"), gameCalls());

		// without buttons the box can be cancelled, and the game hears nothing
		AlertDialog none = messageBox(4);
		assertTrue(shadowOf(none).isCancelable());
		none.cancel();
		assertEquals(3, gameCalls().size());
	}

	@Test
	public void openURLAddsHttpOnlyWhereThereIsNoScheme() {
		String[][] urls = {
				{"www.example.com/page", "http://www.example.com/page"},
				{"http://www.example.com/", "http://www.example.com/"},
				{"https://www.example.com/", "https://www.example.com/"},
				{"market://details?id=com.prinorio.fancy", "market://details?id=com.prinorio.fancy"},
				{"www.example.com/login?next=http://game.example/", "http://www.example.com/login?next=http://game.example/"}};
		for (String[] url : urls) {
			NativeHelper.openURL(url[0]);
			// getNextStartedActivity pops the intent, so each pass of the loop reads the intent
			// its own openURL started.
			Intent view = shadowOf(game).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(url[1], view.getDataString());
		}
	}

	@Test
	public void busyIconCoversTheGameOnceUntilHidden() {
		// The baseline is taken first, so the checks do not depend on what the decor already
		// holds.
		int children = decor.getChildCount();
		BusyIcon.showBusyIcon();
		shadowOf(Looper.getMainLooper()).idle();
		// A second show while the icon is up must not add another layer; the count rises by
		// exactly one.
		BusyIcon.showBusyIcon();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(children + 1, decor.getChildCount());
		// The layer is appended after the existing children, so it sits at index children and
		// draws above the game. Its width is MATCH_PARENT.
		RelativeLayout icon = (RelativeLayout) decor.getChildAt(children);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, icon.getLayoutParams().width);
		// The spinner is the layer's first child and is indeterminate.
		assertTrue(((ProgressBar) icon.getChildAt(0)).isIndeterminate());

		BusyIcon.hideBusyIcon();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(children, decor.getChildCount());
		// indexOfChild returning -1 proves this very layer was removed, not merely some other
		// child.
		assertEquals(-1, decor.indexOfChild(icon));
	}

	@Test
	public void busyIconShownTwiceFromTheGameThreadIsHiddenByOneHide() throws Exception {
		int children = decor.getChildCount();
		// Both shows run off the main thread, as they would from the game's own thread, so the
		// bridge must hand its work to the main looper. The outcome must still be a single layer.
		Thread gl = new Thread(() -> {
			BusyIcon.showBusyIcon();
			BusyIcon.showBusyIcon();
		});
		gl.start();
		// join ensures both shows have posted their work before the main looper is idled.
		gl.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(children + 1, decor.getChildCount());
		BusyIcon.hideBusyIcon();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(children, decor.getChildCount());
	}

	/** Plays a video as native code does; the system then gives the view its surface. */
	private VideoView play(String name) {
		VideoController.playVideo(name);
		shadowOf(Looper.getMainLooper()).idle();
		// The video view is the last decor child because playVideo appends it on top.
		VideoView view = (VideoView) decor.getChildAt(decor.getChildCount() - 1);
		surface(view, true);
		return view;
	}

	private static void surface(VideoView view, boolean created) {
		// Robolectric's SurfaceView shadow keeps a fake holder. Calling the callbacks registered
		// on it mimics the system creating or destroying the surface.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			if (created) {
				callback.surfaceCreated(holder);
			} else {
				callback.surfaceDestroyed(holder);
			}
		}
		// Idles afterwards so work posted by the callbacks runs before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void videoPlaysOverTheGameAndTellsItBeganTouchedAndFinished() {
		// Registers 1000 ms of media with no preparation delay for this path, so the shadow player
		// can prepare and play it. The timeline below adds up to exactly that length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/intro.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		VideoView view = play("/sdcard/intro.mp4");
		// Began is reported once the surface exists and playback starts.
		assertEquals(Arrays.asList("videoBeganNotify()"), gameCalls());
		// A down followed by an up yields exactly one touched call.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(Arrays.asList("videoBeganNotify()", "videoTouchedNotify()"), gameCalls());

		// losing the surface pauses; the game resumes it and playback goes on from there
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		surface(view, false);
		// These 600 ms pass while playback is paused, so they must not count toward the 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		VideoController.resumeVideo();
		surface(view, true);
		// Playback clock: 600 ms before the pause, nothing while paused, then 300 ms, which makes
		// 900 of 1000 ms, so nothing new yet. The next 100 ms reach 1000 ms and finished is
		// reported.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(2, gameCalls().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("videoFinishedNotify()", gameCalls().get(2));
		// On finishing, the view is removed from the decor.
		assertEquals(-1, decor.indexOfChild(view));
	}

	@Test
	public void videoNameIsAnAssetUnlessItStartsWithASlashAndStopEndsIt() throws Exception {
		long offset;
		// Reads the asset's real start offset, so the expected data source is built the same way
		// the transform below prints it.
		try (AssetFileDescriptor asset = game.getAssets().openFd("placeholder.mp4")) {
			offset = asset.getStartOffset();
		}
		// Turns any file-descriptor data source into "fd@" plus its start offset, so asset
		// playback can be compared by offset.
		DataSource.setFileDescriptorTransform((fd, start) -> "fd@" + start);
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects each player's shadow in creation order. There is one player per play call, so
		// indices 0 to 2 match the three names.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Every source gets 1000 ms of media, whatever its name.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The first two names open the same asset through a descriptor, which shows the assets/
		// prefix is dropped. Only a leading slash makes the name a file path.
		for (String name : new String[] {"assets/placeholder.mp4", "placeholder.mp4", "/sdcard/placeholder.mp4"}) {
			VideoView view = play(name);
			// stopVideo ends playback early and removes the view.
			VideoController.stopVideo();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(-1, decor.indexOfChild(view));
		}
		assertEquals(DataSource.toDataSource("fd@" + offset), players.get(0).getDataSource());
		assertEquals(DataSource.toDataSource("fd@" + offset), players.get(1).getDataSource());
		assertEquals(DataSource.toDataSource("/sdcard/placeholder.mp4"), players.get(2).getDataSource());
		// Each play reports began, and each stop reports finished, in strict pairs.
		assertEquals(Arrays.asList("videoBeganNotify()", "videoFinishedNotify()", "videoBeganNotify()",
				"videoFinishedNotify()", "videoBeganNotify()", "videoFinishedNotify()"), gameCalls());
	}

	@Test
	public void videoFileThatCannotBeReadEndsAndTellsTheGame() {
		// The shadow player throws FileNotFoundException when this source is set on it.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/missing.mp4"), new FileNotFoundException("/sdcard/missing.mp4"));
		VideoView view = play("/sdcard/missing.mp4");
		// No began is sent. The failure is reported as finished and the view is removed, so the
		// game is not left waiting.
		assertEquals(Arrays.asList("videoFinishedNotify()"), gameCalls());
		assertEquals(-1, decor.indexOfChild(view));
	}
}
