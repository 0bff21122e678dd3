/*
 * Forces the layout's measured width to a fraction of the display width and leaves the height to
 * the parent's spec. The fraction is chosen from the orientation again on every measure.
 */
package c.mpayments.android.dialog.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

/**
 * Linear layout whose width is a share of the screen width: one share when the screen is wider
 * than high, another when it is higher than wide.
 */
public class ScaledLinearLayout extends LinearLayout {

	/** The share of the screen width in landscape. */
	private final float landscapeScale;

	/** The share of the screen width in portrait. */
	private final float portraitScale;

	/**
	 * Constructor for scaled layout.
	 * @param context
	 * a context.
	 * @param landscapeScale
	 * the share of the screen width in landscape.
	 * @param portraitScale
	 * the share of the screen width in portrait.
	 */
	public ScaledLinearLayout( Context context, float landscapeScale, float portraitScale ) {
		super(context);
		this.landscapeScale = landscapeScale;
		this.portraitScale = portraitScale;
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		// A square screen, with width equal to height, counts as portrait.
		final float scale = metrics.widthPixels > metrics.heightPixels ? landscapeScale : portraitScale;
		// The cast truncates toward zero. A 1080-pixel-wide portrait screen with portraitScale 0.9
		// gives 972; a 1920x1080 landscape screen with landscapeScale 0.5 gives 960.
		final int width = (int) ( metrics.widthPixels * scale );
		// EXACTLY ignores the parent's width limit, so children are laid out against this width
		// even when the parent offered less.
		super.onMeasure( MeasureSpec.makeMeasureSpec( width, MeasureSpec.EXACTLY ), heightMeasureSpec );
	}

}
