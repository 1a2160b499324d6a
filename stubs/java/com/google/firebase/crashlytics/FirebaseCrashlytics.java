// Stand-in for Firebase Crashlytics: writes what it is given to the Android log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "non-fatal", throwable);
    }

    /** Takes a String, boolean, double, long, int or float value. */
    public void setCustomKey(String key, Object value) {
        Log.i(TAG, "key " + key + " = " + value);
    }

    public void setUserId(String id) {
        Log.i(TAG, "user id = " + id);
    }
}
