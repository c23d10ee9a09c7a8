package com.dalvodex.gesturecontrol.gesture;

import android.graphics.PointF;

import com.dalvodex.gesturecontrol.gesture.ContinuousGestureRecognizer.Pt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A graphical path handling. Discards too close points
 */
public class GraphicalGesturePathStack implements GraphicalGesturePathListener {
	
	/**
	 * Add point to path if it is at least this much distant from
	 * previously added point
	 */
	private float threshold;
	
	/**
	 * null until a usable path has been recorded, and after reset
	 */
	private List<Pt> lastGesturePath;
	/**
	 * Start points of the last accepted recording, kept in step with lastGesturePath.
	 */
	private List<Pt> lastStartPoints;
	private List<Pt> currentStartPoints = new ArrayList<Pt>();
	/**
	 * One path per pen id. A null entry in a list marks a break between strokes.
	 */
	private Map<Integer, List<Pt>> currentGesturePathMap = new HashMap<Integer, List<Pt>>();

	private Pt movePt = null;
	
	/**
	 * 
	 * @param threshold - Add point to path if it is at least this much distant 
	 * from previously added point
	 */
	public GraphicalGesturePathStack(float threshold){
		this.threshold = threshold;
	}

	@Override
	public void moveTo(int penId, int x, int y) {
		// Only remembered; the next drawTo for any pen consumes it.
		movePt = new Pt(x, y);
	}
	
	private List<Pt> getList(int penId){
		List<Pt> list = currentGesturePathMap.get(penId);
		if (list == null){
			list = new ArrayList<Pt>();
			currentGesturePathMap.put(penId, list);
		}
		
		return list;
	}

	@Override
	public void drawTo(int penId, int x, int y) {
		// getList creates a list that always receives this call's point, so no stored list is
		// empty.
		List<Pt> currentGesturePath = getList(penId);

		Pt lastPt = null;
		if (!currentGesturePath.isEmpty()){
			lastPt = currentGesturePath.get(currentGesturePath.size()-1);
		}
		
		// A move farther than threshold from the last point inserts a break plus the move point. A
		// move onto an empty path adds nothing.
		if (movePt != null){
			if (!currentGesturePath.isEmpty()){
				// add a path break and the point moved to
				if (PointF.length(lastPt.x-movePt.x, lastPt.y-movePt.y) > threshold) {
					currentGesturePath.add(null);
					currentGesturePath.add(movePt);
				}
			}
			movePt = null;
		}

		// lastPt was read before any break was inserted, so the distance is measured from the
		// point before the move.
		if (lastPt == null || PointF.length(lastPt.x-x, lastPt.y-y) > threshold){
			Pt pt = new Pt(x, y);
			if (currentGesturePath.isEmpty()){
				// add a point of a new touch when path is clean
				currentStartPoints.add(new Pt(x, y));
			}
			currentGesturePath.add(pt);
		}
	}

	@Override
	public void finishRecording() {
		// A recording is kept only if some pen path has at least two points; otherwise the
		// previous result stays. The current state is always cleared.
		List<Pt> result = traverse();
		if (result != null && result.size() > 1){
			lastStartPoints = currentStartPoints;
			lastGesturePath = result;
		}
		currentStartPoints = new ArrayList<Pt>();
		currentGesturePathMap.clear();
	}

	public List<Pt> getLastGesturePath(){
		return lastGesturePath;
	}
	
	public void reset(){
		lastGesturePath = null;
		lastStartPoints = null;
		currentStartPoints = new ArrayList<Pt>();
		currentGesturePathMap.clear();
	}
	
	/**
	 * traverse currently drawn items and compose a combined path
	 */
	private List<Pt> traverse(){
		boolean success = false;
		
		List<List<Pt>> currentGesturePaths = new ArrayList<List<Pt>>(currentGesturePathMap.values());
		
		// Orders pen paths by their first point's distance from (0,0). Distances within 100 fall
		// back to distance from (5000,0). E.g. (0,0) vs (50,50): 0 vs 70.7 ties, then 5000 vs
		// about 4950.3 puts (50,50) first.
		Collections.sort(currentGesturePaths, new Comparator<List<Pt>>() {
			@Override
			public int compare(List<Pt> lhs, List<Pt> rhs) {
				float dl = PointF.length(lhs.get(0).x, lhs.get(0).y) - PointF.length(rhs.get(0).x, rhs.get(0).y);
				if (Math.abs(dl) < 100){
					// compare from other point
					dl = PointF.length(5000 - lhs.get(0).x, lhs.get(0).y) - PointF.length(5000 - rhs.get(0).x, rhs.get(0).y);
				}
				return dl == 0 ? 0 : (int) (dl > 0 ? 1 : -1);
			}
		});
		
		List<Pt> result = new ArrayList<Pt>();
		boolean first = true;
		
		for (List<Pt> currentGesturePath : currentGesturePaths) {
			if (first){
				first = false;
			} else {
				// Null separates the pen paths in the combined result.
				result.add(null);
			}
			result.addAll(currentGesturePath);
			
			if (currentGesturePath.size() >= 2){
				success = true;
			}
		}
		
		if (!success){
			result = null;
		}
		
		return result;
	}
	
	public List<Pt> getStartPoints(){
		return lastStartPoints;
	}
	
}
