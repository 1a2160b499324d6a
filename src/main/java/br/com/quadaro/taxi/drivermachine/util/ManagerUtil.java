package br.com.quadaro.taxi.drivermachine.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.GCM.MessageController;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.PreferencesObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Device-level helpers: network and app version, permissions, push token, sounds and vibration,
 * notifications, keyboard and screen, and the device facts sent with error reports.
 */
public class ManagerUtil {

    /**
     * Request codes for results and the GPS resolution. They must stay distinct from each other
     * and from any other code the same activity uses.
     */
    public static final int ACTIVITY_RESULT_APPLICATION_DETAILS = 1601;
    public static final int ACTIVITY_RESULT_TELA_PERMISSAO_LOCALIZACAO = 1602;
    public static final int ACTIVITY_RESULT_TELA_PERMISSAO_LOCALIZACAO_LIVRE = 1603;
    public static final int GPS_RESOLUTION_REQUEST_CODE = 1604;

    /**
     * Only the camera, so checkAppPermissions does not depend on it.
     */
    public static final String[] REQUIRED_CAMERA_PERMISSIONS = {android.Manifest.permission.CAMERA};

    // Chat and support point messages are posted with this id (see MessageController).
    private static final int MESSAGE_NOTIFICATION_ID = 2;
    // A repeating ride alert stops by itself after this time if nobody stops it first.
    private static final long MAX_LOOP_SOM_MS = 30000;

