package br.com.quadaro.taxi.drivermachine.obj.enumerator;

/**
 * Whether an NPS answer is waiting to be sent again. Stored locally by its name; the server never
 * sees it.
 */
public enum NPSAcaoPendenteEnum {

    NONE,
    PENDING;

    /**
     * Reads a stored name; a null or unknown name gives NONE.
     */
    public static NPSAcaoPendenteEnum toNPSAcaoPendenteEnum(String nome) {
        for (NPSAcaoPendenteEnum acao : values()) {
            if (acao.name().equals(nome)) {
                return acao;
            }
        }
        return NONE;
    }
}
