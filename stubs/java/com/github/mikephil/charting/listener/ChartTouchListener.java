// Stand-in for MPAndroidChart's ChartTouchListener: a touch listener made for one chart.
package com.github.mikephil.charting.listener;

import android.view.View;

import com.github.mikephil.charting.charts.BarChart;

public abstract class ChartTouchListener implements View.OnTouchListener {

    /**
     * The chart is not kept here, unlike the library's listener.
     */
    public ChartTouchListener(BarChart chart) {
    }
}
