/*
 * Holds process-wide state for the app. onCreate stores the application context in a static field,
 * starts crash reporting and, on Android O and newer, registers two notification channels.
 * Activities report their visibility through a shared static flag that anyone can read.
 * getDefaultTracker builds one analytics tracker the first time it is asked for, and keeps its
 * opt-out in step with a stored preference.
 */
package br.com.quadaro.taxi.drivermachine;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.RequiresApi;
import androidx.multidex.MultiDexApplication;

import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * CustomApplication para funcionar desta forma deve ser especificado no Manifest
 * Classe utilizada para controle global da aplicacao.
 */
public class CustomApplication extends MultiDexApplication {

    /**
     * Given to setLocalDispatchPeriod, which counts in seconds, so queued hits are sent about
     * every 30 seconds.
     */
    private static final int GA_DISPATCH_PERIOD = 30;
    /**
     * Null until onCreate runs, so getAppContext returns null if called before the Application has
     * been created.
     */
    private static Context appContext;
    /**
     * A single flag, not a counter: the last call to activityResumed or activityPaused wins,
     * whichever activity made it.
     */
    private static boolean activityVisible;
    private static final boolean DRY_RUN = false;
    private Tracker mTracker;
    /**
     * Held in a field because SharedPreferences keeps registered listeners only weakly; a listener
     * kept only in a local could be garbage-collected and stop getting changes.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mTrackingPrefListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so code started by the crash and channel setup below can already use
        // getAppContext.
        appContext = getApplicationContext();
        CrashUtil.initCrashlytics(getApplicationContext());
        createNotificationChannels();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }


    /**
     * Cria os canais de notificações:
     * NOTIFICATION_CHANNEL_ID = Canal usado para avisos e alertas de corridas
     * STATUS_CHANNEL_ID = Canal usado para o alerta de status do motorista
     */
    private void createNotificationChannels() {

        // NotificationChannel exists only from API 26; on older versions nothing is created and
        // notifications take no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            List<NotificationChannel> channels = new ArrayList<>();

            channels.add(createNotificationChannel("Notificações gerais", "Avisos e alertas de corridas", Util.NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH));
            channels.add(createNotificationChannel("Status atual", "Alerta de status do motorista, necessário para manter o Login", Util.STATUS_CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));

            // Runs on every launch; creating a channel whose ID already exists updates its name
            // and description but keeps the importance it already has.
            notificationManager.createNotificationChannels(channels);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel createNotificationChannel(String name, String description, String channelID, int importance){
        NotificationChannel channel = new NotificationChannel(channelID, name, importance);
        channel.setDescription(description);
        channel.setShowBadge(false);
        return channel;
    }

    /**
     * Retorna o Tracker padrão do Google Analytics, criando-o na primeira chamada.
     *
     * @return Tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // The null check inside a synchronized method means the tracker and its listener are built
        // once, even when several threads call at the same time.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
            mTracker = analytics.newTracker(getString(R.string.ga_trackingId));
            mTracker.enableExceptionReporting(true);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The default of false means tracking stays on until the preference is set to true.
            analytics.setAppOptOut(sharedPreferences.getBoolean(TRACKING_PREF_KEY, false));
            // The listener is registered only once, when the tracker is first created. The
            // stored preference is applied here and again whenever the key changes.
            mTrackingPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences p, String key) {
                    switch (key) {
                        case TRACKING_PREF_KEY:
                            boolean trackingState = p.getBoolean(key, false);
                            analytics.setAppOptOut(trackingState);
                            break;
                        default:
                            break;
                    }
                }
            };
            sharedPreferences.registerOnSharedPreferenceChangeListener(mTrackingPrefListener);
        }
        return mTracker;
    }

    /**
     * Read both when the tracker is first built and in the change listener, so the starting value
     * and later changes use the same key.
     */
    private static final String TRACKING_PREF_KEY = "trackingPreference";

}
