// Stand-in for MPAndroidChart's Easing (only the easing the app uses).
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    public interface EasingFunction extends TimeInterpolator {
    }

    public static final EasingFunction EaseOutCirc = t -> (float) Math.sqrt(1 - (t - 1) * (t - 1));
}
