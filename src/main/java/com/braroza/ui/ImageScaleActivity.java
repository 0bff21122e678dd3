/*
 * Shows a swipeable, zoomable gallery of images whose URLs and starting index come from the
 * launching Intent. initView builds one ScaleView page per URL inside a MyScrollLayout and a
 * matching row of indicator dots. loadingImage then fetches the start page's image through
 * ImageRequest. Each page change the layout reports with shown false loads that page's image, and
 * every page change moves the dot highlight through setCurPoint. Tapping the layout swaps the dot
 * row for the top bar and the rotate/zoom menu, whose buttons forward to MyScrollLayout. mTarget
 * holds the start index until the first successful load snaps to it.
 */
package com.braroza.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braroza.KLClient;
import com.braroza.R;
import com.braroza.utils.ImageRequest;
import com.braroza.utils.KLLog;
import com.braroza.utils.KLUtil;
import com.braroza.utils.ui.MyScrollLayout;
import com.braroza.utils.ui.OnViewChangeListener;
import com.braroza.utils.ui.ScaleView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

@SuppressWarnings("deprecation")
public class ImageScaleActivity extends KalaActivity {
	/**
	 * One URL per page: index i matches the ScaleView added at position i of mMsl and the dot at
	 * position i of mPointLayout.
	 */
	private String[] mImgs;

