/*
 * Request for one month of finished rides. All four request fields are set once in the constructor
 * and have no setters. The reply is an array of rides in response, each with its id, passenger
 * name, request time and pickup address.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Lists the driver's finished rides of a month (mes 1-12) and year.
 */
public class HistoricoCorridasFinalizadasObj extends DefaultObj {

    private static final long serialVersionUID = 3390876245517760491L;

    private String user_id;
    private String taxista_id;
    /**
     * Month and year go as strings, and nothing here checks or pads them, so "3" and "03" pass
     * through as given.
     */
    private String mes;
    private String ano;
    /**
     * Null until a reply is read into it; check it for null before iterating.
     */
    private CorridaFinalizadaJson[] response;

    public HistoricoCorridasFinalizadasObj(String user_id, String taxista_id, String mes, String ano) {
        this.user_id = user_id;
        this.taxista_id = taxista_id;
        this.mes = mes;
        this.ano = ano;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getTaxista_id() {
        return taxista_id;
    }

    public String getMes() {
        return mes;
    }

    public String getAno() {
        return ano;
    }

    public CorridaFinalizadaJson[] getResponse() {
        return response;
    }

    public static class CorridaFinalizadaJson implements Serializable {

        private static final long serialVersionUID = -5528107413690246357L;

        private String id;
        private String nome_passageiro;
        private String data_hora_solicitacao;
        private String endereco_partida;
        private String bairro_partida;

        public String getId() {
            return id;
        }

        public String getNome_passageiro() {
            return nome_passageiro;
        }

        /**
         * "yyyy-MM-dd HH:mm:ss".
         */
        public String getData_hora_solicitacao() {
            // Kept as text; nothing in this class parses it.
            return data_hora_solicitacao;
        }

        public String getEndereco_partida() {
            return endereco_partida;
        }

        public String getBairro_partida() {
            return bairro_partida;
        }
    }
}
