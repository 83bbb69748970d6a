package screen;

import android.content.Context;
import android.view.WindowManager;

/**
 * A compatibility helper that holds the window manager of the context.
 * 
 */
class WindowManagerHelper extends ScreenHelper {
	/**
	 * The window manager instance.
	 */
	private final WindowManager windowManager;

	/**
	 * Creates a new instance of WindowManagerHelper with the specified
	 * context.
	 * 
	 * @param context
	 *            the context
	 */
	public WindowManagerHelper(Context context) {
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
	}
}
