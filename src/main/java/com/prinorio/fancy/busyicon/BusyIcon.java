/*
 * Shows and hides a full-window overlay with a centred, spinning progress indicator over the
 * activity. init stores the activity and its decor view in static fields, and must run before
 * showBusyIcon or hideBusyIcon. Without it, both only log an error and return. Both post their
 * view work to the UI thread. show adds the overlay only while none is present, and hide removes
 * it and clears the field so that a later show can add a new one.
 */
package com.prinorio.fancy.busyicon;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class BusyIcon {
	public static final String TAG = "BusyIcon";
	private static Activity context;
	private static RelativeLayout icon;
	private static ViewGroup viewGroup;
	
	public static void init(Activity con){
		if (con == null) {
			Log.e(TAG, "Context Must Not Be Null!");
			return;
		}
		BusyIcon.context = con;
		BusyIcon.viewGroup = (ViewGroup) con.getWindow().getDecorView();
	}

	public static void showBusyIcon() {
		if (context == null) {
			Log.e(TAG, "Context Must Not Be Null!");
			return;
		}
		
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only one overlay at a time; hideBusyIcon clears icon so the next show can proceed.
				// icon is read here, on the UI thread that sets it.
				if (icon != null) {
					Log.w(TAG, "BusyIcon is showing!");
					return;
				}

				// The overlay matches the decor view in both dimensions, so it covers the whole
				// window, and the spinner sits in its centre.
				icon = new RelativeLayout(context);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				icon.setLayoutParams(lp);

				RelativeLayout.LayoutParams lpProgreess = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lpProgreess.addRule(RelativeLayout.CENTER_IN_PARENT);
				ProgressBar progressBar = new ProgressBar(context);
				progressBar.setLayoutParams(lpProgreess);

				progressBar.setPadding(50, 50, 50, 50);
				// Alpha 128 of 255 gives a roughly half-transparent black box behind the spinner.
				// The 50-pixel padding on each side enlarges that box.
				progressBar.setBackgroundColor(Color.argb(128, 0, 0, 0));
				progressBar.setIndeterminate(true);

				icon.addView(progressBar);
				
				viewGroup.addView(icon);
			}
		});

	}

	public static void hideBusyIcon() {
		if (context == null) {
			Log.e(TAG, "Context Must Not Be Null!");
			return;
		}
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					viewGroup.removeView(icon);
					icon = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
}
