/*
 * Interactive crop editor built around one Matrix that maps the decoded bitmap onto the view;
 * every gesture and button only posts changes to it. The square frame is derived from the view
 * size in onSizeChanged. setImageURI decodes a down-sampled bitmap, and fitToFrame resets the
 * matrix so the picture covers the frame. getCropBitmap replays the same matrix onto a frame-sized
 * canvas, so the output matches what is on screen.
 */
package com.braroza.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

/**
 * Shows a picture under a square crop frame. One finger moves the picture, two fingers zoom it
 * (and turn it, when free rotation is on); the buttons turn it by 90 degrees and zoom it.
 * getCropBitmap gives what is inside the frame.
 */
public class CropView extends View {

	/** the longest side a picture is decoded at */
	private static final int MAX_SIZE = 1024;

	/**
	 * Owned by this view: loading a new picture and onDestroy both recycle it.
	 */
	private Bitmap mBitmap;
	/**
	 * Maps picture to view. Gestures post onto it, so changes pile up until fitToFrame resets it.
	 */
	private Matrix mMatrix = new Matrix();
	/**
	 * Square crop area in view coordinates, empty until the view has a size.
	 */
	private Rect mFrame = new Rect();
	private Paint mFramePaint = new Paint();
	private Paint mShadePaint = new Paint();
	private boolean mFreeRotate = false;
	/**
	 * Last position of the moving finger, used for the pan delta.
	 */
	private float mLastX, mLastY;
	/**
	 * Finger spacing and angle at the previous two-finger step; zoom and turn use the change since
	 * then.
	 */
	private float mOldDist, mOldAngle;

