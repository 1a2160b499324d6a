package br.com.quadaro.taxi.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.R;

/**
 * Status of the driver's vehicle, as sent to and returned by the status service. Server values:
 * "L" free, "O" busy. TRANSICAO ("T") is local only, while a change is waiting for the server.
 */
public enum StatusTaxiEnum {

    LIVRE("L", R.string.status_taxi_livre),
    OCUPADO("O", R.string.status_taxi_ocupado),
    /**
     * TRANSICAO has a code like the others, so getEnumData and getText also resolve "T".
     */
    TRANSICAO("T", R.string.status_taxi_transicao);

    private final String data;
    private final int resTexto;

    StatusTaxiEnum(String data, int resTexto) {
        this.data = data;
        this.resTexto = resTexto;
    }

    public String getData() {
        return data;
    }

    /**
     * Returns null for an unknown code.
     */
    public static StatusTaxiEnum getEnumData(String data) {
        for (StatusTaxiEnum status : values()) {
            // The equals call is made on the constant's code, so a null data returns null instead
            // of throwing.
            if (status.data.equals(data)) {
                return status;
            }
        }
        return null;
    }

    /**
     * The status name shown to the driver; "" for an unknown code.
     */
    public static String getText(String data, Context context) {
        StatusTaxiEnum status = getEnumData(data);
        // An unknown code gives "" rather than null, so the result can go straight into a text
        // view.
        return status != null ? context.getString(status.resTexto) : "";
    }
}
