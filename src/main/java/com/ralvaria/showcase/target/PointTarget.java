package com.ralvaria.showcase.target;

import android.graphics.Point;
import android.view.View;

/**
 * A fixed spot given in pixels. A negative coordinate counts from the right (or bottom) edge, so
 * (-48dp, 16dp) is the last item of the action bar.
 */
public class PointTarget implements Target {

    private final int x;
    private final int y;

    public PointTarget(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public Point getPoint(View page) {
        return new Point(x < 0 ? page.getWidth() + x : x, y < 0 ? page.getHeight() + y : y);
    }
}
