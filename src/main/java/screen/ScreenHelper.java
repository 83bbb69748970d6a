package screen;

import android.content.Context;
import android.os.Build;

import java.util.WeakHashMap;

/**
 * A compatibility helper for getting an instance of the API necessary for
 * retrieving Display objects.
 * 
 */
public abstract class ScreenHelper {

	/**
	 * Cached helper instances, keyed by context.
	 */
	private static final WeakHashMap instances = new WeakHashMap();

	/**
	 * Creates a new instance of ScreenHelper.
	 */
	ScreenHelper() {
	}

	/**
	 * Return an instance of ScreenHelper for the context, creating and caching
	 * it if needed.
	 * 
	 * @param context
	 *            the context reference
	 * @return an instance of ScreenHelper
	 */
	public static ScreenHelper getInstance(Context context) {
		synchronized (instances) {
			ScreenHelper result = (ScreenHelper) instances.get(context);
			if (result == null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					result = new DisplayServiceHelper(context);
				} else {
					result = new WindowManagerHelper(context);
				}
				instances.put(context, result);
			}
			return result;
		}
	}
}
