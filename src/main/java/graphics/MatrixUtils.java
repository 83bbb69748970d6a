package graphics;

import android.graphics.Matrix;

/**
 * A utility class for creating Matrix instances and assigning values to them.
 */
public class MatrixUtils {

	/**
	 * Create a Matrix instance from the specified matrix elements.
	 * 
	 * @param scaleX
	 *            the MSCALE_X value for the matrix
	 * @param skewY
	 *            the MSKEW_Y value for the matrix
	 * @param skewX
	 *            the MSKEW_X value for the matrix
	 * @param scaleY
	 *            the MSCALE_Y value for the matrix
	 * @param transX
	 *            the MTRANS_X value for the matrix
	 * @param transY
	 *            the MTRANS_Y value for the matrix
	 * @return the created Matrix instance
	 */
	public static Matrix createMatrix(float scaleX, float skewY, float skewX,
			float scaleY, float transX, float transY) {
		Matrix matrix = new Matrix();
		setMatrixValues(matrix, scaleX, skewY, skewX, scaleY, transX, transY);
		return matrix;
	}

	/**
	 * Create a Matrix instance from the specified list of matrix elements. The
	 * matrix elements are added to the Matrix in the following order:
	 * <ol>
	 * <li>scaleX
	 * <li>skewY
	 * <li>skewX
	 * <li>scaleY
	 * <li>transX
	 * <li>transY
	 * </ol>
	 * 
	 * @param values
	 *            the matrix elements to add to the Matrix
	 * @return the created Matrix instance
	 */
	public static Matrix createMatrix(float[] values) {
		return createMatrix(values[0], values[1], values[2], values[3],
				values[4], values[5]);
	}

	/**
	 * Set the values for the specified Matrix instance.
	 * 
	 * @param matrix
	 *            the Matrix instance to modify
	 * @param scaleX
	 *            the MSCALE_X value for the matrix
	 * @param skewY
	 *            the MSKEW_Y value for the matrix
	 * @param skewX
	 *            the MSKEW_X value for the matrix
	 * @param scaleY
	 *            the MSCALE_Y value for the matrix
	 * @param transX
	 *            the MTRANS_X value for the matrix
	 * @param transY
	 *            the MTRANS_Y value for the matrix
	 */
	public static void setMatrixValues(Matrix matrix, float scaleX, float skewY,
			float skewX, float scaleY, float transX, float transY) {
		matrix.setValues(new float[] { scaleX, skewX, transX, skewY, scaleY,
				transY, 0f, 0f, 1f });
	}

	/**
	 * Set the values for the specified Matrix instance. The matrix elements are
	 * added to the Matrix in the following order:
	 * <ol>
	 * <li>scaleX
	 * <li>skewY
	 * <li>skewX
	 * <li>scaleY
	 * <li>transX
	 * <li>transY
	 * </ol>
	 * 
	 * @param matrix
	 *            the Matrix instance to modify
	 * @param values
	 *            the list of values to assign to the Matrix instance
	 */
	public static void setMatrixValues(Matrix matrix, float[] values) {
		setMatrixValues(matrix, values[0], values[1], values[2], values[3],
				values[4], values[5]);
	}
}
