package com.ralvaria.showcase.target;

import android.graphics.Point;
import android.view.View;

/**
 * A spot on the screen that a help page points at.
 */
public interface Target {

    /**
     * The spot in the coordinates of the given help page view, which covers the screen.
     *
     * @param page the page view
     * @return the spot
     */
    Point getPoint(View page);
}
