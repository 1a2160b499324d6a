// Stand-in for MPAndroidChart's Highlight: the bar (by x) picked out on a chart.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final float x;
    private final float y;

    /**
     * dataSetIndex is dropped here, while the library's Highlight keeps it.
     */
    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
    }

    /** Picks the bar at x; its y is unknown (NaN). Only one data set and no stacks exist here. */
    public Highlight(float x, int dataSetIndex, int stackIndex) {
        this(x, Float.NaN, dataSetIndex);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
