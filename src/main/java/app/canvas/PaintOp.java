package app.canvas;

import android.graphics.Paint;

/**
 * Changes the paint parameters that were set on it and leaves the others: alpha is the fill
 * alpha, strokeAlpha the stroke alpha (both 0..1), the dash pattern an empty array for a solid line.
 */
public class PaintOp extends DrawOp {
	/**
	 * -1 means unset, and any negative value leaves the state unchanged. A null dash array or cap
	 * or join also leaves the state unchanged.
	 */
	private float alpha = -1;
	private float strokeAlpha = -1;
	private float[] dashArray;
	private float dashPhase;
	private Paint.Cap strokeCap;
	private Paint.Join strokeJoin;

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setStrokeAlpha(float strokeAlpha) {
		this.strokeAlpha = strokeAlpha;
	}

	public void setDash(float[] dashArray, float dashPhase) {
		this.dashArray = dashArray;
		this.dashPhase = dashPhase;
	}

	public void setStrokeCap(Paint.Cap strokeCap) {
		this.strokeCap = strokeCap;
	}

	public void setStrokeJoin(Paint.Join strokeJoin) {
		this.strokeJoin = strokeJoin;
	}

	@Override
	public void execute(BitmapTile tile) {
		BitmapTile.State gs = tile.gs;
		if (alpha >= 0) {
			gs.fillAlpha = alpha;
		}
		if (strokeAlpha >= 0) {
			gs.strokeAlpha = strokeAlpha;
		}
		if (strokeCap != null) {
			gs.cap = strokeCap;
		}
		if (strokeJoin != null) {
			gs.join = strokeJoin;
		}
		if (dashArray != null) {
			float sum = 0;
			for (float length : dashArray) {
				sum += length;
			}
			// Android takes on/off pairs; an odd-length pattern is repeated once to make them
			float[] pairs = dashArray;
			// [3] becomes [3, 3], and [2, 1, 3] becomes [2, 1, 3, 2, 1, 3].
			if (dashArray.length % 2 != 0) {
				pairs = new float[dashArray.length * 2];
				System.arraycopy(dashArray, 0, pairs, 0, dashArray.length);
				System.arraycopy(dashArray, 0, pairs, dashArray.length, dashArray.length);
			}
			// An empty pattern, or one whose lengths sum to 0, gives a solid line.
			gs.dash = sum > 0 ? pairs : null;
			gs.dashPhase = dashPhase;
		}
	}
}
