package br.com.quadaro.taxi.drivermachine.obj.enumerator;

/**
 * Kind of vehicle of the driver's flag, as sent in the configuration. Server values: "T" taxi,
 * "M" motorcycle taxi, "E" executive car.
 */
public enum TipoBandeiraEnum {

    /**
     * No lookup exists for this enum, so codes are compared with getData. A code other than T, M
     * or E matches none.
     */
    TAXI("T"),
    MOTOTAXI("M"),
    EXECUTIVO("E");

    private final String data;

    TipoBandeiraEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
