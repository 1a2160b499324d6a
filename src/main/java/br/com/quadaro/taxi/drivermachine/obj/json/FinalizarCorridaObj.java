/*
 * Request and reply for finishing a ride. The constructor creates one SolicitacaoJson, and the
 * caller fills it through getSolicitacao with the ride's values, virtual-meter figures, routes and
 * destination, and also sets user_id. After the call, the reply's status_pagamento is compared
 * with the three STATUS_PAGAMENTO_ constants.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Finishes a ride. The ride data goes in solicitacao, which FinalizarCorridaService sends as one
 * JSON string; the reply tells the state of an in-app card payment.
 */
public class FinalizarCorridaObj extends DefaultObj {

    private static final long serialVersionUID = -6079342218894016512L;

    /**
     * Values of status_pagamento in the reply.
     */
    public static final String STATUS_PAGAMENTO_PAGO = "PAGO";
    /**
     * Compare the reply with equals, not ==, because the parsed string is a different object from
     * these constants.
     */
    public static final String STATUS_PAGAMENTO_PENDENTE = "PENDENTE";
    public static final String STATUS_PAGAMENTO_RECUSADO = "RECUSADO";

    private String user_id;
    /**
     * Set only in the constructor and private with no setter, so every caller of getSolicitacao
     * edits this same instance.
     */
    private SolicitacaoJson solicitacao;
    /**
     * Null until the reply is read into it; no setter exists here.
     */
    private FinalizarCorridaJson response;

