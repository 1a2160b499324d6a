/*
 * Looks up the routes between two positions with one blocking HTTP GET and reduces them to their
 * extremes. run builds the query from both positions and the app version, sends it through one
 * OkHttpClient shared by every instance, and hands a successful body to calcularExtremos. A
 * failure ends as an error text with null routes, and a reply without a usable route ends as a
 * RotasObj with codErro 1. callback, when set, is called once either way.
 */
package br.com.quadaro.taxi.drivermachine.servico.rota;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.gps.GPSDataObj;
import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the server for the routes between two positions, on the thread that runs it, and calls
 * back with the shortest and longest of them. The callback runs on that same thread.
 */
public class BuscarRotaRunnable implements Runnable {

    private static final String URL = "rota/buscarRota";

    private static final String LAT_ORIGEM  = "lat_origem";
    private static final String LNG_ORIGEM  = "lng_origem";
    private static final String LAT_DESTINO = "lat_destino";
    private static final String LNG_DESTINO = "lng_destino";
    private static final String VERSAO      = "versao";

    /**
     * codErro when the server found no route or refused the search.
     */
    private static final int ERRO_SEM_ROTA = 1;
    private static final int TIMEOUT_SECONDS = 20;

    /**
     * Built lazily by getClient and then reused by every run, so its connection pool is shared.
     */
    private static OkHttpClient client;

    private final GPSDataObj origem;
    private final GPSDataObj destino;
    private final Context ctx;
    private final ICallback callback;

    public BuscarRotaRunnable(GPSDataObj origem, GPSDataObj destino, Context ctx, ICallback callback) {
        this.origem = origem;
        this.destino = destino;
        // Keeps the application context, so a slow request does not hold on to the calling screen.
        this.ctx = ctx.getApplicationContext();
        this.callback = callback;
    }

    @Override
    public void run() {
        String erro = null;
        RotasObj rotas = null;
        try {
            // If the base URL from Util.getURL cannot be parsed, HttpUrl.parse returns null, and
            // the resulting NullPointerException is handled by the catch below like any other
            // failure.
            HttpUrl url = HttpUrl.parse(Util.getURL(ctx) + URL).newBuilder()
                    .addQueryParameter(LAT_ORIGEM, String.valueOf(origem.getLatitude()))
                    .addQueryParameter(LNG_ORIGEM, String.valueOf(origem.getLongitude()))
                    .addQueryParameter(LAT_DESTINO, String.valueOf(destino.getLatitude()))
                    .addQueryParameter(LNG_DESTINO, String.valueOf(destino.getLongitude()))
                    .addQueryParameter(VERSAO, ManagerUtil.getAppVersion(ctx))
                    .build();
            Request request = new Request.Builder().url(url)
                    .header("Accept-Language", "pt-BR,pt;q=0.8,en-US;q=0.6,en;q=0.4")
                    .header("App-Key", Util.getAppKey(ctx))
                    .header("App-Version", ManagerUtil.getAppVersion(ctx))
                    .header("App-Type", "M")
                    .header("App-Flags", "D")
                    .build();

            try (Response response = getClient().newCall(request).execute()) {
                if (response.isSuccessful()) {
                    rotas = calcularExtremos(new Gson().fromJson(response.body().string(), RespostaRotas.class));
                } else {
                    // A non-2xx reply, e.g. 404 with message "Not Found", gives erro "Not Found
                    // (404)" and leaves rotas null.
                    erro = response.message() + " (" + response.code() + ")";
                }
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
            // getLocalizedMessage may be null, so a failure can reach the callback with both
            // arguments null.
            erro = e.getLocalizedMessage();
            rotas = null;
        }

        if (callback != null) {
            callback.callback(erro, rotas);
        }
    }

    /**
     * synchronized so that runnables started together on several threads build only one client.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * The shortest and longest distance and duration among the routes of the reply, each taken on
     * its own; a failed reply or one without routes gives codErro ERRO_SEM_ROTA.
     */
    private RotasObj calcularExtremos(RespostaRotas resposta) {
        RotasObj rotas = new RotasObj();
        if (resposta == null || !resposta.isSuccess() || resposta.response == null
                || resposta.response.rotas == null || resposta.response.rotas.length == 0) {
            rotas.setCodErro(ERRO_SEM_ROTA);
            return rotas;
        }

        Rota primeira = resposta.response.rotas[0];
        // Seeding with the first route avoids sentinel values. E.g. routes (5000 m, 600 s) and
        // (4200 m, 720 s) give distances 4200 to 5000 and durations 600 to 720, so the two minima
        // come from different routes.
        int distMin = primeira.distancia, distMax = primeira.distancia;
        int durMin = primeira.duracao, durMax = primeira.duracao;
        for (Rota r : resposta.response.rotas) {
            distMin = Math.min(distMin, r.distancia);
            distMax = Math.max(distMax, r.distancia);
            durMin = Math.min(durMin, r.duracao);
            durMax = Math.max(durMax, r.duracao);
        }
        rotas.setCodErro(0);
        rotas.setDistanciaMinima(distMin);
        rotas.setDistanciaMaxima(distMax);
        rotas.setDuracaoMinima(durMin);
        rotas.setDuracaoMaxima(durMax);
        return rotas;
    }

    //##################################### Classes da resposta ##############################

    private static class RespostaRotas extends DefaultObj {
        private static final long serialVersionUID = -3170245521988765301L;
        /**
         * Gson fills these private fields by reflection, so their names must match the JSON keys,
         * and a route missing distancia or duracao reads as 0.
         */
        private RotasJson response;
    }

    private static class RotasJson {
        private Rota[] rotas;
    }

    /**
     * One route: distance in metres, duration in seconds.
     */
    private static class Rota {
        private int distancia;
        private int duracao;
    }
}
