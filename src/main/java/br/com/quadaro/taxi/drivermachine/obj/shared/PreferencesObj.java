package br.com.quadaro.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The driver's own choices from the preferences screen (ParametrizacaoActivity, pref_general.xml).
 * They live in the default SharedPreferences, where that screen writes them, so every getter reads
 * the current value and nothing is cached here.
 */
public class PreferencesObj {

    /**
     * These keys must match the ones the preferences screen writes, or the getters only ever see
     * their defaults.
     */
    public static final String PREF_POPUP_MESSAGES = "pref_popup_messages";
    public static final String PREF_FLOATING_ALERT = "pref_floating_alert";
    public static final String PREF_FLOATING_WIDGET = "pref_floating_widget";
    public static final String PREF_MAX_VOLUME = "pref_max_volume";
    public static final String PREF_ALTERNATE_SOUND = "pref_alternate_sound";
    public static final String PREF_FREQ_SOUND = "pref_freq_sound";
    public static final String PREF_ALERTA_PENDENCIAS = "pref_alerta_pendencias";

    private static PreferencesObj instance;

    private final SharedPreferences prefs;

    private PreferencesObj(Context context) {
        // The application context keeps this process-wide instance from holding on to an activity.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Only the first caller's context is used; later ones are ignored.
     */
    public static synchronized PreferencesObj getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesObj(context);
        }
        return instance;
    }

    /**
     * Whether a chat message opens its screen at once while the app is in front, instead of only
     * posting a notification.
     */
    public boolean isPopupMessages() {
        // Each default here is what the getter returns until the screen first stores the key.
        return prefs.getBoolean(PREF_POPUP_MESSAGES, true);
    }

    /**
     * The panic button floating over the app.
     */
    public boolean isExibirFloatingAlert() {
        return prefs.getBoolean(PREF_FLOATING_ALERT, false);
    }

    /**
     * The app icon floating over other apps while this one is in the background.
     */
    public boolean isExibirFloatingWidget() {
        return prefs.getBoolean(PREF_FLOATING_WIDGET, false);
    }

    /**
     * Turns both floating items on or off, as when overlay permission is refused.
     */
    public void setFloatingWidgetPrefs(boolean exibir) {
        // Both keys go in one commit, which writes to disk before returning, on the calling
        // thread.
        prefs.edit().putBoolean(PREF_FLOATING_WIDGET, exibir).putBoolean(PREF_FLOATING_ALERT, exibir).commit();
    }

    /**
     * Ride alerts play at the maximum volume of their stream.
     */
    public boolean isMaxVolume() {
        return prefs.getBoolean(PREF_MAX_VOLUME, false);
    }

    /**
     * Ride alerts use the app's own sound instead of the device notification sound.
     */
    public boolean isAlternateSound() {
        return prefs.getBoolean(PREF_ALTERNATE_SOUND, false);
    }

    /**
     * Ride alerts repeat until they are stopped.
     */
    public boolean isFreqSound() {
        return prefs.getBoolean(PREF_FREQ_SOUND, false);
    }

    /**
     * A beep for each pending ride in the driver's new area.
     */
    public boolean isAlertaPendencias() {
        return prefs.getBoolean(PREF_ALERTA_PENDENCIAS, true);
    }
}