    /**
     * Starts with an empty solicitacao, so callers can fill it through getSolicitacao.
     */
    public FinalizarCorridaObj() {
        solicitacao = new SolicitacaoJson();
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Returns the live instance, not a copy, so setters called on the result change what this
     * object holds.
     */
    public SolicitacaoJson getSolicitacao() {
        return solicitacao;
    }

    public FinalizarCorridaJson getResponse() {
        return response;
    }

    /**
     * The finished ride. Values are decimal strings; durations are in minutes and distances as
     * the route tracker measures them.
     */
    public static class SolicitacaoJson {
        /**
         * Only id, taxista_id and the destination coordinates have getters; every other field here
         * can be written but not read back through this class.
         */
        private String id;
        private String taxista_id;
        private String numero_autorizacao;
        private String valor_corrida;
        private String valor_corrida_integral;
        private String valor_desconto;
        private String valor_cupom;
        private String valor_taximetro;
        private String valor_taximetro_original;
        private String observacao_taxista;
        /**
         * Stays null unless setValor_detalhe_pagos is called.
         */
        private String[] valor_detalhe_pagos;
        private String trajeto_passageiro;
        private String trajeto_corrida;
        /**
         * Durations are whole minutes in a long, so a 7.5-minute leg must already be rounded to 7
         * or 8 before it is set. Distances are doubles and keep fractions. All of these read as
         * zero when never set, not as missing.
         */
        private long duracao_passageiro_taximetro_virtual;
        private double distancia_passageiro_taximetro_virtual;
        private long duracao_taximetro_virtual;
        private long tempo_parado_taximetro_virtual;
        private double distancia_taximetro_virtual;
        /**
         * Both flags are primitive and stay false unless set to true.
         */
        private boolean valor_taximetro_virtual_reajustado;
        private boolean valor_taximetro_virtual_validado;
        /**
         * Both coordinates read 0.0 when never set, and 0,0 is a real point, so an unset
         * destination cannot be told from one at 0,0.
         */
        private double lat_destino;
        private double lng_destino;
        /**
         * Address parts of the destination as text; each stays null unless its setter is called.
         */
        private String endereco_destino;
        private String bairro_destino;
        private String nome_cidade_destino;
        private String nome_uf_destino;
        private String cep_destino;

        public void setId(String id) {
            this.id = id;
        }

        public void setTaxista_id(String taxista_id) {
            this.taxista_id = taxista_id;
        }

        public void setNumero_autorizacao(String numero_autorizacao) {
            this.numero_autorizacao = numero_autorizacao;
        }

        public void setValor_corrida(String valor_corrida) {
            this.valor_corrida = valor_corrida;
        }

        public void setValor_corrida_integral(String valor_corrida_integral) {
            this.valor_corrida_integral = valor_corrida_integral;
        }

        public void setValor_desconto(String valor_desconto) {
            this.valor_desconto = valor_desconto;
        }

        public void setValor_cupom(String valor_cupom) {
            this.valor_cupom = valor_cupom;
        }

        public void setValor_taximetro(String valor_taximetro) {
            this.valor_taximetro = valor_taximetro;
        }

        public void setValor_taximetro_original(String valor_taximetro_original) {
            this.valor_taximetro_original = valor_taximetro_original;
        }

        public void setObservacao_taxista(String observacao_taxista) {
            this.observacao_taxista = observacao_taxista;
        }

        /**
         * Ids of the extra charges the passenger paid.
         */
        public void setValor_detalhe_pagos(String[] valor_detalhe_pagos) {
            this.valor_detalhe_pagos = valor_detalhe_pagos;
        }

        /**
         * Encoded polyline of the way to the passenger.
         */
        public void setTrajeto_passageiro(String trajeto_passageiro) {
            this.trajeto_passageiro = trajeto_passageiro;
        }

        /**
         * Encoded polyline of the ride itself.
         */
        public void setTrajeto_corrida(String trajeto_corrida) {
            this.trajeto_corrida = trajeto_corrida;
        }

        /**
         * Approach leg to the passenger, kept apart from the ride's own duration set through
         * setDuracao_taximetro_virtual.
         */
        public void setDuracao_passageiro_taximetro_virtual(long duracao_passageiro_taximetro_virtual) {
            this.duracao_passageiro_taximetro_virtual = duracao_passageiro_taximetro_virtual;
        }

        public void setDistancia_passageiro_taximetro_virtual(double distancia_passageiro_taximetro_virtual) {
            this.distancia_passageiro_taximetro_virtual = distancia_passageiro_taximetro_virtual;
        }

        public void setDuracao_taximetro_virtual(long duracao_taximetro_virtual) {
            this.duracao_taximetro_virtual = duracao_taximetro_virtual;
        }

        /**
         * Stopped minutes, set on their own and not taken out of duracao_taximetro_virtual by
         * anything in this class.
         */
        public void setTempo_parado_taximetro_virtual(long tempo_parado_taximetro_virtual) {
            this.tempo_parado_taximetro_virtual = tempo_parado_taximetro_virtual;
        }

        public void setDistancia_taximetro_virtual(double distancia_taximetro_virtual) {
            this.distancia_taximetro_virtual = distancia_taximetro_virtual;
        }

        public void setValor_taximetro_virtual_reajustado(boolean valor_taximetro_virtual_reajustado) {
            this.valor_taximetro_virtual_reajustado = valor_taximetro_virtual_reajustado;
        }

        public void setValor_taximetro_virtual_validado(boolean valor_taximetro_virtual_validado) {
            this.valor_taximetro_virtual_validado = valor_taximetro_virtual_validado;
        }

        public void setLat_destino(double lat_destino) {
            this.lat_destino = lat_destino;
        }

        public void setLng_destino(double lng_destino) {
            this.lng_destino = lng_destino;
        }

        public void setEndereco_destino(String endereco_destino) {
            this.endereco_destino = endereco_destino;
        }

        public void setBairro_destino(String bairro_destino) {
            this.bairro_destino = bairro_destino;
        }

        public void setNome_cidade_destino(String nome_cidade_destino) {
            this.nome_cidade_destino = nome_cidade_destino;
        }

        public void setNome_uf_destino(String nome_uf_destino) {
            this.nome_uf_destino = nome_uf_destino;
        }

        public void setCep_destino(String cep_destino) {
            this.cep_destino = cep_destino;
        }

        public String getId() {
            return id;
        }

        public String getTaxista_id() {
            return taxista_id;
        }

        /**
         * Returns 0.0 when setLat_destino was never called; the same holds for getLng_destino.
         */
        public double getLat_destino() {
            return lat_destino;
        }

        public double getLng_destino() {
            return lng_destino;
        }
    }

    /**
     * Reply body; its single field is null when the reply carries no payment status.
     */
    public static class FinalizarCorridaJson {
        private String status_pagamento;

        /**
         * May return null or a string that matches none of the three constants, so handle those
         * cases apart from PAGO, PENDENTE and RECUSADO.
         */
        public String getStatus_pagamento() {
            return status_pagamento;
        }
    }
}
