package screen;

import android.content.Context;

/**
 * A compatibility helper that holds the display system service.
 * 
 */
class DisplayServiceHelper extends ScreenHelper {
	/**
	 * The display service object.
	 */
	private final Object display;

	/**
	 * Construct an instance of DisplayServiceHelper with the specified
	 * context.
	 * 
	 * @param context
	 *            the context
	 */
	public DisplayServiceHelper(Context context) {
		display = DisplayLookup.getDisplayService(context);
	}
}
