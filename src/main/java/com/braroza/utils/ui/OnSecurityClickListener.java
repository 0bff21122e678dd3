/*
 * Callbacks the captcha dialog uses to hand back either the typed code or a cancel, tied to
 * taskId.
 */
package com.braroza.utils.ui;

import android.content.DialogInterface;

/**
 * Answer of the captcha dialog (SecurityDialog).
 */
public interface OnSecurityClickListener {

	/** the code the user typed */
	public void onSecurityClick(DialogInterface dialog, int taskId, String code);

	public void onCancel(DialogInterface dialog, int taskId);
}
