/*
 * Records drawing operations in order (paths, paint changes, matrices, save and restore) and keeps
 * a cache of bitmap tiles rendered from them. Every add goes through addOp, which appends to the
 * shared ops list and then calls updateTiles, so any tile in state 3 drops back to state 2 when
 * ops change. The constructor normalizes the rotation and swaps the bounds' sides for quarter
 * turns, and buildMatrix uses both to map content into tile pixels. finish sets the finished flag
 * and wakes threads waiting on this object.
 */
package app.canvas;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import cache.CacheEntry;
import graphics.MatrixUtils;

public class DrawList {
	private int layerId;

	/**
	 * Synchronized list, but compound steps such as appendListWithMatrix also lock it explicitly
	 * to keep their ops contiguous.
	 */
	private final List ops = Collections.synchronizedList(new ArrayList(250));

	/**
	 * Maps TileKey to CacheEntry wrapping a BitmapTile; entry.get can yield null, which
	 * updateTiles tolerates.
	 */
	private final Map tileCache = Collections.synchronizedMap(new HashMap());
	private RectF bounds;
	private int rotation;
	private boolean finished = false;
	private DrawListener listener;
	private static int lastIndex;
	private static int lastOpCount;

	public DrawList(RectF bounds, int rotation) {
		this(-1, bounds, rotation, null);
	}

	/**
	 * Null bounds become the unit rectangle, and a negative rotation gets 360 added once, so -90
	 * becomes 270.
	 */
	public DrawList(int layerId, RectF _bounds, int rotation, DrawListener listener) {
		this.layerId = layerId;
		this.listener = listener;
		
		if (_bounds == null) {
			_bounds = new RectF(0, 0, 1, 1);
		}
		
		if (rotation < 0) {
			rotation += 360;
		}
		
		this.rotation = rotation;
		
		// a quarter turn swaps the width and height of the bounds
		if (rotation == 90 || rotation == 270) {
			// For example, bounds (0,0,200,100) at rotation 90 become (0,0,100,200).
			_bounds = new RectF(_bounds.left, _bounds.top, _bounds.left + _bounds.height(), _bounds.top + _bounds.width());
		}
		
		this.bounds = _bounds;
	}

	public int getLayerId() {
		return layerId;
	}

	public Bitmap renderTile(int width, int height, RectF tileBounds, boolean drawBackground, boolean wait) {
		BitmapTile tile = null;
		Bitmap bitmap = null;
		TileKey key = new TileKey(width, height, tileBounds, Color.WHITE);
		if (tile == null) {
			if (drawBackground) {
				// This matches the background the key was built with.
				key.backgroundColor = Color.WHITE;
			}
			// RGB_565 has no alpha channel.
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			tile = new BitmapTile(this, key, bitmap);
			tileCache.put(key, new CacheEntry(tile));
		}
		if (tile != null && !tile.isStarted()) {
			tile.start(wait);
		}
		return bitmap;
	}

	/**
	 * Pre-operations run first, so a point is shifted by the tile origin, scaled to pixels, then
	 * flipped or rotated. At rotation 0 with height 100, content y 0 lands on pixel row 100 and y
	 * 100 on row 0. Rotations other than 0, 90, 180 and 270 leave the base identity.
	 */
	public Matrix buildMatrix(int width, int height, RectF tileBounds) {
		Matrix matrix = new Matrix();

		switch (getRotation()) {
		case 0:
			MatrixUtils.setMatrixValues(matrix, 1.0f, 0.0f, 0.0f, -1.0f, 0.0f, height);
			break;
		case 90:
			MatrixUtils.setMatrixValues(matrix, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f);
			break;
		case 180:
			MatrixUtils.setMatrixValues(matrix, -1.0f, 0.0f, 0.0f, 1.0f, width, 0.0f);
			break;
		case 270:
			MatrixUtils.setMatrixValues(matrix, 0.0f, -1.0f, -1.0f, 0.0f, width, height);
			break;
		}

		if (tileBounds == null) {
			tileBounds = getBounds();
		} else {
			// Null tileBounds fall back to bounds, whose sides the constructor already swapped;
			// explicit tile bounds need the pixel sides swapped here instead.
			if (getRotation() == 90 || getRotation() == 270) {
				int tmp = width;
				width = height;
				height = tmp;
			}
		}

		// Float division: a 200-pixel width over a 50-unit tile gives scale 4.
		matrix.preScale(width / tileBounds.width(), height / tileBounds.height());

		matrix.preTranslate(-tileBounds.left, -tileBounds.top);
		return matrix;
	}

