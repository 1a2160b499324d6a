package br.com.quadaro.taxi.drivermachine.obj.shared;

import android.content.Context;

/**
 * The review part of the current request, loaded, saved and cleared by SolicitacaoSetupObj with
 * its address and client parts. No review field is read or written on the device (ratings go
 * straight to the server through the NPS and pending-review services), so it holds no state and
 * its salvar and apagar have nothing to write.
 */
public class AvaliacaoSetupObj {

    /**
     * Private, so carregar is the way to get one.
     */
    private AvaliacaoSetupObj() {
    }

    /**
     * Reads nothing and returns a new, empty object on each call.
     */
    public static AvaliacaoSetupObj carregar(Context context) {
        return new AvaliacaoSetupObj();
    }

    public void salvar(Context context) {
        // nothing is kept
    }

    public void apagar(Context context) {
        // nothing is kept
    }
}
