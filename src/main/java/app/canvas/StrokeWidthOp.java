package app.canvas;

/**
 * Sets the line width of later strokes (0 is the thinnest line).
 */
public class StrokeWidthOp extends DrawOp {
	private final float strokeWidth;

	public StrokeWidthOp(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	@Override
	public void execute(BitmapTile tile) {
		// Width is in the canvas's current user space and reaches the paint only when a stroke is
		// drawn.
		tile.gs.lineWidth = strokeWidth;
	}
}
