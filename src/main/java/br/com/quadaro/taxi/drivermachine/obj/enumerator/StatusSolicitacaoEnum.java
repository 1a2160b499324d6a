package br.com.quadaro.taxi.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.quadaro.taxi.drivermachine.util.Util;

/**
 * Status of a ride request, as sent in status_solicitacao.status and in the push "status" field.
 * Server values: "P" pending, "G" awaiting the driver's acceptance, "A" accepted, "E" in
 * progress, "F" finished, "N" not attended, "C" cancelled.
 */
public enum StatusSolicitacaoEnum {

    PENDENTE("P", 0),
    AGUARDANDO_ACEITE("G", 1),
    ACEITO("A", 2),
    EM_ANDAMENTO("E", 3),
    FINALIZADO("F", 4),
    /**
     * Finished, not attended and cancelled share etapa 4, and checkTransition lets no status leave
     * etapa 4.
     */
    NAO_ATENDIDO("N", 4),
    CANCELADO("C", 4);

    private final String data;
    /**
     * Position in the life of a request; a status only moves forward. 4 marks the final ones.
     */
    private final int etapa;

    StatusSolicitacaoEnum(String data, int etapa) {
        this.data = data;
        this.etapa = etapa;
    }

    public String getData() {
        return data;
    }

    /**
     * True while the stored request is accepted or in progress.
     */
    public static boolean isSolicitacaoAtiva(Context context) {
        return SolicitacaoSetupObj.carregar(context).isOrderAccepted();
    }

    /**
     * Whether a request may go from status atual to status novo. Anything goes from an empty or
     * unknown status, and keeping the same status is allowed. Otherwise novo must be a known
     * status that does not step back, and a final status never changes.
     */
    public static boolean checkTransition(String atual, String novo) {
        StatusSolicitacaoEnum de = fromData(atual);
        // A null atual matches no constant, so de is null and atual.equals is never reached with a
        // null.
        if (Util.ehVazio(atual) || de == null || atual.equals(novo)) {
            return true;
        }
        StatusSolicitacaoEnum para = fromData(novo);
        // Examples: E to F passes (3 to 4), E to A fails (3 to 2), F to C fails because F is
        // final, and an unknown novo always fails.
        return para != null && de.etapa < 4 && para.etapa >= de.etapa;
    }

    private static StatusSolicitacaoEnum fromData(String data) {
        for (StatusSolicitacaoEnum status : values()) {
            if (status.data.equals(data)) {
                return status;
            }
        }
        return null;
    }
}
