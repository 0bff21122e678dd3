/*
 * Lets the user crop an avatar picture in a CropView. The picture is loaded from the camera's temp
 * file or from an album URI passed in the intent. Toolbar buttons rotate, zoom and toggle free
 * rotation. The upload button writes the cropped bitmap as a JPEG to avatar.jpg in the download
 * directory and returns that path under "image_path" with RESULT_OK. The back key relaunches the
 * original source, and onActivityResult loads the new picture or closes the page; the title-bar
 * back button asks for confirmation before closing.
 */
package com.braroza.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braroza.KLClient;
import com.braroza.R;
import com.braroza.utils.BitmapTool;
import com.braroza.utils.Tool;
import com.braroza.utils.ui.CropView;
import com.braroza.webview.ui.NormalActivity;

import java.io.File;

/**
 * 图片编辑页，主要是头像编辑 1.点击相机，拍照后转入此页面； 2.点击相册后，选择图片后转入此页面;\
 * 此页面功能： 1.返回：确认后关闭； 2.旋转：点击旋转按钮旋转； 3.缩放； 4.确定：裁剪图片并返回图片路径
 * 
 */
public class SelectImageActivity extends Activity {
	/**
	 * Values of the "action" extra. imageSource stores 1 for camera and 0 for album, the codes
	 * back() switches on.
	 */
	public static final int CAMERA = 1; // 照相时
	public static final int ALBUM = 2; // 相册时

	private CropView cv;
	private ImageButton rotate; 
	// 旋转按钮

	private int imageSource = 0;
	private String filePath;
	private ImageButton checkBox;
	private boolean isChecked = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.braroza_select_image);

		TextView textView = (TextView) findViewById(R.id.bar_title);
		String strTitle=this.getResources().getString(R.string.select_image_title);
		textView.setText(strTitle);
		
		TextView editBtn = (TextView) findViewById(R.id.edit_btn);
		String strUpload=this.getResources().getString(R.string.select_image_upload);
		editBtn.setText(strUpload);
		editBtn.setOnClickListener(onClickListener);
		editBtn.setVisibility(View.VISIBLE);
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_top_bar_left_back);
		ll.setVisibility(View.VISIBLE);
		ImageButton backBtn = (ImageButton)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(onClickListener);	
		cv = (CropView) findViewById(R.id.cv_test);
		rotate = (ImageButton) findViewById(R.id.btn_rotate);
		ImageButton big = (ImageButton) findViewById(R.id.btn_big);
		ImageButton small = (ImageButton) findViewById(R.id.btn_small);
		checkBox = (ImageButton)findViewById(R.id.ib_free_rotate);
		checkBox.setOnClickListener(onClickListener);
		rotate.setOnClickListener(onClickListener);
		small.setOnClickListener(onClickListener);
		big.setOnClickListener(onClickListener);

		// Every upload overwrites the same file. The path is joined by plain concatenation, so
		// getDownloadDir must end with a separator.
		filePath = KLClient.getInstance().getDataHandler()
				.getDownloadDir()
				+ "avatar.jpg";

		// With no "action" extra the album branch runs, and only that branch reads the intent's
		// data URI.
		Intent kalaIntent = getIntent();
		// Values other than 1 or 2 load no image and leave imageSource at 0, so back reopens the album.
		int optionAction = kalaIntent.getIntExtra("action", ALBUM);
		switch (optionAction) {
		case CAMERA:
			imageSource = 1;
			// Camera mode ignores the intent data and loads the fixed temp file from the download
			// directory. onActivityResult reads the same path after a camera relaunch.
			cv.setImageURI(Uri.fromFile(new File(KLClient.getInstance()
					.getDataHandler().getDownloadDir()
					+ "tmep.jpg")));
			break;
		case ALBUM:
			imageSource = 0;
			cv.setImageURI(kalaIntent.getData());
			break;
		default:
			break;
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			int id = v.getId();
			if (id == R.id.edit_btn) {
					// 点击完成按钮
					if (!KLCommonUiHandler.isTooFast(500)) {
						Bitmap bmp = cv.getCropBitmap(SelectImageActivity.this);
						// When getCropBitmap returns null, the page stays open and no result is
						// set.
						if (bmp != null) {
							BitmapTool.creatJPGFromBitmap(bmp, filePath);
							// The bitmap is recycled once the JPEG is written, since only the file
							// path goes back to the caller.
							if (!bmp.isRecycled()) {
								bmp.recycle();// 回收图片所占的内存
							}
							Intent data = new Intent();
							data.putExtra("image_path", filePath);
							setResult(RESULT_OK, data);
							finish();
						}
					}
			} else if (id == R.id.btn_rotate) {
				cv.rotate();
			} else if (id == R.id.btn_big) {
				cv.setScaleBig();
			} else if (id == R.id.btn_small) {
				cv.setScaleSmall();
			} else if (id == R.id.back_btn) {
				// 点击返回按钮
				showAlertDialog();
			} else if (id == R.id.ib_free_rotate) {
				//控制按钮背景
				if (isChecked) {
					v.setBackgroundResource(R.drawable.braroza_tool_bar_rotate_off);
					rotate.setBackgroundResource(R.drawable.braroza_tool_bar_rotate_90_status);
					isChecked = false;
				} else {
					v.setBackgroundResource(R.drawable.braroza_tool_bar_rotate_on);
					rotate.setBackgroundResource(R.drawable.braroza_tool_bar_rotate_status);
					isChecked = true;
				}

				//控制旋转范围
				cv.setFreeRotateEnable(isChecked);
			} 
		}
	};

	/**
	 * The back key reopens imageSource, the album for 0 and the camera for 1. This page
	 * stays open meanwhile.
	 */
	private void back() {
		switch (imageSource) {
		case 0:
			Tool.openPhotoAlbum(SelectImageActivity.this, "true");// 打开相册
			break;
		case 1:
			Tool.openCamera(SelectImageActivity.this);// 打开相机
			break;
		default:
			break;
		}
	}

	/**
	 * Only a successful album or camera result reloads the image. A cancel or any other request
	 * code finishes this page, so backing out of the relaunched picker also leaves the crop
	 * screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// 10: 相册返回，11: 相机返回
		if (resultCode == RESULT_OK
				&& (requestCode == NormalActivity.SELECT_IMAGE_ALBUM || requestCode == NormalActivity.SELECT_IMAGE_CAMERA)) {
			if (requestCode == NormalActivity.SELECT_IMAGE_ALBUM) {
				cv.setImageURI(intent.getData());
			}

			if (requestCode == NormalActivity.SELECT_IMAGE_CAMERA) {
				cv.setImageURI(Uri.fromFile(new File(KLClient
						.getInstance().getDataHandler()
						.getDownloadDir()
						+ "tmep.jpg")));
			}
		} else
			finish();
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press is handled, so holding the key does not relaunch
		// the picker again. Returning true keeps the default back action from closing the page.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void showAlertDialog() {
		KLCommonUiHandler commonUiHandler = KLClient.getInstance().getCommonUiHandler();
		String msg=this.getResources().getString(R.string.select_image_confirm);
		commonUiHandler.showConfirm(this, msg,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button closes the page; any button dismisses the
						// dialog.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							finish();
						}
						dialog.dismiss();
					}
				});
	}

	@Override
	public void onDestroy() {
		// The CropView is released before the activity's own teardown in super.onDestroy.
		cv.onDestroy();
		super.onDestroy();
	}
}
