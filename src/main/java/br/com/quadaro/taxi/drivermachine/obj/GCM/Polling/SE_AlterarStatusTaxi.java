/*
 * Reports the taxi's current status to the backend through AlterarStatusTaxiService, but first
 * records crash context and runs a chain of guards, each of which logs a reason, registers an
 * error and returns without sending. The guards reject a free driver with GPS off and no request,
 * a send already in flight within DOIS_MINUTOS, failed isOkToExecute checks and a status in
 * transition. When the current request is accepted, the status is forced to OCUPADO and sent once
 * per request; the asynchronous callback records that send and clears the shared isRunning flag.
 */
package br.com.quadaro.taxi.drivermachine.obj.GCM.Polling;

import android.content.Context;
import android.os.SystemClock;

import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.AlterarStatusTaxiObj;
import br.com.quadaro.taxi.drivermachine.servico.AlterarStatusTaxiService;
import br.com.quadaro.taxi.drivermachine.servico.RegistrarErroService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;
import br.com.quadaro.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import java.io.Serializable;
import java.sql.Timestamp;

public class SE_AlterarStatusTaxi extends ServiceExecutor {

    public SE_AlterarStatusTaxi(Context context) {
        super(context);
    }

    /**
     * Shared by every instance through static fields: isRunning marks a non-OCUPADO send still
     * waiting for its reply, and lastRunningFalse holds the SystemClock.elapsedRealtime value at
     * which the latest send began.
     */
    private static Boolean isRunning = false;
    private static long lastRunningFalse = 0;
    /**
     * Request ID for which OCUPADO was last confirmed; it belongs to one instance, and the factory
     * builds a new instance on each call, so the guard only holds while the same instance is
     * reused.
     */
    private String solIDBackendAvisadoStatusOcupado = "";

    /**
     * 1000 * 60 * 3 = 180000 ms, three minutes between polls.
     */
    private static final int TIME_WAITING_UNTIL_NEXT_POLLING = 1000 * 60 * 3;

    @Override
    public int getTimeWaitingNextPolling() { return TIME_WAITING_UNTIL_NEXT_POLLING; }

