package br.com.quadaro.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.quadaro.taxi.drivermachine.CustomApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The rides the driver turned down or lost, by request id and by request event id, so their offers
 * and pushes are not shown again. Kept in the "SHARED_PREFS_REJEITAR" file as two string sets.
 */
public class RejeitarListSetupObj {

    private static final String PREFS = "SHARED_PREFS_REJEITAR";
    private static final String KEY_SOLICITACAO = "RejeitarListSetupObj_solicitacao_ids";
    private static final String KEY_EVENTO = "RejeitarListSetupObj_evento_solicitacao_ids";

    private static RejeitarListSetupObj instance;

    private final Set<String> solicitacaoIDs = new HashSet<>();
    private final Set<String> eventoSolicitacaoIDs = new HashSet<>();
    private boolean carregado = false;

    private RejeitarListSetupObj() {
    }

    /**
     * The stored lists are read through the application context on the first call made after it
     * exists; until then the lists hold only what was added in memory.
     */
    public static synchronized RejeitarListSetupObj getInstance() {
        if (instance == null) {
            instance = new RejeitarListSetupObj();
        }
        // Retried on every call until the application context exists, then skipped once carregado
        // is set.
        if (!instance.carregado && CustomApplication.getAppContext() != null) {
            instance.carregar(CustomApplication.getAppContext());
        }
        return instance;
    }

    private void carregar(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // addAll merges the stored ids with any added in memory before the first load, so neither
        // is lost.
        solicitacaoIDs.addAll(prefs.getStringSet(KEY_SOLICITACAO, new HashSet<String>()));
        eventoSolicitacaoIDs.addAll(prefs.getStringSet(KEY_EVENTO, new HashSet<String>()));
        carregado = true;
    }

    private void salvar(Context context) {
        // Without this load the write would replace the stored ids with only those in memory.
        if (!carregado) {
            carregar(context);
        }
        // New sets are stored each time, since SharedPreferences must not see its own sets changed.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putStringSet(KEY_SOLICITACAO, new HashSet<>(solicitacaoIDs))
                .putStringSet(KEY_EVENTO, new HashSet<>(eventoSolicitacaoIDs))
                .commit();
    }

    /**
     * A null id is ignored; a duplicate leaves the set as it was but is still written again.
     */
    public synchronized void addSolicitacaoID(Context context, String solicitacaoID) {
        if (solicitacaoID != null) {
            solicitacaoIDs.add(solicitacaoID);
            // commit writes on the calling thread before this returns.
            salvar(context);
        }
    }

    public synchronized void addEventoSolicitacaoID(Context context, String eventoSolicitacaoID) {
        if (eventoSolicitacaoID != null) {
            eventoSolicitacaoIDs.add(eventoSolicitacaoID);
            salvar(context);
        }
    }

    /**
     * Reads memory only; before the first load it misses ids stored in earlier runs.
     */
    public synchronized boolean isSolicitacaoIDRejected(String solicitacaoID) {
        return solicitacaoID != null && solicitacaoIDs.contains(solicitacaoID);
    }

    public synchronized boolean isEventoSolicitacaoIDRejected(String eventoSolicitacaoID) {
        return eventoSolicitacaoID != null && eventoSolicitacaoIDs.contains(eventoSolicitacaoID);
    }
}
