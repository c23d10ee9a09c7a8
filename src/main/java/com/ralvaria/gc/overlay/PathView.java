/*
 * Draws the pen's path as a dashed white line, with a circle at its start, in a system overlay
 * window that takes no touch or focus. Pen coordinates given to add and move are scaled from the
 * calibrated size for the current rotation to display pixels. add joins each new point with a
 * line, while move starts a new segment without one. show marks the view visible and asks
 * PathViewManager to attach the window on its thread, and hide or shutdown clear the path and
 * detach it. The path and its start point are shared between the threads that feed points and the
 * drawing thread, guarded by pathLock.
 */
package com.ralvaria.gc.overlay;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ralvaria.gc.DisplayUtil;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.slf.SLF;

public class PathView extends GestureOverlayView {

	/**
	 * Receives the request to attach the window when show is called.
	 */
	private PathViewManager manager;
	private Context context;
	/**
	 * Built by init; addView passes it to the window manager, so init must run first.
	 */
	private WindowManager.LayoutParams params;
	private Paint paint = new Paint();
	private Paint startPaint = new Paint();
	/**
	 * Replaced by a fresh Path at the first point after each reset; every read and write goes
	 * through pathLock.
	 */
	private Path path;
	private int startX, startY;
	/**
	 * True while a redraw is pending: add posts an invalidate only when this is false, and onDraw
	 * clears it, so a burst of points leaves at most one redraw pending.
	 */
	private volatile boolean invalidated;
	/**
	 * Tracks whether the window is attached, so neither addView nor removeView repeats its work
	 * and add does not invalidate a detached view.
	 */
	private volatile boolean viewAdded;
	private volatile int unprocessedEventCount;
	private volatile boolean visible = false;
	/**
	 * True until the first point after a clear; while it is set nothing is drawn and the next add
	 * starts a new path.
	 */
	private volatile boolean reset=true;
	private final Object pathLock = new Object();

