// Stand-in for MPAndroidChart's YAxis: only its minimum is used, since y axes are not drawn here.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    /** No zero line is drawn here. */
    public void setDrawZeroLine(boolean enabled) {
    }
}
