/*
 * Request and reply for fetching chat messages: the caller sets the conversation id, the driver id
 * and ultima, and the messages come back in response. response has only a getter, so nothing in
 * this class fills it.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Lists the messages of a conversation after sequence number ultima, oldest first.
 */
public class ListaMensagensObj extends DefaultObj {

    private static final long serialVersionUID = 1178466032949275313L;

    private String conversa_id;
    private String taxista_id;
    /**
     * ultima is kept as text, like sq in MensagemJson, so no numeric check happens here.
     */
    private String ultima;
    private MensagemJson[] response;

    public String getConversa_id() {
        return conversa_id;
    }

    public void setConversa_id(String conversa_id) {
        this.conversa_id = conversa_id;
    }

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public String getUltima() {
        return ultima;
    }

    public void setUltima(String ultima) {
        this.ultima = ultima;
    }

    public MensagemJson[] getResponse() {
        return response;
    }
}
