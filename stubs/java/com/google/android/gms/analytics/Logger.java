// Stand-in for Google Analytics' Logger: hits always go to the Android log here.
package com.google.android.gms.analytics;

public class Logger {

    public void setLogLevel(int level) {
    }
}
