package br.com.quadaro.taxi.drivermachine.util;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.quadaro.taxi.drivermachine.R;

/**
 * The server environment the app talks to. By default it is the one in the url settings file
 * (res/raw/url). Builds whose settings say "permitealterarambiente=true" may be switched to another
 * backend, whose URL, app key and tag are kept in the "SHARED_PREFS_AMBIENTE" file; Util.getURL and
 * Util.getAppKey use them in place of the file's values.
 */
public class EnvironmentUtil {

    private static final String PREFS = "SHARED_PREFS_AMBIENTE";
    private static final String KEY_URL = "Ambiente_url";
    private static final String KEY_APP_KEY = "Ambiente_appkey";
    private static final String KEY_BACKEND_TAG = "Ambiente_tag";

    /**
     * Null means not read yet. Once read, the value holds for the life of the process.
     */
    private static Boolean permiteAlterarAmbiente;

    private EnvironmentUtil() {
    }

    /**
     * Read once from the url settings; a missing or unreadable value means false.
     */
    public static boolean permiteAlterarAmbiente(Context context) {
        if (permiteAlterarAmbiente == null) {
            try {
                // Boolean.valueOf is true only for "true" in any case. A missing key gives null,
                // which means false.
                permiteAlterarAmbiente = Boolean.valueOf((String) Util.getProperties(context, R.raw.url).get("permitealterarambiente"));
            } catch (Exception e) {
                // A failure is cached too, so the settings file is not read again.
                permiteAlterarAmbiente = false;
            }
        }
        return permiteAlterarAmbiente;
    }

    /**
     * The switched backend URL, or null when there is none or switching is not allowed.
     */
    public static String getEnvironmentUrl(Context context) {
        return ler(context, KEY_URL);
    }

    /**
     * The app key of the switched backend, or null when there is none or switching is not allowed.
     */
    public static String getEnvironmentAppKey(Context context) {
        return ler(context, KEY_APP_KEY);
    }

    /**
     * The short name of the switched backend, or null when there is none or switching is not
     * allowed.
     */
    public static String getBackendTag(Context context) {
        return ler(context, KEY_BACKEND_TAG);
    }

    private static String ler(Context context, String chave) {
        // When switching is not allowed, any stored values are ignored, even if the file still
        // holds them.
        if (!permiteAlterarAmbiente(context)) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String valor = prefs.getString(chave, null);
        // An empty stored value counts as absent, so a cleared entry means no switch.
        return Util.ehVazio(valor) ? null : valor;
    }

    /**
     * "Versão 12.17 (727)", followed by " - tag" while a switched backend is in use.
     */
    public static String getAppVersionFormated(Context context) {
        // With tag "hml" the result is "Versão 12.17 (727) - hml". When the version cannot be
        // read, it is "Versão  (0)".
        String texto = "Versão " + ManagerUtil.getAppVersion(context) + " (" + ManagerUtil.getAppVersionCode(context) + ")";
        String tag = getBackendTag(context);
        return tag == null ? texto : texto + " - " + tag;
    }
}
