package br.com.quadaro.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.quadaro.taxi.drivermachine.gps.GPSDataObj;
import br.com.quadaro.taxi.drivermachine.util.Util;

import com.google.gson.Gson;

/**
 * The driver's last known position and what the position polling last heard about the support
 * point (PA): its name, the place in its queue, the penalty text, the current area polygon and the
 * polling intervals. Kept in the "SHARED_PREFS_ULTIMA_POSICAO" file; the position is written by
 * salvarLocalizacao and the rest by salvarMensageriaPALogs.
 */
public class UltimaPosicaoSetupObj {

    private static final String PREFS = "SHARED_PREFS_ULTIMA_POSICAO";
    // Only the tail of the flow string is kept, the same 100 characters the position poll sends.
    private static final int MAX_FLUXO = 100;

    private static UltimaPosicaoSetupObj instance;

    private double lat;
    private double lng;
    private float acuracia;
    private long momento;
    /**
     * Null when the fix had no speed, so a missing speed is not read as standing still at 0.
     */
    private Float velocidade;
    private String fluxo;

    private String pontoApoio;
    private String posicaoFilaPA;
    private String textoPunicao;
    private Boolean preferenciaPA;
    private Boolean travadoPA;
    private double[][] areaAtual;
    private Integer intervaloPollingPosicaoTaxiComCorrida;
    private Integer intervaloPollingPosicaoTaxiSemCorrida;
    private String ultima_tentativa;
    private String ultima_tentativa_ok;

    /**
     * A bare instance, not stored and not shared; used to pass support point data around.
     */
    public UltimaPosicaoSetupObj() {
    }

    /**
     * Reads storage only on the first call; later calls return the same instance.
     */
    public static synchronized UltimaPosicaoSetupObj carregar(Context context) {
        // The context is used only when the instance is created; later calls ignore it.
        if (instance == null) {
            instance = new UltimaPosicaoSetupObj();
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            instance.lerLocalizacao(prefs);
            instance.pontoApoio = prefs.getString("UltimaPosicaoSetupObj_pontoApoio", "");
            instance.posicaoFilaPA = prefs.getString("UltimaPosicaoSetupObj_posicaoFilaPA", "");
            instance.textoPunicao = prefs.getString("UltimaPosicaoSetupObj_textoPunicao", "");
            instance.preferenciaPA = prefs.getBoolean("UltimaPosicaoSetupObj_preferenciaPA", false);
            instance.travadoPA = prefs.getBoolean("UltimaPosicaoSetupObj_travadoPA", false);
            String area = prefs.getString("UltimaPosicaoSetupObj_areaAtual", "");
            // An empty string means no area. Malformed stored text makes Gson throw
            // JsonSyntaxException.
            instance.areaAtual = Util.ehVazio(area) ? null : new Gson().fromJson(area, double[][].class);
            // A missing interval stays null, so the polling falls back to its own defaults.
            instance.intervaloPollingPosicaoTaxiComCorrida = prefs.contains("UltimaPosicaoSetupObj_intervaloComCorrida") ? prefs.getInt("UltimaPosicaoSetupObj_intervaloComCorrida", 0) : null;
            // getInt cannot tell a stored 0 from a missing key, hence the contains check.
            instance.intervaloPollingPosicaoTaxiSemCorrida = prefs.contains("UltimaPosicaoSetupObj_intervaloSemCorrida") ? prefs.getInt("UltimaPosicaoSetupObj_intervaloSemCorrida", 0) : null;
            instance.ultima_tentativa = prefs.getString("UltimaPosicaoSetupObj_ultima_tentativa", "");
            instance.ultima_tentativa_ok = prefs.getString("UltimaPosicaoSetupObj_ultima_tentativa_ok", "");
        }
        return instance;
    }

