package app.canvas;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import graphics.MatrixUtils;

/**
 * Draws an image into the unit square of the current user space, its first row at the top.
 */
public class ColorFilterOp extends DrawOp {
	private final ColorFilter filter;

	public ColorFilterOp(ColorFilter filter) {
		this.filter = filter;
	}

	@Override
	public void execute(BitmapTile tile) {
		// While disabled, images are skipped and no bitmap is built.
		if (!ColorFilter.enabled) {
			return;
		}
		Bitmap bitmap = filter.getBitmap();
		Matrix matrix = new Matrix();
		// Pixel (0,0) lands at (0,1) and pixel (w,h) at (1,0), so a 200x100 image fills the unit
		// square upright in y-up space.
		MatrixUtils.setMatrixValues(matrix, 1f / bitmap.getWidth(), 0, 0, -1f / bitmap.getHeight(), 0, 1);
		tile.canvas.drawBitmap(bitmap, matrix, null);
	}
}
