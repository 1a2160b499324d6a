/*
 * Sends a driver's vehicle data to taxista/veiculo and parses the JSON reply into a
 * TratarDadosVeiculoObj. enviar stores the request object before calling the base enviar,
 * prepareToSend builds the parameters from it, and prepareToReceive overwrites the same field with
 * the reply.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;
import android.util.Log;

import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.TratarDadosVeiculoObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TratarDadosVeiculoService extends CoreCommOkHttp {
    private static final String URL = "taxista/veiculo";
    private static final String TAXI_ID = "id";
    private static final String USER_ID = "user_id";
    private static final String VEICULO = "veiculo";
    private TratarDadosVeiculoObj objeto;

    public TratarDadosVeiculoService(Context context, ICallback callback) {
        super(context, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String resultado) {
        objeto = new Gson().fromJson(resultado, TratarDadosVeiculoObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson g = new Gson();

        Map<String, Object> params = new HashMap<>();
        addParam(params, USER_ID, objeto.getUser_id());
        // The driver record's id travels under the plain key id, alongside the separate user_id.
        addParam(params, TAXI_ID, objeto.getId());
        // Gson serializes the vehicle into one JSON string parameter.
        addParam(params, VEICULO, g.toJson(objeto.getVeiculo()));
        // Writes the whole parameter map to the Android log at error level on every send.
        Log.e("veiculo taxista--->", params.toString());
        return params;
    }

    @Override
    protected String getProgressMessage() {
        return ctx.getResources().getString(R.string.confirmandoVeiculo);
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        objeto = (TratarDadosVeiculoObj) obj;
        return super.enviar();
    }

}
