package app.canvas;

import android.graphics.Path;

/**
 * Paints a path; style bits: 1 stroke, 2 fill, 4 clip to it afterwards. The fill rule is the
 * path's FillType.
 */
public class PathOp extends DrawOp {
	private final Path path;
	private final int style;

	public PathOp(Path path, int style) {
		// A copy, so later changes to the caller's path do not alter the recorded op.
		this.path = new Path(path);
		this.style = style;
	}

	@Override
	public void execute(BitmapTile tile) {
		// Fill comes before stroke so the stroke lies on top. Clip comes last so it does not cut
		// this path's own painting.
		if ((style & 2) != 0) {
			tile.fill(path);
		}
		if ((style & 1) != 0) {
			tile.stroke(path);
		}
		if ((style & 4) != 0) {
			tile.canvas.clipPath(path);
		}
	}
}
