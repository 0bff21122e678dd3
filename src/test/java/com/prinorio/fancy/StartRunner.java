/*
 * Launches a screen under Robolectric, prints the texts it and its open dialogs show, and saves a
 * picture of it as a PNG under target/. Each test builds one activity and passes it to show().
 * show() runs the main looper dry, paints the activity's decor view onto a black 480 by 800
 * canvas, then layers every dialog still showing on top with a dim between them. draw() measures,
 * centres and paints one window, then hands its root to printTexts(), which walks the view tree.
 * Native graphics mode lets the canvas hold real pixels, and StandInServer.start() runs before
 * each test.
 */
package com.prinorio.fancy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinorio.fancy.activity.GooglePlayMainActivity;
import com.prinorio.fancy.activity.MainGameActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The program's start (README): launches a screen as the system would, prints the texts on it and
 * its dialogs, and writes a picture of it to target/. Run on its own (-Dtest=StartRunner#...).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
	/**
	 * Picture size in pixels; dialogs are laid out 9/10 of this width, 480 * 9 / 10 = 432.
	 */
	private static final int WIDTH = 480, HEIGHT = 800;

	@Before
	public void startServer() throws Exception {
		// Runs before each test, ahead of the activity being built in the test body.
		StandInServer.start();
	}

	@Test
	public void launcher() throws Exception {
		show(Robolectric.buildActivity(GooglePlayMainActivity.class).setup().get(), "launcher");
	}

	@Test
	public void game() throws Exception {
		show(Robolectric.buildActivity(MainGameActivity.class).setup().get(), "game");
	}

	private static void show(Activity activity, String name) throws Exception {
		// Runs what the activity posted to the main thread while starting, so views and dialogs
		// made there exist before anything is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		System.out.println("== " + activity.getClass().getSimpleName());
		draw(activity.getWindow().getDecorView(), canvas, WIDTH, View.MeasureSpec.EXACTLY);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Dialogs no longer showing are skipped, so only what is on screen now is drawn and
			// printed.
			if (dialog.isShowing()) {
				System.out.println("== dialog");
				canvas.drawColor(0x99000000); // the window dim behind a dialog
				// Dialogs use AT_MOST, so a short dialog keeps its own height instead of filling
				// all 800 pixels.
				draw(dialog.getWindow().getDecorView(), canvas, WIDTH * 9 / 10, View.MeasureSpec.AT_MOST);
			}
		}
		File png = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== picture: " + png.getAbsolutePath());
	}

	/** Lays the window out w wide and (at most) the screen high, centred, draws it and prints its texts. */
	private static void draw(View root, Canvas canvas, int w, int heightMode) {
		// Width is always exact; the height mode decides whether the window fills 800 pixels or
		// wraps its content up to that.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(HEIGHT, heightMode));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		// Saving and restoring the canvas keeps this window's translation from carrying over to
		// the next window drawn.
		canvas.save();
		// Centres the window: a 432 by 300 dialog starts at ((480 - 432) / 2, (800 - 300) / 2) =
		// (24, 250).
		canvas.translate((WIDTH - root.getMeasuredWidth()) / 2f, (HEIGHT - root.getMeasuredHeight()) / 2f);
		root.draw(canvas);
		canvas.restore();
		printTexts(root);
	}

	private static void printTexts(View view) {
		// A view that is gone or invisible prints nothing, and neither does anything under it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; TextView subclasses such as buttons print too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
