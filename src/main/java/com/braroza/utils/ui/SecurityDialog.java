/*
 * Shows an image code fetched from the server in the background and collects the typed answer. A
 * fetch starts in the constructor and again on each tap of the image. OK passes the typed text and
 * the task id to the listener without closing the dialog. The cancel button and any other cancel
 * go through the cancel listener, which reports onCancel with the same task id.
 */
package com.braroza.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.braroza.KLClient;
import com.braroza.R;
import com.braroza.utils.KLLog;
import com.braroza.utils.net.ApiUrlDef;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

public class SecurityDialog extends Dialog {

	private ImageView mIvImage;
	private EditText mEtCode;
	private Random mRandom;
	private Button ok, cancle;
	private OnSecurityClickListener clickListener;
	private int mTaskId;

	/**
	 * Uses the application context from KLClient, so the window is given the system alert type
	 * after construction.
	 */
	public SecurityDialog(OnSecurityClickListener listener) {
		this(KLClient.getInstance().getDataHandler().getApplication(), listener);
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}

	public SecurityDialog(Context context, OnSecurityClickListener listener) {
		this(context, 0, listener);
	}

	/**
	 * The image download starts here, before the dialog is shown.
	 */
	public SecurityDialog(Context context, int taskId, OnSecurityClickListener listener) {
		super(context, R.style.gc_kala_dialog);
		mTaskId = taskId;
		clickListener = listener;
		initView();

		DownloadImagTask dit = new DownloadImagTask();
		dit.execute();
	}

	private void initView() {
		mRandom = new Random();
		setContentView(R.layout.braroza_security_code);
		mIvImage = (ImageView) findViewById(R.id.braroza_id_iv_security_code_img);
		mEtCode = (EditText) findViewById(R.id.braroza_id_iv_security_code_edit);
		ok = (Button) findViewById(R.id.braroza_id_btn_security_code_ok);
		cancle = (Button) findViewById(R.id.braroza_id_btn_security_code_cancle);
		ok.setOnClickListener(onClickListener);
		cancle.setOnClickListener(onClickListener);

		// The cancel button, the back key and other cancels all reach the listener through this
		// one path.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				clickListener.onCancel(SecurityDialog.this, mTaskId);
			}
		});

		mIvImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DownloadImagTask dit = new DownloadImagTask();
				dit.execute();
			}
		});
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// OK does not dismiss the dialog; the listener decides whether to close it or refetch.
			if (v.equals(ok)) {
				if (clickListener != null) {
					clickListener.onSecurityClick(SecurityDialog.this, mTaskId, mEtCode.getText().toString());
				}
			} else if (v.equals(cancle)) {
				// the cancel listener tells clickListener
				SecurityDialog.this.cancel();
			}
		}
	};

	public Bitmap loadImages() {
		try {
			// The random rd value makes every request URL different, so each fetch asks for a new
			// image.
			String url = ApiUrlDef.getUserApiUrl() + "vcode.php?rd=" + mRandom.nextDouble() + "&token=" + KLClient.getInstance().getDataHandler().getToken();

			// 日志中不输出 token
			KLLog.d("imgVcode url:" + url.substring(0, url.indexOf("&token=")));

			InputStream is = null;
			is = new URL(url).openStream();
			// The stream is decoded into a bitmap before it is closed.
			BitmapDrawable bmpDraw = new BitmapDrawable(is);
			is.close();
			return bmpDraw.getBitmap();

		} catch (OutOfMemoryError e) {
			KLLog.e("内存不足");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null after an out-of-memory or I/O failure; onPostExecute then keeps the current
		// image.
		return null;
	}

	/**
	 * Loads the image off the UI thread and sets it on the UI thread; each tap starts an
	 * independent task.
	 */
	private class DownloadImagTask extends AsyncTask<Object, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Object... params) {
			return loadImages();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				mIvImage.setImageBitmap(result);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
	}
}
