/*
 * Serializable holder for one decoded push, as filled by PushObjFactory.createPushObj. Almost
 * every field keeps the raw string from the push data map: unparsed, and null when the key was
 * absent. Only valor is numeric, and mensagemJson is assembled from the chat keys. isPASaida
 * combines the push type with tipoEvento to detect a ponto-de-apoio push whose event is "S".
 */
package br.com.quadaro.taxi.drivermachine.obj.GCM;

import br.com.quadaro.taxi.drivermachine.obj.json.MensagemJson;

import java.io.Serializable;

public class PushPayloadObj implements Serializable {

    /**
     * A fixed UID keeps serialized payloads readable across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -5418400895483177023L;

    private String message;
    private String pushExpirationDate;      // Data de expiração do Push
    private String distanceKm;
    private String id;
    private String dateTime;                // Data e hora do evento
    private String tipoEvento;              // Tipo do evento ocorrido
    private String status;                  // Status da solicitação
    private String registroCorrida;
    /**
     * Coordinates stay as the received strings, so callers must parse them before use.
     */
    private String latitude;
    private String longitude;
    private String ticketStatus;
    private String tipoFinalizacao;
    private String pushType;                // Identificador do tipo de push
    private MensagemJson mensagemJson;
    private String posicaoFila;             // Posição do taxista que recebeu um push de SAIDA
    private String pontoApoio;              // Ponto de apoio que originou o push de SAIDA
    private String taxistaId;
    /**
     * Boxed so that an absent or unparsable amount is stored as null; getValor hides that by
     * returning 0.
     */
    private Float valor;
    private String conversaId;              // New Message Conversation ID

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDistanceKm() {
        return distanceKm;
    }

    public void setDistanceKm(String distanceKm) {
        this.distanceKm = distanceKm;
    }

    public String getPushExpirationDate() {
        return pushExpirationDate;
    }

    public void setPushExpirationDate(String pushExpirationDate) {
        this.pushExpirationDate = pushExpirationDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSolicitacaoId() {
        return solicitacaoId;
    }

    public void setSolicitacaoId(String solicitacaoId) {
        this.solicitacaoId = solicitacaoId;
    }

    /**
     * An ordinary field despite its place among the accessors; the factory sets it from the "sid"
     * key.
     */
    private String solicitacaoId;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getTipoEvento() {
        return tipoEvento;
    }

    public void setTipoEvento(String tipoEvento) {
        this.tipoEvento = tipoEvento;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRegistroCorrida() {
        return registroCorrida;
    }

    public void setRegistroCorrida(String registroCorrida) {
        this.registroCorrida = registroCorrida;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTicketStatus() {
        return this.ticketStatus;
    }

    public void setTicketStatus(String ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    public String getTipoFinalizacao() {
        return tipoFinalizacao;
    }

    public void setTipoFinalizacao(String tipoFinalizacao) {
        this.tipoFinalizacao = tipoFinalizacao;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public String getTaxistaId() {
        return taxistaId;
    }

    public void setTaxistaId(String taxistaId) {
        this.taxistaId = taxistaId;
    }

    public String getPontoApoio() {
        return pontoApoio;
    }

    public void setPontoApoio(String pontoApoio) {
        this.pontoApoio = pontoApoio;
    }

    public String getPosicaoFila() {
        return posicaoFila;
    }

    public void setPosicaoFila(String posicaoFila) {
        this.posicaoFila = posicaoFila;
    }

    public boolean isPASaida() {
        // True only for a "16" push whose tipoEvento is exactly "S", compared case-sensitively; a
        // "16" push with tipoEvento "E" or null gives false.
        return PushObjFactory.isPontoApoioPush(this) && "S".equals(getTipoEvento());
    }

    /**
     * createPushObj fills this only for "17" pushes, so for other types it stays null there.
     */
    public MensagemJson getMensagemWAJson() {
        return mensagemJson;
    }

    public void setMensagemWAJson(MensagemJson mensagemJson) {
        this.mensagemJson = mensagemJson;
    }

    public String getConversaId() {
        return conversaId;
    }

    public void setConversaId(String conversaId) {
        this.conversaId = conversaId;
    }

    public void setValor(Float valor) {
        this.valor = valor;
    }

    public Float getValor() {
        // For example, a push with no "vl", or with "vl" set to "abc", reads as 0f, the same as an
        // explicit "0".
        return this.valor == null ? 0f : this.valor;
    }
}
