package screen;

import android.content.Context;

/**
 * Looks up the display system service.
 */
final class DisplayLookup {

	/**
	 * Return the display service object for the context.
	 * 
	 * @param context
	 *            the context reference
	 * @return the display service object
	 */
	public static Object getDisplayService(Context context) {
		return context.getSystemService(Context.DISPLAY_SERVICE);
	}
}
