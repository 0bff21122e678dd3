package c.mpayments.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import mpayments.android.util.ArabicUtils;
import mpayments.android.util.FontLoader;
import mpayments.android.util.ResourceHelper;
import mpayments.android.util.ViewUtils;

/**
 * Implementation of dialogs that shows a message information with multiple buttons escalonated horizontally.
 */
public class MessageDialog extends Dialog implements View.OnClickListener {

	/** The yes text of default button */
	private static final String YES_TEXT = "Yes";

	/** The no text of default button */
	private static final String NO_TEXT = "No";

	/** The close text of default button */
	private static final String CLOSE_TEXT = "Close";

	/** The title label. */
	private TextView titleView = null;

	/** The scroll for contents. */
	private ScrollView contentScroll = null;

	/** Indicates whether the close button has been configured. */
	private boolean hasCloseButton = false;

	/** Indicates whether the yes button has been configured. */
	private boolean hasYesButton = false;

	/** Indicates whether the no button has been configured. */
	private boolean hasNoButton = false;

	/** The default button. */
	private Button closeButton = null;

	/** The yes button. */
	private Button yesButton = null;

	/** The no button. */
	private Button noButton = null;

	/**
	 * Set only when the "right_to_left" string resource equals "true", ignoring case. Any other
	 * value, or null, leaves it false.
	 */
	private boolean rightToLeft = false;
	Context context;

	private Typeface arabicTypeface;
	private int sdkVersion;

	/**
	 * Constructor for message dialog.
	 * @param context
	 * a context.
	 */
	public MessageDialog( Context context ) {
		// There are two build paths. Below API 11 with right-to-left, text uses the bundled Arabic
		// font and is reshaped, and the buttons always sit as no, close, yes. Otherwise the
		// default font is used and the button order follows the direction.
		super(context);
		
		this.context = context;

		// The window background is made transparent so that only the "dialog_bg" drawable of the
		// container frames the dialog.
		getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

		final ViewGroup root = DialogLayouts.createContainer(context);

		final LinearLayout container = new LinearLayout(context);
		container.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		container.setBackgroundDrawable(ResourceHelper.getDrawable(context, "dialog_bg")); 
		container.setOrientation(LinearLayout.VERTICAL);
		
		sdkVersion = Build.VERSION.SDK_INT;
		
		rightToLeft = "true".equalsIgnoreCase(
				ResourceHelper.getString( context, "right_to_left" ) );

		// Checks SDK version + direction layout.
		if ( sdkVersion<Build.VERSION_CODES.HONEYCOMB && rightToLeft ) {
			// The Arabic font is loaded only on this path. On every other path arabicTypeface
			// stays null.
			arabicTypeface =
					FontLoader.load( context, "DroidSansArabic.ttf" );
			ArabicUtils.setFont( arabicTypeface );
			
			// Arabic support.
			titleView = new TextView(context);
			titleView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			titleView.setGravity( Gravity.RIGHT );
			titleView.setId(1);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			titleView.setMaxLines(5);
			titleView.setTextColor(Color.parseColor("#FF303030"));
			titleView.setShadowLayer(1, 0, 1, 0xFFFFFFFF);
			titleView.setBackgroundDrawable(ResourceHelper.getDrawable(context, "dialog_input"));
			// Stays hidden until setTitle is called.
			titleView.setVisibility(View.GONE);
			container.addView(titleView);

			contentScroll = new ScrollView(context);
			// Weight 1 lets the scroll take the height left over, and shrink first when the
			// content is too tall, so the button row stays inside the dialog.
			contentScroll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0F));
			contentScroll.setId(2);
			container.addView(contentScroll);

