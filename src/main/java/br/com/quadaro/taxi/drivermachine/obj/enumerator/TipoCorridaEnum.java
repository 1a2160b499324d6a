package br.com.quadaro.taxi.drivermachine.obj.enumerator;

/**
 * Tabs of the ride list. The id travels only in intents: 0 available, 1 pending, 2 scheduled.
 */
public enum TipoCorridaEnum {

    DISPONIVEIS(0),
    PENDENTES(1),
    PROGRAMADAS(2);

    private final int id;

    TipoCorridaEnum(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }

    /**
     * Returns null for an unknown id.
     */
    public static TipoCorridaEnum getEnumFromID(int id) {
        for (TipoCorridaEnum tipo : values()) {
            // Matching is on id, not on ordinal, so reordering the constants does not change what
            // a number in an intent means.
            if (tipo.id == id) {
                return tipo;
            }
        }
        return null;
    }
}
