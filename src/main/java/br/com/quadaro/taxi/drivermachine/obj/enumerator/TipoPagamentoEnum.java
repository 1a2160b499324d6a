package br.com.quadaro.taxi.drivermachine.obj.enumerator;

/**
 * Payment types the app checks for, with the one-letter code the server sends in tipo_pagamento
 * and tipo_pagamento_tipo (the same codes as Util.formatTipoPagamento). Server values: "T"
 * eTicket, "E" eTicket of the older integration, "V" voucher, "A" card in the app.
 */
public enum TipoPagamentoEnum {

    /**
     * An eTicket payment can arrive as either T or E. A check against only one of these two
     * constants misses the other.
     */
    ETICKET("T"),
    E_TICKET("E"),
    VOUCHER("V"),
    CARTAO_APP("A");

    private final String sigla;

    TipoPagamentoEnum(String sigla) {
        this.sigla = sigla;
    }

    /**
     * The code as compared with tipo_pagamento.
     */
    public String getData() {
        return sigla;
    }

    /**
     * The code as compared with tipo_pagamento_tipo; the same letter as getData.
     */
    public String getSigla() {
        return sigla;
    }
}
