/*
 * Carries a driver's cancellation: the ride id, the user and driver ids, the id of the chosen
 * reason and a confirmation flag, each with a plain getter and setter. It declares no response
 * field.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Cancellation of a ride by the driver, with the chosen reason. confirmou_mensagem_cancelamento
 * is set once the driver acknowledged the warning the server sent on the first attempt.
 */
public class CancelarCorridaTaxiObj extends DefaultObj {

    private static final long serialVersionUID = 1460921095703921620L;

    private String id;
    private String user_id;
    private String taxista_id;
    private String motivo_cancelamento_id;
    /**
     * A primitive boolean, so a new object starts at false. Only an explicit
     * setConfirmouMensagemCancelamento(true) marks the warning as acknowledged for the second
     * attempt.
     */
    private boolean confirmou_mensagem_cancelamento;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getMotivo_cancelamento_id() {
        return motivo_cancelamento_id;
    }

    public void setMotivo_cancelamento_id(String motivo_cancelamento_id) {
        this.motivo_cancelamento_id = motivo_cancelamento_id;
    }

    /**
     * Named in camel case although the field is snake_case; callers use these accessor names, not
     * the field's.
     */
    public boolean getConfirmouMensagemCancelamento() {
        return confirmou_mensagem_cancelamento;
    }

    public void setConfirmouMensagemCancelamento(boolean confirmou_mensagem_cancelamento) {
        this.confirmou_mensagem_cancelamento = confirmou_mensagem_cancelamento;
    }
}
