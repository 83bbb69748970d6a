package cache;

import java.lang.ref.WeakReference;

/**
 * Weakly held cache value, so cached tiles do not keep their bitmaps alive.
 */
public class CacheEntry extends WeakReference<Object> {
	public CacheEntry(Object value) {
		// get returns null once the value is collected, and the tile must then be rendered again.
		super(value);
	}
}
