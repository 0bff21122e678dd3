package c.mpayments.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import mpayments.android.util.ArabicUtils;
import mpayments.android.util.FontLoader;
import mpayments.android.util.ResourceHelper;
import mpayments.android.util.ViewUtils;

/**
 * Dialog that shows an animated progress bar with a message below it.
 */
public class LoadingDialog extends Dialog {

	/** The duration for frame exchange. */
	private static final int FRAME_DURATION = 100;

	/** The text label. */
	private TextView messageView = null;

	private Typeface arabicTypeface;
	/**
	 * Static, so it is shared by every LoadingDialog. Each new instance overwrites it, and
	 * setMessage on older instances reads the latest value.
	 */
	private static boolean rightToLeft = false;

	private int sdkVersion;

	/**
	 * Constructor for loading dialog progress.
	 * @param context
	 * a context.
	 */
	public LoadingDialog( Context context ) {
		super(context);

		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		
		sdkVersion = Build.VERSION.SDK_INT;
		
		rightToLeft = "true".equalsIgnoreCase(
				ResourceHelper.getString( context, "right_to_left" ) );

		final ViewGroup root = DialogLayouts.createContainer(context);

		final LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		container.setBackgroundDrawable(ResourceHelper.getDrawable(context, "dialog_loading_bg"));

		// consruts the message view.
		this.messageView = new TextView( context );

		// Constructs the progress bar that shows the loader.
		final ProgressBar progressBar =
				new ProgressBar( context, null, android.R.attr.progressBarStyleHorizontal );

		// Constructs the animation drawable.
		final AnimationDrawable animation = new AnimationDrawable();

		// The intrinsic height of this frame later sets the height of the progress bar.
		Drawable firstFrame;
		
		// Arabic support when necessary.
		if ( sdkVersion<Build.VERSION_CODES.HONEYCOMB && rightToLeft) {
			arabicTypeface =
					FontLoader.load( context, "DroidSansArabic.ttf" );
			ArabicUtils.setFont( arabicTypeface );
			
			messageView.setGravity( Gravity.RIGHT );
			// Right-to-left adds the frames in reverse order, 4 to 1, so the animation runs the
			// other way.
			firstFrame = ResourceHelper.getDrawable(context, "progress_anim4");
			animation.addFrame( firstFrame, FRAME_DURATION );
			animation.addFrame( ResourceHelper.getDrawable(context, "progress_anim3"), FRAME_DURATION );
			animation.addFrame( ResourceHelper.getDrawable(context, "progress_anim2"), FRAME_DURATION );
			animation.addFrame( ResourceHelper.getDrawable(context, "progress_anim1"), FRAME_DURATION );
		} else {
			messageView.setGravity( Gravity.CENTER_VERTICAL );
			if ( rightToLeft ) {
				firstFrame = ResourceHelper.getDrawable(context, "progress_anim4");
				animation.addFrame( firstFrame, FRAME_DURATION );
				animation.addFrame( ResourceHelper.getDrawable(context, "progress_anim3"), FRAME_DURATION );
				animation.addFrame( ResourceHelper.getDrawable(context, "progress_anim2"), FRAME_DURATION );
				animation.addFrame( ResourceHelper.getDrawable(context, "progress_anim1"), FRAME_DURATION );
			} else {
				firstFrame = ResourceHelper.getDrawable(context, "progress_anim1");
				animation.addFrame( firstFrame, FRAME_DURATION );
				animation.addFrame( ResourceHelper.getDrawable(context, "progress_anim2"), FRAME_DURATION );
				animation.addFrame( ResourceHelper.getDrawable(context, "progress_anim3"), FRAME_DURATION );
				animation.addFrame( ResourceHelper.getDrawable(context, "progress_anim4"), FRAME_DURATION );
			}
		}

		// Repeats without end.
		animation.setOneShot(false);

		// Converts the frames used to build the final progress drawable.
		final Drawable finalDrawable = convertFrames( animation );
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The bar is exactly as tall as one animation frame.
		progressParams.height = ( firstFrame.getIntrinsicHeight() );
		progressBar.setIndeterminate(true); 
		progressBar.setLayoutParams( progressParams );
		progressBar.setIndeterminateDrawable(finalDrawable);

		container.addView(progressBar);

		LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.messageView.setMinHeight( ViewUtils.dpToPx( context, 80 ) );
		this.messageView.setLayoutParams(messageParams);
		this.messageView.setId(5);
		this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		this.messageView.setTextColor(Color.BLACK);
		this.messageView.setTypeface(Typeface.DEFAULT_BOLD);
		this.messageView.setShadowLayer(1, 0, 1, 0xFFFFFFFF);

		container.addView(messageView);
		root.addView(container);

		setContentView( root );
		setCancelable( true );

	}

