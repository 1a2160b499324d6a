package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Lists the reasons a driver may give for cancelling a ride.
 */
public class MotivoCancelamentoTaxistaService extends CoreCommOkHttp {

    private static final String URL = "solicitacao/motivosCancelamento";

    private MotivoCancelamentoObj objeto;

    //###################### Métodos de acesso ####################################################

    public MotivoCancelamentoTaxistaService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, true);
        setShowProgress(true);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        // The reasons from the reply replace the object passed to enviar. An empty reply leaves
        // objeto null.
        objeto = g.fromJson(resposta, MotivoCancelamentoObj.class);

        return objeto;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    /**
     * The request carries no parameters; the app key header tells the fleet.
     */
    public boolean enviar(DefaultObj o) {
        // None of this object's fields are read, since the class builds no parameters. It is held
        // only until the reply replaces it.
        objeto = (MotivoCancelamentoObj) o;
        return super.enviar();
    }

}
