package com.ralvaria.showcase.target;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

/**
 * The centre of a view of the activity, looked up by its id when the page is drawn.
 */
public class ViewTarget implements Target {

    private final int viewId;
    private final Activity activity;

    public ViewTarget(int viewId, Activity activity) {
        this.viewId = viewId;
        this.activity = activity;
    }

    @Override
    public Point getPoint(View page) {
        View view = activity.findViewById(viewId);
        if (view == null) {
            return null;
        }
        int[] viewLocation = new int[2];
        int[] pageLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        page.getLocationOnScreen(pageLocation);
        return new Point(viewLocation[0] - pageLocation[0] + view.getWidth() / 2,
                viewLocation[1] - pageLocation[1] + view.getHeight() / 2);
    }
}
