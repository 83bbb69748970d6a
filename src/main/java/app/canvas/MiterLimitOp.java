package app.canvas;

/**
 * Sets the miter limit of later strokes.
 */
public class MiterLimitOp extends DrawOp {
	private final float limit;

	public MiterLimitOp(float limit) {
		this.limit = limit;
	}

	@Override
	public void execute(BitmapTile tile) {
		// Kept in the graphics state; stroke copies it to the paint on every stroke.
		tile.gs.miterLimit = limit;
	}
}
