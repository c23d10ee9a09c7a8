/*
 * Four minimum point counts, 2 to 5, each paired with a display title that adds a plus sign to the
 * number getPoints returns.
 */
package com.ralvaria.gc.gesture;

public enum ConsumeEventPointsEnum {
    TWO(2, "2+"),
    THREE(3, "3+"),
    FOUR(4, "4+"),
    FIVE(5, "5+");


    private String title;
    private int points;

    ConsumeEventPointsEnum(int points, String title) {
        this.title = title;
        this.points = points;
    }

    /**
     * THREE prints as "3+" while getPoints returns 3.
     */
    @Override
    public String toString() {
        return title;
    }

    public int getPoints() {
        return points;
    }
}
