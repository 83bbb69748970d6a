package app.canvas;

/**
 * One recorded drawing operation of a DrawList, replayed by a BitmapTile onto its canvas.
 */
public abstract class DrawOp {
	/**
	 * Runs on the tile's render thread and may change tile.gs, tile.stack and tile.canvas.
	 */
	public abstract void execute(BitmapTile tile);
}
