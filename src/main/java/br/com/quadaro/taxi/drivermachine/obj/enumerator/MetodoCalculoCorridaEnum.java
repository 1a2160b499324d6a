package br.com.quadaro.taxi.drivermachine.obj.enumerator;

/**
 * How the ride value is calculated, as sent in metodo_calculo_corrida. Server values: "F" fixed
 * pre-calculated value, "V" variable pre-calculated value, "P" calculated after the ride.
 */
public enum MetodoCalculoCorridaEnum {

    PRE_CALCULADO_FIXO("F"),
    PRE_CALCULADO_VARIVEL("V"),
    POS_CALCULADO("P");

    private final String data;

    MetodoCalculoCorridaEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * Returns null for a null, empty or unknown code.
     */
    public static MetodoCalculoCorridaEnum fromString(String data) {
        for (MetodoCalculoCorridaEnum metodo : values()) {
            // Case-sensitive: "f" returns null, as do null and empty text.
            if (metodo.data.equals(data)) {
                return metodo;
            }
        }
        return null;
    }
}
