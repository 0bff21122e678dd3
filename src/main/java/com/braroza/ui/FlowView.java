/*
 * Base for the floating layers: show adds a full-screen FrameLayout to the activity's content and
 * places the subclass's view in it, using wrap-content params with the stored gravity and equal
 * margins on opposite sides. The layer and view are built once per activity and reused while show
 * keeps getting the same activity. hide only sets the layer GONE. setGravity rebuilds the params
 * and relays the view out when the layer exists.
 */
package com.braroza.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.braroza.utils.KLLog;

/**
 * 悬浮层的基类
 * 
 * 
 *
 */
public abstract class FlowView {
	protected FrameLayout mLayout;
	protected View mView;
	protected int mXMargin = 10;
	protected int mYMargin = 10;
	/**
	 * Package-private so FlowMenu can pick its slide direction from it.
	 */
	int mGravity;
	protected FrameLayout.LayoutParams mLayoutParams;
	public FlowView(int xMargin, int yMargin,int gravity) {
		mXMargin = xMargin;
		mYMargin = yMargin;
		mGravity = gravity;
		mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,gravity);
	}

	public FlowView(){
		this(10,10,Gravity.LEFT|Gravity.TOP);
	}

	public void setGravity(int xMargin, int yMargin,int gravity) {
		mXMargin = xMargin;
		mYMargin = yMargin;
		mGravity = gravity;
		mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,gravity);
		// Without a layer, the new params and margins take effect on the next show that builds
		// one.
		if (mLayout != null) {

			KLLog.d("updateViewLayout, mXMargin:%d, mYMargin:%d",
					mXMargin, mYMargin);
			mLayoutParams.setMargins(mXMargin, mYMargin, mXMargin, mYMargin);
			mLayout.updateViewLayout(mView, mLayoutParams);
		}
	}

	public abstract View getView(Activity ac);

	public void show(Activity ac) {
		KLLog.d("FlowWindow, "+this.toString()+" show");

		// A different activity gets a new layer and a fresh getView. The old layer is left in the
		// earlier activity.
		if (mLayout == null || !mLayout.getContext().equals(ac)) {
			KLLog.d("FlowWindow new open");
			mLayout = new FrameLayout(ac);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			ac.addContentView(mLayout, params);

			mView = getView(ac);
			// Margins are applied here because the constructor's params carry none. For example,
			// xMargin 10 gives left and right margins of 10.
			mLayoutParams.setMargins(mXMargin, mYMargin, mXMargin, mYMargin);
			mLayout.addView(mView, mLayoutParams);
		}

		mLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Requires show to have run first, since mLayout is created only there.
	 */
	public boolean isShown() {
		return mLayout.isShown();
	}

	public void hide() {
		if (mLayout != null) {
			mLayout.setVisibility(View.GONE);
		}
	}
}
