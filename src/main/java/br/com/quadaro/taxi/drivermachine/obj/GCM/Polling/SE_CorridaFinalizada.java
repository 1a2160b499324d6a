package br.com.quadaro.taxi.drivermachine.obj.GCM.Polling;

import android.content.Context;
import android.text.TextUtils;

import br.com.quadaro.taxi.drivermachine.obj.json.FinalizarCorridaObj;
import br.com.quadaro.taxi.drivermachine.servico.FinalizarCorridaService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;

import java.io.Serializable;

/**
 * Sends again the finish of one ride that did not reach the server, with the driver and the
 * destination position stored for it, until the server accepts it.
 */
public class SE_CorridaFinalizada extends ServiceExecutor {

    /**
     * 30000 ms, so 30 s between attempts.
     */
    private static final int TIME_WAITING_UNTIL_NEXT_POLLING = 30000;

    private final String solicitacaoID;
    private final String taxistaID;
    private final String lat;
    private final String lng;

    /**
     * Read by the finishing service's own thread while the callback sets them on the main thread.
     */
    private volatile boolean running = false;
    private volatile boolean dutyCompleted = false;

    public SE_CorridaFinalizada(Context context, String solicitacaoID, String taxistaID, String lat, String lng) {
        super(context);
        this.solicitacaoID = solicitacaoID;
        this.taxistaID = taxistaID;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public int getTimeWaitingNextPolling() {
        return TIME_WAITING_UNTIL_NEXT_POLLING;
    }

    public String getSolicitacaoID() {
        return solicitacaoID;
    }

    /**
     * True while a send waits for its reply.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * True once the server accepted the finish, so the ride can leave the pending list.
     */
    public boolean isDutyCompleted() {
        return dutyCompleted;
    }

    @Override
    public void execute() {
        super.execute();

        // Skips while a send awaits its reply or after success, so a slow reply never leads to a
        // second send for the same ride.
        if (running || dutyCompleted) {
            return;
        }
        // Set before the send, so a poll during the request returns above.
        running = true;

        FinalizarCorridaObj obj = new FinalizarCorridaObj();
        obj.setUser_id(confObj.getToken());
        obj.getSolicitacao().setId(solicitacaoID);
        obj.getSolicitacao().setTaxista_id(taxistaID);
        // Stored as text by TaxiFinalizacaoCorridaAndroidService; a bad value sends no position.
        try {
            // Both values are parsed before either is set: null or non-numeric text throws and is
            // caught, so the request goes with no destination at all, never with only one
            // coordinate.
            Double latDestino = Double.valueOf(lat);
            Double lngDestino = Double.valueOf(lng);
            obj.getSolicitacao().setLat_destino(latDestino);
            obj.getSolicitacao().setLng_destino(lngDestino);
        } catch (Exception e) {
            CrashUtil.logException(e);
        }

        FinalizarCorridaService service = new FinalizarCorridaService(context, new ICallback() {
            @Override
            public void callback(String message, Serializable response) {
                FinalizarCorridaObj receivedObj = (FinalizarCorridaObj) response;
                // A null reply leaves dutyCompleted false, so the next poll sends again.
                if (receivedObj != null) {
                    if (receivedObj.isSuccess()) {
                        dutyCompleted = true;
                    } else {
                        CrashUtil.logException(new Exception("Serviço de FinalizarCorrida retornou falha: " +
                                TextUtils.join(" |", receivedObj.getErros() != null ? receivedObj.getErros() : new String[]{"Falha no serviço. Erro não especificado."})));
                    }
                }
                // Cleared last, so the loop never sees a finished send before its outcome is set.
                running = false;
            }
        });
        service.setShowProgress(false);
        service.setShowErrorMessage(false);
        // The loop of TaxiFinalizacaoCorridaAndroidService already retries, so the service does
        // not.
        service.setNoRetries();
        if (!service.enviar(obj)) {
            // When the request does not start, no callback comes, so the flag is cleared here or
            // this ride would never be sent again.
            running = false;
        }
    }
}