	public CropView(Context context) {
		this(context, null);
	}

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2);
		// Alpha 0x99 over black dims everything outside the frame to about 40 percent of its
		// brightness.
		mShadePaint.setColor(0x99000000);
	}

	/**
	 * Loads the picture behind a file:// or content:// Uri, fitted into the frame.
	 */
	public void setImageURI(Uri uri) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size and decodes no pixels.
			options.inJustDecodeBounds = true;
			decode(uri, options);
			int sample = 1;
			// Halves until the long side fits: for a 4000x3000 picture the long side goes 4000,
			// 2000, 1000, so sample ends at 4 and the result is about 1000x750.
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
				sample *= 2;
			}
			// A fresh Options object turns inJustDecodeBounds off, so the second pass returns
			// pixels.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			bitmap = decode(uri, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when loading failed, so the old picture is freed and replaced by null.
		if (mBitmap != null && mBitmap != bitmap) {
			mBitmap.recycle();
		}
		mBitmap = bitmap;
		fitToFrame();
		invalidate();
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws Exception {
		InputStream is = getContext().getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			is.close();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The frame side is 80 percent of the shorter view side. A 1080x1920 view gets 864, placed
		// from (108, 528) to (972, 1392).
		int side = Math.min(w, h) * 4 / 5;
		mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
		// Rebuilding the matrix here drops any pan, zoom or turn whenever the view's size changes.
		fitToFrame();
	}

	/** The picture's short side fills the frame, centred on it. */
	private void fitToFrame() {
		mMatrix.reset();
		if (mBitmap == null || mFrame.isEmpty()) {
			return;
		}
		// Scales the short side to the frame side so the frame is fully covered. An 800x600
		// picture in an 864 frame gets 1.44 and becomes 1152x864.
		float scale = (float) mFrame.width() / Math.min(mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.postScale(scale, scale);
		// The translate comes after the scale, so it moves the scaled picture and puts its centre
		// on the frame centre.
		mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * scale / 2,
				mFrame.centerY() - mBitmap.getHeight() * scale / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			canvas.drawBitmap(mBitmap, mMatrix, null);
		}
		// the shade around the frame
		canvas.drawRect(0, 0, getWidth(), mFrame.top, mShadePaint);
		canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mShadePaint);
		// The side strips span only from top to bottom, so the corners under the top and bottom
		// strips are not darkened twice.
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShadePaint);
		canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mShadePaint);
		// The border is drawn last, so it sits above both the picture and the shade.
		canvas.drawRect(mFrame, mFramePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Records where the first finger lands, so the first move pans by its travel since
			// touch down.
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger starts a pinch. The baseline spacing and angle are taken now, so the
			// first two-finger move measures change from this moment.
			mOldDist = distance(event);
			mOldAngle = angle(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float dist = distance(event);
				float angle = angle(event);
				float cx = (event.getX(0) + event.getX(1)) / 2;
				float cy = (event.getY(0) + event.getY(1)) / 2;
				// Spacings under 10 pixels are skipped, which also keeps mOldDist from being zero.
				// Going from 200 to 250 pixels apart zooms by 1.25 around the fingers' midpoint.
				if (mOldDist > 10f && dist > 10f) {
					mMatrix.postScale(dist / mOldDist, dist / mOldDist, cx, cy);
				}
				if (mFreeRotate) {
					// Turns by the change in the angle of the line between the two fingers, around
					// their midpoint.
					mMatrix.postRotate(angle - mOldAngle, cx, cy);
				}
				mOldDist = dist;
				mOldAngle = angle;
			} else {
				// One finger pans by its movement since the last event.
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
			}
			// Also updated after two-finger moves, holding the first pointer's position;
			// ACTION_POINTER_UP then resets it to the remaining finger.
			mLastX = event.getX();
			mLastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger left on the screen goes on moving the picture from where it is
			int index = event.getActionIndex() == 0 ? 1 : 0;
			// index picks the other one of the first two pointers. Lifting pointer 0 keeps pointer
			// 1; lifting any other pointer keeps pointer 0.
			mLastX = event.getX(index);
			mLastY = event.getY(index);
			break;
		}
		// Returns true for every event, so the view keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * Reads pointers 0 and 1, so it may only be called while at least two fingers are down.
	 */
	static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private static float angle(MotionEvent event) {
		// atan2 gives -180..180 degrees for the line from pointer 0 to pointer 1. Screen y grows
		// downward, so a growing angle turns clockwise on screen.
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}

	/**
	 * What the frame shows, as a bitmap of the frame's size; null without a picture.
	 */
	public Bitmap getCropBitmap(Activity activity) {
		if (mBitmap == null || mBitmap.isRecycled() || mFrame.isEmpty()) {
			return null;
		}
		// The output has the frame's size in view pixels, not the picture's. The 864 frame above
		// gives an 864x864 bitmap whatever the source resolution.
		Bitmap crop = Bitmap.createBitmap(mFrame.width(), mFrame.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(crop);
		// White shows wherever the picture no longer covers the frame after panning or zooming
		// out.
		canvas.drawColor(Color.WHITE);
		// Shifting by the frame's corner puts the frame at the canvas origin, so the on-screen
		// matrix places the picture the same way.
		canvas.translate(-mFrame.left, -mFrame.top);
		canvas.drawBitmap(mBitmap, mMatrix, null);
		return crop;
	}

	/** Turns the picture by 90 degrees around the frame's centre. */
	public void rotate() {
		// Turning around the frame centre keeps the framed area in place.
		mMatrix.postRotate(90, mFrame.centerX(), mFrame.centerY());
		invalidate();
	}

	public void setScaleBig() {
		// 1.25 and 0.8 undo each other, so one zoom in followed by one zoom out returns to the
		// same scale.
		mMatrix.postScale(1.25f, 1.25f, mFrame.centerX(), mFrame.centerY());
		invalidate();
	}

	public void setScaleSmall() {
		mMatrix.postScale(0.8f, 0.8f, mFrame.centerX(), mFrame.centerY());
		invalidate();
	}

	/** Whether two fingers turn the picture freely. */
	public void setFreeRotateEnable(boolean enable) {
		mFreeRotate = enable;
	}

	/** Frees the picture. */
	public void onDestroy() {
		// After this, onDraw and getCropBitmap treat the view as having no picture until
		// setImageURI loads another.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
	}
}