	public DrawOp getOp(int index) {
		// Static, so it is shared across every DrawList.
		lastIndex = index;
		return (DrawOp) ops.get(index);
	}

	public void addAlpha(float alpha) {
		PaintOp op = new PaintOp();
		op.setAlpha(alpha);
		addOp(op);
	}

	public void addMatrix(Matrix matrix) {
		// Copied so the caller's later changes to its matrix do not alter the recorded op.
		addOp(new MatrixOp(new Matrix(matrix)));
	}

	public void addPath(Path path, int fill) {
		addOp(new PathOp(path, fill));
	}

	public void addOp(DrawOp op) {
		synchronized (ops) {
			ops.add(op);
		}
		updateTiles();
	}

	public void addColorFilter(ColorFilter filter) {
		addOp(new ColorFilterOp(filter));
	}

	public void appendList(DrawList list) {
		appendListWithMatrix(list, null);
	}

	public void appendListWithMatrix(DrawList list, Matrix matrix) {
		// Holding the lock keeps save, matrix, appended ops and restore contiguous; the nested
		// addOp calls re-enter the same lock. The other list's op objects are shared, not cloned.
		synchronized (ops) {
			addSave();
			if (matrix != null) {
				addMatrix(matrix);
			}
			ops.addAll(list.getOps());
			addRestore();
		}
		updateTiles();
	}

	public void addStroke(ColoredPaint paint) {
		addOp(new StrokeOp(paint));
	}

	public void addDash(float[] dashArray, float dashPhase) {
		PaintOp op = new PaintOp();
		op.setDash(dashArray, dashPhase);
		addOp(op);
	}

	public RectF getBounds() {
		return bounds;
	}

	public void addStrokeAlpha(float strokeAlpha) {
		PaintOp op = new PaintOp();
		op.setStrokeAlpha(strokeAlpha);
		addOp(op);
	}

	public void addStrokeCap(int strokeCap) {
		PaintOp op = new PaintOp();
		Paint.Cap cap = Paint.Cap.BUTT;
		// Codes 0 to 2 select butt, round, square; any other value keeps butt.
		switch (strokeCap) {
		case 0:
			cap = Paint.Cap.BUTT;
			break;

		case 1:
			cap = Paint.Cap.ROUND;
			break;

		case 2:
			cap = Paint.Cap.SQUARE;
			break;
		}
		op.setStrokeCap(cap);
		addOp(op);
	}

	public void addFill(ColoredPaint paint) {
		addOp(new FillOp(paint));
	}

	public float getWidth() {
		return bounds.width();
	}

	public void addStrokeWidth(float strokeWidth) {
		addOp(new StrokeWidthOp(strokeWidth));
	}

	public void addStrokeJoin(int strokeJoin) {
		PaintOp op = new PaintOp();
		Paint.Join join = Paint.Join.MITER;
		// Codes 0 to 2 select miter, round, bevel; any other value keeps miter.
		switch (strokeJoin) {
		case 0:
			join = Paint.Join.MITER;
			break;
		case 1:
			join = Paint.Join.ROUND;
			break;
		case 2:
			join = Paint.Join.BEVEL;
		}
		op.setStrokeJoin(join);
		addOp(op);
	}

	public float getHeight() {
		return bounds.height();
	}

	public void addMiterLimit(float limit) {
		addOp(new MiterLimitOp(limit));
	}

	public int getRotation() {
		return rotation;
	}

	public int size() {
		return ops.size();
	}

	public List getOps() {
		return ops;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Synchronized on this instance, which notifyAll requires, so threads in wait on this DrawList
	 * resume.
	 */
	public synchronized void finish() {
		finished = true;
		notifyAll();
		updateTiles();
	}

	public void addSave() {
		addOp(new SaveOp());
	}

	public void addRestore() {
		addOp(new RestoreOp());
	}

	public void updateTiles() {
		// Static, so it is shared across every DrawList.
		lastOpCount = ops.size();
		synchronized (tileCache) {
			Iterator it = tileCache.values().iterator();
			while (it.hasNext()) {
				CacheEntry entry = (CacheEntry) it.next();
				BitmapTile tile = (BitmapTile) entry.get();
				// tiles in state 3 are moved back to state 2
				if (tile != null && tile.getState() == 3) {
					tile.setState(2);
				}
			}
		}
	}
}
