/*
 * Wraps an Android Paint that holds one color and a stroke or fill style, chosen by the stroke and
 * fill factories, and draws paths onto a canvas with it.
 */
package app.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class ColoredPaint {
	private Paint paint;
	/**
	 * Read only in the constructor, so changing it affects paints created afterwards, not existing
	 * ones.
	 */
	public static boolean antiAlias = false;

	protected ColoredPaint(int color) {
		paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(antiAlias);
	}

	public static ColoredPaint stroke(int color) {
		ColoredPaint paint = new ColoredPaint(color);
		paint.getPaint().setStyle(Paint.Style.STROKE);
		return paint;
	}

	public static ColoredPaint fill(int color) {
		ColoredPaint paint = new ColoredPaint(color);
		paint.getPaint().setStyle(Paint.Style.FILL);
		return paint;
	}

	public Paint getPaint() {
		return paint;
	}

	/**
	 * The returned rectangle is in the path's own coordinates, not mapped through the canvas
	 * matrix; computeBounds with false takes the fast bounds over the path's points.
	 */
	public RectF draw(BitmapTile tile, Canvas canvas, Path path) {
		canvas.drawPath(path, paint);
		RectF bounds = new RectF();
		RectF out = new RectF();
		path.computeBounds(bounds, false);
		canvas.getMatrix().mapRect(out, bounds);
		return bounds;
	}
}
