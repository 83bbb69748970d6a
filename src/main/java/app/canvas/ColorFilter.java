package app.canvas;

import android.graphics.Bitmap;

/**
 * A page image as ARGB pixels, rows from the top. Images are drawn only while enabled is true.
 */
public class ColorFilter {
	public static boolean enabled = false;

	private final int width;
	private final int height;
	private final int[] pixels;

	public ColorFilter(int width, int height, int[] pixels) {
		this.width = width;
		this.height = height;
		this.pixels = pixels;
	}

	public Bitmap getBitmap() {
		// pixels must hold at least width * height values, row by row; a 4x3 image needs 12. A new
		// bitmap is built on every call.
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
