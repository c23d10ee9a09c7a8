/*
 * Records touch strokes per pen id for graphical gestures and drops each point that lies within
 * the threshold distance of the previous kept point. It tracks a bounding box meanwhile.
 * finishRecording merges the strokes into one list, with null entries separating strokes, and
 * keeps that result, its start points and its bounds until the next successful recording or reset.
 */
package com.ralvaria.gc.gesture;

import android.graphics.PointF;
import android.graphics.Rect;

import com.ralvaria.gc.gesture.ContinuousGestureRecognizer.Pt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphicalGesturePathStack implements GraphicalGesturePathListener {

	private List<ContinuousGestureRecognizer.Pt> lastStartPoints;

	private List<ContinuousGestureRecognizer.Pt> lastGesturePath;

    private Rect bounds;
    
    private Rect lastBounds = new Rect(); 
	
	private List<ContinuousGestureRecognizer.Pt> currentStartPoints = new ArrayList<Pt>();

	private Map<Integer, List<ContinuousGestureRecognizer.Pt>> currentGesturePathMap = new HashMap<Integer, List<Pt>>();

	/**
	 * Pending repositioning point per pen, consumed by that pen's next drawTo.
	 */
	private Map<Integer, ContinuousGestureRecognizer.Pt> movePtMap = new HashMap<Integer, Pt>();
	
	private float threshold;
	
	
	public GraphicalGesturePathStack(float threshold) {
		this.threshold = threshold;
	}

	public void moveTo(int penId, int x, int y) {
		movePtMap.put(penId, new ContinuousGestureRecognizer.Pt(x, y));
	}
	
	private List<ContinuousGestureRecognizer.Pt> getList(int penId) {
        List<ContinuousGestureRecognizer.Pt> currentGesturePath = currentGesturePathMap.get(penId);
		if (currentGesturePath == null) {
			currentGesturePath = new ArrayList<Pt>();
			currentGesturePathMap.put(penId, currentGesturePath);
		}
		return currentGesturePath;
	}

    private void updateBounds(int x, int y) {
        if (bounds == null) {
            bounds = new Rect(x, y, x, y);
        } else {
            bounds.left = Math.min(bounds.left, x);
            bounds.right = Math.max(bounds.right, x);
            bounds.top = Math.min(bounds.top, y);
            bounds.bottom = Math.max(bounds.bottom, y);
        }
    }

    public int getWidth() {
        return lastBounds != null ? lastBounds.width() : 0;
    }

    public int getHeight() {
        return lastBounds != null ? lastBounds.height() : 0;
    }

	/**
	 * Bounds grow with every point, even one dropped by the threshold. A pending move point
	 * farther than threshold from the last kept point starts a new segment, marked by a null
	 * entry. With threshold 10 and last point (0,0), the point (6,8) is exactly 10 away and is
	 * dropped, while (9,9) is about 12.7 away and is kept. The first point of a pen's path is also
	 * stored as a start point.
	 */
	public void drawTo(int penId, int x, int y) {
        updateBounds(x, y);
		List<ContinuousGestureRecognizer.Pt> currentGesturePath = getList(penId);
		ContinuousGestureRecognizer.Pt pt = currentGesturePath.isEmpty() ? null : currentGesturePath
				.get(currentGesturePath.size() - 1);
		ContinuousGestureRecognizer.Pt movePt = movePtMap.remove(penId);
		if (movePt != null) {
			if (!currentGesturePath.isEmpty() && PointF.length(pt.x - movePt.x, pt.y - movePt.y) > this.threshold) {
				currentGesturePath.add(null);
				currentGesturePath.add(movePt);
			}
		}
		if (pt == null || PointF.length(pt.x - x, pt.y - y) > this.threshold) {
			ContinuousGestureRecognizer.Pt last = new ContinuousGestureRecognizer.Pt(x, y);
			if (currentGesturePath.isEmpty()) {
				currentStartPoints.add(new ContinuousGestureRecognizer.Pt(x, y));
			}
			currentGesturePath.add(last);
		}
	}

	/**
	 * Keeps the merged result only if traverse returns at least two entries. Otherwise the
	 * previous recording stays available. The current strokes and bounds are cleared in both
	 * cases.
	 */
	public void finishRecording() {
		List<ContinuousGestureRecognizer.Pt> currentGesturePath = traverse();
		if (currentGesturePath != null && currentGesturePath.size() > 1 ) {
			lastStartPoints = currentStartPoints;
			lastGesturePath = currentGesturePath;
            lastBounds = bounds;
		}
		currentStartPoints = new ArrayList<Pt>();
		currentGesturePathMap.clear();
        bounds = null;
	}

	public List<ContinuousGestureRecognizer.Pt> getLastGesturePath() {
		return lastGesturePath;
	}

	public void reset() {
		lastGesturePath = null;
		lastStartPoints = null;
		currentStartPoints = new ArrayList<Pt>();
		currentGesturePathMap.clear();
		movePtMap.clear();
		bounds = null;
	}

	/**
	 * Each list holds at least one point, since getList is only reached from drawTo, which adds
	 * the first point. Strokes are ordered by the distance of their first point from (0,0). When
	 * two distances differ by under 100, the distance from (5000,0) decides: starts (100,100) and
	 * (140,0) are about 141 and 140 from the origin, and about 4901 and 4860 from (5000,0), so
	 * (140,0) comes first. The result is null unless some stroke has two or more points.
	 */
	private List<ContinuousGestureRecognizer.Pt> traverse() {
		boolean healthy = false;
		List<List<ContinuousGestureRecognizer.Pt>> all = new ArrayList<List<Pt>>(currentGesturePathMap.values());
		Collections.sort(all, new Comparator<List<ContinuousGestureRecognizer.Pt>>() {
			public int compare(List<ContinuousGestureRecognizer.Pt> arg0, List<Pt> arg1) {
				float dist = PointF.length(arg0.get(0).x, arg0.get(0).y)
						- PointF.length(arg1.get(0).x, arg1.get(0).y);
				if (Math.abs(dist) < 100) {
					dist = PointF.length(5000 - arg0.get(0).x, arg0.get(0).y)
							- PointF.length(5000 - arg1.get(0).x, arg1.get(0).y);
				}
				return dist == 0 ? 0 : (dist > 0 ? 1 : -1);
			}
		});
		List<ContinuousGestureRecognizer.Pt> result = new ArrayList<Pt>();
		boolean first = true;
		for (List<ContinuousGestureRecognizer.Pt> l : all) {
			if (first) {
				first = false;
			} else {
				result.add(null);
			}
			result.addAll(l);
			if (l.size() >= 2) {
				healthy = true;
			}
		}
		if (!healthy) {
			result = null;
		}
		return result;
	}

	public List<ContinuousGestureRecognizer.Pt> getStartPoints() {
		return lastStartPoints;
	}
	
	


}
