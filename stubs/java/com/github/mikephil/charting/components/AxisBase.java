// Stand-in for MPAndroidChart's AxisBase: the settings both axes share.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {

    private int axisLineColor = Color.GRAY;
    private boolean drawAxisLine = true;
    private float spaceMin;
    private float spaceMax;
    /**
     * An unset minimum is NaN in this stub; the library keeps 0 with a separate custom-minimum
     * flag.
     */
    private float axisMinimum = Float.NaN;
    private ValueFormatter valueFormatter = new ValueFormatter() {
    };

    /** No grid lines are drawn here. */
    public void setDrawGridLines(boolean enabled) {
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    /** Room before the first value, in axis units. */
    public void setSpaceMin(float space) {
        spaceMin = space;
    }

    public float getSpaceMin() {
        return spaceMin;
    }

    /** Room after the last value, in axis units. */
    public void setSpaceMax(float space) {
        spaceMax = space;
    }

    public float getSpaceMax() {
        return spaceMax;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    /** NaN until set: then the minimum follows the data. */
    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
