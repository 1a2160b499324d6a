/*
 * Keeps the GPS route of the current ride in two phases, accepted and in progress, both keyed by
 * the request id read from a SolicitacaoSetupObj loaded once when the manager is built.
 * addPosition sends each fix to the phase that matches the request's status and also writes it to
 * a GPX file. The getters rebuild a phase's route whenever the request id has changed. The last
 * ride id is stored in SharedPreferences, so an older ride's data is cleared when a new ride
 * starts.
 */
package br.com.quadaro.taxi.drivermachine.util.location;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.quadaro.taxi.drivermachine.gps.GPSDataObj;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.quadaro.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class TrajetoManager {
    public static String TRAJETO_MANAGER_PREF = "TRAJETO_MANAGER";
    public static String TRAJETO_HISTORICO = "TrajetoCorrida_historico";

    /**
     * Single shared manager; it holds the application context rather than an Activity, so it does
     * not keep an Activity alive.
     */
    private static TrajetoManager instance = null;
    /**
     * Each route belongs to one request id and is replaced once the current id differs from it.
     */
    private TrajetoCorrida trajetoEmAndamento;
    private TrajetoCorrida trajetoAceito;
    private SolicitacaoSetupObj solObj;
    private Context ctx;

    /**
     * Synchronized so that concurrent first calls create only one manager.
     */
    public static synchronized TrajetoManager getInstance(Context ctx) {
        if (instance == null)
            instance = new TrajetoManager(ctx.getApplicationContext());
        return instance;
    }

    public TrajetoManager(Context ctx) {
        // Loaded once, so every later id and status check reads this same object.
        solObj = SolicitacaoSetupObj.carregar(ctx);
        this.ctx = ctx;
    }

    /**
     * Fixes are dropped when there is no request, and statuses other than accepted or in progress
     * are ignored; the GPX segment is 1 for the accepted leg and 2 for the ride in progress.
     */
    public void addPosition(GPSDataObj pos) {
        if (Util.ehVazio(solObj.getSolicitacaoID())) return;
        final String OS = solObj.getSolicitacaoID();

        if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
            trajetoEmAndamento = getTrajetoEmAndamento();
            if (!trajetoEmAndamento.finalizado) {
                trajetoEmAndamento.addPosition(pos);
                // 2 = trecho em andamento no arquivo GPX
                Util.addPosicaoNoArquivoGPX(ctx, OS, 2, pos);
            }
            // From the first in-progress fix on, an unfinished accepted leg is stopped, so it
            // takes no more positions.
            if (trajetoAceito != null && !trajetoAceito.finalizado)
                trajetoAceito.parar();

        } else if (StatusSolicitacaoEnum.ACEITO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
            trajetoAceito = getTrajetoAceito();
            if (!trajetoAceito.finalizado) {
                trajetoAceito.addPosition(pos);
                // 1 = trecho aceito no arquivo GPX
                Util.addPosicaoNoArquivoGPX(ctx, OS, 1, pos);
            }
        }
    }

    /**
     * Returns null when there is no request or no in-progress route for the current id; unlike
     * getTrajetoEmAndamento, it never creates one.
     */
    public ArrayList<LatLng> obterTrajetoKalman() {
        if (Util.ehVazio(solObj.getSolicitacaoID())) return null;
        final String OS = solObj.getSolicitacaoID();
        if (trajetoEmAndamento != null && trajetoEmAndamento.getId_corrida().equals(OS))
            return trajetoEmAndamento.obterTrajetoKalman();
        else
            return null;
    }

    public synchronized TrajetoCorrida getTrajetoAceito() {
        if (Util.ehVazio(solObj.getSolicitacaoID())) return null;
        final String OS = solObj.getSolicitacaoID();

        // When the id changes, for example from "100" to "101", the old route is cleared through
        // limparTrajeto, which also closes its GPX file and removes the stored ride id, before the
        // new route is made.
        if (trajetoAceito == null || !trajetoAceito.getId_corrida().equals(OS)) {
            if (trajetoAceito != null)
                limparTrajeto(trajetoAceito.getId_corrida());
            trajetoAceito = novoTrajetoCorrida(OS, StatusSolicitacaoEnum.ACEITO);
        }
        return trajetoAceito;
    }

    public synchronized TrajetoCorrida getTrajetoEmAndamento() {
        if (Util.ehVazio(solObj.getSolicitacaoID())) return null;
        final String OS = solObj.getSolicitacaoID();

        // Only the old route's clear is called here; the stored id is handled by
        // novoTrajetoCorrida.
        if (trajetoEmAndamento == null || !trajetoEmAndamento.getId_corrida().equals(OS)) {
            if (trajetoEmAndamento != null)
                trajetoEmAndamento.clear();
            trajetoEmAndamento = novoTrajetoCorrida(OS, StatusSolicitacaoEnum.EM_ANDAMENTO);
        }
        return trajetoEmAndamento;
    }

    /**
     * Only ACEITO and EM_ANDAMENTO yield a route, and any other status gives ""; the getter call
     * creates a route if none exists for the current id.
     */
    public String getTrajetoCodificado(StatusSolicitacaoEnum statusEnum) {
        TrajetoCorrida trajeto = null;

        if (StatusSolicitacaoEnum.ACEITO.getData().equals(statusEnum.getData()))
            trajeto = getTrajetoAceito();
        else if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(statusEnum.getData()))
            trajeto = getTrajetoEmAndamento();
        else
            return "";

        // getTrajeto* returns null when there is no request, so there is no route to encode.
        if (trajeto == null)
            return "";
        return trajeto.getEncodedPolyline();
    }

    public TrajetoCorrida novoTrajetoCorrida(String OS, StatusSolicitacaoEnum statusSolicitacao) {
        CrashUtil.log("novoTrajetoCorrida(" + OS + ", " + statusSolicitacao.getData() + ")");

        // Starts the GPX file for solObj's request id, not for the argument; the callers shown
        // pass that same id.
        Util.iniciarArquivoGPX(ctx, solObj.getSolicitacaoID());

        // Obtem o id da corrida anterior.
        SharedPreferences sharedPrefs = ctx.getSharedPreferences(TRAJETO_MANAGER_PREF, Context.MODE_PRIVATE);
        final String rID = sharedPrefs.getString(TRAJETO_HISTORICO, "");
        SharedPreferences.Editor editor = sharedPrefs.edit();

        // Example: stored "100", new "101" gives route 100 rebuilt and cleared, then "101" stored;
        // if the stored id equals OS, nothing is cleared.
        if (!Util.ehVazio(rID) && !rID.equals(OS)) {
            // Limpa o objeto da corrida antiga.
            TrajetoCorrida ant = new TrajetoCorrida(rID, statusSolicitacao, ctx);
            ant.clear();
        }

        // Guarda a ID corrida atual.
        editor.putString(TRAJETO_HISTORICO, OS);
        // commit writes synchronously, so the new id is saved before the route is returned.
        editor.commit();

        return new TrajetoCorrida(OS, statusSolicitacao, ctx);
    }

    public void limparTrajeto(String OS) {
        CrashUtil.log("Limpando trajeto da OS " + OS);
        // With no active request this returns without clearing anything, even for the OS that was
        // passed in.
        if (Util.ehVazio(solObj.getSolicitacaoID())) return;

        if (trajetoEmAndamento != null && trajetoEmAndamento.getId_corrida().equals(OS)) {
            trajetoEmAndamento.clear();
            trajetoEmAndamento = null;
        }
        if (trajetoAceito != null && trajetoAceito.getId_corrida().equals(OS)) {
            trajetoAceito.clear();
            trajetoAceito = null;
        }
        // The GPX file is closed and the stored id removed even when neither route matched OS.
        Util.encerrarArquivoGPX(ctx, OS);

        SharedPreferences sharedPrefs = ctx.getSharedPreferences(TRAJETO_MANAGER_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.remove(TRAJETO_HISTORICO);
        editor.commit();
    }

    /**
     * Reads the file named by TrajetoCorrida's log prefix plus OS plus ".txt".
     */
    public String getCorridaGPX(String OS) {
        return Util.readFromFile(TrajetoCorrida.TXM_FILE_LOG_PREFIX + OS + ".txt", ctx);
    }

    public String getLogCorrida(String OS) {
        return Util.readFromFile(TrajetoCorrida.TXM_FILE_LOG_DEBUG_PREFIX + OS + ".txt", ctx);
    }

    /**
     * Same rule as obterTrajetoKalman: null unless an in-progress route exists for the current id.
     */
    public GPSDataObj getCurrentKalmanLocation() {
        final String OS = solObj.getSolicitacaoID();
        if (trajetoEmAndamento != null && !Util.ehVazio(OS) && trajetoEmAndamento.getId_corrida().equals(OS))
            return trajetoEmAndamento.getLastKalmanPosition();
        else
            return null;
    }
}
