package br.com.quadaro.taxi.drivermachine.obj.shared;

import java.io.Serializable;

/**
 * One ride filter the driver can tick, a payment type or a request requirement, as the server
 * lists them and as SalvarFiltrosService sends them back. checked is 1 when ticked and 0 when not.
 */
public class FiltroTaxistaObj implements Serializable {

    /**
     * Fixed so an instance serialized before a compatible change of the fields still reads back.
     */
    private static final long serialVersionUID = 3521766190841273365L;

    private String filtro_id;
    private String label;
    private int checked;

    public String getFiltro_id() {
        return filtro_id;
    }

    public String getLabel() {
        return label;
    }

    public int getChecked() {
        return checked;
    }

    /**
     * Callers pass 1 or 0; no other value is checked for here.
     */
    public void setChecked(int checked) {
        this.checked = checked;
    }
}
