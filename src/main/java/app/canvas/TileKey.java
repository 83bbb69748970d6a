package app.canvas;

import android.graphics.RectF;

/**
 * A render request: bitmap size, the page area to show (null = whole page) and the background
 * colour (-1 is Color.WHITE). Equal for the same size and area, whatever the background.
 */
public class TileKey {
	final int width;
	final int height;
	final RectF tileBounds;
	/**
	 * Not part of equals or hashCode, so it may change without moving the key in a hash map.
	 */
	public int backgroundColor;

	public TileKey(int width, int height, RectF tileBounds, int backgroundColor) {
		this.width = width;
		this.height = height;
		this.tileBounds = tileBounds;
		this.backgroundColor = backgroundColor;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TileKey)) {
			return false;
		}
		TileKey key = (TileKey) o;
		return width == key.width && height == key.height
				&& (tileBounds == null ? key.tileBounds == null : tileBounds.equals(key.tileBounds));
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals. For example, 100x50 with no bounds gives (100 * 31 + 50)
		// * 31 = 97650.
		return (width * 31 + height) * 31 + (tileBounds == null ? 0 : tileBounds.hashCode());
	}
}
