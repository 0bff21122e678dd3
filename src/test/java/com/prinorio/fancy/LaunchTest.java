/*
 * Drives the launcher activity and checks what it does on first start. It writes the game data
 * file to OBB, shows the licence state, and opens a Purchase/Exit dialog once the licence is
 * refused. A failed write of the data file is retried on the next launch. Other tests check the
 * store intent, the hand-off to MainGameActivity on a download state change, and reading manifest
 * meta-data. Every test starts through launch(), which runs the full activity setup and then
 * drains the main looper. deleteRestoredData removes the file after each test, so the next test
 * starts without it.
 */
package com.prinorio.fancy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.prinorio.aurora.util.AuroraUtil;
import com.prinorio.fancy.activity.GooglePlayMainActivity;
import com.prinorio.fancy.activity.MainGameActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * The path the data is written to: tests compare its exact bytes or only its existence, and
	 * every test ends by deleting it.
	 */
	private static final File OBB = new File("/sdcard/Android/obb/com.prinorio.fancy/main.1.com.prinorio.fancy.obb");

	private GooglePlayMainActivity launch() {
		GooglePlayMainActivity activity = Robolectric.buildActivity(GooglePlayMainActivity.class).setup().get();
		// Draining the main looper runs work the activity posted during setup, so the file write
		// and the licence dialog are done before any assertion reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@After
	public void deleteRestoredData() {
		OBB.delete();
	}

	@Test
	public void launchRestoresDataOnceThenTheLicenceIsRefused() throws Exception {
		// Deleting first means the launch below has to write the file itself instead of finding
		// one from an earlier test.
		OBB.delete();
		GooglePlayMainActivity activity = launch();
		assertEquals("FANCY-GAME-DATA\n", new String(Files.readAllBytes(OBB.toPath()), "UTF-8"));
		assertEquals("Checking licence…", ((TextView) activity.findViewById(R.id.label_state)).getText().toString());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Purchase", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Refusing the licence starts no other screen by itself; only the choice made in the
		// dialog leads anywhere.
		assertNull(shadowOf(activity).getNextStartedActivity());

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		// The restore runs on the first launch only.
		OBB.delete();
		// The file was deleted just above, so its absence afterwards shows the second launch
		// skipped the write and that the first launch's success was remembered between launches.
		launch();
		assertFalse(OBB.exists());
	}

	@Test
	public void aFailedRestoreIsRunAgainOnTheNextLaunch() throws Exception {
		// the game's obb folder cannot be made: a file stands in its place
		File folder = OBB.getParentFile();
		OBB.delete();
		// Both the file and the now empty folder are removed so that createNewFile can put a plain
		// file at the folder's path; its true result confirms that the blocking file was made.
		folder.delete();
		try {
			assertTrue(folder.createNewFile());
			launch();
		} finally {
			// The finally block removes the blocking file even when the launch throws, so the
			// second launch below can make the folder.
			folder.delete();
		}
		assertFalse(OBB.exists());
		// With the folder now creatable, this launch writes the file again, because the first
		// attempt's failure was not recorded as done.
		launch();
		assertTrue(OBB.exists());
	}

	@Test
	public void purchaseOpensTheStorePage() {
		GooglePlayMainActivity activity = launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("http://market.android.com/details?id=com.prinorio.fancy", market.getDataString());
	}

	@Test
	public void finishedDownloadStartsTheGame() {
		GooglePlayMainActivity activity = launch();
		// Of the two states sent, 4 starts nothing and only 5 starts MainGameActivity and finishes
		// the launcher.
		activity.onDownloadStateChanged(4);
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.onDownloadStateChanged(5);
		assertEquals(MainGameActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void metaDataIsReadAsText() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("10010", AuroraUtil.getMetaDataValue(context, "com.prinorio.aurora.APP_ID"));
		// A key missing from the manifest gives an empty string, not null.
		assertEquals("", AuroraUtil.getMetaDataValue(context, "no.such.key"));
		// 16 is the byte length of the restored text checked in the first test: 15 characters plus
		// the newline.
		assertEquals(16, new GooglePlayConfig(context).getExpansionFileSize());
	}
}
