/*
 * Carries a driver sign-in. user_id, login and senha are set on this object before the request,
 * and the reply lands in response as a LoginTaxistaJson with the driver and vehicle fields. The
 * request fields are transient while response is not, so Java serialization of this object keeps
 * only the reply. The nested class has getters only, so nothing in this file assigns its fields.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FiltroTaxistaObj;

/**
 * Sign-in request (login, password and push token) and the driver's session data that the server
 * answers with.
 */
public class LoginTaxistaObj extends DefaultObj {

    private static final long serialVersionUID = 4718266113524907731L;

    /**
     * response has a setter, unlike the nested fields, so code holding this object can replace or
     * clear the whole session reply.
     */
    private LoginTaxistaJson response;
    /**
     * Request fields are transient, so they never travel in a serialized reply.
     */
    private transient String user_id;
    private transient String login;
    private transient String senha;

    public LoginTaxistaJson getResponse() {
        return response;
    }

    public void setResponse(LoginTaxistaJson response) {
        this.response = response;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    /**
     * The driver and vehicle as TaxiSetupObj keeps them. status holds a StatusTaxistaEnum code.
     */
    public static class LoginTaxistaJson {
        private String id;
        private String nome;
        private String status;
        /**
         * Integer and not int, so a missing photo id stays null instead of reading as 0.
         */
        private Integer foto_rosto_id;
        private String bandeira_id;
        private String placa;
        private String modelo;
        private String ano_modelo;
        /**
         * categorias, filtros_solicitacao and filtros_pagamento are returned as the stored arrays,
         * so a caller that changes an element changes this object; each stays null when it is
         * never assigned.
         */
        private String[] categorias;
        private Integer desconto_maximo;
        private FiltroTaxistaObj[] filtros_solicitacao;
        private FiltroTaxistaObj[] filtros_pagamento;

        public String getId() {
            return id;
        }

        public String getNome() {
            return nome;
        }

        public String getStatus() {
            return status;
        }

        public Integer getFoto_rosto_id() {
            return foto_rosto_id;
        }

        public String getBandeira_id() {
            return bandeira_id;
        }

        public String getPlaca() {
            return placa;
        }

        public String getModelo() {
            return modelo;
        }

        public String getAno_modelo() {
            return ano_modelo;
        }

        public String[] getCategorias() {
            return categorias;
        }

        public Integer getDesconto_maximo() {
            return desconto_maximo;
        }

        public FiltroTaxistaObj[] getFiltros_solicitacao() {
            return filtros_solicitacao;
        }

        public FiltroTaxistaObj[] getFiltros_pagamento() {
            return filtros_pagamento;
        }
    }
}
