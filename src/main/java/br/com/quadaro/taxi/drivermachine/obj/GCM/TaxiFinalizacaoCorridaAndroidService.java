/*
 * Keeps a persistent queue of ride-completion reports in the SHARED_PREFS_FINALIZACAO preferences
 * and works through it on the polling thread. onStartCommand stores the intent's taxista ID,
 * request ID and coordinates as a new entry before handing over to PollingService. run()
 * repeatedly takes the entry with the greatest key, drives an SE_CorridaFinalizada for it until
 * the executor reports its duty done, then deletes the entry and moves on. The loop ends, and the
 * service stops itself, when no entry is left, when the try budget is spent or when the thread is
 * interrupted; entries left behind wait for a later start.
 */
package br.com.quadaro.taxi.drivermachine.obj.GCM;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import br.com.quadaro.taxi.drivermachine.obj.GCM.Polling.FactoryPollingService;
import br.com.quadaro.taxi.drivermachine.obj.GCM.Polling.SE_CorridaFinalizada;
import br.com.quadaro.taxi.drivermachine.obj.shared.SharedPreferencesSet;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class TaxiFinalizacaoCorridaAndroidService extends PollingService {
    /**
     * Try budget per request: each execute adds 10 and each action where the executor is still
     * running adds 3; on the action after the total passes 500, the request counts as a timeout.
     */
    private final static int MAX_TRIES = 500;

    private final static String PREFIXO = "FINALIZACAO_";
    private final static String PREFIXO_QTD_ERROS = "QTDERROSFINALIZACAO_";
    private final static Integer MAX_TIMEOUT_TIMES = 40;

    /**
     * Fields of the request being handled; set from the intent, then overwritten by
     * buscarProximoID with whichever pending entry it picks.
     */
    private String taxistaID;
    private String solicitacaoID;
    private String lat;
    private String lng;

    public class LocalBinder extends Binder {
        TaxiFinalizacaoCorridaAndroidService getService() {
            return TaxiFinalizacaoCorridaAndroidService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            taxistaID = intent.getStringExtra("taxista_id");
            solicitacaoID = intent.getStringExtra("solicitacao_id");
            lat = intent.getStringExtra("latitude");
            lng = intent.getStringExtra("longitude");

            adicionarDadosNaoFinalizados();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void excluirIDFinalizado(String solicitacaoID) {
        SharedPreferences sharedPref = getSharedPreferences("SHARED_PREFS_FINALIZACAO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // One commit drops the queue entry plus its timeout counter and the ERROFINALIZACAO_ and
        // DERROFINALIZACAO_ keys for the same ID.
        SharedPreferencesSet.removeStringSet(editor, prepararChaveSolicitacaoID(solicitacaoID));
        editor.remove(prepararChaveSolicitacaoID(solicitacaoID, PREFIXO_QTD_ERROS));

        editor.remove(prepararChaveSolicitacaoID(solicitacaoID, "ERROFINALIZACAO_"));
        editor.remove(prepararChaveSolicitacaoID(solicitacaoID, "DERROFINALIZACAO_"));

        Util.dlog("---- SOLICITACAO ID = " + solicitacaoID + " EXCLUIDA DA LISTA -- " + this.getClass().getName());

        editor.commit();
    }

    /**
     * Loads the next request into the fields and returns true, or false when none is usable. Keys
     * are sorted ascending and the last one wins, so the greatest padded ID is sent first.
     */
    public boolean buscarProximoID() {
        boolean achou = false;
        SharedPreferences sharedPref = getSharedPreferences("SHARED_PREFS_FINALIZACAO", Context.MODE_PRIVATE);
        Map values = sharedPref.getAll();
        if(values == null || values.size() == 0) {
            Util.dlog("---- SERVICO " + this.getClass().getName() + "  NENHUM ID buscarProximoID");
        }
        else {
            // Cleared so the catch below deletes an entry only if parsing got as far as reading
            // its ID.
            solicitacaoID = null;

            try {
                //Putting keys in a sorted set, all keys will be ordered ASC.
                Set<String> set = new TreeSet();
                Iterator iterator = values.keySet().iterator();
                String anyKey;
                while (iterator.hasNext()) {
                    anyKey = (String) iterator.next();
                    if(anyKey.startsWith(PREFIXO))
                        set.add(anyKey);
                }

                // No FINALIZACAO_ entries remain, so any leftover counters or error keys have no
                // entry to belong to and the whole file is emptied.
                if(set.size() == 0) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    iterator = values.keySet().iterator();
                    while (iterator.hasNext()) {
                        anyKey = (String) iterator.next();
                        editor.remove(anyKey);
                    }
                    editor.commit();

                    Util.dlog("---- SERVICO " + this.getClass().getName() + "  NENHUM ID buscarProximoID");
                }
                else {
                    String[] keys = set.toArray(new String[set.size()]);

                    //Array conversion + sorting (natural ASC order)
                    Arrays.sort(keys);

                    anyKey = keys[keys.length - 1];
                    // Splitting on "_" gives the padded ID at index 1, and Long.parseLong drops
                    // its leading zeros: a key ending in 000000000000123 yields ID 123.
                    solicitacaoID = anyKey.split("_")[1];
                    solicitacaoID = String.valueOf(Long.parseLong(solicitacaoID));

                    // Value has the form taxista_lat_lng, as written by
                    // adicionarDadosNaoFinalizados.
                    String taxistaColaDados = (String) values.get(anyKey);
                    String[] arrTaxistaColaDados = taxistaColaDados.split("_");

                    taxistaID = arrTaxistaColaDados[0];
                    lat = arrTaxistaColaDados[1];
                    lng = arrTaxistaColaDados[2];

                    achou = true;
                }
            }
            catch (Exception e) {
                // A malformed entry (bad number, missing part) is deleted so it is not picked
                // again on the next start; false is returned.
                Util.dlog("---- SERVICO " + this.getClass().getName() + "  EXCEPTION buscarProximoID");

                if(this.solicitacaoID != null)
                    excluirIDFinalizado(this.solicitacaoID);
            }
        }

        return achou;
    }

    public void adicionarDadosNaoFinalizados() {
        // An entry needs taxista ID, request ID and latitude; longitude is not checked. Storing
        // the same request again overwrites its key.
        if(Util.ehVazio(taxistaID) || Util.ehVazio(solicitacaoID) || Util.ehVazio(lat))
        { }
        else {
            SharedPreferences sharedPref = getSharedPreferences("SHARED_PREFS_FINALIZACAO", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            StringBuilder sb = new StringBuilder();
            sb.append(taxistaID).append("_").append(lat).append("_").append(lng);

            editor.putString(prepararChaveSolicitacaoID(), sb.toString());
            Util.dlog("---- SOLICITACAO ID = " + solicitacaoID + " ADICIONADA NA LISTA " + this.getClass().getName());

            editor.commit();
        }
    }

    private void tratarTimeout(String solicitacaoID) {
        String chaveSolIDQtdErros = prepararChaveSolicitacaoID(solicitacaoID, PREFIXO_QTD_ERROS);

        SharedPreferences sharedPref = getSharedPreferences("SHARED_PREFS_FINALIZACAO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // The counter goes from 0 up to 40 over successive calls; a request is kept through 40
        // timeouts and deleted on the 41st, when the stored count already equals
        // MAX_TIMEOUT_TIMES.
        Integer qtdErros = sharedPref.getInt(chaveSolIDQtdErros, 0);
        if(qtdErros >= MAX_TIMEOUT_TIMES) {
            excluirIDFinalizado(solicitacaoID);

            Util.dlog("---- SOLICITACAO ID = " + solicitacaoID + " REMOVIDA DA LISTA DE TIMEOUT E DA PERSISTENCIA " + this.getClass().getName());
        }
        else {
            qtdErros++;
            editor.putInt(chaveSolIDQtdErros, qtdErros);
            Util.dlog("---- SOLICITACAO ID = " + solicitacaoID + " NA LISTA DE TIMEOUT " + qtdErros + " VEZ(ES) " + this.getClass().getName());
        }
        editor.commit();
    }

    private String prepararChaveSolicitacaoID() {
        return prepararChaveSolicitacaoID(solicitacaoID, PREFIXO);
    }

    private String prepararChaveSolicitacaoID(String solicitacaoID) {
        return prepararChaveSolicitacaoID(solicitacaoID, PREFIXO);
    }

    private String prepararChaveSolicitacaoID(String solicitacaoID, String prefixo) {
        // Prefix plus the ID padded by Util.padLeft to width 15 with '0', so every key for one
        // request shares the same ID part.
        return prefixo + Util.padLeft(solicitacaoID, 15, '0');
    }

    @Override
    public void run() {
        stop = false;

        try {
            // Four-second delay before the first lookup; an interrupt here ends the service at
            // once.
            Thread.sleep(1000 * 4);
        } catch (Exception e) {
            stop = true;
        }

        int tries = 0;
        // ms starts at -1 so the first pass acts immediately; afterwards an action happens once
        // the slept time in passedMS exceeds the executor's polling interval.
        int ms = -1;
        long passedMS = 0;
        long inicioEspera;
        SE_CorridaFinalizada se = null;
        while(!stop) {
            if(ms < passedMS) {
                if(se == null) {
                    if(!buscarProximoID()) {
                        stop = true;
                        continue;
                    }
                    se = (SE_CorridaFinalizada) FactoryPollingService.getInstance().getServiceCorridaFinalizada(this, solicitacaoID, taxistaID, lat, lng);
                }

                ms = se.getTimeWaitingNextPolling();

                // Worked case: an executor that is never running executes 51 times (tries 0 to 500
                // all pass), reaching 510, and the next action reports a timeout and stops the
                // service.
                if(tries > MAX_TRIES) {
                    tratarTimeout(se.getSolicitacaoID());
                    stop = true;
                }
                else {
                    if(se.isRunning()) {
                        tries += 3;
                    }
                    else {
                        // Completed request: its entry is removed and the counters reset, and
                        // continue skips the sleep so the next entry is picked at once.
                        if (se.isDutyCompleted())
                        {
                            excluirIDFinalizado(se.getSolicitacaoID());
                            // start over with the next pending ID
                            se = null;
                            tries = 0;
                            ms = -1;
                            passedMS = 0;
                            continue;
                        }
                        se.execute();
                        tries += 10;
                    }
                }

                passedMS = 0;
            }

            try {
                inicioEspera = System.currentTimeMillis();
                // Elapsed time is measured by the wall clock around each sleep rather than assumed
                // to equal TIME_SLICE.
                Thread.sleep(TIME_SLICE);
                passedMS += System.currentTimeMillis() - inicioEspera;
            } catch (InterruptedException e) {
                stop = true;
            }
        }

        Util.dlog("---- ENCERRANDO SERVICO - STOPSELF");

        stopSelf();
    }
}
