package br.com.quadaro.taxi.drivermachine.obj.enumerator;

/**
 * Taximeter of a flag, as sent in tipo_taximetro. Server values: "V" virtual (the app measures),
 * "F" physical meter in the car.
 */
public enum TipoTaximetroEnum {

    VIRTUAL("V"),
    FISICO("F");

    private final String data;

    TipoTaximetroEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * Returns null for a null or unknown code.
     */
    public static TipoTaximetroEnum fromString(String data) {
        for (TipoTaximetroEnum tipo : values()) {
            // Matching is exact and case-sensitive, so a lowercase "v" or a padded " V" returns
            // null. The lookups in SexoEnum and VinculoEnum ignore case.
            if (tipo.data.equals(data)) {
                return tipo;
            }
        }
        return null;
    }
}
