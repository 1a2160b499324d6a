/*
 * Sends a driver registration to the taxista endpoint and turns the JSON reply into a
 * TratarCadastrarTaxistaObj. enviar stores the request object and then calls the base enviar.
 * prepareToSend reads that stored object to build the parameter map, and prepareToReceive later
 * replaces it with the parsed reply, so the one field serves both directions.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.TratarCadastrarTaxistaObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TratarCadastrarTaxistaService extends CoreCommOkHttp {
    private static final String TERMOS_USO_ENVIADO = "termos_uso_enviado";
    private static final String USER_ID = "user_id";
    private static final String TAXISTA = "taxista";
    private static final String POLITICA_PRIVACIDADE_ID = "politica_privacidade_id";
    private static final String TERMOS_USO_ID = "termos_uso_id";
    private static final String URL = "taxista";
    private TratarCadastrarTaxistaObj objeto;

    public TratarCadastrarTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String resultado) {
        objeto = new Gson().fromJson(resultado, TratarCadastrarTaxistaObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson g = new Gson();

        Map<String, Object> params = new HashMap<>();
        addParam(params, USER_ID, objeto.getUser_id());
        // The nested taxista object goes out as a single JSON string value, not as separate form
        // fields.
        addParam(params, TAXISTA, g.toJson(objeto.getTaxista()));
        addParam(params, TERMOS_USO_ENVIADO, objeto.getTermo_enviado());

        // The two document ids are optional: a null id leaves its key out of the map entirely
        // instead of sending an empty value.
        if ( objeto.getTermos_uso_id() != null ) {
            addParam(params, TERMOS_USO_ID, objeto.getTermos_uso_id());
        }

        if ( objeto.getPolitica_privacidade_id() != null ) {
            addParam(params, POLITICA_PRIVACIDADE_ID, objeto.getPolitica_privacidade_id());
        }

        return params;
    }

    @Override
    protected String getProgressMessage() {
        String mensagem;

        // Only the moto-taxi mode changes the text; every other mode ends with the
        // cadastrandoTaxista string.
        if ( Util.isMotoTaxi(ctx) ) {
            mensagem = ctx.getResources().getString(R.string.cadastrandoMotoTaxista);
        } else if ( Util.isTaxiExecutivo(ctx).booleanValue() ) {
            mensagem = ctx.getResources().getString(R.string.cadastrandoTaxista);
        } else {
            mensagem = ctx.getResources().getString(R.string.cadastrandoTaxista);
        }
        return mensagem;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // The cast fails with ClassCastException for any other DefaultObj type, and the object
        // must be stored before super.enviar so prepareToSend can read it.
        objeto = (TratarCadastrarTaxistaObj) obj;
        return super.enviar();
    }

}
