/*
 * Resolves resource names to ids at run time with getIdentifier against the app's package, then
 * loads the matching string or drawable. getStateDrawable adds a dimmed variant for disabled
 * controls. An unknown name always yields null rather than an exception.
 */
package mpayments.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks up the application's resources by name, so the library needs no R class of its own.
 */
public final class ResourceHelper {

	/**
	 * Retrieves a string resource by name.
	 * @param context
	 * a context.
	 * @param name
	 * the resource name.
	 * @return the string, or null when the application has no such string.
	 */
	public static String getString( Context context, String name ) {
		final int id = context.getResources().getIdentifier( name, "string", context.getPackageName() );
		// getIdentifier returns 0 when nothing matches, and 0 is never a valid resource id, so 0
		// maps to null.
		return id == 0 ? null : context.getString( id );
	}

	/**
	 * Retrieves a drawable resource by name.
	 * @param context
	 * a context.
	 * @param name
	 * the resource name.
	 * @return the drawable, or null when the application has no such drawable.
	 */
	public static Drawable getDrawable( Context context, String name ) {
		final int id = context.getResources().getIdentifier( name, "drawable", context.getPackageName() );
		return id == 0 ? null : context.getResources().getDrawable( id );
	}

	/**
	 * Retrieves a drawable resource by name for one entry of a state list.
	 * @param context
	 * a context.
	 * @param name
	 * the resource name.
	 * @param enabled
	 * false gives a half transparent copy, the look of a disabled control.
	 * @return the drawable, or null when the application has no such drawable.
	 */
	public static Drawable getStateDrawable( Context context, String name, boolean enabled ) {
		final Drawable drawable = getDrawable( context, name );
		if ( drawable != null && !enabled ) {
			// mutate() gives this drawable its own state, so the alpha does not spread to other
			// drawables loaded from the same resource. 0x80 is 128 of 255, about half opacity.
			drawable.mutate().setAlpha( 0x80 );
		}
		return drawable;
	}

}
