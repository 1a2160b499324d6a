// Stand-in for MPAndroidChart's MarkerView: a layout drawn over the highlighted bar.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {

    private BarChart chart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** The chart whose edges the marker stays within. */
    public void setChartView(BarChart chart) {
        this.chart = chart;
    }

    /** Called before each draw; subclasses fill their views for the entry. */
    public void refreshContent(Entry e, Highlight highlight) {
    }

    /** Where the marker's top-left corner goes, relative to the bar top; measured size is known. */
    public MPPointF getOffset() {
        return new MPPointF(0, 0);
    }

    /** Draws the marker at the bar top (posX, posY), moved by getOffset and kept inside the chart. */
    public void draw(Canvas canvas, float posX, float posY) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        MPPointF offset = getOffset();
        float x = Math.max(0, posX + offset.x);
        float y = Math.max(0, posY + offset.y);
        if (chart != null) {
            x = Math.min(x, chart.getWidth() - getWidth());
            y = Math.min(y, chart.getHeight() - getHeight());
        }
        int save = canvas.save();
        canvas.translate(x, y);
        draw(canvas);
        canvas.restoreToCount(save);
    }
}
