package br.com.quadaro.taxi.drivermachine.obj.json;

import java.io.Serializable;

/**
 * What the rows of the available, pending and scheduled ride lists have in common. The three row
 * types extend this class and not each other, so an array of one is never an array of another.
 */
public abstract class CorridaListaJson implements Serializable {

    private static final long serialVersionUID = 6218039472817745120L;

    /**
     * The fields are private and have no setters, so subclasses read them only through the getters
     * below.
     */
    private String id;
    private String endereco_partida;
    private String bairro_partida;
    private String nome_cidade_partida;
    private String apelido_endereco_partida;
    private String aviso_taxista;
    private String observacao;
    private String tipo_pagamento;
    private String nome_empresa;
    /**
     * This is a boxed Float, so it can be null. Unboxing it into a float without a check would
     * throw.
     */
    private Float perc_desconto;
    /**
     * DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA or TIPO_OPERACAO_PASSAGEIRO.
     */
    private String tipo_operacao;
    private String nome_categoria;
    /**
     * This is a boxed Boolean, so besides true and false it can be null. Reading it as a boolean
     * needs a null check.
     */
    private Boolean solicitacao_via_app;

    public String getId() {
        return id;
    }

    public String getEndereco_partida() {
        return endereco_partida;
    }

    public String getBairro_partida() {
        return bairro_partida;
    }

    public String getNome_cidade_partida() {
        return nome_cidade_partida;
    }

    public String getApelido_endereco_partida() {
        return apelido_endereco_partida;
    }

    public String getAviso_taxista() {
        return aviso_taxista;
    }

    public String getObservacao() {
        return observacao;
    }

    public String getTipo_pagamento() {
        return tipo_pagamento;
    }

    /**
     * Company that pays a corporate ride.
     */
    public String getNomeEmpresa() {
        return nome_empresa;
    }

    public Float getPerc_desconto() {
        return perc_desconto;
    }

    public String getTipo_operacao() {
        return tipo_operacao;
    }

    public String getNome_categoria() {
        return nome_categoria;
    }

    public Boolean getSolicitacao_via_app() {
        return solicitacao_via_app;
    }
}
