/*
 * Saves the driver's filter settings in one request. enviar stores a FiltrosObj. prepareToSend
 * adds user id, driver id and maximum discount as plain values, and turns each non-null
 * FiltroTaxistaObj array into a single JSON string with Gson. prepareToReceive reads the reply
 * into a new FiltrosObj, so the nested class serves as both request and reply type.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FiltroTaxistaObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Saves the driver's ride filters (payment types, request requirements) and maximum discount;
 * each filter list is sent as a JSON string under one key.
 */
public class SalvarFiltrosService extends CoreCommOkHttp {

    private static final String URL = "taxista/salvarFiltros";

    private static final String USER_ID             = "user_id";
    private static final String TAXISTA_ID          = "taxista_id";
    private static final String DESCONTO_MAXIMO     = "desconto_maximo";
    private static final String FILTROS_PAGAMENTO   = "filtros_pagamento";
    private static final String FILTROS_SOLICITACAO = "filtros_solicitacao";

    /**
     * Replaced by the parsed reply, so after a response it no longer holds the filters that were
     * sent.
     */
    private FiltrosObj objeto;

    //###################### Métodos de acesso ####################################################

    public SalvarFiltrosService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, false);
        setShowProgress(true);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        objeto = g.fromJson(resposta, FiltrosObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson g = new Gson();
        HashMap<String, Object> send = new HashMap<>();

        addParam(send, USER_ID,         objeto.getUser_id());
        addParam(send, TAXISTA_ID,      objeto.getTaxista_id());
        // The discount is an Integer, so a null value reaches addParam unchanged, while 0 is a
        // real value.
        addParam(send, DESCONTO_MAXIMO, objeto.getDesconto_maximo());
        // Lists the caller did not fill are left out rather than sent as "null".
        if (objeto.getFiltros_pagamento() != null) {
            // Example: an array of two filters becomes one JSON array string holding two objects
            // under filtros_pagamento, not repeated keys. An empty array is not null, so it is
            // still sent, as "[]".
            addParam(send, FILTROS_PAGAMENTO, g.toJson(objeto.getFiltros_pagamento()));
        }
        if (objeto.getFiltros_solicitacao() != null) {
            addParam(send, FILTROS_SOLICITACAO, g.toJson(objeto.getFiltros_solicitacao()));
        }

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // Must be set before the send, since prepareToSend reads every value from this object.
        objeto = (FiltrosObj) o;
        return super.enviar();
    }

    //##################################### Classe do OBJETO da comunicação ##############################

    /**
     * The filters to save; the reply is read into the same class.
     */
    public static class FiltrosObj extends DefaultObj {

        private static final long serialVersionUID = 6203481758432917021L;

        private String user_id;
        private String taxista_id;
        /**
         * Integer rather than int, so it can be null when unset instead of defaulting to 0.
         */
        private Integer desconto_maximo;
        /**
         * Each array is serialized whole by Gson in prepareToSend. A reply containing these lists
         * is read back into the same field types.
         */
        private FiltroTaxistaObj[] filtros_pagamento;
        private FiltroTaxistaObj[] filtros_solicitacao;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getTaxista_id() {
            return taxista_id;
        }

        public void setTaxista_id(String taxista_id) {
            this.taxista_id = taxista_id;
        }

        public Integer getDesconto_maximo() {
            return desconto_maximo;
        }

        public void setDesconto_maximo(Integer desconto_maximo) {
            this.desconto_maximo = desconto_maximo;
        }

        public FiltroTaxistaObj[] getFiltros_pagamento() {
            return filtros_pagamento;
        }

        public void setFiltros_pagamento(FiltroTaxistaObj[] filtros_pagamento) {
            this.filtros_pagamento = filtros_pagamento;
        }

        public FiltroTaxistaObj[] getFiltros_solicitacao() {
            return filtros_solicitacao;
        }

        public void setFiltros_solicitacao(FiltroTaxistaObj[] filtros_solicitacao) {
            this.filtros_solicitacao = filtros_solicitacao;
        }
    }
}
