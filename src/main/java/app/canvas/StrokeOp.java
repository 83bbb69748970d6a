package app.canvas;

/**
 * Sets the paint of later strokes.
 */
public class StrokeOp extends DrawOp {
	private final ColoredPaint paint;

	public StrokeOp(ColoredPaint paint) {
		this.paint = paint;
	}

	@Override
	public void execute(BitmapTile tile) {
		// Replaces the paint reference; a RestoreOp brings back the earlier one.
		tile.gs.strokePaint = paint;
	}
}
