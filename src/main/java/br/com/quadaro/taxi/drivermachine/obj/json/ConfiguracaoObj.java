/*
 * Holds the configuration reply for one driver. The caller sets taxista_id, the reply lands in
 * response, and each other outer getter reads one field of that response. Most fields of
 * ConfiguracaoJson are private with no getter of their own, and the outer class, which may read a
 * nested class's private fields, exposes them. The remaining nested fields have getters on
 * ConfiguracaoJson and are reached through getResponse. AreaTaxista describes the entries of
 * areas_bloqueio.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * The fleet configuration for the driver app. All values arrive in response; the getters of this
 * class read the response.
 */
public class ConfiguracaoObj extends DefaultObj {

    private static final long serialVersionUID = 5742139806612253075L;

    private String taxista_id;
    private ConfiguracaoJson response;

    public String getTaxistaId() {
        return taxista_id;
    }

    public void setTaxistaId(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public ConfiguracaoJson getResponse() {
        return response;
    }

    /**
     * Seconds a ride offer stays open for the driver.
     */
    public int getTempoEspera() {
        // Reads response directly, so this getter and every one below it throw
        // NullPointerException if called before a reply has filled response.
        return response.tempo_espera;
    }

    /**
     * Seconds without activity after which the driver is logged out.
     */
    public int getTempoInatividade() {
        return response.tempo_inatividade;
    }

    public boolean getPermiteCadastroTaxista() {
        return response.permite_cadastro_pelo_app;
    }

    /**
     * Returns Boolean, not boolean, so it gives null when the reply has no value; unboxing that
     * into a boolean without a check throws NullPointerException.
     */
    public Boolean getPermiteAlterarCadastroTaxista() {
        return response.permite_alterar_cadastro_pelo_app;
    }

    public boolean getTaxista_envia_mensagem_geral() {
        return response.taxista_envia_mensagem_geral;
    }

    public boolean getExibeCorridasProgramadas() {
        return response.exibe_corridas_programadas;
    }

    public boolean getExibeMapa() {
        return response.exibe_mapa;
    }

    public boolean getExibe_taxistas_online() {
        return response.exibe_taxistas_online;
    }

    public boolean getConfirmarMudancaStatusTaxi() {
        return response.confirmar_mudanca_status_taxi;
    }

    public String getSiglaPais() {
        return response.sigla_pais;
    }

    public String getSiglaMoeda() {
        return response.sigla_moeda;
    }

    public boolean getVerificarRoot() {
        return response.verificar_root;
    }

    public boolean getHabilitaMacaneta() {
        return response.habilita_macaneta;
    }

    /**
     * Discounts in percent the driver may choose from.
     */
    public Integer[] getListaDesconto() {
        // Returns the stored array itself, so changing an element changes what later callers see;
        // it is null when the reply has no list.
        return response.lista_desconto;
    }

    public boolean getPermite_alterar_filtros() {
        return response.permite_alterar_filtros;
    }

    public boolean getPermite_escolher_desconto_maximo() {
        return response.permite_escolher_desconto_maximo;
    }

    public boolean getExibe_botao_panico() {
        return response.exibe_botao_panico;
    }

    public String[] getMascara_placa() {
        return response.mascara_placa;
    }

    public boolean getGravarLogErroApp() {
        return response.gravar_log_erro_app;
    }

    /**
     * Boxed like the Boolean above: null means the reply carried no minimum balance, which callers
     * must tell apart from 0.
     */
    public Float getSaldo_minimo_corrida_presencial() {
        return response.saldo_minimo_corrida_presencial;
    }

    public boolean isFazSomenteEntregas() {
        return response.faz_somente_entregas;
    }

    public static class ConfiguracaoJson {
        /**
         * Primitive fields fall back to 0 or false when the reply leaves them out, so a missing
         * flag reads as false. Only the boxed fields can show that a value is absent.
         */
        private int tempo_espera;
        private int tempo_inatividade;
        private boolean permite_cadastro_pelo_app;
        private Boolean permite_alterar_cadastro_pelo_app;
        private boolean taxista_envia_mensagem_geral;
        private boolean exibe_corridas_programadas;
        private boolean exibe_mapa;
        private boolean exibe_taxistas_online;
        private boolean confirmar_mudanca_status_taxi;
        private String sigla_pais;
        private String sigla_moeda;
        private boolean verificar_root;
        private boolean habilita_macaneta;
        private Integer[] lista_desconto;
        private boolean permite_alterar_filtros;
        private boolean permite_escolher_desconto_maximo;
        private boolean exibe_botao_panico;
        private String[] mascara_placa;
        private boolean gravar_log_erro_app;
        private Float saldo_minimo_corrida_presencial;
        private boolean faz_somente_entregas;

        /**
         * A TipoBandeiraEnum data value.
         */
        private String tipo_bandeira;
        /**
         * The payment types of the configuration, reached only through
         * getResponse().getTipo_pagamento(); null when the reply has none.
         */
        private TipoPagamentoObj[] tipo_pagamento;
        private String nome_cidade;
        private String url_sobre;
        private AreaTaxista[] areas_bloqueio;
        /**
         * Null when the reply does not carry it, unlike aceite_pendente, which falls back to
         * false.
         */
        private Boolean termos_uso_habilitado;
        private boolean aceite_pendente;
        private boolean exigir_buscar_wifi_gps;
        private boolean renovar_token_push;

        public String getTipoBandeira() {
            return tipo_bandeira;
        }

        public TipoPagamentoObj[] getTipo_pagamento() {
            return tipo_pagamento;
        }

        public String getNome_cidade() {
            return nome_cidade;
        }

        public String getUrlSobre() {
            return url_sobre;
        }

        /**
         * Returns the stored array. Each AreaTaxista in it is Serializable, so the areas can be
         * passed on by themselves even though ConfiguracaoJson does not implement Serializable.
         */
        public AreaTaxista[] getAreas_bloqueio() {
            return areas_bloqueio;
        }

        public Boolean getTermos_uso_habilitado() {
            return termos_uso_habilitado;
        }

        public boolean getAceite_pendente() {
            return aceite_pendente;
        }

        public boolean getExigir_buscar_wifi_gps() {
            return exigir_buscar_wifi_gps;
        }

        public boolean getRenovarTokenPush() {
            return renovar_token_push;
        }
    }

    /**
     * An area where the driver gets no ride offers, as a polygon of [latitude, longitude] vertices.
     */
    public static class AreaTaxista implements Serializable {

        private static final long serialVersionUID = -2270983162274015478L;

        private String area_id;
        private String nome;
        private double[][] vertices;

        public String getArea_id() {
            return area_id;
        }

        public String getNome() {
            return nome;
        }

        public double[][] getVertices() {
            return vertices;
        }
    }
}
