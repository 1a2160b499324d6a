package br.com.quadaro.taxi.drivermachine.obj.enumerator;

/**
 * Registration status of the driver. Server values: "A" active, "I" inactive, "R" rejected.
 */
public enum StatusTaxistaEnum {

    ATIVO("A"),
    INATIVO("I"),
    REJEITADO("R");

    private final String data;

    StatusTaxistaEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * Returns null for an unknown code.
     */
    public static StatusTaxistaEnum getEnumData(String data) {
        for (StatusTaxistaEnum status : values()) {
            // A null or unknown code, for example "X", returns null, and that must be checked
            // before the status is used.
            if (status.data.equals(data)) {
                return status;
            }
        }
        return null;
    }
}
