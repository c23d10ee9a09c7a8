/*
 * Draws a gesture diagram over this ImageView's picture, from one of two mutually exclusive
 * sources: a recognizer template (a point list in which a null entry breaks the stroke) or a list
 * of directions with a repeat count. Each setter or state change stores its input and calls
 * postInvalidate, so all drawing happens in onDraw. onDraw scales the stroke width to the view,
 * then picks the template branch if one is set and otherwise the direction branch. The direction
 * branch builds two shared, reused paths around the origin through one of two prepare helpers,
 * then centres them and shrinks them to fit.
 */
package com.ralvaria.gc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralvaria.gc.Motion.Direction;
import com.ralvaria.gc.gesture.ContinuousGestureRecognizer;
import com.ralvaria.gc.gesture.ContinuousGestureRecognizer.Pt;
import com.ralvaria.gc.gesture.ContinuousGestureRecognizer.Template;
import com.ralvaria.gclib.R;

import java.util.List;

/**
 * ImageView (icon) for gesture.
 */
public class GestureImageView extends ImageView {

    /**
     * Stroke paint for the gesture lines; onDraw resets its width and corner effect on every draw,
     * and the enabled flag picks its colour.
     */
    private Paint paint;
    /**
     * Paint for start-point markers; it copies the stroke settings of paint and uses its own
     * colour.
     */
    private Paint startPaint;
    /**
     * Reused for every draw and reset first, so shapes from the previous frame never pile up.
     */
    private Path path = new Path();
    /**
     * Holds the start-point circles for direction gestures; it is moved and scaled together with
     * path so the two stay aligned.
     */
    private Path startPointPath = new Path();
    private Template gestureTemplate;
    private List<Direction> gesturePath;
    /**
     * Repeat count from setGesture(List, int); only prepareSingleSegmentPath reads it, as the
     * number of strokes or fingers.
     */
    private int pointCount;
    private boolean gestureEnabled = true;
    private boolean hide;
    /**
     * Scratch rectangle that receives the computed bounds of path in onDrawPath.
     */
    private RectF bounds = new RectF();
    private RectF canvasBounds = new RectF();

