/*
 * Polls the server for the list of rides open to this driver, and only while no ride is already
 * accepted. A static running flag and start time block overlapping requests for up to 20 seconds.
 * Each successful reply can set the next wait, which the server gives in seconds, and is passed to
 * MessageController.
 */
package br.com.quadaro.taxi.drivermachine.obj.GCM.Polling;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import br.com.quadaro.taxi.drivermachine.obj.GCM.MessageController;
import br.com.quadaro.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.quadaro.taxi.drivermachine.servico.CorridasDisponiveisService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.io.Serializable;

public class SE_CorridasDisponiveis extends ServiceExecutor {

    /**
     * Default wait between polls in milliseconds, and also how long an unanswered request keeps
     * blocking new ones.
     */
    public static final int TIME_WAITING_UNTIL_NEXT_POLLING = 20000;
    /**
     * Server-given wait in seconds. Zero means use the default, so "45" gives a wait of 45000 ms.
     */
    private static int newTimeToWaitUntilNextPolling = 0;
    private static long lastExecution = 0;
    private static boolean running = false;

    public SE_CorridasDisponiveis(Context cnt) { super(cnt); }

    @Override
    public int getTimeWaitingNextPolling() {
        // Values of zero or less cover both the never-set case and a reply whose interval field
        // was empty.
        if(newTimeToWaitUntilNextPolling <= 0){
            return TIME_WAITING_UNTIL_NEXT_POLLING;
        }else{
            return newTimeToWaitUntilNextPolling * 1000; //converte segundos para milisegundos
        }
    }

    @Override
    public void execute() {
        if(solObj.isOrderAccepted()){return;} //abortar se já há corrida em andamento

        // A request still marked running blocks only until 20 seconds have passed since it
        // started, so a callback that never arrives cannot stop polling for good.
        if(running && SystemClock.elapsedRealtime() - lastExecution < TIME_WAITING_UNTIL_NEXT_POLLING){ return; }
        running = true;
        lastExecution = SystemClock.elapsedRealtime();

        // The base execute decides isOkToExecute, so it must run before that check.
        super.execute();

        if(!isOkToExecute())
        {
            // Nothing was sent, so nothing is in flight.
            running = false;
            CrashUtil.log("Lista disponíveis não foi consultada.\nMotivo: Há pendências impedindo que o serviço seja executado.");
            return;
        }

        final CorridasDisponiveisObj obj = new CorridasDisponiveisObj();
        obj.setTaxista_id(taxiSetupObj.getTaxistaID());
        obj.setUser_id(confObj.getToken());

        CorridasDisponiveisService service = new CorridasDisponiveisService(context, new ICallback(){
            @Override
            public void callback(String message, Serializable response) {
                // Cleared before anything else, so any reply, even a null or failed one, frees the
                // next poll.
                running = false;

                CorridasDisponiveisObj receivedObj =(CorridasDisponiveisObj)response;
                if(receivedObj != null)
                {
                    if(receivedObj.isSuccess()) {
                        String tempoListaDisponiveis = receivedObj.getResponse().getTempoListaDisponiveis();
                        if(!Util.ehVazio(tempoListaDisponiveis)){
                            // Taken as whole seconds; a reply of "30" makes
                            // getTimeWaitingNextPolling return 30000.
                            newTimeToWaitUntilNextPolling = Integer.parseInt(tempoListaDisponiveis);
                        }else{
                            newTimeToWaitUntilNextPolling = 0;
                        }

                        MessageController.getInstance(context).notificationFromPollingArrived(response);
                    }else{
                        CrashUtil.logException(new Exception("Serviço de CorridasDisponiveis retornou falha: "+
                                TextUtils.join(" |", receivedObj.getErros() != null ? receivedObj.getErros() : new String[]{"Falha no serviço. Erro não especificado."})));
                    }
                }
            }
        });
        // No retries here, because the next poll cycle acts as the retry.
        service.setNoRetries();
        if(!service.enviar(obj))
        {
            // The request did not go out, so the guard is released and the next cycle does not
            // wait out the 20-second window.
            running = false;
        }
    }
}
