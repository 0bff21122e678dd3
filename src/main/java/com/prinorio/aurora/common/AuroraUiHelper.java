/*
 * Shows and hides one modal progress dialog over an Activity, keeping the current dialog in a
 * static field.
 */
package com.prinorio.aurora.common;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * UI助手 <br/>
 *
 */
public class AuroraUiHelper {

    private static ProgressDialog sProgressDialog = null;

    /**
     * Each call builds a new dialog and replaces the stored one, and hideLoading dismisses only
     * the most recent.
     */
    public static void showLoading(final Activity activity, final String msg) {
        sProgressDialog = new ProgressDialog(activity);
        sProgressDialog.setMessage(msg);
        sProgressDialog.show();
    }

    public static void hideLoading() {
        if (sProgressDialog != null) {
            sProgressDialog.dismiss();
            sProgressDialog = null;
        }
    }
}
