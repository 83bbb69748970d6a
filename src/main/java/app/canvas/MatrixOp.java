package app.canvas;

import android.graphics.Matrix;

/**
 * Concatenates a matrix to the canvas transform.
 */
public class MatrixOp extends DrawOp {
	private final Matrix matrix;

	public MatrixOp(Matrix matrix) {
		this.matrix = matrix;
	}

	@Override
	public void execute(BitmapTile tile) {
		// Multiplies onto the current matrix, so it stacks with earlier ones. Only a RestoreOp
		// undoes it.
		tile.canvas.concat(matrix);
	}
}
