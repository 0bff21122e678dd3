/*
 * Extends NormalActivity's web screen with a bottom button that initBottomBtn fills from mBtnText
 * and mBtnIcon and then unhides.
 */
package com.braroza.webview.ui;

import android.view.View;
import android.widget.TextView;

import com.braroza.R;

/**
 * A web screen with a button at the bottom (the forum screens). A subclass calls
 * onCreate(savedInstanceState, false), sets mPage, mParam, mBtnText and mBtnIcon, then
 * initBottomBtn, and gives mBtn its click listener.
 */
public class BottomBtnActivity extends NormalActivity {

	/** text of the button */
	protected String mBtnText;

	/** drawable left of the text, 0 for none */
	protected int mBtnIcon;

	protected View mBtn;

	/**
	 * Loads the page and shows the button.
	 */
	public void initBottomBtn() {
		init();
		TextView btn = (TextView) findViewById(R.id.braroza_id_btn_bottom);
		btn.setText(mBtnText);
		// An icon of 0 leaves the left drawable empty, as this call treats 0 as no drawable.
		btn.setCompoundDrawablesWithIntrinsicBounds(mBtnIcon, 0, 0, 0);
		findViewById(R.id.braroza_id_btn_bottom_box).setVisibility(View.VISIBLE);
		// mBtn is null until this runs, so the click listener is set afterwards.
		mBtn = btn;
	}
}
