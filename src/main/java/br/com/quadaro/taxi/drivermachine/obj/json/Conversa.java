package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.GCM.PushPayloadObj;

import java.io.Serializable;

/**
 * A chat conversation of the driver; a group conversation reaches many drivers.
 */
public class Conversa implements Serializable {

    private static final long serialVersionUID = 2390741528873106125L;

    private String id;
    private boolean grupo;
    private String nome;
    private String solicitacao_id;

    /**
     * The conversation that a new message push belongs to.
     */
    public Conversa(PushPayloadObj payload) {
        // Only the id comes from the push. In an object built here, nome and solicitacao_id stay
        // null and grupo stays false.
        this.id = payload.getConversaId();
    }

    public String getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getSolicitacao_id() {
        return solicitacao_id;
    }

    public boolean isGrupo() {
        return grupo;
    }
}
