/*
 * Renders a preview of a touch gesture inside the drawable bounds. The gesture is either a
 * recognizer template, whose point list is drawn as strokes, or a list of Motion directions with a
 * finger count, which is drawn as schematic lines with start dots and optional arrowheads. draw()
 * fixes the bounds, optionally forcing them square, and sizes stroke widths and corner rounding
 * from them. It then paints, in order, the trigger bands, the border, the gesture and, when
 * disabled, a cross. The three Path fields and drawableBounds are shared scratch state: draw sets
 * drawableBounds, and the private helpers read it, so they only work when called from draw.
 */
package com.ralvaria.gc.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.ralvaria.gc.Motion;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gclib.R;

import java.util.List;

public class GestureDrawable extends Drawable {
	/**
	 * Direction sequence drawn by onDrawPath. It is set only together with pointCount, and it is
	 * cleared whenever a template is set.
	 */
	private List<Motion.Direction> gesturePath;
	/**
	 * When non-null, draw renders this template and ignores gesturePath.
	 */
	private ContinuousGestureRecognizer.Template gestureTemplate;
	/**
	 * Stroke geometry for the current frame. It is reset and rebuilt on each draw, in local
	 * coordinates around the origin, before being shifted into the bounds.
	 */
	private Path path = new Path();
	/**
	 * Filled circles marking where each stroke or finger starts. They are drawn with startPaint
	 * under the main stroke.
	 */
	private Path startPointPath = new Path();
	/**
	 * Arrowhead triangles appended by drawPointer. They are filled and drawn last, so they sit on
	 * top of the stroke.
	 */
	private Path pointerPath = new Path();
	private Paint paint;
	private Paint pointerPaint;
	private Paint triggerPaint;
	private Paint triggerCornerPaint;
	private Paint startPaint;
	private Paint borderPaint;
	private Paint disabledPaint;
	private boolean gestureEnabled = true;
	private TriggerEnum[] triggers;
	/**
	 * Number of fingers or repetitions used by prepareSingleSegmentPath. It is only used when the
	 * direction list has exactly one entry.
	 */
	private int pointCount;
	/**
	 * Bounds of path, recomputed after building and again after any scaling. They drive the
	 * centering offset.
	 */
	private RectF gestureBounds = new RectF();
	private RectF canvasBounds = new RectF();
	/**
	 * When true, draw shrinks the bounds to a centered square of the shorter side.
	 */
	private boolean square = false;
	private boolean drawBorder;
	private Context context;
	/**
	 * Zero means no explicit size, so getIntrinsicWidth falls back to the Drawable default.
	 */
	private int intrinsicWidth;
	private int intrinsicHeight;
	private boolean drawPointer;
	/**
	 * Copy of getBounds taken at the start of each draw, possibly squared. All drawing helpers
	 * measure from it.
	 */
	private Rect drawableBounds;

	/**
	 * Suppresses only the gesture itself. Triggers, border and the disabled cross are still drawn.
	 */
	private boolean hide;

	/**
	 * init reads colors through the passed context, so the paints are ready before the field is
	 * stored.
	 */
	public GestureDrawable(Context context) {
		super();
		init(context);
		this.context = context;
	}

	public GestureDrawable(Context context, int intrinsicWidth, int intrinsicHeight) {
		super();
		init(context);
		this.context = context;
		this.intrinsicWidth = intrinsicWidth;
		this.intrinsicHeight = intrinsicHeight;
	}

	public void setSquare(boolean square) {
		this.square = square;
	}

