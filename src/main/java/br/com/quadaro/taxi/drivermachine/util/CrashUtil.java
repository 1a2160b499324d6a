/*
 * Wraps Firebase Crashlytics so that messages, exceptions and custom keys are also appended to the
 * in-progress ride log through Util.addDataLogCorridaAndamento before being sent. A static ignore
 * flag turns every method into a no-op once disable has been called, and nothing in the class sets
 * it back.
 */
package br.com.quadaro.taxi.drivermachine.util;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashUtil {

    /**
     * Checked first in every method; once it is true, nothing reaches the local log or
     * Crashlytics.
     */
    private static boolean ignore = false;

    public static void disable() {
        if(ignore) { return; }
        ignore = true;
    }

    public static void initCrashlytics(Context baseContext) {
        if(ignore) { return; }
        // baseContext is not used. Initialisation only records the package name as a custom key,
        // which also goes through the local log.
        setString("app_bundle", "br.com.quadaro.taxi.drivermachine");
    }

    public static void log(String msg) {
        if(ignore) { return; }
        Util.addDataLogCorridaAndamento(msg);
        FirebaseCrashlytics.getInstance().log(msg);
    }

    public static void logException(Throwable ex) {
        if(ignore) { return; }
        // Only the message is kept locally, prefixed "Excpt: "; the full throwable with its stack
        // goes to Crashlytics.
        Util.addDataLogCorridaAndamento("Excpt: " + ex.getMessage());
        FirebaseCrashlytics.getInstance().recordException(ex);
    }

    public static void setString(String key, String value) {
        if(ignore) { return; }
        // Each setter writes a type tag and "key => value" locally. For example, setInt("step", 3)
        // logs "Int: step => 3".
        Util.addDataLogCorridaAndamento("Str: " + key + " => " + value);
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setBool(String key, Boolean value) {
        if(ignore) { return; }
        Util.addDataLogCorridaAndamento("Bool: " + key + " => " + value);
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setDouble(String key, Double value) {
        if(ignore) { return; }
        Util.addDataLogCorridaAndamento("Dbl: " + key + " => " + value);
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setLong(String key, long value) {
        if(ignore) { return; }
        Util.addDataLogCorridaAndamento("Lng: " + key + " => " + value);
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setInt(String key, int value) {
        if(ignore) { return; }
        Util.addDataLogCorridaAndamento("Int: " + key + " => " + value);
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setFloat(String key, float value) {
        if(ignore) { return; }
        Util.addDataLogCorridaAndamento("Flt: " + key + " => " + value);
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    /**
     * Unlike the setters, the user ID is not written to the local log.
     */
    public static void setUserId(String userID) {
        if(ignore) { return; }
        FirebaseCrashlytics.getInstance().setUserId(userID);
    }
}