    @Override
    public void execute() {
        super.execute();

        CrashUtil.setString("status", taxiSetupObj.getStatus().getData());
        CrashUtil.setString("solicitacao_id", solObj.getSolicitacaoID());
        if(solObj.getSolicitacao() != null && solObj.getSolicitacao().getStatusSolicitacao() != null)
            CrashUtil.setString("solicitacao_status", solObj.getSolicitacao().getStatusSolicitacao().getStatus());
        else
            CrashUtil.setString("solicitacao_status", "NULO");
        CrashUtil.setString("solIDBackendAvisadoStatusOcupado", solIDBackendAvisadoStatusOcupado);
        CrashUtil.setString("lastHitted", new Timestamp(lastHit).toString());

        // Skip when GPS is disabled, the driver is LIVRE and there is no current request ID; the
        // foreground flag is only added to the logs.
        if (!LocationGooglePlayRetriever.getInstance(context).isGPSEnabled(context) && StatusTaxiEnum.LIVRE.equals(taxiSetupObj.getStatus()) && Util.ehVazio(solObj.getSolicitacaoID())) {
            boolean inForeground = ManagerUtil.isApplicationInForeground(context);
            CrashUtil.setBool("AppForeground", inForeground);
            String appState = inForeground ? "(Foreground)" : "(Background)";
            CrashUtil.log("Não enviando status." + "\nMotivo: Motorista livre com GPS desativado " + appState + ".");
            RegistrarErroService.registrar(context, "Status", "GPS desativado " + appState + ".");

            return;
        }

        // A send still marked running blocks new ones only while no more than DOIS_MINUTOS of
        // elapsed time has passed since it began; past that, the flag is treated as stale,
        // cleared, and this run goes on.
        if(isRunning) {
            if(SystemClock.elapsedRealtime() - lastRunningFalse <= DOIS_MINUTOS) {
                CrashUtil.log("Não enviando status." + "\nMotivo: IsRunning com menos de 2 minutos.");

                CrashUtil.logException(new Exception("GPS prevenção de isRunning com menos de 2 minutos"));

                RegistrarErroService.registrar(context, "Status", "Serviço já foi chamado nos últimos 2 minutos.");

                return;
            }
            else isRunning = false;
        }
        if(!isOkToExecute()) {
            RegistrarErroService.registrar(context, "Status", "Há pendências impedindo que o serviço seja executado.");
            CrashUtil.log("Não enviando status." + "\nMotivo: Há pendências impedindo que o serviço seja executado.");
            return ;
        }
        if(StatusTaxiEnum.TRANSICAO.equals(taxiSetupObj.getStatus())) {

            RegistrarErroService.registrar(context, "Status", "Status em transição");

            CrashUtil.log("Não enviando status." + "\nMotivo: Em transição.");
            return ;
        }

        // Stamped before either branch below, so it marks the start of this send even when
        // isRunning is not set.
        lastRunningFalse = SystemClock.elapsedRealtime();

        // Empty string when there is no request or no status, so isOrderAccepted gets a non-null
        // value here and again in the callback.
        final String finalStatusSolicitacao = solObj.getSolicitacao() != null && solObj.getSolicitacao().getStatusSolicitacao() != null ? solObj.getSolicitacao().getStatusSolicitacao().getStatus() : "";

        boolean isAcceptationStageOnStatus = solObj.isOrderAccepted(finalStatusSolicitacao);
        if(isAcceptationStageOnStatus) {
            // isRunning is not set on this path, so OCUPADO sends never trigger the DOIS_MINUTOS
            // guard.
            taxiSetupObj.setStatus(StatusTaxiEnum.OCUPADO);

            // During an accepted ride, OCUPADO is reported only once per ride; a non-empty field
            // that matches the current ID skips the send.
            if (!Util.ehVazio(solIDBackendAvisadoStatusOcupado) && solIDBackendAvisadoStatusOcupado.equals(solObj.getSolicitacaoID())) {
                CrashUtil.log("Não enviando status." + "\nMotivo: Prevenção de mudança de status com corrida em andamento.");
                RegistrarErroService.registrar(context, "Status", "Prevenção de mudança de status com corrida em andamento");

                return;
            }

            Util.dlog("------ AVISANDO STATUS OCUPADO AO BACKEND -------");
        }
        else {
            // Leaving the accepted stage forgets the reported ID, so the next accepted request
            // reports OCUPADO again.
            solIDBackendAvisadoStatusOcupado = "";
            isRunning = true;
        }

        AlterarStatusTaxiObj obj = new AlterarStatusTaxiObj();
        obj.setUser_id(confObj.getToken());
        obj.setTaxista_id(taxiSetupObj.getTaxistaID());
        obj.setStatus(taxiSetupObj.getStatus().getData());

        AlterarStatusTaxiService service = new AlterarStatusTaxiService(context, new ICallback() {

            @Override
            public void callback(String snackMessage, Serializable serializable) {
                // A null response is a failure: the elapsedRealtime value is stored in crash data
                // as an error code alongside the logged exception. On success, the request ID is
                // recorded only while the captured status still counts as accepted.
                if (serializable != null) {
                    AlterarStatusTaxiObj resposta = (AlterarStatusTaxiObj) serializable;

                    if (resposta.isSuccess()) {
                        if(solObj.isOrderAccepted(finalStatusSolicitacao)) {
                            Util.dlog("------ AVISADO STATUS DE OCUPADO AO BACKEND APÓS CORRIDA ACEITA -------");

                            solIDBackendAvisadoStatusOcupado = solObj.getSolicitacaoID();
                        }
                    }
                } else {
                    long errorCode = SystemClock.elapsedRealtime();

                    if(!Util.ehVazio(snackMessage)) {
                        CrashUtil.log(snackMessage);
                        RegistrarErroService.registrar(context, "Status", "Erro ao enviar o status: " + snackMessage);
                    }
                    else {
                        RegistrarErroService.registrar(context, "Status", "Erro ao enviar o status");
                    }

                    CrashUtil.setLong("Exception", errorCode);

                    CrashUtil.logException(new Exception("Erro ao enviar o status."));
                }

                // Cleared on every reply, success or failure, which releases the two-minute guard.
                isRunning = false;
            }
        });
        service.setShowProgress(false);
        // When enviar returns false the flag is cleared here, so a failed start does not block
        // later polls for DOIS_MINUTOS.
        if (service.enviar(obj) == false) {
            RegistrarErroService.registrar(context, "Status", "Erro ao tentar enviar o status: " + service.getMensagemFalha());
            isRunning = false;
        }
    }
}
