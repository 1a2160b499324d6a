package br.com.quadaro.taxi.drivermachine.obj.json;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.io.Serializable;
import java.util.Date;

/**
 * Polls the rides offered to the driver, with the counts of the other two lists.
 */
public class CorridasDisponiveisObj extends DefaultObj {

    private static final long serialVersionUID = -4162709384215571930L;

    private String user_id;
    private String taxista_id;
    private CorridasDisponiveis response;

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

    public CorridasDisponiveis getResponse() {
        return response;
    }

    /**
     * The offer whose first event is the newest, leaving out rides without an event and rides or
     * events the driver already turned down. Returns null when none is left.
     */
    public CorridaJson buscarCorridaMaisRecente(Context context) {
        // With no reply or no list there is nothing to pick, so null is returned instead of
        // throwing.
        if (response == null || response.disponiveis == null) {
            return null;
        }
        // Both ids are checked, so a ride is skipped when either the ride itself or its first
        // event was turned down.
        RejeitarListSetupObj rejeitados = RejeitarListSetupObj.getInstance();
        CorridaJson maisRecente = null;
        Date dataMaisRecente = null;
        for (CorridaJson corrida : response.disponiveis) {
            // The null and length tests must stay ahead of the rejection check, which reads
            // eventoSolicitacaos[0] and would fail on an empty array.
            if (corrida.eventoSolicitacaos == null || corrida.eventoSolicitacaos.length == 0
                    || rejeitados.isSolicitacaoIDRejected(corrida.getId())
                    || rejeitados.isEventoSolicitacaoIDRejected(corrida.eventoSolicitacaos[0].id)) {
                continue;
            }
            // An event without a readable date only wins when nothing else is found.
            Date data = Util.getSQLDateTime(corrida.eventoSolicitacaos[0].data_hora);
            // The first kept ride is taken even with an unreadable date. A later ride replaces it
            // only with a strictly newer readable date, so ties keep list order. Dates 10:00,
            // unreadable, 10:05, 10:05 pick the third ride.
            if (maisRecente == null || (data != null && (dataMaisRecente == null || data.after(dataMaisRecente)))) {
                maisRecente = corrida;
                dataMaisRecente = data;
            }
        }
        return maisRecente;
    }

    /**
     * The offered rides; the other two lists come only as counts.
     */
    public static class CorridasDisponiveis {
        private CorridaJson[] disponiveis;
        /**
         * These are only counts, sent as strings; the rides of those lists come from
         * CorridasPendentesObj and CorridasProgramadasObj.
         */
        private String pendentes;
        private String programadas;
        /**
         * Seconds until the next poll of this list.
         */
        private String tempo_lista_disponiveis;

        public CorridaJson[] getDisponiveis() {
            return disponiveis;
        }

        public String getPendentes() {
            return pendentes;
        }

        public String getProgramadas() {
            return programadas;
        }

        public String getTempoListaDisponiveis() {
            return tempo_lista_disponiveis;
        }
    }

    /**
     * An offered ride. Unlike a pending ride, its time and distance sit in its events rather than
     * on the ride.
     */
    public static class CorridaJson extends CorridaListaJson {

        private static final long serialVersionUID = 8794216635120938842L;

        private String lat_partida;
        private String lng_partida;
        private String nome_bandeira_chamada;
        private boolean pedido_via_ticket;
        private boolean pedido_via_voucher;
        private EventoSolicitacao[] eventoSolicitacaos;

        public String getLat_partida() {
            return lat_partida;
        }

        public String getLng_partida() {
            return lng_partida;
        }

        /**
         * Name of the fleet the passenger called through, when it is not the driver's own.
         */
        public String getNome_bandeira_chamada() {
            return nome_bandeira_chamada;
        }

        public boolean isPedido_via_ticket() {
            return pedido_via_ticket;
        }

        public boolean isPedido_via_voucher() {
            return pedido_via_voucher;
        }

        /**
         * The offers of this ride to drivers; the first is the one to this driver.
         */
        public EventoSolicitacao[] getEventoSolicitacaos() {
            return eventoSolicitacaos;
        }
    }

    /**
     * Serializable because CorridaJson holds an array of these; one element that is not
     * serializable would make serializing the whole ride fail.
     */
    public static class EventoSolicitacao implements Serializable {

        private static final long serialVersionUID = -1335570462096687014L;

        private String id;
        /**
         * "yyyy-MM-dd HH:mm:ss".
         */
        private String data_hora;
        private TaxistaEventoSolicitacao[] taxistaEventoSolicitacaos;

        public String getId() {
            return id;
        }

        public String getData_hora() {
            return data_hora;
        }

        public TaxistaEventoSolicitacao[] getTaxistaEventoSolicitacaos() {
            return taxistaEventoSolicitacaos;
        }
    }

    public static class TaxistaEventoSolicitacao implements Serializable {

        private static final long serialVersionUID = 4809925177384320651L;

        /**
         * Distance from the driver to the pickup, in km.
         */
        private Double distancia_km;

        /**
         * Boxed, so null when not given; unboxing it straight into a double throws.
         */
        public Double getDistancia_km() {
            return distancia_km;
        }
    }
}
