/*
 * Replays a DrawList's ops in order against a canvas over this tile's bitmap, either on the
 * calling thread or on a thread of its own. The ops read and replace the tile's canvas, its
 * current State gs and the save stack. The state field is guarded by the tile's monitor: setState
 * notifies waiters, and the replay loop waits on that monitor once it has run every op of a list
 * that is not finished.
 */
package app.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import java.util.Stack;

import graphics.BitmapCanvas;

/**
 * Replays the ops of one DrawList onto a Bitmap. When the list is not finished yet the tile waits
 * in state 3 (needs data) until DrawList.updateTiles moves it back to 2 (paused).
 */
public class BitmapTile implements Runnable {
	private static final int NOT_STARTED = 1;
	private static final int NEEDS_DATA = 3;
	private static final int RUNNING = 4;
	private static final int COMPLETED = 6;

	private final DrawList list;
	private final TileKey key;
	private final Bitmap bitmap;
	private int state = NOT_STARTED;
	Canvas canvas;
	State gs;
	final Stack<State> stack = new Stack<State>();

	/** The graphics state the ops change; SaveOp pushes a copy, RestoreOp pops it. */
	static class State implements Cloneable {
		ColoredPaint fillPaint = ColoredPaint.fill(Color.BLACK);
		ColoredPaint strokePaint = ColoredPaint.stroke(Color.BLACK);
		float fillAlpha = 1;
		float strokeAlpha = 1;
		float lineWidth = 1;
		float miterLimit = 10;
		Paint.Cap cap = Paint.Cap.BUTT;
		Paint.Join join = Paint.Join.MITER;
		float[] dash;
		float dashPhase;

		/**
		 * The clone is shallow, so the saved and current states share their paint objects and dash
		 * array; this works because the ops swap in new values rather than editing them, and fill
		 * and stroke set the paint's alpha and line settings again before each draw.
		 */
		State copy() {
			try {
				return (State) clone();
			} catch (CloneNotSupportedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public BitmapTile(DrawList list, TileKey key, Bitmap bitmap) {
		this.list = list;
		this.key = key;
		this.bitmap = bitmap;
	}

	public boolean isStarted() {
		return getState() != NOT_STARTED;
	}

	public synchronized int getState() {
		return state;
	}

	public synchronized void setState(int state) {
		this.state = state;
		notifyAll();
	}

	/**
	 * Renders on the calling thread and returns when done if wait is true, else on a new thread.
	 */
	public void start(boolean wait) {
		// RUNNING is set before the thread starts, so isStarted is already true when start
		// returns.
		setState(RUNNING);
		if (wait) {
			run();
		} else {
			new Thread(this).start();
		}
	}

	@Override
	public void run() {
		canvas = new BitmapCanvas(bitmap, null).getCanvas();
		canvas.drawColor(key.backgroundColor);
		// Maps page space to this key's bitmap size and area; later MatrixOps concatenate onto
		// this matrix.
		canvas.setMatrix(list.buildMatrix(key.width, key.height, key.tileBounds));
		gs = new State();
		int index = 0;
		while (true) {
			while (index < list.size()) {
				try {
					// index is advanced before execute, so an op that throws is logged under its
					// own index and replay goes on with the next one.
					list.getOp(index++).execute(this);
				} catch (Exception e) {
					Log.w("BitmapTile", "op " + (index - 1), e);
				}
			}
			synchronized (this) {
				state = NEEDS_DATA;
				// COMPLETED only when the list is finished and every one of its ops has been
				// replayed.
				if (list.isFinished() && index == list.size()) {
					state = COMPLETED;
					return;
				}
				try {
					// Each wake-up re-checks all three conditions, so a spurious notify does not
					// skip data.
					while (state == NEEDS_DATA && index == list.size() && !list.isFinished()) {
						wait();
					}
				} catch (InterruptedException e) {
					// An interrupt ends the replay and leaves the state at NEEDS_DATA.
					return;
				}
				state = RUNNING;
			}
		}
	}

	void fill(Path path) {
		// Alpha 0..1 becomes 0..255, e.g. 0.5 gives round(127.5) = 128.
		gs.fillPaint.getPaint().setAlpha(Math.round(gs.fillAlpha * 255));
		gs.fillPaint.draw(this, canvas, path);
	}

	void stroke(Path path) {
		Paint paint = gs.strokePaint.getPaint();
		paint.setAlpha(Math.round(gs.strokeAlpha * 255));
		paint.setStrokeWidth(gs.lineWidth);
		paint.setStrokeCap(gs.cap);
		paint.setStrokeJoin(gs.join);
		paint.setStrokeMiter(gs.miterLimit);
		// A null dash gives a solid line.
		paint.setPathEffect(gs.dash == null ? null : new DashPathEffect(gs.dash, gs.dashPhase));
		gs.strokePaint.draw(this, canvas, path);
	}
}
