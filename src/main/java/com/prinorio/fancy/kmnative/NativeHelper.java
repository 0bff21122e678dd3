/*
 * Shows Android dialogs and opens URLs when native code asks, and sends button presses back to
 * native code. notifyAlert and notifyMessageBox copy their arguments into info objects and post
 * the dialog to the UI thread of the Activity stored by init. Each button handler dismisses its
 * dialog and then queues the matching native callback through the Cocos2d-x GL view's queueEvent.
 * Native code therefore gets the funcID, and for message boxes the button index, on the GL thread
 * rather than the UI thread. Without a prior init given a non-null Activity, notifyAlert,
 * notifyMessageBox and openURL only log an error.
 */
package com.prinorio.fancy.kmnative;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class NativeHelper {
	public static final String TAG = "NativeHelper";
	/**
	 * Stays null until init gets a non-null Activity; a null argument logs an error and leaves the
	 * old value.
	 */
	private static Activity context;

	public static void init(Activity context) {
		if (context == null) {
			Log.e(TAG, "Context Must Not Be Null!");
		} else {
			NativeHelper.context = context;
		}
	}

	/**
	 * The click arrives on the UI thread, so the native call is handed to the GL thread through
	 * queueEvent.
	 */
	public static void alertCallBack(final int funcID) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeAlertCallBack(funcID);
			}
		});
	}

	public static native void nativeAlertCallBack(int funcID);

	public static void messageBoxCallBack(final int funcID, final int index) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeMessageBoxCallBack(funcID, index);
			}
		});
	}

	public static native void nativeMessageBoxCallBack(int funcID, int index);

	public static void notifyAlert(String title, String message, int funcID, String buttonName) {
		if (context == null) {
			Log.e(TAG, "Context Must Not Be Null!");
		} else {
			final AlertInfo info = new AlertInfo();
			info.title = title;
			info.message = message;
			info.funcID = funcID;
			info.buttonName = buttonName;
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showAlert(context, info);
				}
			});
		}
	}

	public static void notifyMessageBox(String title, String message, int funcID, String[] buttons) {
		if (context == null) {
			Log.e(TAG, "Context Must Not Be Null!");
		} else {
			final MessageBoxInfo info = new MessageBoxInfo();
			info.title = title;
			info.message = message;
			info.funcID = funcID;
			info.buttons = buttons;
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showMessageBox(context, info);
				}
			});
		}
	}

	public static void showAlert(Context context, final AlertInfo info) {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		// Not cancelable, so back presses and outside touches can't close it; only the button
		// closes it, which sends the callback.
		ab.setCancelable(false);
		TextView titleTV = new TextView(context);
		titleTV.setGravity(Gravity.CENTER);
		titleTV.setTextSize(24);
		titleTV.setText(info.title);
		ab.setCustomTitle(titleTV);
		TextView msgTV = new TextView(context);
		msgTV.setGravity(Gravity.CENTER);
		msgTV.setTextSize(24);
		msgTV.setText(info.message);
		ab.setView(msgTV);

		ab.setPositiveButton(info.buttonName,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				dialog.dismiss();
				alertCallBack(info.funcID);
			}

		});

		AlertDialog dialog =  ab.create();
		dialog.show();
	}

	public static void showMessageBox(Context context, final MessageBoxInfo info) {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		// Cancelable only when there are no buttons, since the user would otherwise have no way
		// out; closing such a box sends no callback.
		ab.setCancelable(info.buttons.length == 0);
		TextView titleTV = new TextView(context);
		titleTV.setGravity(Gravity.CENTER);
		titleTV.setTextSize(24);
		titleTV.setText(info.title);
		ab.setCustomTitle(titleTV);
		TextView msgTV = new TextView(context);
		msgTV.setGravity(Gravity.CENTER);
		msgTV.setTextSize(24);
		msgTV.setText(info.message);
		ab.setView(msgTV);

		// Buttons map by array position: 0 is positive, 1 neutral and 2 negative, and that
		// position is the index sent back. Entries after the third are not shown.
		if (info.buttons.length > 0) {
			ab.setPositiveButton(info.buttons[0],new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, int which) {
							dialog.dismiss();
							messageBoxCallBack(info.funcID, 0);
						}
					});
		}

		if (info.buttons.length > 1) {
			ab.setNeutralButton(info.buttons[1],new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, int which) {
							dialog.dismiss();
							messageBoxCallBack(info.funcID, 1);
						}
					});
		}

		if (info.buttons.length > 2) {
			ab.setNegativeButton(info.buttons[2],new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, int which) {
							dialog.dismiss();
							messageBoxCallBack(info.funcID, 2);
						}
					});
		}
		AlertDialog dialog = ab.create();
		dialog.show();
	}

	public static void openURL(String url) {
		if (context == null) {
			Log.e(TAG, "Handler Must Not Be Null!");
		} else {
			String hstr = "http://";
			String gotoURL = url;
			// Prepend a scheme only when the URL has none
			if (!gotoURL.matches("(?s)[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
				gotoURL = hstr + gotoURL;
			}
			final Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(gotoURL));
			try {
				// If no installed app can handle the URI, startActivity throws; the exception is
				// printed and the call returns normally.
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ends the whole process with status 0 straight away, without finishing the Activity or
	 * running its lifecycle callbacks.
	 */
	public static void exitApp() {
		System.exit(0);
	}
}