			final LinearLayout buttonsContainer = new LinearLayout(context);
			LayoutParams buttonsContainerParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT); 
			buttonsContainer.setId(3);
			buttonsContainer.setLayoutParams(buttonsContainerParams);
			buttonsContainer.setOrientation(LinearLayout.HORIZONTAL);
			buttonsContainer.setPadding(0, ViewUtils.dpToPx(context, 3), 0, 0);

			// All three buttons share this one params object with weight 10, so the visible ones
			// split the row evenly. A GONE button takes no space, so a single visible button fills
			// the whole row.
			LayoutParams buttonParams =
					new LayoutParams( 10, LayoutParams.WRAP_CONTENT, 10.0F );

			yesButton = new Button(context);
			yesButton.setLayoutParams(buttonParams);
			yesButton.setText( YES_TEXT );
			yesButton.setBackgroundDrawable(createButtonBackground("left_btn", "left_btn_pressed"));
			yesButton.setTextColor(Color.WHITE);
			yesButton.setShadowLayer(1, 0, 1, 0xFF000000);
			yesButton.setId(198001504);
			// Yes and no start hidden. Close starts visible, but the first updateButtons call
			// hides it unless it has been configured.
			yesButton.setVisibility(View.GONE);

			closeButton = new Button(context);
			closeButton.setLayoutParams(buttonParams);
			closeButton.setText( CLOSE_TEXT );
			closeButton.setBackgroundDrawable(createButtonBackground("full_btn", "full_btn_pressed"));
			closeButton.setTextColor(Color.WHITE);
			closeButton.setShadowLayer(1, 0, 1, 0xFF000000);
			closeButton.setId(198001505);
			// By default close dismisses through onClick. setCloseButton replaces this listener,
			// so a custom listener has to dismiss the dialog itself.
			closeButton.setOnClickListener(this);

			noButton = new Button(context);
			noButton.setLayoutParams(buttonParams);
			noButton.setText( NO_TEXT );
			noButton.setBackgroundDrawable(createButtonBackground("right_btn", "right_btn_pressed"));
			noButton.setTextColor(Color.WHITE);
			noButton.setShadowLayer(1, 0, 1, 0xFF000000);
			noButton.setId(198001506);
			noButton.setVisibility(View.GONE);

			// On this path the order is fixed right to left: no, close, yes.
			buttonsContainer.addView( noButton );
			buttonsContainer.addView( closeButton );
			buttonsContainer.addView( yesButton );

			container.addView( buttonsContainer );
			root.addView( container );

			setContentView( root );
			setCancelable( true );

			WindowManager.LayoutParams wlp = getWindow().getAttributes();
			// Dims the screen behind the dialog to 60%.
			wlp.dimAmount = 0.6F;
			getWindow().setAttributes( wlp );

			// Runs after setContentView, because root has a window parent only from then on. If
			// the first child of the nearest LinearLayout ancestor is not root, it is collapsed to
			// height 0 so nothing above the content takes space. The cast assumes that child
			// carries LinearLayout params.
			final LinearLayout pureRootParent = this.findLinearLayoutParent( root );

			if ( pureRootParent != null ) {
				final View brother = pureRootParent.getChildAt(0);

				if ( brother != root ) {
					LinearLayout.LayoutParams brotherParams =
							(LayoutParams) brother.getLayoutParams();
					brotherParams.height = 0;

					brother.setLayoutParams( brotherParams );

				}
			}
		} else {
			// Same layout as above, except the title is bold and the button order and content
			// direction follow rightToLeft.
			titleView = new TextView(context);
			titleView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			titleView.setId(1);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			titleView.setMaxLines(5);
			titleView.setTextColor(Color.parseColor("#FF303030"));
			titleView.setShadowLayer(1, 0, 1, 0xFFFFFFFF);
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			titleView.setBackgroundDrawable(ResourceHelper.getDrawable(context, "dialog_input"));
			titleView.setVisibility(View.GONE);
			container.addView(titleView);

			contentScroll = new ScrollView(context);
			contentScroll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0F));
			contentScroll.setId(2);
			container.addView(contentScroll);

			final LinearLayout buttonsContainer = new LinearLayout(context);
			LayoutParams buttonsContainerParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT); 
			buttonsContainer.setId(3);
			buttonsContainer.setLayoutParams(buttonsContainerParams);
			buttonsContainer.setOrientation(LinearLayout.HORIZONTAL);
			buttonsContainer.setPadding(0, ViewUtils.dpToPx(context, 3), 0, 0);
			// The row is ordered below from rightToLeft, so the locale must not mirror it again.
			buttonsContainer.setLayoutDirection( View.LAYOUT_DIRECTION_LTR );

			LayoutParams buttonParams =
					new LayoutParams( 10, LayoutParams.WRAP_CONTENT, 10.0F );

			yesButton = new Button(context);
			yesButton.setLayoutParams(buttonParams);
			yesButton.setText( YES_TEXT );
			yesButton.setBackgroundDrawable(createButtonBackground("left_btn", "left_btn_pressed"));
			yesButton.setTextColor(Color.WHITE);
			yesButton.setShadowLayer(1, 0, 1, 0xFF000000);
			yesButton.setId(198001504);
			yesButton.setVisibility(View.GONE);

			closeButton = new Button(context);
			closeButton.setLayoutParams(buttonParams);
			closeButton.setText( CLOSE_TEXT );
			closeButton.setBackgroundDrawable(createButtonBackground("full_btn", "full_btn_pressed"));
			closeButton.setTextColor(Color.WHITE);
			closeButton.setShadowLayer(1, 0, 1, 0xFF000000);
			closeButton.setId(198001505);
			closeButton.setOnClickListener(this);

			noButton = new Button(context);
			noButton.setLayoutParams(buttonParams);
			noButton.setText( NO_TEXT );
			noButton.setBackgroundDrawable(createButtonBackground("right_btn", "right_btn_pressed"));
			noButton.setTextColor(Color.WHITE);
			noButton.setShadowLayer(1, 0, 1, 0xFF000000);
			noButton.setId(198001506);
			noButton.setVisibility(View.GONE);

			if ( rightToLeft ) {
				buttonsContainer.addView( noButton );
				buttonsContainer.addView( closeButton );
				buttonsContainer.addView( yesButton );

				ViewUtils.applyRightToLeft( contentScroll );
			} else {
				buttonsContainer.addView( yesButton );
				buttonsContainer.addView( closeButton );
				buttonsContainer.addView( noButton );
			}

			container.addView( buttonsContainer );
			root.addView( container );

			setContentView( root );
			setCancelable( true );

			WindowManager.LayoutParams wlp = getWindow().getAttributes();
			wlp.dimAmount = 0.6F;
			getWindow().setAttributes( wlp );

			final LinearLayout pureRootParent = this.findLinearLayoutParent( root );

			if ( pureRootParent != null ) {
				final View brother = pureRootParent.getChildAt(0);

				if ( brother != root ) {
					LinearLayout.LayoutParams brotherParams =
							(LayoutParams) brother.getLayoutParams();
					brotherParams.height = 0;

					brother.setLayoutParams( brotherParams );

				}
			}
		}
	}

	/**
	 * The order of states matters, because a StateListDrawable uses the first entry that matches.
	 * Not pressed comes first, pressed second, and the empty state set last as the fallback.
	 */
	private StateListDrawable createButtonBackground(String drawableName, String drawableNamePressed) {
		int[] stateNotPressed = new int[]{-android.R.attr.state_pressed};
		int[] statePressed = new int[]{android.R.attr.state_pressed};
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(stateNotPressed, ResourceHelper.getStateDrawable(context, drawableName, true));
		drawable.addState(statePressed, ResourceHelper.getStateDrawable(context, drawableNamePressed, true));
		drawable.addState(new int[0], ResourceHelper.getStateDrawable(context, drawableName, false));

		return drawable;
	}

	/**
	 * Rebuilds the buttons from the three flags. "first" gets the left-capped background, "last"
	 * the right-capped one, "middle" the middle one, and a lone button the full one. Under
	 * right-to-left, yes becomes "last" and no becomes "first", which matches the no, close, yes
	 * order in the row.
	 */
	private void updateButtons() {
		Button last = null;
		Button middle = null;
		Button first = null;
		Button complete = null;

		// All three are reset to hidden here so that each shows only when one of the cases below
		// picks it.
		this.yesButton.setVisibility( View.GONE );
		this.closeButton.setVisibility( View.GONE );
		this.noButton.setVisibility( View.GONE );

		if ( !hasYesButton && !hasNoButton && !hasCloseButton ) {
			// Case nenhum botao esteja definido.
			this.yesButton.setVisibility( View.GONE );
			this.closeButton.setVisibility( View.GONE );
			this.noButton.setVisibility( View.GONE );
		}

		if ( hasYesButton && !hasNoButton && !hasCloseButton ) {
			// Case somente o botao yes esteja definido.
			complete = yesButton;
		} else if ( !hasYesButton && hasNoButton && !hasCloseButton ) {
			// Case somente o botao no esteja definido.
			complete = noButton;
		} else if ( !hasYesButton && !hasNoButton && hasCloseButton ) {
			// Case somente o botao close esteja definido.
			complete = this.closeButton;
		} else if ( hasYesButton && hasNoButton && !hasCloseButton ) {
			// Case somente o botoes yes + no estejam definidos.
			if ( rightToLeft ) {
				last = this.yesButton;
				first = noButton;
			} else {
				first = this.yesButton;
				last = noButton;
			}
		} else if ( hasYesButton && !hasNoButton && hasCloseButton ) {
			// Case somente o botoes yes + close estejam definidos.
			if ( rightToLeft ) {
				last = this.yesButton;
				first = this.closeButton;
			} else {
				first = this.yesButton;
				last = this.closeButton;
			}
		} else if ( !hasYesButton && hasNoButton && hasCloseButton ) {
			// Case somente o botoes no + close estejam definidos.
			if ( rightToLeft ) {
				last = this.closeButton;
				first = noButton;
			} else {
				first = this.closeButton;
				last = noButton;
			}
		} else if ( hasYesButton && hasNoButton && hasCloseButton ) {
			// Case todos os botoes estejam definidos.
			if ( rightToLeft ) {
				last = this.yesButton;
				middle = this.closeButton;
				first = noButton;
			} else {
				first = this.yesButton;
				middle = this.closeButton;
				last = noButton;
			}
		}

		if ( first != null ) {
			first.setBackgroundDrawable(createButtonBackground("left_btn", "left_btn_pressed"));
			first.setVisibility(View.VISIBLE);
		}

		if ( last != null ) {
			last.setBackgroundDrawable(createButtonBackground("right_btn", "right_btn_pressed"));
			last.setVisibility(View.VISIBLE);
		}

		if ( middle != null ) {
			middle.setBackgroundDrawable(createButtonBackground("middle_btn", "middle_btn_pressed"));
			middle.setVisibility(View.VISIBLE);
		}

		if ( complete != null ) {
			complete.setBackgroundDrawable(createButtonBackground("full_btn", "full_btn_pressed"));
			complete.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Retorna principal viewgroup usado pela dialog.
	 * @param root
	 * a referencia principal.
	 * @return o principal, porem é null quando nenhum linearlayout pai puder ser encontrado.
	 */
	private LinearLayout findLinearLayoutParent( View root ) {
		ViewParent parent = root.getParent();

		if ( parent != null ) {
			if ( parent instanceof LinearLayout ) {
				return (LinearLayout) parent;
			} else if ( parent instanceof View) {
				return findLinearLayoutParent( (View) parent );
			}
		}

		return null;
	}

	/**
	 * Configura ou substitui a view abaixo de titulo.
	 * @param view
	 * a view customizada.
	 */
	public void setCustomView( View view ) {
		// A ScrollView holds only one child, so the current content is removed before the new view
		// is added.
		contentScroll.removeAllViews();
		contentScroll.addView( view );
	}

	/**
	 * Configura ou substitui texto abaixo de titulo.
	 * @param message
	 * um texto.
	 */
	public void setMessage( CharSequence message ) {
		// Removes any earlier message or custom view, because the scroll accepts a single child.
		contentScroll.removeAllViews();

		// Support only for text view.
		TextView textView = new TextView(context);
		FrameLayout.LayoutParams innerLayoutParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Leaves 7dp above and below the text.
		innerLayoutParams.setMargins( 0, ViewUtils.dpToPx(context, 7), 0, ViewUtils.dpToPx(context, 7) );
		textView.setLayoutParams( innerLayoutParams );
		textView.setId(2);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setTextColor(Color.BLACK);
		textView.setShadowLayer(1, 0, 1, Color.WHITE);

		// Checks version and direction for show info properly.
		if ( sdkVersion<Build.VERSION_CODES.HONEYCOMB && rightToLeft ) {
			textView.setGravity( Gravity.RIGHT );
			textView.setTypeface( arabicTypeface );
			// String.valueOf turns a null message into the text "null" on this path.
			textView.setText( ArabicUtils.reshape(String.valueOf(message)) );
		} else {
			
			textView.setText(message);
		}

		// Linkify links after set text. 
		Linkify.addLinks( textView, Linkify.ALL );

		contentScroll.addView(textView);
	}

	/**
	 * Configura ou substitui o botao yes.
	 * @param yesText
	 * o texto do botao.
	 * @param clickListener
	 * on click listener for yes button.
	 */
	public void setYesButton( CharSequence yesText , View.OnClickListener clickListener ) {
		
		if ( sdkVersion<Build.VERSION_CODES.HONEYCOMB && rightToLeft ) {
			yesButton.setTypeface( arabicTypeface );
			// Below API 11 under right-to-left, a null label becomes the text "null" here.
			yesButton.setText( ArabicUtils.reshape(String.valueOf(yesText)) );
		} else {
			yesButton.setText(yesText);
		}
		yesButton.setOnClickListener(clickListener);
		// A null or empty label leaves the button hidden, although its listener is still set.
		hasYesButton = !TextUtils.isEmpty( yesText );

		this.updateButtons();
	}

	/**
	 * Configura ou substitui o botao no.
	 * @param noText
	 * o texto do botao.
	 * @param clickListener
	 * on click listener for no button.
	 */
	public void setNoButton( CharSequence noText , View.OnClickListener clickListener ) {
		
		if ( sdkVersion<Build.VERSION_CODES.HONEYCOMB && rightToLeft ) {
			noButton.setTypeface( arabicTypeface );
			noButton.setText( ArabicUtils.reshape(String.valueOf(noText)) );
		} else {
			noButton.setText(noText);
		}
		noButton.setOnClickListener(clickListener);
		hasNoButton = !TextUtils.isEmpty( noText );

		this.updateButtons();
	}

	/**
	 * Configura ou substitui o botao close.
	 * @param closeText
	 * o texto do botao.
	 * @param clickListener
	 * on click listener for close button.
	 */
	public void setCloseButton( CharSequence closeText , View.OnClickListener clickListener ) {
		
		if ( sdkVersion<Build.VERSION_CODES.HONEYCOMB && rightToLeft ) {
			closeButton.setTypeface( arabicTypeface );
			closeButton.setText( ArabicUtils.reshape(String.valueOf(closeText)) );
		} else {
			closeButton.setText(closeText);
		}
		closeButton.setOnClickListener(clickListener);
		hasCloseButton = !TextUtils.isEmpty( closeText );

		this.updateButtons();
	}

	@Override
	public void onClick(View v) {
		// In the constructor only the close button registers this listener.
		dismiss();
	}

	@Override
	public void setTitle(CharSequence title) {
		
		if ( sdkVersion<Build.VERSION_CODES.HONEYCOMB && rightToLeft ) {
			titleView.setTypeface(arabicTypeface);
			// On this path a null title throws, because toString is called on it.
			titleView.setText( ArabicUtils.reshape(title.toString()) );
		} else {
			titleView.setText(title);
		}
		// The title is shown even when the text is empty.
		titleView.setVisibility(View.VISIBLE);
	}
}
