/*
 * Creates a Typeface from a font file under the app's assets folder. Nothing is cached, so every
 * call builds a new Typeface.
 */
package mpayments.android.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the fonts the application carries in its assets.
 */
public final class FontLoader {

	/**
	 * Loads a font from the assets.
	 * @param context
	 * a context.
	 * @param fileName
	 * the font file, e.g. "DroidSansArabic.ttf".
	 * @return the typeface.
	 */
	public static Typeface load( Context context, String fileName ) {
		return Typeface.createFromAsset( context.getAssets(), fileName );
	}

}