	public PathView(Context context, PathViewManager manager) {
		super(context);
		this.manager = manager;

		paint.setColor(Color.WHITE);
		paint.setShadowLayer(2, 1, 1, Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		// Dashes of 5 pixels with gaps of 2.
		paint.setPathEffect(new DashPathEffect(new float[] { 5, 2 }, 0));
		paint.setStrokeWidth(2);

		startPaint.setColor(Color.WHITE);
		startPaint.setShadowLayer(2, 1, 1, Color.BLACK);
		startPaint.setStyle(Paint.Style.STROKE);
		startPaint.setStrokeWidth(3);

		path = new Path();

		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		synchronized (pathLock) {
			if (this.visible && !this.reset) {
				// Marks the first point with a circle of radius 8.
				canvas.drawCircle(this.startX, this.startY, 8, startPaint);
				canvas.drawPath(path, paint);
			}
		}

		// Cleared after drawing so that the next add can post another invalidate.
		this.invalidated = false;
	}

	/**
	 * PathViewManager calls this right after creating the view, before any addView.
	 */
	public void init(Context context) {

		params = new WindowManager.LayoutParams(
			    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
			    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
			    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
			    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
			    PixelFormat.TRANSPARENT);

		// Anchors the overlay window at the top right corner.
		params.gravity = Gravity.TOP | Gravity.RIGHT;

	}

	public void add(Context context, int x, int y) {
		try {
			if (visible) {

				Display display = PropertiesRepository.getInstance(context)
						.getDisplay();
				int rotation = PropertiesRepository.getInstance(context)
						.getRotation(context);

				double dw = DisplayUtil.getWidth(display);
				double dh = DisplayUtil.getHeight(display);
				double cw = PropertiesRepository.getInstance(context)
						.getCalibratedWidth(rotation);
				double ch = PropertiesRepository.getInstance(context)
						.getCalibratedHeight(rotation);

				// Scale calibrated pen coordinates to display coordinates
				int pointX = (int) ((x * dw) / (cw));
				// With a display of 1080 by 1920, a calibrated size of 2048 by 4096 and a pen
				// point of 512, 1024, pointX is 512 * 1080 / 2048 = 270 and pointY is 1024 * 1920
				// / 4096 = 480, minus the status bar height, giving 430 when that height is 50.
				int pointY = (int) ((y * dh) / (ch) - PropertiesRepository
						.getInstance(context).getStatusBarHeight(context, display));

				synchronized (pathLock) {
					// The first point after a reset starts the path and records where the start
					// circle goes, and each later point is joined by a straight line.
					if (this.reset) {
						path = new Path();
						path.moveTo(pointX, pointY);
						this.startX = pointX;
						this.startY = pointY;
						reset = false;
					} else {
						path.lineTo(pointX, pointY);
					}
				}

				// postInvalidate is used because points may arrive off the UI thread.
				if (!invalidated && viewAdded) {
					invalidated = true;
					postInvalidate();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void move(Context context, int x, int y) {
		try {
			// Does nothing before the first add, so move never begins a path on its own.
			if (visible && !reset) {

				Display display = PropertiesRepository.getInstance(context)
						.getDisplay();
				int rotation = PropertiesRepository.getInstance(context)
						.getRotation(context);

				double dw = DisplayUtil.getWidth(display);
				double dh = DisplayUtil.getHeight(display);
				double cw = PropertiesRepository.getInstance(context)
						.getCalibratedWidth(rotation);
				double ch = PropertiesRepository.getInstance(context)
						.getCalibratedHeight(rotation);

				int pointX = (int) ((x * dw) / (cw));
				int pointY = (int) ((y * dh) / (ch) - PropertiesRepository
						.getInstance(context).getStatusBarHeight(context, display));

				// reset is checked again under the lock because hide or shutdown may set it
				// between the outer check and this point.
				synchronized (pathLock) {
					if (this.reset) {
						path = new Path();
						path.moveTo(pointX, pointY);
						this.startX = pointX;
						this.startY = pointY;
						reset = false;
					} else {
						// Starts a new contour at the point without a connecting line, and no
						// redraw is requested here.
						path.moveTo(pointX, pointY);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void show(Context context) {
		// Draw gesture lines if:
		// - Pause gestures is not checked
		// - Screen is not locked
		// - Drawing the pen path is enabled
		try {
			if (!PropertiesRepository.getInstance(context).getPauseGestures()
					&& !PropertiesRepository.getInstance(context)
							.isScreenLocked()
					&& PropertiesRepository.getInstance(context)
							.getDrawSpenPath()) {
				// Set before the attach request, so points arriving while the window is being
				// added are already collected.
				visible = true;
				manager.postAddView();
			}
		} catch (Exception e) {
			SLF.e("PathView.show", e);
		}
	}

	public void hide(Context context) {
		try {
			// Cleared first so that add and move stop extending the path.
			visible = false;
			synchronized (pathLock) {
				this.reset=true;
				path.reset();
			}
			// Removal is deferred through post rather than done on the calling thread.
			post(new Runnable() {
				@Override
				public void run() {
					removeView();
				}
			});
		} catch (Exception e) {
			SLF.e("PathView.hide", e);
		}
	}

	/**
	 * Takes the same steps as hide and is called from PathViewManager.shutdown.
	 */
	public void shutdown(Context context) {
		try {
			visible = false;
			synchronized (pathLock) {
				this.reset=true;
				path.reset();
			}
			post(new Runnable() {
				@Override
				public void run() {
					removeView();
				}
			});
		} catch (Exception e) {
			SLF.e("PathView.shutdown", e);
		}
	}

	/**
	 * Synchronized with removeView so the viewAdded test and its update happen together;
	 * visibility is reset to VISIBLE even when the window is already attached.
	 */
	protected synchronized void addView() {
		try {
			if (!viewAdded) {
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				wm.addView(this, params);
				viewAdded = true;
			}
			this.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			SLF.e("PathView.addView", e);
		}
	}

	protected synchronized void removeView() {

		try {
			// Hidden first, so the view is GONE even when the window was never attached.
			this.setVisibility(View.GONE);
			if (viewAdded) {
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				wm.removeView(this);
				viewAdded = false;
			}
		} catch (Exception e) {
			SLF.e("PathView.removeView", e);
		}
	}

}