    public GestureImageView(Context context) {
        super(context);
        init();
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * All three constructors end here, so both paints exist before the first draw; the width of 5
     * and corner radius of 10 set here are overwritten in onDraw.
     */
    private void init() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.gesture_path));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(10));
        paint.setStrokeWidth(5);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // The copy constructor takes over the style, round cap, width and path effect, so only the
        // colour needs to change afterwards.
        startPaint = new Paint(paint);
        startPaint.setColor(getResources().getColor(R.color.gesture_start));
        startPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Specify gesture to draw.
     * 
     * @param gesture
     *            gesture template.
     */
    public void setGesture(Template gesture) {
        // Clearing the direction list is not what stops it from drawing, since onDraw checks the
        // template first; it just makes the template the only source.
        gestureTemplate = gesture;
        gesturePath = null;
        postInvalidate();
    }

    /**
     * Specify gesture to draw.
     * 
     * @param gesture
     *            gesture path.
     * @param repeat
     *            how many times repeat gesture
     */
    public void setGesture(List<Direction> gesture, int repeat) {
        // The template must be cleared because onDraw draws a non-null template in preference to
        // the direction list.
        gestureTemplate = null;
        gesturePath = gesture;
        this.pointCount = repeat;
        postInvalidate();
    }

    /**
     * Stop drawing gesture.
     */
    public void resetGesture() {
        // With both sources null, onDrawPath sees a null list and draws nothing, so only the base
        // image remains.
        gestureTemplate = null;
        gesturePath = null;
        postInvalidate();
    }

    /**
     * Specify if drawing template is hidden. By default it is not.
     * 
     * @param hide
     *            true if hidden.
     */
    public void setHide(boolean hide) {
        this.hide = hide;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // set relative values for border sizes
        float size = Math.min(canvas.getWidth(), canvas.getHeight());
        // Sizes follow the shorter side, e.g. a 200x100 canvas gives size 100, corner radius 10
        // and stroke width 5.
        paint.setPathEffect(new CornerPathEffect(size / 10));
        paint.setStrokeWidth(size / 20);
        startPaint.setStrokeWidth(size / 20);

        if (gestureTemplate != null) {
            onDrawTemplate(canvas);
        } else {
            onDrawPath(canvas);
        }
        // The base image is drawn after the gesture, so it paints over it.
        super.onDraw(canvas);
    }

    /**
     * Presents template on canvas.
     */
    private void onDrawTemplate(Canvas canvas) {
        if (gestureTemplate != null && !hide) {
            path.reset();

            // divide bounds
            int deltaX = canvas.getWidth() / 10;
            // Integer tenths of each side serve as margins, e.g. 200x100 gives deltaX 20 and
            // deltaY 10.
            int deltaY = canvas.getHeight() / 10;

            // compute start point radius
            float startRadius = Math.min(deltaX, deltaY) / 2;
            // Clamps the marker radius to between 3 and 10. Halving an int divides as integers,
            // e.g. margins 15 and 15 give 7, and 40 and 30 give 15, which is capped to 10.
            startRadius = Math.max(Math.min(10, startRadius), 3);

            // compute normalized points
            List<Pt> pts = ContinuousGestureRecognizer.normalize(
                    gestureTemplate.pts, deltaX, deltaY,
                    canvas.getWidth() - 2 * deltaX,
                    canvas.getHeight() - 2 * deltaY);

            // choose color according to state
            if (gestureEnabled) {
                paint.setColor(getResources().getColor(R.color.gesture_path));
            } else {
                paint.setColor(getResources().getColor(
                        R.color.gesture_path_disabled));
            }
            // create gesture
            if (gestureTemplate != null) {
                // A null point ends the current stroke; the next real point starts a new subpath
                // and gets its own start circle.
                boolean move = true;
                for (Pt pt : pts) {
                    if (pt == null) {
                        move = true;
                        continue;
                    }
                    if (move) {
                        move = false;
                        path.moveTo(pt.x, pt.y);
                        // Start circles go straight onto the canvas while the path is still being
                        // built, so the path drawn later sits on top of them.
                        canvas.drawCircle(pt.x, pt.y, startRadius, startPaint);
                    } else {
                        path.lineTo(pt.x, pt.y);
                    }
                }
            }
            // present
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Presents path on canvas.
     */
    private void onDrawPath(Canvas canvas) {
        if (gesturePath != null && !hide) {
            path.reset();
            startPointPath.reset();

            // set border for canvas
            canvasBounds.left = 0;
            canvasBounds.top = 0;
            canvasBounds.right = canvas.getWidth();
            canvasBounds.bottom = canvas.getHeight();

            // divide bounds
            float radius = Math.min(canvas.getWidth(), canvas.getHeight()) / 20;
            radius = Math.max(Math.min(10, radius), 3);

            // choose color according to state
            if (gestureEnabled) {
                paint.setColor(getResources().getColor(R.color.gesture_path));
            } else {
                paint.setColor(getResources().getColor(
                        R.color.gesture_path_disabled));
            }

            // prepare path for different gesture types
            if (gesturePath.size() == 1) {
                prepareSingleSegmentPath(canvas, radius);
            } else {
                prepareMultiSegmentPath(canvas, radius);
            }

            // centre gesture
            path.computeBounds(bounds, true);
            float startX = (canvas.getWidth() - bounds.width()) / 2
                    - bounds.left;
            float startY = (canvas.getHeight() - bounds.height()) / 2
                    - bounds.top;
            path.offset(startX, startY);
            startPointPath.offset(startX, startY);

            // resize gesture if is to big
            if (bounds.width() > canvas.getWidth() * 0.7
                    || bounds.height() > canvas.getHeight() * 0.7) {
                float scaleX = canvas.getWidth() / bounds.width() * 0.7f;
                float scaleY = canvas.getHeight() / bounds.height() * 0.7f;

                float scale = Math.min(scaleX, scaleY);

                // Scaling between save and restore yields a matrix that scales about the centre
                // while leaving the canvas state as it was; the matrix is then applied to both
                // paths.
                canvas.save();
                canvas.scale(scale, scale, canvas.getWidth() / 2,
                        canvas.getHeight() / 2);
                Matrix transform = canvas.getMatrix();
                canvas.restore();

                path.transform(transform);
                startPointPath.transform(transform);
            }
            // present
            canvas.drawPath(startPointPath, startPaint);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Prepare path for gesture with more then one segment.
     */
    private void prepareMultiSegmentPath(Canvas canvas, float radius) {
        // Both paths start at the origin, so the first start circle goes there.
        if (!gesturePath.isEmpty()) {
            // add start point
            startPointPath.addCircle(0, 0, radius, Path.Direction.CW);
        }
        // divide bounds
        float deltaX = canvas.getWidth() * 0.65f;
        float deltaY = canvas.getHeight() * 0.65f;

        // shift applied when a segment goes back along the previous one
        float deltaOffset = radius * 2;

        // offset toggles when a segment reverses the previous one. With radius 5 (shift 10), the
        // list DOWN, UP, DOWN gives rLineTo(0,dy), then (10,-dy), then (0,dy). A reversal after a
        // shifted segment drops back to 0, and any other direction resets it.
        Direction prevDir = null;
        float offset = 0;
        for (Direction direction : gesturePath) {
            switch (direction) {
            case DOWN: {
                if (prevDir == Direction.UP) {
                    if (offset == 0) {
                        offset = deltaOffset;
                    } else
                        offset = 0;
                } else
                    offset = 0;
                path.rLineTo(offset, deltaY);
                break;
            }
            case DOWN_LEFT: {
                if (prevDir == Direction.UP_RIGHT) {
                    if (offset == 0) {
                        offset = deltaOffset;
                    } else
                        offset = 0;
                } else
                    offset = 0;
                // For diagonals the shift is added to both axes, so the reversed line runs
                // parallel to the previous one, offset along the diagonal.
                path.rLineTo(-deltaX + offset, deltaY + offset);
                break;
            }
            case DOWN_RIGHT: {
                if (prevDir == Direction.UP_LEFT) {
                    if (offset == 0) {
                        offset = deltaOffset;
                    } else
                        offset = 0;
                } else
                    offset = 0;
                path.rLineTo(deltaX + offset, deltaY + offset);
                break;
            }
            case UP: {
                if (prevDir == Direction.DOWN) {
                    if (offset == 0) {
                        offset = deltaOffset;
                    } else
                        offset = 0;
                } else
                    offset = 0;
                path.rLineTo(offset, -deltaY);
                break;
            }
            case UP_LEFT: {
                if (prevDir == Direction.DOWN_RIGHT) {
                    if (offset == 0) {
                        offset = deltaOffset;
                    } else
                        offset = 0;
                } else
                    offset = 0;
                path.rLineTo(-deltaX + offset, -deltaY + offset);
                break;
            }
            case UP_RIGHT: {
                if (prevDir == Direction.DOWN_LEFT) {
                    if (offset == 0) {
                        offset = deltaOffset;
                    } else
                        offset = 0;
                } else
                    offset = 0;
                path.rLineTo(deltaX + offset, -deltaY + offset);
                break;
            }
            case LEFT: {
                if (prevDir == Direction.RIGHT) {
                    if (offset == 0) {
                        offset = deltaOffset;
                    } else
                        offset = 0;
                } else
                    offset = 0;
                // Horizontal segments shift vertically, while vertical ones shift horizontally.
                path.rLineTo(-deltaX, offset);
                break;
            }
            case RIGHT: {
                if (prevDir == Direction.LEFT) {
                    if (offset == 0) {
                        offset = deltaOffset;
                    } else
                        offset = 0;
                } else
                    offset = 0;
                path.rLineTo(deltaX, offset);
                break;
            }

            // Draws an X of four strokes of a third of the span from the current point; each
            // rMoveTo comes back to the centre, so the pen ends where it began. PINCH and EXPAND
            // look the same here.
            case PINCH:
            case EXPAND: {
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
            }
            case TAP: {
                // offset is also the reversal-shift state, so each TAP widens it by three radii.
                // With radius 5, two TAPs in a row give arcs of radius 15 and then 30.
                offset += radius * 3;
                // The rectangle is centred on the origin, not on the current pen point, so tap
                // arcs always surround the first start circle. The two 50° arcs face each other
                // from opposite sides.
                path.addArc(new RectF(-offset, -offset, +offset, +offset), -50,
                        50);
                path.addArc(new RectF(-offset, -offset, +offset, +offset), 130,
                        50);
                break;
            }
            }
            // Every direction updates prevDir, including ones that draw nothing here, such as
            // HOLD, CW and CCW.
            prevDir = direction;
        }
    }

    /**
     * Prepare path for gesture with one segment. repeat given number of times.
     */
    private void prepareSingleSegmentPath(Canvas canvas, float radius) {
        // divide bounds
        float deltaX = canvas.getWidth() * 0.65f;
        float deltaY = canvas.getHeight() * 0.65f;

        // spacing between repeated segments
        float offset = radius * 4;
        Direction direction = gesturePath.get(0);
        switch (direction) {
        // For each straight direction, each repetition draws the stroke and then jumps so the next
        // stroke starts where circle i sits. For DOWN with 3 repeats and a gap of 20, the strokes
        // start at x = 0, 20 and 40. A count of 0 draws nothing.
        case DOWN: {
            for (int i = 0; i < pointCount; i++) {
                if (i > 0) {
                    path.rMoveTo(offset, -deltaY);
                }
                path.rLineTo(0, deltaY);
                startPointPath.addCircle(i * offset, 0, radius, Path.Direction.CW);
            }
            break;
        }
        case DOWN_LEFT: {
            for (int i = 0; i < pointCount; i++) {
                if (i > 0) {
                    // After the stroke ends at (-dX, dY), this move lands at (offset, offset),
                    // beside the previous start, matching circle i at (i*offset, i*offset).
                    path.rMoveTo(offset + deltaX, offset - deltaY);
                }
                path.rLineTo(-deltaX, deltaY);
                startPointPath
                        .addCircle(i * offset, i * offset, radius, Path.Direction.CW);
            }
            break;
        }
        case DOWN_RIGHT: {
            for (int i = 0; i < pointCount; i++) {
                if (i > 0) {
                    // From the stroke end (dX, dY), this move reaches (-offset, offset), so
                    // down-right strokes stack toward the lower left.
                    path.rMoveTo(-offset - deltaX, offset - deltaY);
                }
                path.rLineTo(deltaX, deltaY);
                startPointPath.addCircle(-offset * i, i * offset, radius,
                        Path.Direction.CW);
            }
            break;
        }
        case UP: {
            for (int i = 0; i < pointCount; i++) {
                if (i > 0) {
                    path.rMoveTo(offset, deltaY);
                }
                path.rLineTo(0, -deltaY);
                startPointPath.addCircle(i * offset, 0, radius, Path.Direction.CW);
            }
            break;
        }
        case UP_LEFT: {
            for (int i = 0; i < pointCount; i++) {
                if (i > 0) {
                    // From (-dX, -dY), this lands at (offset, -offset), matching the circle at
                    // (i*offset, -i*offset).
                    path.rMoveTo(offset + deltaX, -offset + deltaY);
                }
                path.rLineTo(-deltaX, -deltaY);
                startPointPath.addCircle(i * offset, -offset * i, radius,
                        Path.Direction.CW);
            }
            break;
        }
        case UP_RIGHT: {
            for (int i = 0; i < pointCount; i++) {
                if (i > 0) {
                    path.rMoveTo(offset - deltaX, offset + deltaY);
                }
                path.rLineTo(deltaX, -deltaY);
                startPointPath
                        .addCircle(i * offset, i * offset, radius, Path.Direction.CW);
            }
            break;
        }
        case LEFT: {
            for (int i = 0; i < pointCount; i++) {
                if (i > 0) {
                    // Horizontal strokes stack downward: the move returns along x and steps down
                    // by the gap.
                    path.rMoveTo(deltaX, offset);
                }
                path.rLineTo(-deltaX, 0);
                startPointPath.addCircle(0, i * offset, radius, Path.Direction.CW);
            }
            break;
        }
        case RIGHT: {
            for (int i = 0; i < pointCount; i++) {
                if (i > 0) {
                    path.rMoveTo(-deltaX, offset);
                }
                path.rLineTo(deltaX, 0);
                startPointPath.addCircle(0, i * offset, radius, Path.Direction.CW);
            }
            break;
        }

        // Fingers sit evenly around an ellipse with semi-axes deltaX and deltaY, starting at -45°.
        // Each line runs from the outer point in to 20% of the radius. With 2 fingers the angles
        // are -45° and 135°, giving opposite corners. With a count of 0 the loop never runs.
        case PINCH: {
            // starting angle and step between fingers
            double deltaFi = 2 * Math.PI / pointCount;
            double fi = -Math.PI / 4;

            for (int i = 0; i < pointCount; i++) {
                float x = (float) Math.sin(fi);
                float y = (float) Math.cos(fi);

                startPointPath.addCircle(x * deltaX, y * deltaY, radius,
                        Path.Direction.CW);
                path.moveTo(x * deltaX, y * deltaY);
                path.lineTo(x * deltaX * 0.2f, y * deltaY * 0.2f);
                fi += deltaFi;
            }
            break;
        }
        // The reverse of PINCH: each start circle sits at 30% of the radius and its line runs out
        // to the full ellipse.
        case EXPAND: {
            // starting angle and step between fingers
            double deltaFi = 2 * Math.PI / pointCount;
            double fi = -Math.PI / 4;

            for (int i = 0; i < pointCount; i++) {
                float x = (float) Math.sin(fi);
                float y = (float) Math.cos(fi);

                startPointPath.addCircle(x * deltaX * 0.3f, y * deltaY * 0.3f,
                        radius, Path.Direction.CW);
                path.moveTo(x * deltaX * 0.3f, y * deltaY * 0.3f);
                path.lineTo(x * deltaX, y * deltaY);
                fi += deltaFi;
            }
            break;
        }
        // Ignores the repeat count: one start circle at the origin and two facing arcs of radius
        // four marker radii.
        case TAP: {
            startPointPath.addCircle(0, 0, radius, Path.Direction.CW);
            path.addArc(new RectF(-offset, -offset, +offset, +offset), -50, 50);
            path.addArc(new RectF(-offset, -offset, +offset, +offset), 130, 50);
            break;
        }
        // Fingers fill a two-column grid with cells two gaps apart: even indices sit at x 0, odd
        // at x 2*offset, and rows follow i/2. A last finger whose index is not 3 moves to the
        // centre (offset, offset). So 3 fingers form a triangle, 4 form a square, and 1 sits at
        // the centre.
        case HOLD: {
            for (int i = 0; i < pointCount; i++) {
                float x;
                if (i % 2 == 0) {
                    x = 0;
                } else {
                    x = offset * 2;
                }
                float y = (i / 2) * offset * 2;
                if (i != 3 && i == pointCount - 1) {
                    x = offset;
                    y = offset;
                }
                // Each finger gets a start circle, a small circle of half the radius, and a ring
                // wider by the current stroke width; that width was set from the canvas size in
                // onDraw.
                startPointPath.addCircle(x, y, radius, Path.Direction.CW);
                // finger
                path.addCircle(x, y, radius / 2, Path.Direction.CW);
                // area
                path.addCircle(x, y, radius + paint.getStrokeWidth(),
                        Path.Direction.CW);
            }
            break;
        }
            // Like PINCH, fingers are spread around the ellipse from -45°. Each draws a short
            // chord from 80% of the radius at fi to 90% at fi - 36°; CCW uses fi + 36° to show the
            // opposite turn.
            case CW: {
                double deltaFi = 2 * Math.PI / pointCount;
                double fi = -Math.PI / 4;

                for (int i = 0; i < pointCount; i++) {
                    float x = (float) Math.sin(fi) * deltaX * 0.8f;
                    float y = (float) Math.cos(fi) * deltaY * 0.8f;
                    float xPrim = (float) Math.sin(fi - Math.PI / 5) * deltaX
                            * 0.9f;
                    float yPrim = (float) Math.cos(fi - Math.PI / 5) * deltaY
                            * 0.9f;

                    path.moveTo(x, y);
                    startPointPath.addCircle(x, y, radius, Path.Direction.CW);
                    path.lineTo(xPrim, yPrim);
                    fi += deltaFi;
                }
                break;
            }
            case CCW: {
                double deltaFi = 2 * Math.PI / pointCount;
                double fi = -Math.PI / 4;

                for (int i = 0; i < pointCount; i++) {
                    float x = (float) Math.sin(fi) * deltaX * 0.8f;
                    float y = (float) Math.cos(fi) * deltaY * 0.8f;
                    float xPrim = (float) Math.sin(fi + Math.PI / 5) * deltaX
                            * 0.9f;
                    float yPrim = (float) Math.cos(fi + Math.PI / 5) * deltaY
                            * 0.9f;

                    path.moveTo(x, y);
                    startPointPath.addCircle(x, y, radius, Path.Direction.CW);
                    path.lineTo(xPrim, yPrim);
                    fi += deltaFi;
                }
                break;
            }
        }
    }

    /**
     * Only the stroke colour switches between enabled and disabled on the next draw; start markers
     * keep their colour.
     */
    public void setGestureEnabled(boolean gestureEnabled) {
        this.gestureEnabled = gestureEnabled;
        postInvalidate();
    }
}