	private LinearLayout mPointLayout;
	private MyScrollLayout mMsl;
	/**
	 * Index of the page whose dot is currently disabled; -1 until setCurPoint first accepts an
	 * index.
	 */
	private int mCurSel = -1;
	// 点与点之间的间距
	private int mPointPadding = 5;
	private ImageButton mIbRotate;
	private ImageButton mIbSmall;
	private ImageButton mIbBig;
	private View mLlBack;
	private ImageButton mBack;
	private View mLlMenu;
	private View mTopBar;
	/**
	 * Starting page from the "target" extra (default 0), set to -1 after the first successful load
	 * so the snap happens only once.
	 */
	private int mTarget;
	/**
	 * Receiver returned by KLUtil.initStatusBar, unregistered and cleared in onDestroy.
	 */
	private BroadcastReceiver mReceiver;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.braroza_image_scale);

		// initView must run first: it fills mImgs and mTarget and adds the pages that
		// getChildAt(mTarget) returns.
		initView();
		// An out-of-range mTarget is harmless here because loadingImage rejects the index before
		// touching the view.
		loadingImage(mTarget, mMsl.getChildAt(mTarget));

		mReceiver = KLUtil.initStatusBar(this);
	}

	private void initView() {
		mMsl = (MyScrollLayout) findViewById(R.id.ml_ScrollLayout);
		mPointLayout = (LinearLayout) findViewById(R.id.ll_point_layout);
		mLlMenu = findViewById(R.id.braroza_id_ll_image_scale_menu);
		mTopBar = findViewById(R.id.braroza_id_in_top_bar);
		// The back button lives inside the included top bar, so it is looked up through mTopBar
		// rather than the activity.
		mLlBack = mTopBar.findViewById(R.id.ll_top_bar_left_back);
		mLlBack.setVisibility(View.VISIBLE);
		mBack = (ImageButton) mTopBar.findViewById(R.id.back_btn);
		TextView title = (TextView) mTopBar.findViewById(R.id.bar_title);
		String strTitle = KLClient
				.getInstance()
				.getAppHandler()
				.getResources()
				.getString(R.string.image_scale_title);
		title.setText(strTitle);
		// Top bar and menu start hidden; only the dot row shows until the layout is tapped.
		mTopBar.setVisibility(View.GONE);
		mIbRotate = (ImageButton) findViewById(R.id.braroza_id_ib_image_scale_rotate);
		mIbSmall = (ImageButton) findViewById(R.id.braroza_id_ib_image_scale_small);
		mIbBig = (ImageButton) findViewById(R.id.braroza_id_ib_image_scale_big);
		mLlMenu.setVisibility(View.GONE);

		mMsl.setOnViewChangeListener(viewChangeListener);
		mMsl.setOnClickListener(mScrollClickListener);

		mIbRotate.setOnClickListener(mClickListener);
		mIbSmall.setOnClickListener(mClickListener);
		mIbBig.setOnClickListener(mClickListener);
		mBack.setOnClickListener(mClickListener);

		Intent intent = getIntent();
		// 所有图片的URL 包括当前显示的那张
		mImgs = intent.getStringArrayExtra("imgs");
		mTarget = intent.getIntExtra("target", 0);

		if (mImgs != null) {
			for (int i = 0; i < mImgs.length; i++) {
				ScaleView sv = new ScaleView(this);
				// Gives each page a distinct id from 10000 upward, e.g. the third URL's page gets
				// 10002.
				sv.setId(10000 + i);
				mMsl.addView(sv);
				ImageView point = new ImageView(this);
				// setCurPoint later marks the current page by disabling its dot and re-enabling
				// the previous one.
				point.setImageResource(R.drawable.braroza_piont_status);
				point.setPadding(mPointPadding, 0, mPointPadding, 0);
				mPointLayout.addView(point);
			}
		}
	}

	/**
	 * Toggles between two states: menu plus top bar shown with dots hidden, or the reverse, with
	 * focus moved to the visible part.
	 */
	private View.OnClickListener mScrollClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ml_ScrollLayout:
					if (mLlMenu.getVisibility() == View.GONE) {
						mLlMenu.setVisibility(View.VISIBLE);
						mPointLayout.setVisibility(View.GONE);
						mTopBar.setVisibility(View.VISIBLE);
						mLlMenu.requestFocus();
					} else {
						mLlMenu.setVisibility(View.GONE);
						mTopBar.setVisibility(View.GONE);
						mPointLayout.setVisibility(View.VISIBLE);
						mMsl.requestFocus();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Buttons are told apart by identity against the stored fields, not by id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mIbRotate) {
				mMsl.rotate();
			} else if (v == mIbBig) {
				mMsl.scaleBig();
			} else if (v == mIbSmall) {
				mMsl.scaleSmall();
			} else if (v == mBack) {
				ImageScaleActivity.this.finish();
			}
		}
	};

	private OnViewChangeListener viewChangeListener = new OnViewChangeListener() {

		public void onViewChange(boolean shown, View view, int curSel) {
			// A load starts only when shown is false, but the dot is updated either way.
			if (!shown) {
				// view is the page at curSel, which loadingImage fills once the download finishes.
				loadingImage(curSel, view);
			}
			setCurPoint(curSel);
		}

	};

	@Override
	protected void onDestroy() {
		// The loading dialog lives on the shared handler, so it is dismissed here rather than left
		// on this activity's window.
		KLClient.getInstance().getCommonUiHandler().hideLoading();
		if (mDownloadImagTask != null && !mDownloadImagTask.isCancelled()) {
			mDownloadImagTask.cancel(true);
		}
		// The layout is released before super.onDestroy, while the views are still attached.
		mMsl.onDestroy();
		super.onDestroy();

		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * Returns without effect when there are no URLs or the index is outside 0..length-1; otherwise
	 * shows the shared loading dialog, which both onSuccess and onError hide.
	 */
	private void loadingImage(final int index, final View view) {
		if (mImgs == null || index < 0 || index >= mImgs.length) {
			return;
		}
		final KLCommonUiHandler commonUiHandler = KLClient.getInstance().getCommonUiHandler();
		commonUiHandler.showLoading(this);

		ImageRequest imageRequest = new ImageRequest();
		
		final String url = mImgs[index];
		// Used only to report a decode failure through onError.
		final String fileName = ImageRequest.getFileName(url);
		
		imageRequest.loadImage(url, view, null, new ImageRequest.DownloadResultListener() {
			@Override
			public void onProgressUpdate(int step, Dialog dialog) {
			}
			
			@Override
			public void onSuccess(String filepath, View oView, Dialog dialog) {
				commonUiHandler.hideLoading();
				
				try {
					// The downloaded file is decoded here on the callback's thread and handed
					// straight to the page's ScaleView.
					InputStream is = new FileInputStream(filepath);
					Bitmap image = BitmapFactory.decodeStream(is);
					is.close();
					((ScaleView) oView).setBitmap(image);
					// Only the first successful load snaps: e.g. launched with target 3,
					// snapToTargetScreen(3, mCurSel) runs once and mTarget becomes -1.
					if(mTarget != -1){
						if(mMsl != null){
							mMsl.snapToTargetScreen(mTarget, mCurSel);
						}
						mTarget = -1;
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A read failure on the saved file shows the same download-error tip as a
					// failed download.
					onError(fileName);
				}
			}
			
			@Override
			public void onError(String oFilePath) {
				commonUiHandler.hideLoading();
				
				String msg = getResources().getString(R.string.image_scale_download_error);
				// showTip's short form uses a 1000 ms timeout, which maps to a short toast.
				commonUiHandler.showTip(ImageScaleActivity.this, msg);
			}
		});
	}
	private DownloadImagTask mDownloadImagTask;
	/**
	 * params[0] is the URL (any object, via toString) and params[1] the target page; loadImages
	 * runs off the UI thread, and onPostExecute applies the result on it.
	 */
	private class DownloadImagTask extends AsyncTask<Object, Void, Bitmap> {
		private View view;
		@Override
		protected Bitmap doInBackground(Object... params) {
			view = (View) params[1];
			return loadImages(params[0].toString());

		}
		@Override
		protected void onPostExecute(Bitmap result) {
			if (result == null) {
				Toast.makeText(getApplicationContext(), "图片下载失败", 2000).show();
			} else {
				((ScaleView) view).setBitmap(result);
				// Same one-time snap to the starting page as in loadingImage's success path.
				if (mTarget != -1) {
					if (mMsl != null) {
						mMsl.snapToTargetScreen(mTarget, mCurSel);
					}
					mTarget = -1;
				}
			}
			KLClient.getInstance().getCommonUiHandler().hideLoading();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Ignores indices outside the image range and repeats of the current one. Example with target
	 * 2: the first call setCurPoint(2) finds mCurSel -1, re-enables dot 2, disables dot 2 and
	 * stores 2; a swipe to 3 then re-enables dot 2 and disables dot 3.
	 */
	private void setCurPoint(int index) {
		if (index < 0 || index > mImgs.length - 1 || mCurSel == index) {
			return;
		}
		if (mCurSel != -1) {
			mPointLayout.getChildAt(mCurSel).setEnabled(true);
		} else {
			if (mTarget >= 0 && mTarget < mPointLayout.getChildCount()) {
				mPointLayout.getChildAt(mTarget).setEnabled(true);
			}
		}
		mPointLayout.getChildAt(index).setEnabled(false);
		mCurSel = index;
	}

	/**
	 * Opens the URL stream and lets BitmapDrawable decode it; an OutOfMemoryError or IOException
	 * is logged and the method returns null.
	 */
	public Bitmap loadImages(String url) {
		Bitmap bitmap = null;
		try {
			BitmapDrawable drawable = new BitmapDrawable(new URL(url).openStream());
			bitmap = drawable.getBitmap();
		} catch (OutOfMemoryError e) {
			KLLog.e("内存不足");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;

	}

}