	@Override
	public void setAlpha(int alpha) {
		// не делаем ничего
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// не делаем ничего
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	/**
	 * Varargs, so a call with no arguments yields an empty array and nothing is drawn. Null skips
	 * drawTriggers entirely. Bands are painted in array order, so later entries cover earlier ones
	 * where they overlap.
	 */
	public void setTriggers(TriggerEnum... triggers) {
		this.triggers = triggers;
	}

	public void setDrawPointer(boolean drawPointer) {
		this.drawPointer = drawPointer;
	}

	public void setDrawBorder(boolean drawBorder) {
		this.drawBorder = drawBorder;
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
	}

	@Override
	public void setBounds(Rect bounds) {
		super.setBounds(bounds);
	}

	/**
	 * A non-positive stored width defers to Drawable, whose default of -1 tells layouts there is
	 * no intrinsic size.
	 */
	@Override
	public int getIntrinsicWidth() {
		return intrinsicWidth > 0 ? intrinsicWidth : super.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return intrinsicHeight > 0 ? intrinsicHeight : super.getIntrinsicHeight();
	}


	/**
	 * Stroke widths and corner radii set here for paint, startPaint and the paints used on borders
	 * and corner triggers are placeholders. draw overwrites them from the current size. The copies
	 * (startPaint, borderPaint, disabledPaint) inherit style, cap and path effect from their
	 * source at copy time.
	 */
	private void init(Context context) {
		paint = new Paint();
		paint.setColor(context.getResources().getColor(R.color.gesture_path));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setPathEffect(new CornerPathEffect(10));
		paint.setStrokeWidth(5);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		pointerPaint = new Paint();
		pointerPaint.setColor(context.getResources().getColor(R.color.gesture_path));
		pointerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		startPaint = new Paint(paint);
		startPaint.setColor(context.getResources().getColor(R.color.gesture_start));
		startPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		borderPaint = new Paint(paint);
		borderPaint.setStrokeWidth(2);
		borderPaint.setColor(context.getResources().getColor(R.color.gesture_border));
		// Copies the border color but uses a thicker line for the disabled cross.
		disabledPaint = new Paint(borderPaint);
		disabledPaint.setStrokeWidth(5);

		triggerPaint = new Paint();
		triggerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		triggerPaint.setStrokeWidth(1);
		triggerPaint.setColor(context.getResources().getColor(R.color.gesture_trigger));
		triggerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		// Same fill as triggerPaint but with rounded corners. It is used for full-side and corner
		// bands.
		triggerCornerPaint = new Paint(triggerPaint);
		triggerCornerPaint.setPathEffect(new CornerPathEffect(10));
	}

	/**
	 * Selecting a template clears the direction list, so the next draw takes the template branch.
	 */
	public void setGesture(ContinuousGestureRecognizer.Template gesture) {
		this.gestureTemplate = gesture;
		this.gesturePath = null;
	}

	public ContinuousGestureRecognizer.Template getGestureTemplate() {
		return gestureTemplate;
	}

	/**
	 * Clears the template so draw falls through to onDrawPath. pointCount is only consulted when
	 * the list has a single direction.
	 */
	public void setGesture(List<Motion.Direction> gesture, int pointCount) {
		this.gestureTemplate = null;
		this.gesturePath = gesture;
		this.pointCount = pointCount;
	}

	/**
	 * With both sources null, draw still paints triggers, border and the cross, but no gesture.
	 */
	public void resetGesture() {
		this.gestureTemplate = null;
		this.gesturePath = null;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	/**
	 * Example: bounds 200x100 in square mode give size 100, dx 50 and dy 0, so drawing happens in
	 * a 100x100 square starting 50px in. That square is also written back with setBounds, so later
	 * frames start from it. rounding is then 10 and the gesture stroke width is 100/15, about
	 * 6.7px.
	 */
	@Override
	public void draw(Canvas canvas) {
		drawableBounds = new Rect(getBounds());
		int size = Math.min(drawableBounds.width(), drawableBounds.height());
		if (square) {
			int dx = (drawableBounds.width() - size) / 2;
			int dy = (drawableBounds.height() - size) / 2;
			drawableBounds.set(drawableBounds.left + dx, drawableBounds.top + dy, drawableBounds.left + dx + size, drawableBounds.top + dy + size);
			setBounds(drawableBounds);
		}
		// Corner radius, in pixels, for the stroke, the rounded trigger bands and the border. It
		// also serves as the inset for the disabled cross.
		float rounding = size / 10f;

		paint.setPathEffect(new CornerPathEffect(rounding));
		triggerCornerPaint.setPathEffect(new CornerPathEffect(rounding));
		borderPaint.setPathEffect(new CornerPathEffect(rounding));
		paint.setStrokeWidth(size / 15f);
		startPaint.setStrokeWidth(size / 15f);

		// Triggers go first so the border and gesture strokes stay visible on top of them.
		if (triggers != null)
			drawTriggers(canvas);
		if (drawBorder) {
			canvas.drawRect(drawableBounds, borderPaint);
		}
		if (gestureTemplate != null)
			onDrawTemplate(canvas);
		else
			onDrawPath(canvas);

		// Two diagonals inset by the corner radius are drawn over everything else to mark the
		// gesture as disabled.
		if (!gestureEnabled) {
			canvas.drawLine(drawableBounds.left + rounding, drawableBounds.top + rounding, drawableBounds.right - rounding, drawableBounds.bottom - rounding, disabledPaint);
			canvas.drawLine(drawableBounds.left + rounding, drawableBounds.bottom - rounding, drawableBounds.right - rounding, drawableBounds.top + rounding, disabledPaint);
		}
	}

	/**
	 * With a width of 100: c is 10, c2 is 5, each third is (100 - 20) / 3 = 26, and w is 36. The
	 * center third therefore spans from left+36 to right-36, a width of 28, between two thirds
	 * that start inside the c-wide corner squares. Vertical thirds reuse the same width-derived
	 * numbers, which makes them match only when the bounds are square.
	 */
	private void drawTriggers(Canvas canvas) {
		// толщина полосы триггера - десятая часть ширины
		int c = drawableBounds.width() / 10;
		int c2 = c / 2;
		int width = (drawableBounds.width() - c * 2) / 3;
		// смещение для триггеров центрального трерть разбивки
		int w = c + width;
		for (TriggerEnum trigger : triggers) {
			switch (trigger) {
				case BOTTOM:
					// внизу во всю длину
					canvas.drawRect(drawableBounds.left, drawableBounds.bottom - c, drawableBounds.right, drawableBounds.bottom, triggerCornerPaint);
					canvas.drawRect(drawableBounds.left, drawableBounds.bottom - c, drawableBounds.right, drawableBounds.bottom - c2, triggerPaint);
					break;
				case BOTTOM_CENTER_THIRD:
					canvas.drawRect(drawableBounds.left + w, drawableBounds.bottom - c, drawableBounds.right - w, drawableBounds.bottom, triggerPaint);
					break;
				case BOTTOM_LEFT_THIRD:
					canvas.drawRect(drawableBounds.left + c, drawableBounds.bottom - c, drawableBounds.left + w, drawableBounds.bottom, triggerPaint);
					break;
				case BOTTOM_RIGHT_THIRD:
					canvas.drawRect(drawableBounds.right - w, drawableBounds.bottom - c, drawableBounds.right - c, drawableBounds.bottom, triggerPaint);
					break;
				case TOP:
					//сверху во всю длину
					canvas.drawRect(drawableBounds.left, drawableBounds.top, drawableBounds.right, drawableBounds.top + c, triggerCornerPaint);
					canvas.drawRect(drawableBounds.left, drawableBounds.top + c2, drawableBounds.right, drawableBounds.top + c, triggerPaint);
					break;
				case TOP_CENTER_THIRD:
					canvas.drawRect(drawableBounds.left + w, drawableBounds.top, drawableBounds.right - w, drawableBounds.top + c, triggerPaint);
					break;
				case TOP_LEFT_THIRD:
					canvas.drawRect(drawableBounds.left + c, drawableBounds.top, drawableBounds.left + w, drawableBounds.top + c, triggerPaint);
					break;
				case TOP_RIGHT_THIRD:
					canvas.drawRect(drawableBounds.right - w, drawableBounds.top, drawableBounds.right - c, drawableBounds.top + c, triggerPaint);
					break;
				case LEFT:
					//слева во всю высоту
					canvas.drawRect(drawableBounds.left, drawableBounds.top, drawableBounds.left + c, drawableBounds.bottom, triggerCornerPaint);
					canvas.drawRect(drawableBounds.left + c2, drawableBounds.top, drawableBounds.left + c, drawableBounds.bottom, triggerPaint);
					break;
				case LEFT_TOP_CORNER:
					canvas.drawRect(drawableBounds.left, drawableBounds.top, drawableBounds.left + c, drawableBounds.top + c, triggerCornerPaint);
					break;
				case LEFT_TOP_THIRD:
					canvas.drawRect(drawableBounds.left, drawableBounds.top + c, drawableBounds.left + c, drawableBounds.top + w, triggerPaint);
					break;
				case LEFT_CENTER_THIRD:
					canvas.drawRect(drawableBounds.left, drawableBounds.top + w, drawableBounds.left + c, drawableBounds.bottom - w, triggerPaint);
					break;
				case LEFT_BOTTOM_THIRD:
					canvas.drawRect(drawableBounds.left, drawableBounds.bottom - w, drawableBounds.left + c, drawableBounds.bottom - c, triggerPaint);
					break;
				case LEFT_BOTTOM_CORNER:
					canvas.drawRect(drawableBounds.left, drawableBounds.bottom - c, drawableBounds.left + c, drawableBounds.bottom, triggerCornerPaint);
					break;
				case RIGHT:
					//справа во всю высоту
					canvas.drawRect(drawableBounds.right - c, drawableBounds.top, drawableBounds.right, drawableBounds.bottom, triggerCornerPaint);
					canvas.drawRect(drawableBounds.right - c, drawableBounds.top, drawableBounds.right - c2, drawableBounds.bottom, triggerPaint);
					break;
				case RIGHT_TOP_CORNER:
					canvas.drawRect(drawableBounds.right - c, drawableBounds.top, drawableBounds.right, drawableBounds.top + c, triggerCornerPaint);
					break;
				case RIGHT_TOP_THIRD:
					canvas.drawRect(drawableBounds.right - c, drawableBounds.top + c, drawableBounds.right, drawableBounds.top + w, triggerPaint);
					break;
				case RIGHT_CENTER_THIRD:
					canvas.drawRect(drawableBounds.right - c, drawableBounds.top + w, drawableBounds.right, drawableBounds.bottom - w, triggerPaint);
					break;
				case RIGHT_BOTTOM_THIRD:
					canvas.drawRect(drawableBounds.right - c, drawableBounds.bottom - w, drawableBounds.right, drawableBounds.bottom - c, triggerPaint);
					break;
				case RIGHT_BOTTOM_CORNER:
					canvas.drawRect(drawableBounds.right - c, drawableBounds.bottom - c, drawableBounds.right, drawableBounds.bottom, triggerCornerPaint);
					break;
				case HALF_TOP:
					//сверху во всю длину и до середины
					canvas.drawRect(drawableBounds.left, drawableBounds.top, drawableBounds.right, drawableBounds.top + drawableBounds.width() / 2, triggerCornerPaint);
					canvas.drawRect(drawableBounds.left, drawableBounds.top + w, drawableBounds.right, drawableBounds.top + drawableBounds.width() / 2, triggerPaint);
					break;
				case HALF_BOTTOM:
					//снизу во всю длину и до середины
					canvas.drawRect(drawableBounds.left, drawableBounds.top + drawableBounds.width() / 2, drawableBounds.right, drawableBounds.bottom, triggerCornerPaint);
					canvas.drawRect(drawableBounds.left, drawableBounds.top + drawableBounds.width() / 2, drawableBounds.right, drawableBounds.bottom - w, triggerPaint);
					break;
				case MIDDLE:
					// Interior area inset by the band thickness c on every side.
					canvas.drawRect(drawableBounds.left + c, drawableBounds.top + c, drawableBounds.right - c, drawableBounds.bottom - c, triggerPaint);
					break;
			}
		}
	}

	/**
	 * Margins are 10% of each side. The start dot radius is half the smaller margin, clamped to
	 * 3..10: 200x100 bounds give margins of 20 and 10, so the radius is 5. normalize receives the
	 * margins as origin and the inner size as box, and its points are then shifted by the bounds'
	 * left/top.
	 */
	private void onDrawTemplate(Canvas canvas) {
		if (gestureTemplate == null || hide) {
			return;
		}
		path.reset();
		int marginX = drawableBounds.width() / 10;
		int marginY = drawableBounds.height() / 10;
		float startRadius = Math.min(marginX, marginY) / 2;
		startRadius = Math.max(Math.min(10f, startRadius), 3f);

		List<ContinuousGestureRecognizer.Pt> pts = ContinuousGestureRecognizer.normalize(gestureTemplate.pts, marginX, marginY, drawableBounds.width() - marginX * 2, drawableBounds.height() - marginY * 2);

		int dx = drawableBounds.left;
		int dy = drawableBounds.top;
		if (gestureTemplate != null) {
			boolean move = true;
			for (ContinuousGestureRecognizer.Pt pt : pts) {
				// null разделяет штрихи жеста
				if (pt == null) {
					move = true;
					continue;
				}
				// The first point after a separator, or at the very start, opens a new subpath and
				// gets a start dot. Later points extend the current stroke.
				if (move) {
					move = false;
					path.moveTo(pt.x + dx, pt.y + dy);
					canvas.drawCircle(pt.x + dx, pt.y + dy, startRadius, startPaint);
				} else {
					path.lineTo(pt.x + dx, pt.y + dy);
				}
			}
		}
		canvas.drawPath(path, paint);
	}

	/**
	 * Geometry is built around the origin, shrunk if it is too large, then centered in the bounds.
	 * radius is computed with integer division before widening, so 150/20 gives 7, then it is
	 * clamped to 3..10. A single direction means a repeated or multi-finger motion; longer lists
	 * are chained segments.
	 */
	private void onDrawPath(Canvas canvas) {
		if (gesturePath == null || hide) {
			return;
		}
		path.reset();
		startPointPath.reset();
		pointerPath.reset();
		canvasBounds.left = drawableBounds.left;
		canvasBounds.top = drawableBounds.top;
		canvasBounds.right = drawableBounds.right;
		canvasBounds.bottom = drawableBounds.bottom;

		float radius = Math.min(drawableBounds.width(), drawableBounds.height()) / 20;
		radius = Math.max(Math.min(10, radius), 3);

		if (gesturePath.size() == 1) {
			prepareSingleSegmentPath(canvas, radius);
		} else {
			prepareMultiSegmentPath(canvas, radius);
		}

		path.computeBounds(gestureBounds, true);

		// проверяем - если вышли за 70% рисунка, уменьшаем
		// и заново вычисляем границы
		if (gestureBounds.width() > drawableBounds.width() * 0.7 || gestureBounds.height() > drawableBounds.height() * 0.7) {
			float scaleX = (float) drawableBounds.width() / gestureBounds.width() * 0.7f;
			float scaleY = (float) drawableBounds.height() / gestureBounds.height() * 0.7f;
			float scale = Math.min(scaleX, scaleY);
			Matrix mMatrix = new Matrix();
			mMatrix.postScale(scale, scale, gestureBounds.width() / 2f, gestureBounds.height() / 2f);
			path.transform(mMatrix);
			startPointPath.transform(mMatrix);
			pointerPath.transform(mMatrix);
			path.computeBounds(gestureBounds, true);
		}
		// нашли половину расстояния от левой границы бондбокса до центра рисунка
		// добавляем отступ у бондбокс
		float startX = (drawableBounds.width() - gestureBounds.width()) / 2 - gestureBounds.left + drawableBounds.left;
		float startY = (drawableBounds.height() - gestureBounds.height()) / 2 - gestureBounds.top + drawableBounds.top;
		path.offset(startX, startY);
		startPointPath.offset(startX, startY);
		pointerPath.offset(startX, startY);

		// Dots are drawn under the stroke. Arrowheads are drawn over it, and only when pointers
		// are enabled.
		canvas.drawPath(startPointPath, startPaint);
		canvas.drawPath(path, paint);
		if (drawPointer)
			canvas.drawPath(pointerPath, pointerPaint);
	}

	/**
	 * Chains one relative segment per direction, each 65% of the bounds. A segment that reverses
	 * the previous one is shifted sideways by 2*radius so it does not retrace the same line. The
	 * shift only applies when the previous segment was unshifted, so offsets never accumulate: UP,
	 * DOWN shifts the DOWN leg, and a following UP goes straight.
	 */
	private void prepareMultiSegmentPath(Canvas canvas, float radius) {
		Motion.Direction prevDirection = null;
		if (!gesturePath.isEmpty()) {
			startPointPath.addCircle(0, 0, radius, Path.Direction.CW); //центральная точка
		}
		float deltaX = drawableBounds.width() * 0.65f;
		float deltaY = drawableBounds.height() * 0.65f;
		float deltaOffset = radius * 2;
		float offset = 0;

		for (Motion.Direction direction : gesturePath) {
			switch (direction) {
				case DOWN:
					if (prevDirection == Motion.Direction.UP && offset == 0) {
						offset = deltaOffset;
					} else {
						offset = 0;
					}
					path.rLineTo(offset, deltaY);
					break;
				case DOWN_LEFT:
					if (prevDirection == Motion.Direction.UP_RIGHT && offset == 0) {
						offset = deltaOffset;
					} else {
						offset = 0;
					}
					path.rLineTo(-deltaX + offset, deltaY + offset);
					break;
				case DOWN_RIGHT:
					if (prevDirection == Motion.Direction.UP_LEFT && offset == 0) {
						offset = deltaOffset;
					} else {
						offset = 0;
					}
					path.rLineTo(deltaX + offset, deltaY + offset);
					break;
				case UP:
					if (prevDirection == Motion.Direction.DOWN && offset == 0) {
						offset = deltaOffset;
					} else {
						offset = 0;
					}
					path.rLineTo(offset, -deltaY);
					break;
				case UP_LEFT:
					if (prevDirection == Motion.Direction.DOWN_RIGHT && offset == 0) {
						offset = deltaOffset;
					} else {
						offset = 0;
					}
					path.rLineTo(-deltaX + offset, -deltaY + offset);
					break;
				case UP_RIGHT:
					if (prevDirection == Motion.Direction.DOWN_LEFT && offset == 0) {
						offset = deltaOffset;
					} else {
						offset = 0;
					}
					path.rLineTo(deltaX + offset, -deltaY + offset);
					break;
				case LEFT:
					if (prevDirection == Motion.Direction.RIGHT && offset == 0) {
						offset = deltaOffset;
					} else {
						offset = 0;
					}
					path.rLineTo(-deltaX, offset);
					break;
				case RIGHT:
					if (prevDirection == Motion.Direction.LEFT && offset == 0) {
						offset = deltaOffset;
					} else {
						offset = 0;
					}
					path.rLineTo(deltaX, offset);
					break;
				// Four spokes of a third of the segment length radiate diagonally from the current
				// point. Each spoke is followed by a move back, so the pen ends where it started
				// and later segments continue from there.
				case EXPAND:
				case PINCH:
					float dx = deltaX / 3;
					float dy = deltaY / 3;
					path.rLineTo(dx, dy);
					path.rMoveTo(-dx, -dy);
					path.rLineTo(-dx, dy);
					path.rMoveTo(dx, -dy);
					path.rLineTo(dx, -dy);
					path.rMoveTo(-dx, dy);
					path.rLineTo(-dx, -dy);
					path.rMoveTo(dx, dy);
					break;
				// offset grows by 3*radius per tap, so consecutive taps draw larger arcs: with
				// radius 5, radii of 15 and then 30. The two 50-degree arcs sit on opposite sides
				// of the origin, not of the current point.
				case TAP:
					offset += radius * 3;
					path.addArc(new RectF(-offset, -offset, offset, offset), -50, 50);
					path.addArc(new RectF(-offset, -offset, offset, offset), 130, 50);
					break;
			}
			prevDirection = direction;
		}
	}

	/**
	 * Repeats the single motion once per finger, spacing parallel strokes 4*radius apart, each
	 * with its own start dot and arrowhead. Example DOWN, two fingers, radius 5: offset is 20. The
	 * strokes run (0,0)->(0,dY), then the pen moves by (20,-dY) and draws (20,0)->(20,dY). Arrow
	 * angles follow Android rotation, with 0 pointing up and positive values turning clockwise.
	 */
	private void prepareSingleSegmentPath(Canvas canvas, float radius) {
		float deltaX = drawableBounds.width() * 0.65f;
		float deltaY = drawableBounds.height() * 0.65f;
		float offset = radius * 4;
		double fi;
		Motion.Direction direction = gesturePath.get(0);
		switch (direction) {
			case DOWN:
				for (int i = 0; i < pointCount; i++) {
					if (i > 0) {
						path.rMoveTo(offset, -deltaY);
					}
					path.rLineTo(0, deltaY);
					startPointPath.addCircle(i * offset, 0, radius, Path.Direction.CW);
					drawPointer(i * offset, deltaY, 180);
				}
				break;
			case DOWN_LEFT:
				for (int i = 0; i < pointCount; i++) {
					if (i > 0) {
						path.rMoveTo(offset + deltaX, offset - deltaY);
					}
					path.rLineTo(-deltaX, deltaY);
					startPointPath.addCircle(i * offset, i * offset, radius, Path.Direction.CW);
					drawPointer(i * offset - deltaX, i * offset + deltaY, -135);
				}
				break;
			case DOWN_RIGHT:
				for (int i = 0; i < pointCount; i++) {
					if (i > 0) {
						path.rMoveTo(-offset - deltaX, offset - deltaY);
					}
					path.rLineTo(deltaX, deltaY);
					startPointPath.addCircle(-offset * i, i * offset, radius, Path.Direction.CW);
					drawPointer(deltaX - i * offset, deltaY + i * offset, 135);
				}
				break;
			case UP:
				for (int i = 0; i < pointCount; i++) {
					if (i > 0) {
						path.rMoveTo(offset, deltaY);
					}
					path.rLineTo(0, -deltaY);
					startPointPath.addCircle(i * offset, 0, radius, Path.Direction.CW);
					drawPointer(i * offset, -deltaY, 0);
				}
				break;
			case UP_LEFT:
				for (int i = 0; i < pointCount; i++) {
					if (i > 0) {
						path.rMoveTo(offset + deltaX, -offset + deltaY);
					}
					path.rLineTo(-deltaX, -deltaY);
					startPointPath.addCircle(i * offset, -offset * i, radius, Path.Direction.CW);
					drawPointer(i * offset - deltaX, -i * offset - deltaY, -45);
				}
				break;
			case UP_RIGHT:
				for (int i = 0; i < pointCount; i++) {
					if (i > 0) {
						path.rMoveTo(offset - deltaX, offset + deltaY);
					}
					path.rLineTo(deltaX, -deltaY);
					startPointPath.addCircle(i * offset, i * offset, radius, Path.Direction.CW);
					drawPointer(i * offset + deltaX, i * offset - deltaY, 45);
				}
				break;
			case LEFT:
				for (int i = 0; i < pointCount; i++) {
					if (i > 0) {
						path.rMoveTo(deltaX, offset);
					}
					path.rLineTo(-deltaX, 0);
					startPointPath.addCircle(0, i * offset, radius, Path.Direction.CW);
					drawPointer(-deltaX, (int) offset * i, -90);
				}
				break;
			case RIGHT:
				for (int i = 0; i < pointCount; i++) {
					if (i > 0) {
						path.rMoveTo(-deltaX, offset);
					}
					path.rLineTo(deltaX, 0);
					startPointPath.addCircle(0, i * offset, radius, Path.Direction.CW);
					drawPointer(deltaX, (int) offset * i, 90);
				}
				break;
			case PINCH:
				// A single finger is drawn as four so that the pinch shape stays readable.
				int pc = pointCount == 1 ? 4 : pointCount;
				double deltaFi = Math.PI * 2 / pc;
				// Angles are measured with x = sin and y = cos, starting at -45 degrees. With four
				// points they land on the four diagonal corners of an ellipse with radii deltaX
				// and deltaY. Each finger starts on that ellipse and is drawn inward to 20% of it.
				fi = -Math.PI / 4;
				for (int i = 0; i < pc; i++) {
					float x = ((float) Math.sin(fi));
					float y = ((float) Math.cos(fi));
					startPointPath.addCircle(x * deltaX, y * deltaY, radius, Path.Direction.CW);
					path.moveTo(x * deltaX, y * deltaY);
					path.lineTo(x * deltaX * 0.2f, y * deltaY * 0.2f);
					drawPointer(x * deltaX * 0.2f, y * deltaY * 0.2f, 0 - (float) Math.toDegrees(fi));
					fi += deltaFi;
				}
				break;
			case EXPAND:
				pc = pointCount == 1 ? 4 : pointCount;
				deltaFi = Math.PI * 2 / pc;
				fi = -Math.PI / 4;
				// The mirror of PINCH: each finger starts at 30% of the ellipse and moves outward
				// to its edge, with the arrow turned 180 degrees.
				float r = 0.3f;
				for (int i = 0; i < pc; i++) {
					float x = ((float) Math.sin(fi));
					float y = ((float) Math.cos(fi));
					startPointPath.addCircle(x * deltaX * r, y * deltaY * r, radius, Path.Direction.CW);
					path.moveTo(x * deltaX * r, y * deltaY * r);
					path.lineTo(x * deltaX, y * deltaY);
					drawPointer(x * deltaX, y * deltaY, 180 - (float) Math.toDegrees(fi));
					fi += deltaFi;
				}
				break;
			case HOLD:
				// Fingers sit on a two-column grid with 2*offset spacing (y uses integer i/2 for
				// the row). The last finger moves to the center point (offset, offset) unless it
				// is the fourth. Three fingers form a triangle, four a square, and one sits alone
				// at the center.
				for (int i = 0; i < pointCount; i++) {
					float x = 0;
					float y;
					if (i % 2 == 0) {
						x = 0;
					} else {
						x = offset * 2;
					}
					y = i / 2 * offset * 2;
					if (i != 3 && i == pointCount - 1) {
						x = y = offset;
					}
					startPointPath.addCircle(x, y, radius, Path.Direction.CW); //центральная точка
					path.addCircle(x, y, radius / 2f, Path.Direction.CW); //доп точки
					// The ring sits one stroke width outside the dot, and a small inner circle
					// marks the pressed spot.
					path.addCircle(x, y, paint.getStrokeWidth() + radius, Path.Direction.CW); //доп точки
				}
				break;
			// Each finger starts on an ellipse at 80% and draws a chord to a point pi/5 earlier in
			// angle at 90%, where the arrowhead is placed. CCW below uses pi/5 later instead.
			case CW:
				pc = pointCount == 1 ? 4 : pointCount;
				deltaFi = Math.PI * 2 / pc;
				fi = -Math.PI / 4;
				for (int i = 0; i < pc; i++) {
					float x = ((float) Math.sin(fi)) * deltaX * 0.8f;
					float y = ((float) Math.cos(fi)) * deltaY * 0.8f;
					float x1 = ((float) Math.sin(fi - Math.PI / 5)) * deltaX * 0.9f;
					float y1 = ((float) Math.cos(fi - Math.PI / 5)) * deltaY * 0.9f;
					path.moveTo(x, y);
					startPointPath.addCircle(x, y, radius, Path.Direction.CW);
					path.lineTo(x1, y1);
					drawPointer(x1, y1, 270 - (float) Math.toDegrees(fi));
					fi += deltaFi;
				}
				break;
			case CCW:
				pc = pointCount == 1 ? 4 : pointCount;
				deltaFi = Math.PI * 2 / pc;
				fi = -Math.PI / 4;
				for (int i = 0; i < pc; i++) {
					float x = ((float) Math.sin(fi)) * deltaX * 0.8f;
					float y = ((float) Math.cos(fi)) * deltaY * 0.8f;
					float x1 = ((float) Math.sin(fi + Math.PI / 5)) * deltaX * 0.9f;
					float y1 = ((float) Math.cos(fi + Math.PI / 5)) * deltaY * 0.9f;
					path.moveTo(x, y);
					startPointPath.addCircle(x, y, radius, Path.Direction.CW);
					path.lineTo(x1, y1);
					drawPointer(x1, y1, 90 - (float) Math.toDegrees(fi));
					fi += deltaFi;
				}
				break;
			// A single dot with two opposite arcs of radius 4*radius drawn around it.
			case TAP:
				startPointPath.addCircle(0, 0, radius, Path.Direction.CW);
				path.addArc(new RectF(-offset, -offset, offset, offset), -50, 50);
				path.addArc(new RectF(-offset, -offset, offset, offset), 130, 50);
				break;
		}
	}

	/**
	 * Builds an arrowhead whose tip is about a third of deltaY beyond (x, y) and whose base is
	 * wider behind it. Unrotated, the tip is above the point. The offsets are rotated about the
	 * origin and then translated, so rotation never depends on position. The shape is 20% of the
	 * bounds in size and is appended to pointerPath, which onDrawPath resets.
	 */
	private void drawPointer(float x, float y, float degrees) {
		if (!drawPointer)
			return;
		float deltaX = drawableBounds.width() * 0.2f;
		float deltaY = drawableBounds.height() * 0.2f;
		Matrix mMatrix = new Matrix();
		mMatrix.postRotate(degrees, 0, 0);

		// стрелка: два относительных отрезка и вершина
		float[] src = new float[]{-deltaX, deltaY, deltaX * 2, 0, 0, -deltaY / 3};
		float[] pts = new float[src.length];
		// Zero degrees uses the offsets directly, since rotating them would leave them unchanged.
		if (degrees != 0) {
			mMatrix.mapPoints(pts, src);
		} else {
			pts = src;
		}

		pointerPath.moveTo(pts[4] + x, pts[5] + y);
		pointerPath.rLineTo(pts[0], pts[1]);
		pointerPath.rLineTo(pts[2], pts[3]);
		pointerPath.close();
	}

	/**
	 * When false, draw still renders the gesture and overlays the cross on the next frame.
	 */
	public void setGestureEnabled(boolean gestureEnabled) {
		this.gestureEnabled = gestureEnabled;
	}
}
