package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Changes the taxi status (a StatusTaxiEnum data value). The reply carries the status the server
 * now holds in the same field.
 */
public class AlterarStatusTaxiObj extends DefaultObj {

    private static final long serialVersionUID = 1911658381595097031L;

    private String user_id;
    private String taxista_id;
    /**
     * Send L or O here, since T is local only in StatusTaxiEnum. The reply overwrites this field
     * with the status the server holds.
     */
    private String status;
    /**
     * True when the driver pressed the status button, false for the automatic sync of the poller.
     */
    private boolean botao_pressionado;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean getBotao_pressionado() {
        return botao_pressionado;
    }

    public void setBotao_pressionado(boolean botao_pressionado) {
        this.botao_pressionado = botao_pressionado;
    }
}
