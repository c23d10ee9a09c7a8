package com.ralvaria.gc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ralvaria.gclib.R;

/**
 * A list whose rows can be dragged by their grabber view (attribute grabber): dropped on another
 * row, the DropListener moves the item there; slid off to the side that remove_mode names, the
 * RemoveListener removes it. Positions given to the listeners are adapter positions, without the
 * header rows.
 */
public class TouchListView extends ListView {

	/** remove_mode values: no removal, slide the row to the right or to the left edge. */
	public static final int REMOVE_NONE = 0;
	public static final int REMOVE_SLIDE_RIGHT = 1;
	public static final int REMOVE_SLIDE_LEFT = 2;

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener dropListener;

	private RemoveListener removeListener;

	private int grabberId;

	private int removeMode;

	private int dragBackground;

	/** List position of the dragged row, INVALID_POSITION while nothing is dragged. */
	private int dragPosition = INVALID_POSITION;

	private View dragView;

	private Drawable dragViewBackground;

	private float downX;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TouchListView);
		grabberId = a.getResourceId(R.styleable.TouchListView_grabber, View.NO_ID);
		removeMode = a.getInt(R.styleable.TouchListView_remove_mode, REMOVE_NONE);
		dragBackground = a.getColor(R.styleable.TouchListView_dragndrop_background, 0x00000000);
		a.recycle();
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && (dropListener != null || removeListener != null)) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);

			if (position != INVALID_POSITION && position >= getHeaderViewsCount()
					&& position < getCount() - getFooterViewsCount()) {
				View item = getChildAt(position - getFirstVisiblePosition());
				View grabber = item.findViewById(grabberId);

				// Only a press on the grabber starts a drag; the rest of the row keeps its clicks.
				if (grabber != null && x >= item.getLeft() + grabber.getLeft() && x < item.getLeft() + grabber.getRight()) {
					dragPosition = position;
					dragView = item;
					dragViewBackground = item.getBackground();
					item.setBackgroundColor(dragBackground);
					downX = ev.getX();
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (removeMode != REMOVE_NONE) {
				dragView.setTranslationX(ev.getX() - downX);
			}
			break;
		case MotionEvent.ACTION_UP:
			stopDrag((int) ev.getX(), (int) ev.getY());
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag(-1, -1);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Ends the drag at the given point (-1, -1: cancelled) and tells the listener.
	 */
	private void stopDrag(int x, int y) {
		int from = dragPosition - getHeaderViewsCount();

		dragView.setTranslationX(0);
		dragView.setBackground(dragViewBackground);
		dragView = null;
		dragPosition = INVALID_POSITION;

		if (x < 0) {
			return;
		}

		int width = getWidth();
		boolean remove = (removeMode == REMOVE_SLIDE_RIGHT && x > width * 3 / 4)
				|| (removeMode == REMOVE_SLIDE_LEFT && x < width / 4);

		if (remove) {
			if (removeListener != null) {
				removeListener.remove(from);
			}
		} else if (dropListener != null) {
			int to = pointToPosition(x, y);
			if (to == INVALID_POSITION) {
				// Above the first row: the top; below the last row: the end.
				to = getChildCount() > 0 && y < getChildAt(0).getTop() ? getFirstVisiblePosition() : getCount() - 1;
			}
			int itemCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
			to = Math.max(0, Math.min(to - getHeaderViewsCount(), itemCount - 1));
			dropListener.drop(from, to);
		}
	}
}
