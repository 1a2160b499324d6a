/*
 * Holds a request to ask for a taxi again. The user, client and request ids go out, and a
 * SolicitarTaxiNovamenteJson reply brings back the new id and a StatusSolicitacaoObj with a status
 * code, name and client message. Both nested types are non-static inner classes, so each needs an
 * enclosing SolicitarTaxiNovamenteObj.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

public class SolicitarTaxiNovamenteObj extends DefaultObj {

    private static final long serialVersionUID = 1053245905594016336L;

    private String user_id;
    private String cliente_id;
    private String id;
    private SolicitarTaxiNovamenteJson response;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public SolicitarTaxiNovamenteJson getResponse() {
        return response;
    }

    public void setResponse(SolicitarTaxiNovamenteJson response) {
        this.response = response;
    }

    public class SolicitarTaxiNovamenteJson {

        /**
         * The field and its getter use camelCase, but the setter is named setStatus_solicitacao,
         * so the field, getter and setter names do not match.
         */
        private StatusSolicitacaoObj statusSolicitacao;
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public StatusSolicitacaoObj getStatusSolicitacao() {
            return statusSolicitacao;
        }

        public void setStatus_solicitacao(StatusSolicitacaoObj statusSolicitacao) {
            this.statusSolicitacao = statusSolicitacao;
        }
    }

    /**
     * Unlike the StatusSolicitacaoObj in SolicitarTaxiObj, setStatus here stores any value, with
     * no transition check or logging.
     */
    public class StatusSolicitacaoObj {

        private String status;
        private String nome;
        private String mensagem_cliente;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getMensagem_cliente() {
            return mensagem_cliente;
        }

        public void setMensagem_cliente(String mensagem_cliente) {
            this.mensagem_cliente = mensagem_cliente;
        }
    }
}
