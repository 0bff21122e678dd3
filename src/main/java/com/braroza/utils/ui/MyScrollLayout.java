/*
 * Lays child i out at x = i times width, so page n shows at scrollX = n times width. onTouchEvent
 * drags that scroll, feeds pinch ratios to transformCurrent and, on release, hands the fling speed
 * to snapToDestination. snapToTargetScreen then sets mCurScreen, starts mScroller and tells the
 * listener, and computeScroll moves the view until the scroller finishes. mCurScreen is the one
 * index that layout, snapping and zoom all share.
 */
package com.braroza.utils.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager of ScaleView pages, one screen wide each. A swipe turns the page, two fingers
 * zoom the current image, a tap is a click. The listener hears of every page that becomes
 * current.
 */
public class MyScrollLayout extends ViewGroup {

	/**
	 * Fling speed in pixels per second, the unit computeCurrentVelocity(1000) yields; above it a
	 * release turns one page whatever the position.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen = 0;
	private int mTouchSlop;
	private float mLastX;
	private float mDownX;
	private boolean mMoved;
	private float mOldDist;
	private OnViewChangeListener mOnViewChangeListener;

	public MyScrollLayout(Context context) {
		this(context, null);
	}

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Keeps the current page in view after a relayout, since a new width moves its offset;
		// e.g. page 2 at width 720 sits at scrollX 1440.
		scrollTo(mCurScreen * width, 0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Scrolls to page target and reports it current; curSel is the page reported before (-1 for
	 * none).
	 */
	public void snapToTargetScreen(int target, int curSel) {
		if (target < 0 || target >= getChildCount()) {
			return;
		}
		mCurScreen = target;
		int delta = target * getWidth() - getScrollX();
		// The duration in milliseconds equals the distance in pixels, e.g. 540 px takes 540 ms; a
		// zero delta ends at once.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		invalidate();
		if (target != curSel && mOnViewChangeListener != null) {
			View page = getChildAt(target);
			mOnViewChangeListener.onViewChange(((ScaleView) page).isShow(), page, target);
		}
	}

	private void snapToDestination(float velocityX) {
		int width = getWidth();
		// Nearest page by the left edge plus half a width, e.g. width 1080 and scrollX 1700 give
		// (1700 + 540) / 1080 = 2; max guards a zero width before layout.
		int target = (getScrollX() + width / 2) / Math.max(width, 1);
		// Positive velocity means the finger moved right, toward the previous page; e.g. 800 px/s
		// on page 2 gives page 1 even after a short drag.
		if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
			target = mCurScreen - 1;
		} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
			target = mCurScreen + 1;
		}
		snapToTargetScreen(Math.max(0, Math.min(target, getChildCount() - 1)), mCurScreen);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastX = x;
			mDownX = x;
			mMoved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mOldDist = CropView.distance(event);
			// A second finger marks the gesture as moved, so lifting afterwards is never taken for
			// a tap.
			mMoved = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float dist = CropView.distance(event);
				// Both spacings must exceed 10 px so a near-zero distance cannot give a huge
				// ratio; e.g. 200 then 220 scales by 1.1.
				if (mOldDist > 10f && dist > 10f) {
					scaleCurrent(dist / mOldDist);
				}
				mOldDist = dist;
			} else {
				if (Math.abs(x - mDownX) > mTouchSlop) {
					mMoved = true;
				}
				scrollBy((int) (mLastX - x), 0);
			}
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			snapToDestination(mVelocityTracker.getXVelocity());
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// A cancel never clicks; an up clicks only when the finger stayed within the touch
			// slop and no pinch happened.
			if (!mMoved && event.getActionMasked() == MotionEvent.ACTION_UP) {
				performClick();
			}
			break;
		}
		return true;
	}

	private ScaleView currentPage() {
		View page = getChildAt(mCurScreen);
		// Null unless the page is a ScaleView already showing its image, so zoom and turn skip
		// pages still loading.
		return page instanceof ScaleView && ((ScaleView) page).isShow() ? (ScaleView) page : null;
	}

	private void transformCurrent(float scale, float degrees) {
		ScaleView page = currentPage();
		if (page == null) {
			return;
		}
		// Starts from a copy of the page's matrix, so each step adds to the zoom and turn already
		// applied; both act around the layout's centre.
		Matrix matrix = new Matrix(page.getMatrix());
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		matrix.postScale(scale, scale, cx, cy);
		matrix.postRotate(degrees, cx, cy);
		page.setMatrix(matrix);
	}

	private void scaleCurrent(float scale) {
		transformCurrent(scale, 0);
	}

	/** Turns the current image by 90 degrees. */
	public void rotate() {
		transformCurrent(1f, 90);
	}

	public void scaleBig() {
		scaleCurrent(1.25f);
	}

	public void scaleSmall() {
		scaleCurrent(0.8f);
	}

	/** Frees the pages' images. */
	public void onDestroy() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ScaleView) {
				((ScaleView) getChildAt(i)).onDestroy();
			}
		}
	}
}