	/**
	 * Converts the bitmap drawables contained into animation drawable as clip drawables.
	 * @param animation
	 * the animation containing progress indications.
	 * @return a drawable that can be displaced by using clip drawable.
	 */
	private Drawable convertFrames( final Drawable animation ) {
		// Anything that is not an AnimationDrawable is returned unchanged. Level 10000 is the
		// maximum for a ClipDrawable, so every frame and the animation itself are fully shown
		// rather than cut.
		if ( animation instanceof AnimationDrawable ) {
			final AnimationDrawable animationDrawable = (AnimationDrawable) animation;
			final int framesCount = animationDrawable.getNumberOfFrames();
			final AnimationDrawable newAnimation = new AnimationDrawable();
			newAnimation.setOneShot( animationDrawable.isOneShot() );
			for( int i=0; i<framesCount; i++ ){
				// Bitmap frames are wrapped into clip drawables; other frames are kept as they are.
			    final Drawable frame = this.wrapBitmapDrawable( animationDrawable.getFrame(i), true );
			    // Shows the whole frame.
			    frame.setLevel(10000);
			    // Keeps the duration of the source frame, which is FRAME_DURATION (100 ms) here.
			    newAnimation.addFrame( frame, animationDrawable.getDuration(i) );
			}
			// Sets the level of drawable that will show
			newAnimation.setLevel(10000);
			return newAnimation;
		}
		return animation;
	}

	/**
	 * Wraps the bitmap drawable contained into progress bar as a clip drawable.
	 * @param progressDrawable
	 * the progress bar drawable.
	 * @param clip
	 * when this parameter is true, a clip drawable will be returned.
	 * @return a drawable that can be displaced by using clip drawable.
	 */
	private Drawable wrapBitmapDrawable( Drawable progressDrawable, boolean clip ){
		// A non-bitmap drawable is returned unchanged. A bitmap is redrawn through a shader inside
		// a rounded shape.
		if (progressDrawable instanceof BitmapDrawable){
			// Creates a drawable from the bitmap.
			final BitmapDrawable bitmapDrawable = (BitmapDrawable)progressDrawable;
			final Bitmap bitmap = bitmapDrawable.getBitmap();
			// Creates a personalized round rect shape used to applie into drawable.
			final Shape shape = createRoundRectShape();
			final ShapeDrawable drawable = new ShapeDrawable(shape);
			// REPEAT tiles the bitmap across the width of the bar, and CLAMP stretches its edge
			// rows to fill any extra height.
			final BitmapShader bitmapShader = new BitmapShader( bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP );
			// Applies a shader into drawable and choose a correct representation.
			drawable.getPaint().setShader(bitmapShader);
			// The clip grows from the left edge, and its level sets how much of the width shows.
			return clip ? new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL) : drawable;
		}
		return progressDrawable;
	}

	/**
	 * Factory used to build the round rect shape.
	 * @return the round rect shape constructed.
	 */
	Shape createRoundRectShape(){
		// Eight values give x and y radii for the four corners, all 5 px. A null inset means the
		// shape is filled.
		float[] rectOuter = new float[] { 5f, 5f, 5f, 5f, 5f, 5f, 5f, 5f };
		return new RoundRectShape(rectOuter, null, null);
	}

	/**
	 * Configura texto abaixo da barra de progresso.
	 * @param message
	 * a mensagem.
	 */
	public void setMessage( CharSequence message ) {
		
		// Checks version and direction layout.
		if ( sdkVersion<Build.VERSION_CODES.HONEYCOMB && rightToLeft ) {
			this.messageView.setTypeface( arabicTypeface );
			this.messageView.setText( ArabicUtils.reshape(String.valueOf( message )) );
		} else {
			this.messageView.setText(message);
		}
	}

}
