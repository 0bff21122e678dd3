/*
 * Shared dialog, loading-spinner and toast helpers for the UI layer. The showDialog and
 * showConfirm overloads fill in defaults and funnel into their widest forms. Those choose the holo
 * light theme above API 10, substitute the default title and button strings for nulls, and report
 * a cancel to the listener as a negative click. A non-Activity context gets a system-alert window,
 * and a finishing Activity gets nothing. showLoading and hideLoading share one ProgressDialog in
 * mDialog and an optional Timer that hides it after a timeout; destroy releases both. isTooFast
 * debounces clicks through a static timestamp shared by all callers.
 */
package com.braroza.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Toast;

import com.braroza.KLClient;
import com.braroza.R;
import com.braroza.utils.KLLog;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class KLCommonUiHandler {
	/**
	 * Time in ms of the last click isTooFast accepted; static, so one debounce window covers every
	 * caller.
	 */
	private static long clickTime = 0;

	/**
	 * Pending auto-hide for the timed showLoading; replaced on each such call and cancelled by
	 * hideLoading and destroy.
	 */
	public Timer mTimer;
	/**
	 * The single loading dialog; null means none is showing.
	 */
	public Dialog mDialog = null;

	/**
	 * 显示对话框
	 * @param activity
	 * @param msg
	 */
	public void showDialog(Context activity, String msg) {
		showDialog(activity, null, msg);
	}

	/**
	 * 显示对话框
	 * @param activity
	 * @param title
	 * @param msg
	 */
	public void showDialog(Context activity, String title, String msg) {
		showDialog(activity, title, msg, null);
	}

	/**
	 * 显示对话框
	 * @param activity
	 * @param title
	 * @param msg
	 * @param listener
	 */
	public void showDialog(Context activity, String title, String msg,
			final DialogInterface.OnClickListener listener) {
		showDialog(activity, title, msg, null, listener);
	}

	/**
	 * 显示对话框
	 * @param activity
	 * @param title
	 * @param msg
	 * @param confirmText
	 * @param listener
	 */
	public void showDialog(Context activity, String title, String msg, String confirmText,
			final DialogInterface.OnClickListener listener) {
		showDialog(activity, title, msg, confirmText, listener, true);
	}

	/**
	 * 显示对话框
	 * @param activity
	 * @param title
	 * @param msg
	 * @param confirmText
	 * @param listener
	 * @param cancelable
	 */
	@SuppressLint("NewApi")
	public void showDialog(Context activity, String title, String msg, String confirmText,
			final DialogInterface.OnClickListener listener, boolean cancelable) {
		AlertDialog.Builder builder = null;
		// Above API 10 the builder takes the holo light theme; older versions use the default
		// constructor.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			builder = new AlertDialog.Builder(activity);
		}

		String tipTitle = KLClient.getInstance().getAppHandler().getResources()
				.getString(R.string.default_tip_title);

		builder.setTitle(title == null ? tipTitle : title);
		builder.setMessage(msg);
		builder.setCancelable(cancelable);

		String ensure = KLClient.getInstance().getAppHandler().getResources()
				.getString(R.string.ensure);
		// With no listener the dialog has no button and, when cancelable, is dismissed only by
		// cancelling.
		if (listener != null) {
			builder.setPositiveButton(confirmText == null ? ensure : confirmText, listener);
		}

		// Back key or outside touch reaches the listener as BUTTON_NEGATIVE, so callers handle
		// cancel like a negative answer.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			}
		});

		// A non-Activity context has no window token, so the dialog is typed TYPE_SYSTEM_ALERT and
		// shown without the finishing check.
		if (!(activity instanceof Activity)) {
			Dialog dialog = builder.create();
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
			return;
		} else {
			Activity ac = (Activity) activity;
			// A finishing Activity would not host a new window, so the dialog is skipped and
			// logged.
			if(ac == null || ac.isFinishing()){
				KLLog.d("Activity has been finished, stop showDialog.");
				return;
			}
		}

		builder.show();
	}

	/**
	 * 显示框
	 * @param activity
	 * @param msg
	 * @param listener
	 */
	public void showConfirm(Context activity, String msg, DialogInterface.OnClickListener listener) {
		showConfirm(activity, null, msg, listener);
	}

	/**
	 * 显示框
	 * @param activity
	 * @param title
	 * @param msg
	 * @param listener
	 */
	public void showConfirm(Context activity, String title, String msg, DialogInterface.OnClickListener listener) {
		showConfirm(activity, title, msg, null, null, listener);
	}

	/**
	 * 显示框
	 * @param activity
	 * @param title
	 * @param msg
	 * @param confirmText
	 * @param cancelText
	 * @param listener
	 */
	@SuppressLint("NewApi")
	public void showConfirm(Context activity, String title, String msg, String confirmText,String cancelText, DialogInterface.OnClickListener listener) {
		showConfirm(activity, title, msg, confirmText, cancelText, listener, true);
	}

	/**
	 * 显示框
	 * @param activity
	 * @param title
	 * @param msg
	 * @param confirmText
	 * @param cancelText
	 * @param listener
	 * @param cancelable
	 */
	@SuppressLint("NewApi")
	public void showConfirm(Context activity, String title, String msg, String confirmText,String cancelText, final DialogInterface.OnClickListener listener, boolean cancelable) {
		AlertDialog.Builder builder = null;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			builder = new AlertDialog.Builder(activity);
		}

		String tipTitle = KLClient.getInstance().getAppHandler().getResources().getString(R.string.default_tip_title);
		builder.setTitle(title == null ? tipTitle : title);
		builder.setMessage(msg);

		String ensure = KLClient.getInstance().getAppHandler().getResources().getString(R.string.ensure);
		String cancel = KLClient.getInstance().getAppHandler().getResources().getString(R.string.cancel);
		// Both buttons share the listener, which tells them apart by the which argument
		// (BUTTON_POSITIVE or BUTTON_NEGATIVE).
		builder.setPositiveButton(confirmText == null ? ensure
				: confirmText, listener);
		builder.setNegativeButton(cancelText == null ? cancel
				: cancelText, listener);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			}
		});

		builder.setCancelable(cancelable);
		// Same context handling as showDialog: a system-alert window for a non-Activity context,
		// nothing for a finishing Activity.
		if (!(activity instanceof Activity)) {
			Dialog dialog = builder.create();
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
			return;
		} else {
			Activity ac = (Activity) activity;
			if(ac == null || ac.isFinishing()){
				KLLog.d("Activity has been finished, stop showDialog.");
				return;
			}
		}

		builder.show();
	}

	/**
	 * 显示提示页面
	 * @param activity
	 */
	public void showLoading(Context activity) {
		// An empty text is replaced below with the default loading string.
		showLoading(activity, "");
	}

	/**
	 * 显示提示页面
	 * @param activity
	 * @param loadingText
	 */
	@SuppressLint("InlinedApi")
	public void showLoading(Context activity, String loadingText) {
		if (activity instanceof Activity) {
			Activity ac = (Activity) activity;
			if (ac.isFinishing()) {
				return;
			}
		}

		if (loadingText == null || loadingText.length() == 0) {
			loadingText = KLClient.getInstance().getAppHandler().getResources()
					.getString(R.string.isloadnig);
		}

		// An existing dialog is reused as is, so a second call while one is showing keeps the
		// first context and message and only calls show again.
		if(mDialog == null) {
			mDialog = new ProgressDialog(activity);

			((ProgressDialog) mDialog).setMessage(loadingText);
		}
		mDialog.show();
	}

	/**
	 * 显示提示页面
	 * @param activity
	 * @param loadingText
	 * @param timeout 超时时间（当超时时自动关闭showLoading）
	 */
	public void showLoading(Context activity, String loadingText, int timeout) {
		// Each timed call cancels the previous timer, so only the latest timeout counts.
		showLoading(activity, loadingText);

		if (mTimer != null) {
			mTimer.cancel();
		}
		// E.g. a timeout of 5000 hides the dialog after 5 s unless hideLoading runs first; the
		// TimerTask runs on the Timer's own thread, so hideLoading is called from there.
		mTimer = new Timer();
		// 设置了超时时间，自动ShowLoadingView消失
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				hideLoading();
			}
		}, timeout);
	}

	/**
	 * 隐藏提示页面
	 */
	public void hideLoading() {
		// Does nothing when no dialog exists; also stops any pending timeout so it cannot fire
		// later.
		if(mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * 显示消息提示框
	 * @param msg
	 */
	public void showTip(Context activity, String msg) {
		// 1000 ms maps to a short toast.
		showTip(activity, msg, 1000);
	}

	/**
	 * 显示消息提示框
	 * @param msg
	 */
	public void showTip(Context activity, String msg, String timeout) {
		// The timeout string must parse as an int; otherwise Integer.parseInt throws
		// NumberFormatException.
		showTip(activity, msg, Integer.parseInt(timeout));
	}

    /**
     * 显示消息提示框
     * @param msg
     * @param timeout
     */
	public void showTip(final Context context, final String msg, final int timeout) {
		// Posting to the main looper lets callers on any thread show the toast.
		Handler handler = new Handler(Looper.getMainLooper());

		handler.post(new Runnable() {
			@Override
			public void run() {
				// Toast takes only its two length constants; a timeout over the short length's 2 s
				// gets the long one.
				Toast toast = Toast.makeText(context, msg, timeout > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	/**
	 * 判断是否点击太快
	 *
	 * @return
	 */
	public static boolean isTooFast() {
		return isTooFast(200);
	}

	/**
	 * 判断是否点击太快
	 *
	 * @param delay
	 * @return
	 */
	public static boolean isTooFast(int delay) {
		// A click is too fast when 0 <= span < delay, and then clickTime is left unchanged.
		// Example with delay 200: after an accepted click at 1000, a click at 1150 (span 150) is
		// rejected, and one at 1250 (span 250) is accepted and stored. A negative span counts as
		// accepted.
		boolean isFast = false;
		long curTime = new Date().getTime();
		long span = curTime - clickTime;
		if (span < delay && span >= 0) {
			isFast = true;
			KLLog.d("click too fast. span:" + span);
		} else {
			isFast = false;
			clickTime = curTime;
		}
		return isFast;
	}

	/**
	 * 释放资源
	 */
	public void destroy() {
		// Same release as hideLoading, with the timer cancelled before the dialog is dismissed.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
