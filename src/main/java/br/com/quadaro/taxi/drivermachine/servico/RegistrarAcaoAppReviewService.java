/*
 * Records a driver action to avaliacao/registrarAcao and parses the reply into a
 * RegistrarAcaoAppReviewObj. enviar stores the request object, and prepareToSend reads taxista_id
 * and acao from it. prepareToReceive then replaces it with a fresh parsed object, so nothing from
 * the request survives in the result unless the JSON repeats it.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.RegistrarAcaoAppReviewObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RegistrarAcaoAppReviewService extends CoreCommOkHttp {

    private static final String URL = "avaliacao/registrarAcao";

    private static final String TAXISTA_ID  = "taxista_id";
    private static final String ACAO        = "acao";

    /*
     |
     |  Dados da classe
     |
     */

    private RegistrarAcaoAppReviewObj objeto;


    //###################### Métodos de acesso ####################################################

    public RegistrarAcaoAppReviewService(Context ctx, ICallback callBack) {
        // The fourth constructor argument is false here, unlike in the balance and statement
        // services; progress is still shown.
        super(ctx, callBack, URL, false);
        setShowProgress(true);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resp) {
        Gson g = new Gson();
        objeto = g.fromJson(resp, RegistrarAcaoAppReviewObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> sendData = new HashMap<>();

        addParam(sendData, TAXISTA_ID, objeto.getTaxista_id());
        addParam(sendData, ACAO,       objeto.getAcao());

        return sendData;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        objeto = (RegistrarAcaoAppReviewObj) o;
        return super.enviar();
    }

    //------------------------ Enum AÇÕES ----------------------------------------------------------------

    public enum ACOES {
        /**
         * The three actions PERGUNTAR, FECHAR and AVALIAR; prepareToSend sends getAcao() as it is
         * and does not consult this enum itself.
         */
        PERGUNTAR,
        FECHAR,
        AVALIAR;
    }
}