    /**
     * Created on the first sound and then shared. It stays null while no audio output can be
     * opened.
     */
    private static ToneGenerator toneGenerator;
    private static MediaPlayer alertaPlayer;
    /**
     * eliminarLoopSom clears every pending callback of this handler, so nothing else may be posted
     * to it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ManagerUtil() {
    }

    // ---- network and app version

    public static boolean isDeviceOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The versionName of the installed package, such as "12.17"; "" if it cannot be read.
     */
    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The versionCode of the installed package; 0 if it cannot be read.
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // The 0 also ends up in FcmConfigObj when refreshPushToken cannot read the version.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * True when this app has a process in the foreground.
     */
    public static boolean isApplicationInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing process list counts as not in the foreground.
        if (am == null || am.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo processo : am.getRunningAppProcesses()) {
            // Only the process named after the package matches. Other processes of the app
            // ("package:name") never count.
            if (processo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && context.getPackageName().equals(processo.processName)) {
                return true;
            }
        }
        return false;
    }

    // ---- permissions

    /**
     * Fine and coarse location; from Android 10 on also background location, since rides are
     * offered while the app is closed.
     */
    public static String[] getLocationPermissions() {
        // Android 10 is API 29 (Q).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        }
        return new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    public static boolean hasLocationPermissions(Context context) {
        return hasPermissions(context, getLocationPermissions());
    }

    public static boolean hasCameraPermissions(Context context) {
        return hasPermissions(context, REQUIRED_CAMERA_PERMISSIONS);
    }

    /**
     * Whether the permissions the app needs to work, those of location, are all granted.
     */
    public static boolean checkAppPermissions(Context context) {
        return hasLocationPermissions(context);
    }

    private static boolean hasPermissions(Context context, String[] permissoes) {
        for (String permissao : permissoes) {
            // Stops at the first permission that is not granted.
            if (ContextCompat.checkSelfPermission(context, permissao) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Drawing over other apps needs no grant before Android 6.
     */
    public static boolean hasSystemOverlayPermission(Context context) {
        // Android 6 is API 23 (M).
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Explains with the message why drawing over other apps is needed, then opens the system
     * screen that grants it. The callback, if any, is called when the driver declines or that
     * screen cannot be opened.
     */
    public static void checkSystemOverlayPermission(final Activity activity, String mensagem, final ICallback callback) {
        // Ok opens the system screen, and Cancelar passes the callback straight to the dialog. No
        // callback is called when the driver comes back from that screen, so callers have to check
        // hasSystemOverlayPermission again.
        Util.showMessage(activity, activity.getString(R.string.aviso), android.R.drawable.ic_dialog_alert, mensagem, false, "Ok", (erro, resposta) -> {
            try {
                // The package URI opens this app's own entry rather than the list of all apps.
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                if (callback != null) {
                    callback.callback(e.getMessage(), null);
                }
            }
        }, "Cancelar", callback);
    }

    /**
     * Checks the location settings; if they are fine ligado is called, otherwise the system
     * location settings open for the driver to turn them on and desligado is called.
     */
    public static void turnGPSOn(final Activity activity, ICallback ligado, final ICallback desligado) {
        // ligado is handed on unchanged and is called only when the settings are fine.
        LocationGooglePlayRetriever.getInstance(activity).isGPSEnabledAsync(activity, ligado, (erro, resposta) -> {
            try {
                // The settings screen is opened before desligado is called. desligado gets the
                // check's error and reply even if that screen could not be opened.
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } catch (ActivityNotFoundException e) {
                CrashUtil.logException(e);
            }
            if (desligado != null) {
                desligado.callback(erro, resposta);
            }
        });
    }

    // ---- location

    /**
     * The system "allow mock locations" setting, which is what tells a fake GPS before Android 6.
     */
    public static boolean isMockLocationOn(Context context) {
        String valor = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        // A null or "0" value means off. Any other value counts as on.
        return valor != null && !"0".equals(valor);
    }

    /**
     * Two characters, GPS then network provider, each "1" when enabled and "0" when not.
     */
    public static String getActiveLocationProvidersString(Context context) {
        android.location.LocationManager lm = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            // Without a location service the result is empty rather than "00".
            return "";
        }
        return (lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) ? "1" : "0")
                + (lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER) ? "1" : "0");
    }

    // ---- push token

    /**
     * Reads the current push token and stores it with this build's version code, as onNewToken
     * does; with a driver logged in the position poll is run at once, which sends the token.
     */
    public static void refreshPushToken(Context context) {
        // The application context is kept because the listener may run after the calling screen is
        // gone.
        final Context appContext = context.getApplicationContext();
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(resultado -> {
            // With no token nothing is stored, and the stored token stays as it was.
            if (resultado == null || Util.ehVazio(resultado.getToken())) {
                return;
            }
            FcmConfigObj config = FcmConfigObj.carregar(appContext);
            config.setToken(resultado.getToken());
            config.setVersion(getAppVersionCode(appContext));
            config.salvar(appContext);

            MessageController mc = MessageController.getInstance(appContext);
            // Without a logged-in driver or a running polling service, the token is only stored.
            if (TaxiSetupObj.carregar(appContext).getLogado() && mc.getPollingService() != null) {
                mc.getPollingService().callServicePosicaoNow();
            }
        });
    }

    // ---- sounds and vibration

    /**
     * Plays the click sound effect when a view is pressed, and lets the view handle the touch.
     */
    public static final View.OnTouchListener touchListenerSoundButton = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only on ACTION_DOWN, so one press gives one click.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.playSoundEffect(SoundEffectConstants.CLICK);
            }
            // Returning false lets the view's own click and press handling still run.
            return false;
        }
    };

    /**
     * Loads the system sound effects used by touchListenerSoundButton and readies the tone
     * generator of the short alert sounds.
     */
    public static void prepareFXSound(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.loadSoundEffects();
        }
        getToneGenerator();
    }

    /**
     * Synchronized so two callers cannot each create a generator.
     */
    private static synchronized ToneGenerator getToneGenerator() {
        if (toneGenerator == null) {
            try {
                // MAX_VOLUME is 100, the top of ToneGenerator's 0-100 range relative to the
                // notification stream's volume.
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            } catch (RuntimeException e) {
                // no audio output available now; the next sound tries again
                CrashUtil.logException(e);
            }
        }
        return toneGenerator;
    }

    private static void tocarTom(int tom, int duracaoMs) {
        ToneGenerator tg = getToneGenerator();
        if (tg != null) {
            tg.startTone(tom, duracaoMs);
        }
    }

    private static void vibrar(Context context, long[] padrao) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // -1 plays the pattern once. The pattern alternates off and on: {0, 400, 200, 400}
            // starts at once and gives two 400 ms pulses 200 ms apart.
            vibrator.vibrate(padrao, -1);
        }
    }

    /**
     * Two-tone chime for an alert message that arrives while a screen is open.
     */
    public static void blimblom() {
        tocarTom(ToneGenerator.TONE_PROP_BEEP2, 400);
    }

    public static void playMudaArea(Context context) {
        tocarTom(ToneGenerator.TONE_PROP_BEEP, 300);
    }

    /**
     * Error tone and vibration when the driver enters a blocked area.
     */
    public static void playAreaBloqueio(Context context) {
        tocarTom(ToneGenerator.TONE_SUP_ERROR, 800);
        vibrar(context, new long[]{0, 400, 200, 400});
    }

    /**
     * Beep for a pending ride in the driver's area, unless the driver turned these alerts off.
     */
    public static void playBipSolicitacaoPendente(Context context) {
        // With the preference off, this alert makes no sound at all.
        if (PreferencesObj.getInstance(context).isAlertaPendencias()) {
            tocarTom(ToneGenerator.TONE_PROP_PROMPT, 300);
        }
    }

    public static void playNotificacaoCredito(Context context) {
        tocarTom(ToneGenerator.TONE_PROP_ACK, 400);
    }

    public static void playNotificacaoEstorno(Context context) {
        tocarTom(ToneGenerator.TONE_PROP_NACK, 400);
    }

    public static void playNotificacaoSemCredito(Context context) {
        tocarTom(ToneGenerator.TONE_CDMA_SOFT_ERROR_LITE, 800);
        vibrar(context, new long[]{0, 300});
    }

    public static void playPagamentoRealizado(Context context) {
        tocarTom(ToneGenerator.TONE_CDMA_CONFIRM, 600);
    }

    /**
     * The ride alert, with vibration. Follows the driver's preferences: the app's own sound
     * instead of the notification sound, the stream at full volume, and repetition until
     * eliminarLoopSom (or MAX_LOOP_SOM_MS) stops it.
     */
    public static synchronized void callTaxiSound(Context context) {
        // Any earlier alert is stopped first, so two players never overlap and alertaPlayer holds
        // only the current one.
        eliminarLoopSom();
        PreferencesObj prefs = PreferencesObj.getInstance(context);
        Uri som = prefs.isAlternateSound()
                ? Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.ping_protected)
                : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (prefs.isMaxVolume()) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            try {
                // Flag 0 shows no volume panel. The stream is left at maximum after the alert.
                am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
            } catch (SecurityException e) {
                // leaving "do not disturb" is not allowed to the app; it plays at the current volume
            }
        }

        MediaPlayer player = new MediaPlayer();
        try {
            // The application context is used, so the player does not hold on to the calling
            // screen.
            player.setDataSource(context.getApplicationContext(), som);
            player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            player.setLooping(prefs.isFreqSound());
            player.prepare();
        } catch (Exception e) {
            CrashUtil.logException(e);
            player.release();
            return;
        }
        // Kept in a static field so the player is not collected while it plays.
        alertaPlayer = player;
        if (prefs.isFreqSound()) {
            // A repeating alert no one stops ends after MAX_LOOP_SOM_MS, that is 30 s.
            mainHandler.postDelayed(ManagerUtil::eliminarLoopSom, MAX_LOOP_SOM_MS);
        } else {
            // A single play releases its player when it finishes.
            player.setOnCompletionListener(mp -> eliminarLoopSom());
        }
        player.start();
        // Two 500 ms pulses 300 ms apart, starting with the sound.
        vibrar(context, new long[]{0, 500, 300, 500});
    }

    /**
     * Stops the ride alert, repeating or not, if one is playing.
     */
    public static synchronized void eliminarLoopSom() {
        // This clears the 30 s timeout of a repeating alert, and also anything else pending on
        // mainHandler.
        mainHandler.removeCallbacksAndMessages(null);
        if (alertaPlayer != null) {
            try {
                alertaPlayer.stop();
            } catch (IllegalStateException e) {
                // already stopped
            }
            // The player is released even when stop failed, and the field is cleared so a later
            // call does nothing.
            alertaPlayer.release();
            alertaPlayer = null;
        }
    }

    // ---- notifications

    public static void cancelAllNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // This removes every notification of the app, not only the message one.
            nm.cancelAll();
        }
    }

    /**
     * Removes the chat and support point message notification.
     */
    public static void cancelMessageNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(MESSAGE_NOTIFICATION_ID);
        }
    }

    // ---- screen and keyboard

    /**
     * Lets the window show over the lock screen, dismiss the keyguard and turn the screen on.
     */
    public static void unlockPhone(Window window) {
        // The flags apply while this window is showing.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // When nothing has the focus, the decor view supplies the window token.
        View foco = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        if (imm != null) {
            imm.hideSoftInputFromWindow(foco.getWindowToken(), 0);
        }
    }

    /**
     * Shows the keyboard for the view that has the focus, if any.
     */
    public static void showSoftKeyboard(Activity activity) {
        if (activity.getCurrentFocus() != null) {
            showSoftKeyboard(activity, activity.getCurrentFocus());
        }
    }

    public static void showSoftKeyboard(Activity activity, View campo) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(campo, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Enables or disables a form field; an EditText also stops taking the focus while disabled.
     */
    public static void setEditTextEnabled(TextView campo, boolean habilitado) {
        campo.setEnabled(habilitado);
        if (campo instanceof EditText) {
            campo.setFocusable(habilitado);
            campo.setFocusableInTouchMode(habilitado);
        }
    }

    // ---- device facts for error reports

    /**
     * The device IMEI, or "" where the system does not give it to apps (Android 10 on, or no
     * phone-state permission).
     */
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        try {
            // Android 8 is API 26 (O), where getImei replaces getDeviceId.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * Maker and model, such as "samsung SM-A515F"; the model alone when it already names the maker.
     */
    public static String getDeviceName() {
        String fabricante = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String modelo = Build.MODEL == null ? "" : Build.MODEL;
        // The comparison ignores case. Maker "Google" with model "Pixel 5" gives "Google Pixel 5",
        // while maker "motorola" with model "Motorola one" gives the model alone.
        if (modelo.toLowerCase().startsWith(fabricante.toLowerCase())) {
            return modelo;
        }
        return fabricante + " " + modelo;
    }

    public static String getSOVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Bytes free in the internal storage. */
    public static long getAvailableInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    /** Bytes of the internal storage. */
    public static long getTotalInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    /** Bytes free in the external storage, -1 when none is mounted. */
    public static long getAvailableExternalMemorySize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Read-only media also counts as not mounted here.
            return -1;
        }
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

    /** Bytes of the external storage, -1 when none is mounted. */
    public static long getTotalExternalMemorySize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
    }

    /** Bytes of RAM available to apps. */
    public static long getFreeRamMemorySize(Context context) {
        // availMem as reported by ActivityManager at this moment.
        return getMemoryInfo(context).availMem;
    }

    /** Bytes of RAM of the device. */
    public static long getTotalRamMemorySize(Context context) {
        return getMemoryInfo(context).totalMem;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }
}
