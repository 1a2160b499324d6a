// Stand-in for MPAndroidChart's BarChart: a View that keeps its data, axes and marker and draws
// its bars plainly (no zoom, drag, grid, legend or description).
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class BarChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private MarkerView marker;
    private Highlight highlight;
    private String noDataText = "No chart data available.";
    private boolean fitBars;
    private float[] extraOffsets = new float[4];
    private float phaseY = 1f;
    // Content area in pixels and value range, set by escala().
    private float left, top, right, bottom, x0, x1, y0, y1;

    /**
     * Only this inflation constructor exists here, while MPAndroidChart's BarChart also has a
     * Context-only constructor and a three-argument one.
     */
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** This chart neither zooms nor drags, and draws no bar shadows or grid background. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDragXEnabled(boolean enabled) {
    }

    public void setDragYEnabled(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    /** Widens the x range by half a bar on each side so that the end bars are not cut. */
    public void setFitBars(boolean fitBars) {
        this.fitBars = fitBars;
    }

    /** Extra room around the bars, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets = new float[]{left, top, right, bottom};
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public BarData getBarData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            phaseY = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** The bar nearest to the touched x, or null without bars. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (!escala()) return null;
        float valor = x0 + (x - left) / (right - left) * (x1 - x0);
        BarEntry melhor = null;
        for (BarEntry e : data.getDataSet().getValues()) {
            if (melhor == null || Math.abs(e.getX() - valor) < Math.abs(melhor.getX() - valor)) melhor = e;
        }
        return new Highlight(melhor.getX(), melhor.getY(), 0);
    }

    public void highlightValue(Highlight h) {
        highlightValue(h, false);
    }

    /** A highlight whose x has no bar clears it. There are no value-selected listeners here. */
    public void highlightValue(Highlight h, boolean callListener) {
        highlight = h != null && entryAt(h.getX()) != null ? h : null;
        invalidate();
    }

    private BarEntry entryAt(float x) {
        if (data == null) return null;
        for (BarEntry e : data.getDataSet().getValues()) {
            if (e.getX() == x) return e;
        }
        return null;
    }

    /** Works out the content area and the value range; false when there is nothing to draw. */
    private boolean escala() {
        if (data == null || data.getDataSet().getValues().isEmpty()) return false;
        float dp = getResources().getDisplayMetrics().density;
        left = getPaddingLeft() + extraOffsets[0] * dp;
        top = getPaddingTop() + extraOffsets[1] * dp;
        right = getWidth() - getPaddingRight() - extraOffsets[2] * dp;
        bottom = getHeight() - getPaddingBottom() - extraOffsets[3] * dp;
        if (xAxis.isEnabled()) {
            paint.setTextSize(xAxis.getTextSize() * dp);
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) bottom -= paint.getFontSpacing();
            else top += paint.getFontSpacing();
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0, maxY = 0;
        for (BarEntry e : data.getDataSet().getValues()) {
            minX = Math.min(minX, e.getX());
            maxX = Math.max(maxX, e.getX());
            minY = Math.min(minY, e.getY());
            maxY = Math.max(maxY, e.getY());
        }
        float meia = fitBars ? data.getBarWidth() / 2 : 0;
        x0 = minX - meia - xAxis.getSpaceMin();
        x1 = maxX + meia + xAxis.getSpaceMax();
        if (x1 == x0) x1 = x0 + 1;
        y0 = Float.isNaN(axisLeft.getAxisMinimum()) ? minY : axisLeft.getAxisMinimum();
        // 10% room above the highest bar, as the real chart's default.
        y1 = maxY + (maxY - y0) * 0.1f;
        if (y1 <= y0) y1 = y0 + 1;
        return right > left && bottom > top;
    }

    private float px(float x) {
        return left + (x - x0) / (x1 - x0) * (right - left);
    }

    private float py(float y) {
        return bottom - (y - y0) / (y1 - y0) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(xAxis.getTextColor());
            // The no-data text takes the x axis text colour here, unlike MPAndroidChart, which
            // draws it with a separate paint of its own.
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        if (!escala()) return;
        BarDataSet set = data.getDataSet();
        List<BarEntry> values = set.getValues();
        float meia = data.getBarWidth() / 2;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < values.size(); i++) {
            BarEntry e = values.get(i);
            float l = px(e.getX() - meia), t = py(e.getY() * phaseY), r = px(e.getX() + meia), b = py(0);
            paint.setColor(set.getColor(i));
            canvas.drawRect(l, Math.min(t, b), r, Math.max(t, b), paint);
            if (highlight != null && highlight.getX() == e.getX()) {
                paint.setColor(set.getHighLightColor());
                paint.setAlpha(set.getHighLightAlpha());
                canvas.drawRect(l, Math.min(t, b), r, Math.max(t, b), paint);
            }
            // One label is drawn per bar at that bar's x, whereas MPAndroidChart places x labels
            // at steps its axis computes, independent of the entries.
            if (xAxis.isEnabled()) {
                paint.setColor(xAxis.getTextColor());
                float base = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                        ? bottom + paint.getFontSpacing() - paint.descent() : top - paint.descent();
                canvas.drawText(xAxis.getValueFormatter().getAxisLabel(e.getX(), xAxis), px(e.getX()), base, paint);
            }
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom : top;
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(left, y, right, y, paint);
        }
        BarEntry e = highlight == null ? null : entryAt(highlight.getX());
        if (marker != null && e != null) {
            marker.refreshContent(e, highlight);
            marker.draw(canvas, px(e.getX()), py(e.getY() * phaseY));
        }
    }
}
