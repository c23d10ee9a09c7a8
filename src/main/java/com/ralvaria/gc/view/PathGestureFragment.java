/*
 * Lets the user build a gesture path as a list of compass directions by tapping eight arrow
 * buttons, with one button removing the last step and another clearing the whole path. Edits go to
 * a copy of the gesture's path, so the gesture is not changed until the done action passes the
 * list to the fragment tagged with EditGestureFragment's class name and pops the back stack. Every
 * change goes through updateView, which redraws the preview drawable and writes the path's name
 * into the text field.
 */
package com.ralvaria.gc.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvaria.gc.Motion.Direction;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.GestureDrawable;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gclib.R;
import com.ralvaria.showcase.fragment.AbstractFragmentWithHelp;
import com.ralvaria.showcase.target.PointTarget;
import com.ralvaria.showcase.target.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * shows path gesture which is being edited.
 * 
 */
@SuppressWarnings("deprecation")
public class PathGestureFragment extends AbstractFragmentWithHelp {
	/**
	 * The eight directions that the arrow buttons offer; cleanupPath empties a path holding any
	 * value outside this set before a new step is added.
	 */
	private static final Set<Direction> SUPPORTED_DIRECTION_SET
		= new HashSet<Direction>(Arrays.asList(Direction.UP_LEFT, Direction.UP, Direction.UP_RIGHT,
				Direction.LEFT, Direction.RIGHT, Direction.DOWN_LEFT, Direction.DOWN, Direction.DOWN_RIGHT));

	private CustomGesture gesture;
	private EditText pathTextView;
	/**
	 * Working list that the buttons edit. Once the gesture constructor or onCreateView has run it
	 * is never null, so the click handlers need no null check.
	 */
	private List<Direction> path;
	private ImageView gestureImageView;
	private GestureDrawable gestureDrawable;
	
	public PathGestureFragment() {
	}

	public PathGestureFragment(CustomGesture gesture) {
		this.gesture = gesture;
		// The path comes only through here, so the instance is kept when the screen turns.
		setRetainInstance(true);
		// The copy keeps edits away from the gesture's own list, and a null path from the gesture
		// opens an empty editor.
		this.path = gesture.getGesturePath() != null ? new ArrayList<Direction>(gesture.getGesturePath()) : new ArrayList<Direction>();
	}

	@Override
	public void onStart() {
		super.onStart();
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		getActivity().getActionBar().setTitle(R.string.fragment_path_gesture);
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_path_gesture, container, false);
		// Made by the system when it restores the process: the editor below starts empty too.
		if (path == null) {
			path = new ArrayList<Direction>();
		}

		gestureImageView = (ImageView) root.findViewById(R.id.gestureImageView);
		pathTextView = (EditText) root.findViewById(R.id.pathEditText);
		
		gestureDrawable = new GestureDrawable(getActivity());
		gestureDrawable.setDrawBorder(true);
		gestureDrawable.setGesture(path, 1);
		gestureImageView.setImageDrawable(gestureDrawable);
		
		// Fills the preview and the text field from the starting path before any button is
		// pressed.
		updateView();
		
		createButton(root, R.id.imageButtonUL, Direction.UP_LEFT);
		createButton(root, R.id.imageButtonU, Direction.UP);
		createButton(root, R.id.imageButtonUR, Direction.UP_RIGHT);
		createButton(root, R.id.imageButtonL, Direction.LEFT);
		createButton(root, R.id.imageButtonR, Direction.RIGHT);
		createButton(root, R.id.imageButtonDL, Direction.DOWN_LEFT);
		createButton(root, R.id.imageButtonD, Direction.DOWN);
		createButton(root, R.id.imageButtonDR, Direction.DOWN_RIGHT);
		
		// CE removes only the last step; for example, [UP, LEFT, DOWN] becomes [UP, LEFT]. On an
		// empty path it does nothing and skips the redraw.
		root.findViewById(R.id.buttonCE).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!path.isEmpty()) {
					path.remove(path.size() - 1);
					updateView();
				}
			}
		});
		
		// C empties the whole path and skips the redraw when it is already empty.
		root.findViewById(R.id.buttonC).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!path.isEmpty()) {
					path.clear();
					updateView();
				}
			}
		});
		
		return root;
	}
	
	/**
	 * Each arrow button shows its own direction as a one-step gesture, with a pointer and no
	 * border, and appends that direction when tapped. The parameter is final so the anonymous
	 * listener can capture it.
	 */
	private void createButton(View root, int id, final Direction direction) {
		ImageView button = (ImageView) root.findViewById(id);
		GestureDrawable buttonDrawable = new GestureDrawable(getActivity());
		buttonDrawable.setDrawBorder(false);
		buttonDrawable.setGesture(Arrays.asList(direction), 1);
		buttonDrawable.setDrawPointer(true);
		button.setImageDrawable(buttonDrawable);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Runs before the add, so a path holding an unsupported direction is reset first.
				// For example, [X, UP] with X outside the set becomes [] and then [RIGHT] after a
				// tap on RIGHT.
				cleanupPath();
				path.add(direction);
				updateView();
			}
		});
	}
	
	/**
	 * Clears the whole path, not only the bad entries, at the first direction not in the set. The
	 * break is needed: going on with the for-each after clear() would make the ArrayList iterator
	 * throw ConcurrentModificationException.
	 */
	private void cleanupPath() {
		for (Direction direction : path) {
			if (!SUPPORTED_DIRECTION_SET.contains(direction)) {
				path.clear();
				break;
			}
		}
	}
	
	/**
	 * The same list object is passed to the drawable each time, and invalidate makes the image
	 * view repaint with the updated steps.
	 */
	private void updateView() {
		gestureDrawable.setGesture(path, 1);
		this.pathTextView.setText(CustomGesture.getPathName(path));
		gestureImageView.invalidate();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.record_gesture_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Passes the live list, not a copy, to the edit fragment found by its class-name tag, then
		// returns to it. The cast and the call expect that fragment to be in the manager.
		if (item.getItemId() == R.id.action_done) {
			EditGestureFragment fragment = (EditGestureFragment) getFragmentManager().findFragmentByTag(EditGestureFragment.class.getName());
			fragment.setGesturePath(path);
			getFragmentManager().popBackStack();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void initHelp() {
		Target viewTarget = new PointTarget(
				-IconResizer.convertDp2Px(getActivity(), 48),
				IconResizer.convertDp2Px(getActivity(), 16));
		addHelp(R.string.help_path_gesture_title1, R.string.help_path_gesture_message1, viewTarget);
	}

}
