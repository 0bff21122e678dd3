/*
 * Shows a titled list of choices in an AlertDialog, and a tap on an item goes to the caller's
 * listener. The shorter showItemDialog overloads default the title to the tip string and
 * cancelable to true. The widest one uses the holo light theme above API 10.
 */
package com.braroza.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.braroza.KLClient;
import com.braroza.R;

public class KLLoginDlg {
	/**
	 * A singleton that keeps the context of the latest getInstance call, on which its dialogs show.
	 */
	private static KLLoginDlg sInstance = null;
	private Context mContext;

	/**
	 * An instance built here directly keeps its own context and is not the shared one.
	 */
	public KLLoginDlg(Context context) {
		this.mContext = context;
	}

	public static KLLoginDlg getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new KLLoginDlg(context);
		}
		// The context is replaced even when the instance already exists.
		sInstance.mContext = context;
		return sInstance;
	}

	public void showItemDialog(String[] items,
			final DialogInterface.OnClickListener listener) {
		showItemDialog(null, items, listener);
	}

	public void showItemDialog(String title, String[] items,
			final DialogInterface.OnClickListener listener) {
		showItemDialog(title, items, listener, true);
	}

	@SuppressLint("NewApi")
	public void showItemDialog(String title, String[] items,
			final DialogInterface.OnClickListener listener, boolean cancelable) {
		AlertDialog.Builder builder = null;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			builder = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} else {
			builder = new AlertDialog.Builder(mContext);
		}

		String tipTitle = KLClient.getInstance().getAppHandler().getResources()
				.getString(R.string.default_tip_title);

		builder.setTitle(title == null ? tipTitle : title);
		// The listener receives the index of the tapped item as which.
		builder.setItems(items, listener);
		builder.setCancelable(cancelable);
		builder.show();
	}
}
