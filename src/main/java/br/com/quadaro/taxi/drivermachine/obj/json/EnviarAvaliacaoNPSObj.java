/*
 * Request carrying the driver's NPS answer. The caller fills it through the setters, and this
 * class has no reply field.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * The driver's NPS answer: a score with a comment, or negado when the survey was dismissed.
 */
public class EnviarAvaliacaoNPSObj extends DefaultObj {

    private static final long serialVersionUID = -1599148178018140063L;

    private String taxista_id;
    /**
     * Primitive, so false unless setNegado(true) is called.
     */
    private boolean negado;
    /**
     * Boxed, so it can stay null when no score is given, unlike the primitive negado.
     */
    private Integer nota;
    private String justificativa;

    public String getTaxistaId() {
        return taxista_id;
    }

    public void setTaxistaId(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public boolean getNegado() {
        return negado;
    }

    public void setNegado(boolean negado) {
        this.negado = negado;
    }

    public Integer getNota() {
        return nota;
    }

    public void setNota(Integer nota) {
        this.nota = nota;
    }

    public String getJustificativa() {
        return justificativa;
    }

    public void setJustificativa(String justificativa) {
        this.justificativa = justificativa;
    }
}
