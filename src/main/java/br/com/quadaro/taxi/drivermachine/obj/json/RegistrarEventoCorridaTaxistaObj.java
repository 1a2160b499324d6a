/*
 * Carries a ride-event request from the driver side. It holds the user, driver and request ids, an
 * event code in registro, the current lat/lng, an optional stop id and route polyline, and the
 * reply in response. Callers fill the fields through setters, and setRegistro also records the
 * event code in CrashUtil. The reply nests a StatusSolicitacaoJson and an array of stops. The
 * StatusSolicitacaoJson holds the status code plus names and client messages in three language
 * variants.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;

public class RegistrarEventoCorridaTaxistaObj extends DefaultObj {

    private static final long serialVersionUID = 1551056819379420855L;

    private String user_id;
    private String taxista_id;
    private String id; //Solicitação id
    private String registro;
    /**
     * These are primitive doubles, so an unset position reads as 0.0 rather than null, and a
     * missing fix cannot be told apart from the point 0,0.
     */
    private double lat;
    private double lng;
    /**
     * Null until setResponse is called; the getter does no check.
     */
    private RegistrarEventoCorridaTaxistaJson response;

    /**
     * Read and written through the camelCase accessors setSolicitacaoParadaId and
     * getSolicitacaoParadaId, although the field is snake_case.
     */
    private String solicitacao_parada_id;
    private String trajeto_polyline;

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRegistro() {
        return registro;
    }

    public void setRegistro(String registro) {
        // The value reaches CrashUtil before it is stored, so a crash later in the flow shows the
        // event being registered. The key is overwritten on each call, so only the latest value
        // survives there, while the log line keeps every call in order.
        CrashUtil.setString("registro_corrida", registro);
        CrashUtil.log("registro_corrida => " + registro);
        this.registro = registro;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public RegistrarEventoCorridaTaxistaJson getResponse() {
        return response;
    }

    public void setResponse(RegistrarEventoCorridaTaxistaJson response) {
        this.response = response;
    }

    public void setSolicitacaoParadaId(String solicitacao_parada_id) {
        this.solicitacao_parada_id = solicitacao_parada_id;
    }

    public String getSolicitacaoParadaId() {
        return solicitacao_parada_id;
    }

    public void setTrajetoPolyline(String trajeto_polyline) {
        this.trajeto_polyline = trajeto_polyline;
    }

    public String getTrajetoPolyline() {
        return trajeto_polyline;
    }

    /**
     * Static, so it can be built without an enclosing instance. Its status field, though, is of
     * the inner class StatusSolicitacaoJson, and creating one of those needs an outer
     * RegistrarEventoCorridaTaxistaObj.
     */
    public static class RegistrarEventoCorridaTaxistaJson {

        private StatusSolicitacaoJson status_solicitacao;
        private DetalhesCorridaJson.SolicitacaoParada[] solicitacao_paradas;

        public StatusSolicitacaoJson getStatus_solicitacao() {
            return status_solicitacao;
        }

        public void setStatus_solicitacao(StatusSolicitacaoJson status_solicitacao) {
            this.status_solicitacao = status_solicitacao;
        }

        public DetalhesCorridaJson.SolicitacaoParada[] getSolicitacao_paradas() {
            // Returns the held array itself, not a copy, so changes made through it are seen by
            // this object.
            return solicitacao_paradas;
        }

        public void setSolicitacao_paradas(DetalhesCorridaJson.SolicitacaoParada[] solicitacao_paradas) {
            this.solicitacao_paradas = solicitacao_paradas;
        }
    }

    /**
     * Non-static inner class: each instance keeps a reference to an enclosing
     * RegistrarEventoCorridaTaxistaObj and can only be created through one.
     */
    public class StatusSolicitacaoJson {

        private String status;
        private String nome;
        private String nome_en;
        private String nome_es;
        private String mensagem_cliente;
        private String mensagem_cliente_es;
        private String mensagem_cliente_en;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getNome_en() {
            return nome_en;
        }

        public void setNome_en(String nome_en) {
            this.nome_en = nome_en;
        }

        public String getNome_es() {
            return nome_es;
        }

        public void setNome_es(String nome_es) {
            this.nome_es = nome_es;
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

        public String getMensagem_cliente_es() {
            return mensagem_cliente_es;
        }

        public void setMensagem_cliente_es(String mensagem_cliente_es) {
            this.mensagem_cliente_es = mensagem_cliente_es;
        }

        public String getMensagem_cliente_en() {
            return mensagem_cliente_en;
        }

        public void setMensagem_cliente_en(String mensagem_cliente_en) {
            this.mensagem_cliente_en = mensagem_cliente_en;
        }
    }
}
