package app.canvas;

/**
 * Restores the canvas and graphics state of the matching SaveOp; an unmatched one does nothing.
 */
public class RestoreOp extends DrawOp {
	@Override
	public void execute(BitmapTile tile) {
		if (!tile.stack.isEmpty()) {
			// Canvas saves and stack depth change together, so an empty stack means there is no
			// canvas save to undo.
			tile.canvas.restore();
			tile.gs = tile.stack.pop();
		}
	}
}