    /**
     * Like carregar, but the stored position is read again even when the instance already exists,
     * so the caller sees the last fix saved by any component.
     */
    public static synchronized UltimaPosicaoSetupObj carregarForceSharedPrefs(Context context) {
        // Taken before carregar, which creates the instance and then has already read the
        // position.
        boolean novo = instance == null;
        carregar(context);
        if (!novo) {
            // Only the position is read again; the support point fields keep their values in
            // memory.
            instance.lerLocalizacao(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE));
        }
        return instance;
    }

    private void lerLocalizacao(SharedPreferences prefs) {
        // Coordinates are kept as text so no precision is lost; nothing stored reads as 0,0.
        lat = Double.parseDouble(prefs.getString("UltimaPosicaoSetupObj_lat", "0"));
        // String.valueOf of a double parses back to the same double; text that is not a number
        // throws NumberFormatException.
        lng = Double.parseDouble(prefs.getString("UltimaPosicaoSetupObj_lng", "0"));
        acuracia = prefs.getFloat("UltimaPosicaoSetupObj_acuracia", 0);
        momento = prefs.getLong("UltimaPosicaoSetupObj_momento", 0);
        // Same contains check as the intervals, so a stored speed of 0 stays apart from no speed.
        velocidade = prefs.contains("UltimaPosicaoSetupObj_velocidade") ? prefs.getFloat("UltimaPosicaoSetupObj_velocidade", 0) : null;
        fluxo = prefs.getString("UltimaPosicaoSetupObj_fluxo", "");
    }

    /**
     * Takes the fix as the last position and stores it. apply is used because this runs on every
     * accepted fix.
     */
    public synchronized void salvarLocalizacao(Context context, GPSDataObj gps) {
        // gps must not be null. Memory changes first, so this instance shows the fix before it
        // reaches disk.
        lat = gps.getLatitude();
        lng = gps.getLongitude();
        acuracia = gps.getAcuracia();
        momento = gps.getQuando();
        velocidade = gps.hasVelocidade() ? gps.getVelocidade() : null;
        // A null flow becomes "", so the length check and storage never see null.
        fluxo = gps.getFluxo() == null ? "" : gps.getFluxo();
        // A 130-character flow keeps characters 30 to 129; one of 100 or fewer is stored whole.
        if (fluxo.length() > MAX_FLUXO) {
            fluxo = fluxo.substring(fluxo.length() - MAX_FLUXO);
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString("UltimaPosicaoSetupObj_lat", String.valueOf(lat));
        editor.putString("UltimaPosicaoSetupObj_lng", String.valueOf(lng));
        editor.putFloat("UltimaPosicaoSetupObj_acuracia", acuracia);
        editor.putLong("UltimaPosicaoSetupObj_momento", momento);
        if (velocidade != null) {
            editor.putFloat("UltimaPosicaoSetupObj_velocidade", velocidade);
        } else {
            // Removed so a speed from an earlier fix is not read back with this one.
            editor.remove("UltimaPosicaoSetupObj_velocidade");
        }
        editor.putString("UltimaPosicaoSetupObj_fluxo", fluxo);
        // apply writes the file in the background; a process killed just after may lose this fix
        // on disk.
        editor.apply();
    }

    /**
     * Stores the support point data, the area, the polling intervals and the times of the last
     * position sends. The position itself is left as it is.
     */
    public synchronized void salvarMensageriaPALogs(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // A null string here removes the key, so carregar reads it back as "".
        editor.putString("UltimaPosicaoSetupObj_pontoApoio", pontoApoio);
        editor.putString("UltimaPosicaoSetupObj_posicaoFilaPA", posicaoFilaPA);
        editor.putString("UltimaPosicaoSetupObj_textoPunicao", textoPunicao);
        editor.putBoolean("UltimaPosicaoSetupObj_preferenciaPA", Util.getSafeBoolean(preferenciaPA));
        editor.putBoolean("UltimaPosicaoSetupObj_travadoPA", Util.getSafeBoolean(travadoPA));
        // A null area is stored as "", which carregar turns back into null.
        editor.putString("UltimaPosicaoSetupObj_areaAtual", areaAtual == null ? "" : new Gson().toJson(areaAtual));
        if (intervaloPollingPosicaoTaxiComCorrida != null) {
            editor.putInt("UltimaPosicaoSetupObj_intervaloComCorrida", intervaloPollingPosicaoTaxiComCorrida);
        } else {
            // Removed, not zeroed, so the next carregar reads the interval as null.
            editor.remove("UltimaPosicaoSetupObj_intervaloComCorrida");
        }
        if (intervaloPollingPosicaoTaxiSemCorrida != null) {
            editor.putInt("UltimaPosicaoSetupObj_intervaloSemCorrida", intervaloPollingPosicaoTaxiSemCorrida);
        } else {
            editor.remove("UltimaPosicaoSetupObj_intervaloSemCorrida");
        }
        editor.putString("UltimaPosicaoSetupObj_ultima_tentativa", ultima_tentativa);
        editor.putString("UltimaPosicaoSetupObj_ultima_tentativa_ok", ultima_tentativa_ok);
        // commit writes on the calling thread before returning, unlike the apply in
        // salvarLocalizacao.
        editor.commit();
    }

    /**
     * Forgets the support point, the area and the polling intervals, in memory only; the next
     * salvarMensageriaPALogs stores the cleared state.
     */
    public synchronized void clear() {
        pontoApoio = "";
        posicaoFilaPA = "";
        textoPunicao = "";
        preferenciaPA = false;
        travadoPA = false;
        areaAtual = null;
        intervaloPollingPosicaoTaxiComCorrida = null;
        intervaloPollingPosicaoTaxiSemCorrida = null;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public float getAcuracia() {
        return acuracia;
    }

    public long getMomento() {
        return momento;
    }

    public boolean hasVelocidade() {
        return velocidade != null;
    }

    /**
     * 0 when no speed was read; check hasVelocidade first.
     */
    public float getVelocidade() {
        // Guards the unboxing, which would throw on null.
        return velocidade == null ? 0 : velocidade;
    }

    public String getFluxo() {
        return fluxo;
    }

    public String getPontoApoio() {
        return pontoApoio;
    }

    public void setPontoApoio(String pontoApoio) {
        this.pontoApoio = pontoApoio;
    }

    public String getPosicaoFilaPA() {
        return posicaoFilaPA;
    }

    public void setPosicaoFilaPA(String posicaoFilaPA) {
        this.posicaoFilaPA = posicaoFilaPA;
    }

    public String getTextoPunicao() {
        return textoPunicao;
    }

    public void setTextoPunicao(String textoPunicao) {
        this.textoPunicao = textoPunicao;
    }

    public void setPreferenciaPA(Boolean preferenciaPA) {
        this.preferenciaPA = preferenciaPA;
    }

    public void setTravadoPA(Boolean travadoPA) {
        this.travadoPA = travadoPA;
    }

    /**
     * The polygon of the area the driver is in, as {lat, lng} vertices; null when there is none.
     */
    public double[][] getAreaAtual() {
        // The array itself is returned, so changes made by the caller change this state.
        return areaAtual;
    }

    public void setAreaAtual(double[][] areaAtual) {
        this.areaAtual = areaAtual;
    }

    /**
     * Seconds between position sends during a ride; null when the server gave none.
     */
    public Integer getIntervaloPollingPosicaoTaxiComCorrida() {
        return intervaloPollingPosicaoTaxiComCorrida;
    }

    public void setIntervaloPollingPosicaoTaxiComCorrida(Integer intervaloPollingPosicaoTaxiComCorrida) {
        this.intervaloPollingPosicaoTaxiComCorrida = intervaloPollingPosicaoTaxiComCorrida;
    }

    /**
     * Seconds between position sends without a ride; null when the server gave none.
     */
    public Integer getIntervaloPollingPosicaoTaxiSemCorrida() {
        return intervaloPollingPosicaoTaxiSemCorrida;
    }

    public void setIntervaloPollingPosicaoTaxiSemCorrida(Integer intervaloPollingPosicaoTaxiSemCorrida) {
        this.intervaloPollingPosicaoTaxiSemCorrida = intervaloPollingPosicaoTaxiSemCorrida;
    }

    public void setUltima_tentativa(String ultima_tentativa) {
        this.ultima_tentativa = ultima_tentativa;
    }

    public void setUltima_tentativa_ok(String ultima_tentativa_ok) {
        this.ultima_tentativa_ok = ultima_tentativa_ok;
    }
}
