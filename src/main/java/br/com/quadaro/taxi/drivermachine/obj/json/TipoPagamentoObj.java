package br.com.quadaro.taxi.drivermachine.obj.json;

import java.io.Serializable;

/**
 * A payment type the fleet accepts, with the discount in percent the driver gives for it.
 */
public class TipoPagamentoObj implements Serializable {

    private static final long serialVersionUID = -6537196402218471233L;

    /**
     * Code of the type; its first letter identifies it.
     */
    private String tipo;
    private String nome;
    /**
     * Percent, so 10 means a tenth off: a fare of 50.00 becomes 45.00. Null when no discount is
     * set.
     */
    private Float desconto;

    public String getTipo() {
        return tipo;
    }

    public String getNome() {
        return nome;
    }

    public Float getDesconto() {
        return desconto;
    }
}
