package app.canvas;

/**
 * Sets the paint of later fills.
 */
public class FillOp extends DrawOp {
	private final ColoredPaint paint;

	public FillOp(ColoredPaint paint) {
		this.paint = paint;
	}

	@Override
	public void execute(BitmapTile tile) {
		// Replaces the paint reference; a RestoreOp brings back the earlier one.
		tile.gs.fillPaint = paint;
	}
}
