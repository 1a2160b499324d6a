/*
 * Singleton wrapper around a Google Analytics Tracker that sends events and screen views and
 * reports activity start and stop. The first getInstance call fixes the Activity and tracking ID
 * and builds the tracker. Later calls return the same instance and ignore their argument. The
 * analytics opt-out follows a boolean shared preference, which is read when the tracker is created
 * and kept in sync by a change listener.
 */
package br.com.quadaro.taxi.drivermachine.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import br.com.quadaro.taxi.drivermachine.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class EasyTracker {
    private Activity context;
    private static final boolean DRY_RUN = false;
    private static EasyTracker instance;
    private static final int GA_DISPATCH_PERIOD = 30;
    /**
     * When this preference is true, analytics is opted out. A missing key counts as false, so
     * tracking is on by default.
     */
    private static final String TRACKING_PREF_KEY = "trackingPreference";
    private String propertyId;
    private Tracker tracker = null;
    /**
     * Kept in a field because SharedPreferences holds change listeners weakly, so an anonymous
     * listener with no other reference could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener trackingPrefListener;

    public static synchronized EasyTracker getInstance(Activity context) {
        if (instance == null) {
            instance = new EasyTracker();
            instance.context = context;
            instance.propertyId = context.getString(R.string.ga_trackingId);
            instance.getGoogleTracker();
        }
        return instance;
    }


    /**
     * Builds the tracker only once. Being synchronized keeps concurrent callers from creating a
     * second tracker or registering a second listener.
     */
    private synchronized Tracker getGoogleTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            analytics.getLogger().setLogLevel(0);
            analytics.setDryRun(DRY_RUN);
            // Queued hits are dispatched every 30 seconds.
            analytics.setLocalDispatchPeriod(GA_DISPATCH_PERIOD);


            tracker = analytics.newTracker(propertyId);
            tracker.enableExceptionReporting(true);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            analytics.setAppOptOut(preferences.getBoolean(TRACKING_PREF_KEY, false));
            preferences.registerOnSharedPreferenceChangeListener(trackingPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    if (key.equals(TRACKING_PREF_KEY)) {
                        GoogleAnalytics.getInstance(context).setAppOptOut(sharedPreferences.getBoolean(key, false));
                    }
                }
            });
        }

        return tracker;
    }

    /**
     * The screen name is set on the shared tracker, so it stays attached to later hits until
     * another call changes it.
     */
    public void sendEvent(String action, String label, String screen, long value) {
            Tracker tracker = getGoogleTracker();
            tracker.setScreenName(screen);
            // Build and send an Event.
            tracker.send(new HitBuilders.EventBuilder().setAction(action).setLabel(label).setValue(value).build());
    }

    public void sendView(String screen) {
            Tracker tracker = getGoogleTracker();
            tracker.setScreenName(screen);
            // Build and send a screen view.
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Goes through the GoogleAnalytics instance of the first stored Activity but reports the
     * activity passed in.
     */
    public void activityStart(Activity activity) {
        GoogleAnalytics.getInstance(context).reportActivityStart(activity);
    }

    public void activityStop(Activity activity) {
        GoogleAnalytics.getInstance(context).reportActivityStop(activity);
    }
}
