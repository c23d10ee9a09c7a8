/*
 * Renders a ContinuousGestureRecognizer.Template as a stroked outline on the canvas, underneath
 * the image that the ImageView draws afterwards. setGesture stores the template and schedules a
 * redraw. Each onDraw pass rebuilds one shared Path from the template points, where null points
 * split strokes and a small circle marks where each stroke begins. The hide and enabled flags are
 * read only in onDraw, so their setters take effect at the next draw.
 */
package com.dalvodex.gesturecontrol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.gesture.ContinuousGestureRecognizer;

import java.util.List;

public class GestureImageView extends ImageView {

	private ContinuousGestureRecognizer.Template gesture;

	private boolean hide;

	private Path path;

	private Paint paint;

	private Paint startPaint;

	private boolean gestureEnabled;

	public GestureImageView(Context context) {
		super(context);
		path = new Path();
		gestureEnabled = true;
		init();
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		path = new Path();
		gestureEnabled = true;
		init();
	}

	public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		path = new Path();
		gestureEnabled = true;
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.gesture_path));
		paint.setStyle(Paint.Style.STROKE);
		paint.setPathEffect(new CornerPathEffect(10));
		paint.setStrokeWidth(5f);

		// Copying paint gives the start marker the same stroke style, width and corner effect;
		// only its colour differs, and it does not follow the enabled state.
		startPaint = new Paint(paint);
		startPaint.setColor(getResources().getColor(R.color.gesture_start));
	}

	public void setGesture(ContinuousGestureRecognizer.Template gesture) {
		this.gesture = gesture;
		postInvalidate();
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (gesture != null && !hide) {
			path.reset();
			int deltaX = canvas.getWidth() / 10;
			int deltaY = canvas.getHeight() / 10;
			// The integer division happens before the clamp: a 200x100 canvas gives margins 20 and
			// 10, then min 10 / 2 = 5, which stays within the 3 to 10 range.
			float radius = Math.min(deltaX, deltaY) / 2;
			radius = Math.max(Math.min(10f, radius), 3f);
			// normalize receives the box left after a one-tenth margin on every side as origin and
			// size, e.g. origin (20,10) and size 160x80 for that canvas.
			List<ContinuousGestureRecognizer.Pt> pts = ContinuousGestureRecognizer.normalize(gesture.pts, deltaX, deltaY,
					canvas.getWidth() - (deltaX * 2), canvas.getHeight() - (deltaY * 2));
			boolean move = true;

			if (gestureEnabled) {
				paint.setColor(getResources().getColor(R.color.gesture_path));
			} else {
				paint.setColor(getResources().getColor(R.color.gesture_path_disabled));
			}

			if (gesture != null) {
				for (ContinuousGestureRecognizer.Pt pt : pts) {
					if (pt == null) {
						move = true;
					} else if (move) {
						move = false;
						path.moveTo(pt.x, pt.y);
						canvas.drawCircle(pt.x, pt.y, radius, startPaint);
					} else {
						path.lineTo(pt.x, pt.y);
					}
				}
			}
			canvas.drawPath(path, paint);
		}

		super.onDraw(canvas);
	}

	public void setGestureEnabled(boolean gestureEnabled) {
		this.gestureEnabled = gestureEnabled;
	}
	
}
