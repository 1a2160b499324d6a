/*
 * Finishes a ride at solicitacao/finalizar, sending user_id plus the whole SolicitacaoJson
 * serialized to one JSON string, and parses the reply into a FinalizarCorridaObj. enviar stores
 * the request in objeto and calls the base enviar. prepareToSend reads it, and prepareToReceive
 * replaces it with the parsed reply. getBaseOkHttpCallback supplies a callback whose onFailure
 * starts TaxiFinalizacaoCorridaAndroidService with the ride's driver id, ride id and destination,
 * then runs the base failure handling.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.GCM.TaxiFinalizacaoCorridaAndroidService;
import br.com.quadaro.taxi.drivermachine.obj.json.FinalizarCorridaObj;
import br.com.quadaro.taxi.drivermachine.servico.core.BaseOkHttpCallback;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Finishes a ride with its values, routes and destination; the ride data is sent as a JSON string
 * under one key.
 */
public class FinalizarCorridaService extends CoreCommOkHttp {

    private static final String URL = "solicitacao/finalizar";

    private static final String USER_ID     = "user_id";
    private static final String SOLICITACAO = "solicitacao";

    private FinalizarCorridaObj objeto;

    //###################### Métodos de acesso ####################################################

    public FinalizarCorridaService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, false);
        setShowProgress(true);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        objeto = g.fromJson(resposta, FinalizarCorridaObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson g = new Gson();
        HashMap<String, Object> send = new HashMap<>();

        addParam(send, USER_ID,     objeto.getUser_id());
        // The nested object is flattened with Gson.toJson, so the server receives one text field
        // holding the whole ride as JSON rather than one form field per property.
        addParam(send, SOLICITACAO, g.toJson(objeto.getSolicitacao()));

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        objeto = (FinalizarCorridaObj) o;
        return super.enviar();
    }

    /**
     * A finish that did not reach the server is handed to TaxiFinalizacaoCorridaAndroidService,
     * which sends it again until the server takes it.
     */
    @Override
    protected BaseOkHttpCallback getBaseOkHttpCallback() {
        // Copied into a final local when the callback is created, so the failure handler keeps
        // this SolicitacaoJson and not whatever objeto holds later.
        final FinalizarCorridaObj.SolicitacaoJson s = objeto.getSolicitacao();
        return new BaseOkHttpCallback(this) {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // OkHttp calls onFailure on one of its own threads, so the service start is posted
                // to the main looper. Latitude and longitude are passed as strings; a value of
                // -23.55 becomes the extra "-23.55".
                new Handler(Looper.getMainLooper()).post(() -> ctx.startService(new Intent(ctx, TaxiFinalizacaoCorridaAndroidService.class)
                        .putExtra("taxista_id", s.getTaxista_id())
                        .putExtra("solicitacao_id", s.getId())
                        .putExtra("latitude", String.valueOf(s.getLat_destino()))
                        .putExtra("longitude", String.valueOf(s.getLng_destino()))));
                // The base failure handling still runs; scheduling the resend only adds to it.
                super.onFailure(call, e);
            }
        };
    }

}
