/*
 * Follows a page's getPicture and startBigImgActivity requests into the SDK's own screens and
 * back. The page's screen starts child screens; startedForResult reads the intent that was
 * started. When a child must act, the test builds it with Robolectric (the cropper, the viewer),
 * and receiveResult hands the child's result back. The page's answer is then the last URL loaded
 * into its web view. openAPage turns the OrlenCustomMessage preference off and opens the edit-info
 * screen.
 */
package com.prinorio.fancy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.braroza.KLClient;
import com.braroza.R;
import com.braroza.ui.ImageScaleActivity;
import com.braroza.ui.SelectImageActivity;
import com.braroza.utils.ImageRequest;
import com.braroza.utils.ui.MyScrollLayout;
import com.braroza.utils.ui.ScaleView;
import com.prinorio.fancy.activity.MainGameActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Pages pick, crop and show pictures through native screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private PagePlayer page;

	@Before
	public void openAPage() throws Exception {
		app.getSharedPreferences("OrlenCustomMessage", 0).edit().putBoolean("OrlenCustomMessage", false).commit();
		MainGameActivity game = Robolectric.buildActivity(MainGameActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		KLClient.getInstance().getKalaUiHandler().openEditInfo(game);
		page = WebScreensTest.started(game);
	}

	/** The screen the page's screen started for a result, and the request code it gave. */
	private ShadowActivity.IntentForResult startedForResult() {
		// Each call takes the next started intent, so the calls must follow the order in which
		// screens were started.
		return shadowOf(page.activity).getNextStartedActivityForResult();
	}

	@Test
	public void anAlbumPictureIsCroppedAndGivenToThePage() throws Exception {
		// The arguments are the success callback name, the failure callback name and "true".
		// "true" brings up the avatar chooser and the cropper; "false" (the other test) goes
		// straight to the album.
		page.request(1, "getPicture", "onPicture", "onNoPicture", "true");
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Set avatar", shadowOf(chooser).getTitle().toString());
		assertArrayEquals(new CharSequence[] { "Choose from album", "Take a photo" }, shadowOf(chooser).getItems());
		// Item 0 is the album; item 1, used in the next test, is the camera.
		shadowOf(chooser).clickOnItem(0);
		ShadowActivity.IntentForResult album = startedForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		shadowOf(page.activity).receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(PageRequestsTest.jpeg(800, 600))));

		ShadowActivity.IntentForResult crop = startedForResult();
		assertEquals(SelectImageActivity.class.getName(), crop.intent.getComponent().getClassName());
		// The cropper is built with the same intent the page's screen started, so it receives the
		// picture handed on.
		SelectImageActivity cropper = Robolectric.buildActivity(SelectImageActivity.class, crop.intent).setup().get();
		// The frame as first fitted, before any button is pressed; the later checks compare
		// against it.
		Bitmap plain = crop(cropper);
		for (int button : new int[] { R.id.btn_rotate, R.id.btn_big, R.id.btn_small, R.id.ib_free_rotate }) {
			cropper.findViewById(button).performClick();
		}
		// the frame shows the picture turned and zoomed (Robolectric's bitmaps tell how they were drawn)
		String drawn = shadowOf(crop(cropper)).getDescription();
		String fitted = shadowOf(plain).getDescription();
		// The drawn frame must begin with the plain frame's description, less its last two
		// characters, followed by a 90° turn.
		assertTrue(drawn, drawn.startsWith(fitted.substring(0, fitted.length() - 2) + ", rotate 90.0 "));
		// Zooming in by 1.25 and out by 0.8 cancels out (1.25 × 0.8 = 1).
		assertTrue(drawn, drawn.contains(", scale 1.25 1.25 ") && drawn.contains(", scale 0.8 0.8 "));
		// Pressing free rotate switches that button to its "on" background.
		assertEquals(R.drawable.braroza_tool_bar_rotate_on, shadowOf(cropper.findViewById(R.id.ib_free_rotate).getBackground()).getCreatedFromResId());
		Thread.sleep(510); // the SDK drops a tap within 500 ms of the last one
		cropper.findViewById(R.id.edit_btn).performClick();
		// Confirming finishes the cropper with RESULT_OK, and its result intent is passed back to
		// the page's screen.
		assertTrue(cropper.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		shadowOf(page.activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

		String path = KLClient.getInstance().getDataHandler().getDownloadDir() + "avatar.jpg";
		assertEquals("javascript:gc.onPicture('" + path + "');", page.last());
		Bitmap avatar = BitmapFactory.decodeFile(path);
		assertEquals(plain.getWidth(), avatar.getWidth());
		// The avatar is square and as wide as the plain crop frame.
		assertEquals(avatar.getWidth(), avatar.getHeight());
	}

	/** What the crop frame shows now. */
	private static Bitmap crop(SelectImageActivity cropper) {
		return ((com.braroza.utils.ui.CropView) cropper.findViewById(R.id.cv_test)).getCropBitmap(cropper);
	}

	@Test
	public void cameraAndForumPicturesReachThePageAndCancelsAreReported() throws Exception {
		page.request(1, "getPicture", "onPicture", "onNoPicture", "true");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult camera = startedForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes a 300×400 picture to the output URI that the camera intent names, then
		// answers OK with no data.
		Files.copy(PageRequestsTest.jpeg(300, 400).toPath(), new File(photo.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(page.activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = startedForResult();
		assertEquals(1, crop.intent.getIntExtra("action", 0));
		// the cropper is left without a picture
		shadowOf(page.activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		assertEquals("javascript:gc.onNoPicture();", page.last());

		// for the forum: the album picture as it is, made smaller
		page.request(2, "getPicture", "onPicture", "onNoPicture", "false");
		// With "false" there is no chooser: the album is started at once.
		ShadowActivity.IntentForResult album = startedForResult();
		shadowOf(page.activity).receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(PageRequestsTest.jpeg(960, 1600))));
		String picked = page.last();
		assertTrue(picked, picked.startsWith("javascript:gc.onPicture('file://" + KLClient.getInstance().getDataHandler().getDownloadDir()));
		Bitmap forum = BitmapFactory.decodeFile(picked.substring(picked.indexOf("file://") + 7, picked.lastIndexOf('\'')));
		assertEquals(480, forum.getWidth());
		// 960×1600 becomes 480×800: both sides are halved, keeping the 3:5 shape.
		assertEquals(800, forum.getHeight());
		// a picture of a type the forum does not take
		page.request(3, "getPicture", "onPicture", "onNoPicture", "false");
		album = startedForResult();
		shadowOf(page.activity).receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(File.createTempFile("picture", ".bmp", app.getCacheDir()))));
		assertEquals("javascript:gc.onNoPicture();", page.last());
	}

	@Test
	public void bigPicturesOpenInTheViewer() throws Exception {
		String[] urls = { "http://bbs.kala.example/a.jpg", "http://bbs.kala.example/b.jpg" };
		for (String url : urls) { // loaded before by the page (loadImage)
			// Each picture is copied to getFileName(url), the file the viewer loads for that URL.
			Files.copy(PageRequestsTest.jpeg(300, 200).toPath(), new File(ImageRequest.getFileName(url)).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// index 2 selects the second entry of the list: the count starts at 1.
		page.request(1, "startBigImgActivity", "{\"index\":2,\"list\":[{\"normal\":\"" + urls[0] + "\"},{\"normal\":\"" + urls[1] + "\"}]}");
		Intent intent = shadowOf(page.activity).getNextStartedActivity();
		// Only the "normal" URLs reach the viewer, in list order.
		assertArrayEquals(urls, intent.getStringArrayExtra("imgs"));
		ImageScaleActivity viewer = Robolectric.buildActivity(ImageScaleActivity.class, intent).setup().get();
		MyScrollLayout pages = (MyScrollLayout) viewer.findViewById(R.id.ml_ScrollLayout);
		ViewGroup dots = (ViewGroup) viewer.findViewById(R.id.ll_point_layout);
		assertEquals(2, pages.getChildCount());
		assertEquals(2, dots.getChildCount());
		// the second picture is shown and its dot marked
		ScaleView second = (ScaleView) pages.getChildAt(1);
		assertTrue(second.isShow());
		assertFalse(((ScaleView) pages.getChildAt(0)).isShow());
		// The current page's dot is marked by being disabled.
		assertFalse(dots.getChildAt(1).isEnabled());
		// the picture set again sits where it did
		Matrix fitted = new Matrix(second.getMatrix());
		second.setBitmap(BitmapFactory.decodeFile(ImageRequest.getFileName(urls[1])));
		assertEquals(fitted, second.getMatrix());

		// a tap shows the tools; they turn and zoom the picture
		pages.performClick();
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.braroza_id_ll_image_scale_menu).getVisibility());
		assertEquals(View.GONE, dots.getVisibility());
		Matrix before = new Matrix(second.getMatrix());
		// The saved copy equals the view's matrix before any tool is pressed.
		assertEquals(before, second.getMatrix());
		viewer.findViewById(R.id.braroza_id_ib_image_scale_rotate).performClick();
		viewer.findViewById(R.id.braroza_id_ib_image_scale_big).performClick();
		// Rotating and zooming change the matrix from the saved one.
		assertNotEquals(before, second.getMatrix());
		// A second tap hides the tools and shows the dots again.
		pages.performClick();
		assertEquals(View.VISIBLE, dots.getVisibility());

		// to the first page: its picture loads and its dot is marked
		pages.snapToTargetScreen(0, 1);
		assertTrue(((ScaleView) pages.getChildAt(0)).isShow());
		// Moving to page 0 moves the mark: dot 0 becomes disabled and dot 1 is enabled again.
		assertFalse(dots.getChildAt(0).isEnabled());
		assertTrue(dots.getChildAt(1).isEnabled());
	}
}
