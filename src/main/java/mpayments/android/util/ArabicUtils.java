/*
 * Keeps one static font and reshapes Arabic text only while that font is set. setFont must run
 * before reshape for any shaping to happen. Until then, and whenever shaping fails, reshape
 * returns its input unchanged.
 */
package mpayments.android.util;

import android.graphics.Typeface;
import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;

/**
 * Arabic text for platforms that cannot join Arabic letters themselves.
 */
public final class ArabicUtils {

	/**
	 * The font with the joined letter forms. Set only where the platform cannot join the letters.
	 */
	private static Typeface font;

	/**
	 * Sets the font the reshaped text is shown in.
	 * @param typeface
	 * a font with the Arabic presentation forms.
	 */
	public static void setFont( Typeface typeface ) {
		font = typeface;
	}

	/**
	 * Replaces Arabic letters by their joined presentation forms when a font has been set for
	 * them; otherwise the platform joins the letters and the text is returned as it is.
	 * @param text
	 * a text.
	 * @return the text to show.
	 */
	public static String reshape( String text ) {
		if ( font == null ) {
			return text;
		}
		try {
			// LETTERS_SHAPE replaces each Arabic letter with its initial, medial, final or
			// isolated form, based on its neighbours. A new shaper is built on every call.
			return new ArabicShaping( ArabicShaping.LETTERS_SHAPE ).shape( text );
		} catch ( ArabicShapingException e ) {
			return text;
		}
	}

}
