// Stand-in for Google Analytics' Tracker: writes each hit to the Android log unless opted out.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final String trackingId;
    private String screenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    /** Crashes already reach the log through the Crashlytics stand-in; nothing more to report. */
    public void enableExceptionReporting(boolean enable) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        if (analytics.appOptOut) return;
        Map<String, String> campos = new HashMap<>(hit);
        campos.put("&tid", trackingId);
        if (screenName != null) campos.put("&cd", screenName);
        Log.i("GoogleAnalytics", "hit " + campos);
    }
}
