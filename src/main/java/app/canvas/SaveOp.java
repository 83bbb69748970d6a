package app.canvas;

/**
 * Saves the canvas (matrix and clip) and the graphics state.
 */
public class SaveOp extends DrawOp {
	@Override
	public void execute(BitmapTile tile) {
		tile.canvas.save();
		tile.stack.push(tile.gs);
		// The pushed state stays as it was, and later changes go to the copy.
		tile.gs = tile.gs.copy();
	}
}
