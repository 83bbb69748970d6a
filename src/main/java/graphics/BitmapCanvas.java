package graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A utility class for creating Canvas instances that draw into the specified
 * Bitmap instance.
 */
public class BitmapCanvas {

	/**
	 * The Bitmap used in creating the Canvas instance.
	 */
	private Bitmap bitmap;

	/**
	 * The Canvas instance.
	 */
	private Canvas canvas;

	/**
	 * Creates a new BitmapCanvas instance with the specified Bitmap and Canvas
	 * instances.
	 * 
	 * @param bitmap
	 *            the Bitmap instance
	 * @param canvas
	 *            the Canvas instance
	 */
	public BitmapCanvas(Bitmap bitmap, Canvas canvas) {
		this.bitmap = bitmap;
		this.canvas = canvas;
	}

	/**
	 * Returns the Canvas instance, creating it on the Bitmap if needed.
	 * 
	 * @return the Canvas
	 */
	public Canvas getCanvas() {
		if (canvas == null)
			canvas = new Canvas(bitmap);
		return canvas;
	}
}
