/*
 * Holds a registration to send: set user_id, the driver data in taxista, the termo_enviado flag
 * and the accepted terms and policy ids, then read them back through the getters. There is no
 * response field, so it carries no reply.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Sends a driver registration: the driver data, which TratarCadastrarTaxistaService turns into one
 * JSON string, and the ids of the terms and policy the driver accepted.
 */
public class TratarCadastrarTaxistaObj extends DefaultObj {

    private static final long serialVersionUID = -4416358039176127460L;

    private String user_id;
    /**
     * Typed Object, so any value can be stored here; this class does no check of its shape.
     */
    private Object taxista;
    /**
     * Boolean, so it can be left null as well as set to true or false.
     */
    private Boolean termo_enviado;
    private String termos_uso_id;
    private String politica_privacidade_id;

    public String getUser_id() {
        return user_id;
    }

    public Object getTaxista() {
        return taxista;
    }

    public Boolean getTermo_enviado() {
        return termo_enviado;
    }

    public String getTermos_uso_id() {
        return termos_uso_id;
    }

    public String getPolitica_privacidade_id() {
        return politica_privacidade_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setTaxista(Object taxista) {
        this.taxista = taxista;
    }

    public void setTermo_enviado(Boolean termo_enviado) {
        this.termo_enviado = termo_enviado;
    }

    public void setTermos_uso_id(String termos_uso_id) {
        this.termos_uso_id = termos_uso_id;
    }

    public void setPolitica_privacidade_id(String politica_privacidade_id) {
        this.politica_privacidade_id = politica_privacidade_id;
    }
}
