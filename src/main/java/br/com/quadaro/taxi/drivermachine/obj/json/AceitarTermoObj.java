/*
 * Carries four string ids (flag, driver, terms of use and privacy policy), each with a plain
 * getter and setter that check nothing. It declares no response field of its own, so nothing read
 * back is kept here.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Request and response of the driver's acceptance of the current terms of use or privacy policy.
 */
public class AceitarTermoObj extends DefaultObj {

    private static final long serialVersionUID = 2646260523068288071L;

    /**
     * No setter validates these ids, so an empty or null value is kept exactly as given.
     */
    private String bandeira_id;
    private String taxista_id;
    private String termos_uso_id;
    private String politica_privacidade_id;

    public String getBandeira_id() {
        return bandeira_id;
    }

    public void setBandeira_id(String bandeira_id) {
        this.bandeira_id = bandeira_id;
    }

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public String getTermos_uso_id() {
        return termos_uso_id;
    }

    public void setTermos_uso_id(String termos_uso_id) {
        this.termos_uso_id = termos_uso_id;
    }

    public String getPolitica_privacidade_id() {
        return politica_privacidade_id;
    }

    public void setPolitica_privacidade_id(String politica_privacidade_id) {
        this.politica_privacidade_id = politica_privacidade_id;
    }
}
