package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Logs what the driver did with the app review card; acao is a RegistrarAcaoAppReviewService.ACOES
 * name.
 */
public class RegistrarAcaoAppReviewObj extends DefaultObj {

    private static final long serialVersionUID = 3243209297070641666L;

    private String taxista_id;
    /**
     * Not checked here: whatever string is set is sent as given.
     */
    private String acao;

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public String getAcao() {
        return acao;
    }

    public void setAcao(String acao) {
        this.acao = acao;
    }
}
