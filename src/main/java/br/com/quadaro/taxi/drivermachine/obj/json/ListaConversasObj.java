/*
 * Request and reply for the chat list: the caller sets taxista_id and reads the Conversa array
 * from response, which stays null until a reply is read into it.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Lists the driver's chat conversations.
 */
public class ListaConversasObj extends DefaultObj {

    private static final long serialVersionUID = -4879011267431180926L;

    private String taxista_id;
    private Conversa[] response;

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public Conversa[] getResponse() {
        return response;
    }
}
