/*
 * Checks the status of the ride this driver has accepted, at most once every 30 seconds.
 * startRunning is both the in-flight marker and the start of its timeout, and the callback resets
 * it to zero. When the stored ride reports a change, the reply triggers an immediate call of the
 * ride-request service through MessageController's polling service. Otherwise the received status
 * is passed to MessageController.
 */
package br.com.quadaro.taxi.drivermachine.obj.GCM.Polling;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import br.com.quadaro.taxi.drivermachine.obj.GCM.MessageController;
import br.com.quadaro.taxi.drivermachine.obj.json.StatusCorridaTaxistaObj;
import br.com.quadaro.taxi.drivermachine.servico.StatusCorridaTaxistaService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.io.Serializable;

public class SE_StatusCorridaTaxista extends ServiceExecutor {

    /**
     * Longest time an unanswered request keeps new ones from being sent.
     */
    private static final int TIMEOUT = 30000;
    private static final int TIME_WAITING_UNTIL_NEXT_POLLING = 30000;
    /**
     * Zero means idle. The current time minus zero is far above 30000, so the timeout check
     * passes.
     */
    private static long startRunning = 0;

    public SE_StatusCorridaTaxista(Context cnt) { super(cnt); }

    @Override
    public int getTimeWaitingNextPolling() {
        return TIME_WAITING_UNTIL_NEXT_POLLING;
    }

    @Override
    public void execute() {
        // Runs first so the setup objects are loaded before the ride check. This subclass does not
        // consult isOkToExecute.
        super.execute();

        if(!solObj.isOrderAccepted() || Util.ehVazio(solObj.getSolicitacaoID())){return;} //abortar se não há corrida em andamento


        // For example, a send started at 100000 and a check at 115000 gives 15000, which is below
        // 30000, so this cycle is skipped.
        if(SystemClock.elapsedRealtime() - startRunning < TIMEOUT){ return; } //abortar se não passou o timeout

        startRunning = SystemClock.elapsedRealtime();

        final StatusCorridaTaxistaObj obj = new StatusCorridaTaxistaObj(confObj.getToken(), taxiSetupObj.getTaxistaID(), solObj.getSolicitacaoID());

        StatusCorridaTaxistaService service = new StatusCorridaTaxistaService(context, new ICallback() {
            @Override
            public void callback(String message, Serializable response) {
                // Resetting to zero lets the next cycle send at once instead of waiting out the
                // timeout.
                startRunning = 0l;
                MessageController msgCtrl = MessageController.getInstance(context);
                StatusCorridaTaxistaObj receivedObj = (StatusCorridaTaxistaObj) response;
                // A pending change takes priority, and in that branch the received status is not
                // forwarded.
                if(solObj.getHouveModificacao())
                {
                    if(msgCtrl.getPollingService() != null) {
                        // Any exception from the immediate call is caught and dropped, so the
                        // callback still completes.
                        try{ msgCtrl.getPollingService().callServiceSolicitacaoNow(); }catch(Exception ex){}
                    }
                }else if(receivedObj != null) {
                    if(!receivedObj.isSuccess()) {
                        CrashUtil.logException(new Exception("Serviço de StatusCorridaTaxiste retornou falha: " +
                                TextUtils.join(" |", receivedObj.getErros() != null ? receivedObj.getErros() : new String[]{"Falha no serviço. Erro não especificado."})));
                    }

                    // Forwarded even when the reply reports failure, after the errors are logged.
                    msgCtrl.notificationFromPollingArrived(receivedObj);
                }
            }
        });
        // Background polling shows no error dialogs and makes no retries, since the next cycle
        // repeats the request.
        service.setShowErrorMessage(false);
        service.setNoRetries();
        if(!service.enviar(obj) || !ManagerUtil.isDeviceOnline(context))
        {
            startRunning = 0l; //Só continua bloqueando se o envio começou e o celular estiver online
        }
    }
}
