/*
 * Draws one bitmap through its own Matrix, which is fitted to the screen whenever a bitmap is set
 * or reset is called. Screen size comes from the Activity's display metrics at construction, and
 * the status bar height is read lazily on the first fit. initLocation scales the image to screen
 * width and centers it vertically, or, if that would be too tall, scales to the height minus the
 * status bar and pins its top to y = 0. onDraw paints only after a fit has set isShow. onDestroy
 * recycles the bitmap and nulls the fields.
 */
package com.braroza.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class ScaleView extends View {

	public interface OnBitmapChangedListener {
		public void onBitmapChanged(boolean sucess);
	}

	/**
	 * Set by initLocation and cleared by reset; onDraw paints nothing while it is false.
	 */
	private boolean isShow = false;// 图片是否已经显示

	private Context context;
	private Bitmap bitmap;

	/**
	 * 图片变换矩阵，注意 preXXX 与 postXXX 操作的先后顺序
	 */
	private Matrix matrix;
	/**
	 * Scratch array for Matrix.getValues; entries 2 and 5 hold the translation.
	 */
	private float[] value;
	/**
	 * Zero means not yet measured, so initLocation calls getBarHeight; a measured top of 0 causes
	 * a re-read on every fit.
	 */
	private int statusBarHeight;
	private int bWidth;
	private int bHeight;
	private int widthScreen;
	private int heightScreen;

	private PaintFlagsDrawFilter paintFlagsDrawFilter;
	private OnBitmapChangedListener bcl;// 图片改变监听器

	public ScaleView(Context context) {
		super(context);
		statusBarHeight = 0;
		init(context);
	}

	public ScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		statusBarHeight = 0;
		init(context);
	}

	private void init(Context context) {
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		this.context = context;

		// 获得屏幕宽高
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthScreen = dm.widthPixels;
		heightScreen = dm.heightPixels;

		// 实例化matrix
		matrix = new Matrix();
		value = new float[9];

		paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * Returns the live matrix used for drawing, not the View transform, so edits to it show on the
	 * next redraw. setMatrix swaps it and redraws without refitting.
	 */
	@Override
	public Matrix getMatrix() {
		return matrix;
	}

	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
		this.postInvalidate();
	}

	public boolean isShow() {
		return isShow;
	}

	public int getBitmapWidth() {
		return bWidth;
	}

	public int getBitmapHeight() {
		return bHeight;
	}

	/**
	 * The bitmap must not be null, because its size is read at once; the listener is always told
	 * true.
	 */
	public void setBitmap(Bitmap bitmap) {

		this.bitmap = bitmap;
		bWidth = bitmap.getWidth();
		bHeight = bitmap.getHeight();
		initLocation();

		this.postInvalidate();
		if (bcl != null) {
			bcl.onBitmapChanged(true);
		}
	}

	public void setBitmap(int res) {

		this.bitmap = BitmapFactory.decodeResource(context.getResources(), res);
		bWidth = bitmap.getWidth();
		bHeight = bitmap.getHeight();
		initLocation();

		this.postInvalidate();
		if (bcl != null) {
			bcl.onBitmapChanged(true);
		}
	}

	/**
	 * 重置矩阵
	 */
	public void reset() {
		isShow = false;
		// 实例化matrix
		matrix = new Matrix();
		initLocation();
	}

	/**
	 * 获取状态栏高度
	 */
	private void getBarHeight() {
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible window frame sits just below the status bar.
		statusBarHeight = frame.top;
	}

	/**
	 * 第一次载入图片时，根据图片大小调整到合适位置
	 */
	private void initLocation() {
		if (this.bitmap == null || this.matrix == null)
			return;

		// 若系统状态栏高度还未获取，先获取其高度
		if (statusBarHeight == 0) {
			getBarHeight();
		}

		// The fit starts from no transform, so setting a picture again does not add to the last one.
		matrix.reset();

		// 获取图片宽高
		int bWidth = bitmap.getWidth();
		int bHeight = bitmap.getHeight();
		// 初始化：将图片中心移动到手机屏幕相同位置
		float moveToX = (widthScreen - bWidth) / 2.0f;
		float moveToY = (heightScreen - bHeight) / 2.0f;
		matrix.postTranslate(moveToX, moveToY);

		// 初始化：根据图片尺寸调整至合适比例
		float scaleXY = (float) widthScreen / bWidth;
		int sHeight = (int) (bHeight * scaleXY);

		boolean heightMode = false;// 按高度适应屏幕

		if (sHeight > heightScreen) {
			scaleXY = (float) (heightScreen - statusBarHeight) / bHeight;
			heightMode = true;
		}
		// The pivot is the horizontal center and the vertical midpoint shifted down by half the
		// status bar.
		matrix.postScale(scaleXY, scaleXY, widthScreen / 2, (heightScreen + statusBarHeight) / 2);

		if (heightMode) {
			// 按高度适应屏幕：图片顶到屏幕上方（Y坐标为0）
			matrix.getValues(value);// 得到矩阵中的值
			float[] src = new float[] { 0.0f, 0.0f };
			float[] dst = new float[] { 0.0f, 0.0f };
			// Maps the bitmap's top-left corner through the affine matrix; translating by minus
			// its Y moves the top edge to y = 0.
			dst[0] = value[0] * src[0] + value[1] * src[1] + value[2];
			dst[1] = value[3] * src[0] + value[4] * src[1] + value[5];
			matrix.postTranslate(0.0f, -dst[1]);
		} else {
			// 按宽度适应屏幕：图片竖直居中
			matrix.getValues(value);
			float[] src = new float[] { 0.0f, 0.0f };
			float[] dst = new float[] { 0.0f, 0.0f };
			dst[0] = value[0] * src[0] + value[1] * src[1] + value[2];
			dst[1] = value[3] * src[0] + value[4] * src[1] + value[5];
			float[] src2 = new float[] { bitmap.getWidth(), bitmap.getHeight() };
			float[] dst2 = new float[] { 0.0f, 0.0f };
			dst2[0] = value[0] * src2[0] + value[1] * src2[1] + value[2];
			dst2[1] = value[3] * src2[0] + value[4] * src2[1] + value[5];

			// Moves the midpoint of the mapped top and bottom edges to half the screen height,
			// using integer division.
			float offset = heightScreen / 2 - (dst[1] + (dst2[1] - dst[1]) / 2);
			matrix.postTranslate(0.0f, offset);
		}

		isShow = true;
	}

	public void setOnBitmapChangedListener(OnBitmapChangedListener bcl) {
		this.bcl = bcl;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(paintFlagsDrawFilter);
		// Also skips a bitmap recycled elsewhere.
		if (this.bitmap != null && isShow && !this.bitmap.isRecycled()) {
			canvas.save();
			canvas.drawBitmap(bitmap, matrix, null);
			canvas.restore();
		}
	}

	/**
	 * After this, setBitmap's fit returns early because matrix is null, until reset creates a new
	 * matrix.
	 */
	public void onDestroy() {
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();

		value = null;
		bitmap = null;
		matrix = null;
		bcl = null;
	}
}
