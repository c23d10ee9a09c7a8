/*
 * Records a freehand gesture. While resumed, the fragment registers with the global touch parser
 * as the listener for stroke points, and it detaches on stop. Points arrive through moveTo and
 * drawTo into a GraphicalGesturePathStack. finishRecording takes the finished stroke, resets the
 * stack and, if the stroke has at least two points, replaces the template and redraws the preview.
 * The done action passes the current template to the edit fragment and pops the back stack.
 */
package com.ralvaria.gc.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvaria.gc.gesture.ContinuousGestureRecognizer.Pt;
import com.ralvaria.gc.gesture.ContinuousGestureRecognizer.Template;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.GestureDrawable;
import com.ralvaria.gc.gesture.GraphicalGesturePathListener;
import com.ralvaria.gc.gesture.GraphicalGesturePathStack;
import com.ralvaria.gc.parser.TouchParserContext;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.showcase.fragment.AbstractFragmentWithHelp;
import com.ralvaria.showcase.target.PointTarget;
import com.ralvaria.showcase.target.Target;

import java.util.List;

/**
 * shows graphical gesture which is being edited.
 * 
 */
@SuppressWarnings("deprecation")
public class RecordGestureFragment extends AbstractFragmentWithHelp
	implements GraphicalGesturePathListener {

	private ImageView gestureImageView;
	private GestureDrawable gestureDrawable;

	/**
	 * Template being shown; it starts as the gesture's own template and is replaced by each
	 * accepted stroke.
	 */
	private Template gestureTemplate;
	/**
	 * Buffers the touch points of the stroke being recorded between moveTo/drawTo and
	 * finishRecording(). Made in onCreateView, which has the activity.
	 */
	private GraphicalGesturePathStack path;

	public RecordGestureFragment() {
	}

	public RecordGestureFragment(CustomGesture gesture) {
		this.gestureTemplate = gesture.getGraphicalGestureTemplate();
		// The template comes only through here, so the instance is kept when the screen turns.
		setRetainInstance(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		getActivity().getActionBar().setTitle(R.string.fragment_record_gesture);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_record_gesture, container, false);
		// The stack takes the graphical gesture delta from the stored settings, and a new stack is
		// made each time the view is created.
		path = new GraphicalGesturePathStack(PropertiesRepository.getInstance(getActivity()).getGraphicalGestureDelta(getActivity()));

		gestureImageView = (ImageView) root.findViewById(R.id.gestureImageView);
		this.gestureDrawable = new GestureDrawable(getActivity());
		this.gestureDrawable.setGesture(this.gestureTemplate);
		this.gestureDrawable.setDrawBorder(false);
		gestureImageView.setImageDrawable(this.gestureDrawable);

		return root;
	}

	@Override
	protected void initHelp() {
		Target viewTarget = new PointTarget(
				-IconResizer.convertDp2Px(getActivity(), 48),
				IconResizer.convertDp2Px(getActivity(), 16));
		// The help message depends on whether VersionUtil reports pen mode.
		addHelp(R.string.help_record_gesture_title1,
				VersionUtil.isSpenMode(getActivity()) ? R.string.help_spen_record_gesture_message1 : R.string.help_record_gesture_message1,
				viewTarget);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.record_gesture_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_done) {
			EditGestureFragment fragment = (EditGestureFragment) getFragmentManager().findFragmentByTag(EditGestureFragment.class.getName());
			// Passes whatever template is current; if no stroke was accepted, that is still the
			// one taken in the constructor.
			fragment.setGestureTemplate(this.gestureTemplate);
			getFragmentManager().popBackStack();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (TouchParserContext.getParser() != null) {
			// Passing null detaches this fragment, so strokes after stop are not delivered to it.
			// This pairs with the registration in onResume.
			TouchParserContext.getParser().recordGesture(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (TouchParserContext.getParser() != null) {
			// Registers only when a parser exists; otherwise no points arrive and the preview
			// keeps the starting template.
			TouchParserContext.getParser().recordGesture(this);
		}
	}

	@Override
	public void moveTo(int id, int x, int y) {
		path.moveTo(id, x, y);
	}

	@Override
	public void drawTo(int id, int x, int y) {
		path.drawTo(id, x, y);
	}

	@Override
	public void finishRecording() {
		// Order matters. The stroke is closed first, its points are read, and the stack is reset
		// before the check, so the next stroke starts empty even when this one is rejected.
		path.finishRecording();
		final List<Pt> result = path.getLastGesturePath();
		path.reset();
		// Strokes with fewer than two points, such as a single tap, are dropped and the previous
		// template stays.
		if (result != null && result.size() >= 2) {
			this.gestureTemplate = new Template("", result);
			this.gestureDrawable.setGesture(this.gestureTemplate);
			// postInvalidate, unlike invalidate, may be called from a thread other than the UI
			// thread.
			gestureImageView.postInvalidate();
		}
	}

}
