// Stand-in for MPAndroidChart's BarDataSet: the bars with their colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet {

    private final List<BarEntry> values;
    private int[] colors = {Color.rgb(140, 234, 255)};
    private int highLightColor = Color.BLACK;
    private int highLightAlpha = 120;

    /** The label names the set in the legend, which is not drawn here. */
    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values;
    }

    public List<BarEntry> getValues() {
        return values;
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    /** Bar i takes the colours in turn. */
    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setHighLightAlpha(int alpha) {
        highLightAlpha = alpha;
    }

    public int getHighLightAlpha() {
        return highLightAlpha;
    }

    /** Values are never written over the bars here. */
    public void setDrawValues(boolean enabled) {
    }
}
