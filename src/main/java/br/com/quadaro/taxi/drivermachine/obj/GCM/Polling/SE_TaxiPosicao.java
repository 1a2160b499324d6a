/*
 * Sends the driver's current position to the server on each polling cycle. It takes the location
 * retriever's best fix, falls back to its current data, and tags each fix with flow letters for
 * its source. Nothing is sent while GPS is disabled or while a simulated location is not allowed.
 * During a ride it swaps in the Kalman-filtered location. The reply updates UltimaPosicaoSetupObj
 * with area, queue and polling intervals, which getTimeWaitingNextPolling reads back. When the
 * reply brings a new area, pending rides are fetched and matching ones are announced. Static
 * running and lastRunningFalse fields form a two-minute guard shared by all instances.
 */
package br.com.quadaro.taxi.drivermachine.obj.GCM.Polling;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import br.com.quadaro.taxi.drivermachine.gps.GPSDataObj;
import br.com.quadaro.taxi.drivermachine.obj.GCM.MessageController;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.quadaro.taxi.drivermachine.obj.json.TaxiPosicaoObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.CorridasPendentesService;
import br.com.quadaro.taxi.drivermachine.servico.RegistrarErroService;
import br.com.quadaro.taxi.drivermachine.servico.TaxiPosicaoService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;
import br.com.quadaro.taxi.drivermachine.util.location.LocationGooglePlayRetriever;
import br.com.quadaro.taxi.drivermachine.util.location.TrajetoManager;

import java.io.Serializable;

public class SE_TaxiPosicao extends ServiceExecutor{

    /**
     * When not empty, used once as user_id in place of the stored token and then cleared.
     */
    private static String nextToken;
    /**
     * Set when a position send starts; together with running it forms the two-minute guard.
     */
    private static long lastRunningFalse = 0l;
    private static final long UM_MINUTO = 60000;
    private static boolean running = false;
    /**
     * Built on the first send and reused, together with its callback, by later sends from this
     * instance.
     */
    private TaxiPosicaoService service;
    private static final int TIME_WAITING_UNTIL_NEXT_POLLING_ORDER_ACCEPTED = 20000;
    private static final int TIME_WAITING_UNTIL_NEXT_POLLING_NO_ORDER = 30000;

    public Double longitude, latitude;

    /**
     * Replaced on each execute by the fix chosen for that cycle.
     */
    private GPSDataObj gpsDataObj = new GPSDataObj();
    private boolean geoLocOK = false;
    private LocationGooglePlayRetriever locRet;

    public SE_TaxiPosicao(Context context)
    {
        super(context);

        // Starting retrieval here lets a fix build up before the first execute.
        locRet = LocationGooglePlayRetriever.getInstance(context);
        locRet.startRetrieval(); //Inicia o GPS
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    @Override
    public int getTimeWaitingNextPolling() {
        // Reloaded on each call so the intervals from the latest reply apply. A stored value of 15
        // with a ride gives 15000 ms, while null or zero falls back to the defaults.
        UltimaPosicaoSetupObj objSetup = UltimaPosicaoSetupObj.carregar(context);
        if(solObj.isOrderAccepted()) {
            if (objSetup != null && objSetup.getIntervaloPollingPosicaoTaxiComCorrida() != null && objSetup.getIntervaloPollingPosicaoTaxiComCorrida() > 0)
            {
                return objSetup.getIntervaloPollingPosicaoTaxiComCorrida() * 1000;
            }
            else
            {
                return TIME_WAITING_UNTIL_NEXT_POLLING_ORDER_ACCEPTED;
            }
        }

        if(objSetup != null && objSetup.getIntervaloPollingPosicaoTaxiSemCorrida() != null && objSetup.getIntervaloPollingPosicaoTaxiSemCorrida() > 0)
        {
            return objSetup.getIntervaloPollingPosicaoTaxiSemCorrida() * 1000;
        }
        return TIME_WAITING_UNTIL_NEXT_POLLING_NO_ORDER;
    }

    @Override
    public void execute() {
        super.execute();

        // Fetched again if missing, because every step below uses the retriever.
        if(locRet == null)
        {
            locRet = LocationGooglePlayRetriever.getInstance(context);
        }

        // Source order is best fix (flow "H"), then current data (flow "I"). With neither, an
        // error is registered and the cycle ends without touching running.
        gpsDataObj = locRet.getBestFix();
        if(gpsDataObj == null)
        {
            gpsDataObj = locRet.getCurrentGPSData();
            if(gpsDataObj == null) { RegistrarErroService.registrar(context, "Posicao", "GpsDataObj nulo"); return;}
            gpsDataObj.addFluxo("I");
        }else{
            gpsDataObj.addFluxo("H");
        }
        // Retrieval is restarted on every cycle, not only in the constructor.
        locRet.startRetrieval(); //religa o gps

        boolean gpsOff = false;
        boolean locationFaked = false;
        // Below Android M the system mock-location setting decides; from M onward the fix's own
        // mock flag decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (ManagerUtil.isMockLocationOn(context)){
                locationFaked = true;
            }
        } else {
            if (gpsDataObj.isMock()){
                locationFaked = true;
            }
        }

        // Disabled GPS is always blocking, but a simulated location blocks only when the fake-GPS
        // setting does not allow it.
        if(!locRet.isGPSEnabled(context) || (!Util.getPermiteFakeGPS(context) && locationFaked))
        {
            if(!locRet.isGPSEnabled(context))
            {
                RegistrarErroService.registrar(context, "Posicao", "Gps desativado");
            }
            else if(locationFaked)
            {
                RegistrarErroService.registrar(context, "Posicao", "Localização simulada");
            }
            gpsOff = true;
        }

        if(gpsOff)
        {
            // Nothing will be sent, so the guard is released.
            running = false;
            return; //Não funcionará enquanto o GPS estiver desligado
        }

        // While running is set, a new send is refused for 120000 ms after the last send started.
        // For example, a send at 1000000 and a check at 1060000 give 60000 ms, so the cycle is
        // skipped. Past that window the stale flag is cleared and the cycle continues.
        if(running && SystemClock.elapsedRealtime() - lastRunningFalse <= DOIS_MINUTOS) { CrashUtil.logException(new Exception("Refazendo requisição com menos de 2 minutos")); return;}
        else if(running){ running = false; }

        // Validity comes from the raw fix before any Kalman swap, so an invalid raw fix prevents
        // sending even when the Kalman location is valid.
        geoLocOK = !Util.invalidPosition(gpsDataObj.getLongitude(), gpsDataObj.getLatitude());

        if (!Util.ehVazio(solObj.getSolicitacaoID())) {
            //Se o taxista tem uma solicitação, então usar a 'currentLocation' do Kalman
            GPSDataObj kalmanLoc = TrajetoManager.getInstance(context).getCurrentKalmanLocation();

            //Trocar o gpsDataObj com o data do Kalman
            if (kalmanLoc != null && !Util.invalidPosition(kalmanLoc.getLongitude(), kalmanLoc.getLatitude())) {
                CrashUtil.log("Trocando: " + gpsDataObj.toString() + " => " + kalmanLoc);
                // The Kalman location is used only when it is non-null and valid, and gets flow
                // "K".
                gpsDataObj = kalmanLoc;
                gpsDataObj.addFluxo("K");
            }
        }

        if(geoLocOK){

            // Marks when this send started, for the two-minute guard.
            lastRunningFalse = SystemClock.elapsedRealtime();

            final UltimaPosicaoSetupObj objSetup = UltimaPosicaoSetupObj.carregar(context);

            //MONTAR JSON
            TaxiPosicaoObj obj = new TaxiPosicaoObj();
            obj.setTaxista_id(taxiSetupObj.getTaxistaID());

            // A one-shot token wins over the stored one and is consumed here.
            if(!Util.ehVazio(nextToken)){
                obj.setUser_id(nextToken);
                nextToken = null;
            }
            else{
                obj.setUser_id(confObj.getToken());
            }

            obj.setLatitude(gpsDataObj.getLatitude());
            obj.setLongitude(gpsDataObj.getLongitude());
            obj.setAcuracia(gpsDataObj.getAcuracia());

            // Speed is sent only when the fix has one.
            if(gpsDataObj.hasVelocidade()) {
                obj.setVelocidade(gpsDataObj.getVelocidade());
            }

            obj.setTempoDecorrido(gpsDataObj.getQuando());

            String gpsDataFluxo = gpsDataObj.getFluxo();
            // Only the last 100 characters are kept. A 130-character flow is cut with
            // substring(30, 130).
            obj.setFluxo(gpsDataFluxo.length() > 100 ? gpsDataFluxo.substring(gpsDataFluxo.length() - 100, gpsDataFluxo.length()) : gpsDataFluxo);

            
            // With an ACEITO status, the ride's km and seconds are sent; any other status sends
            // "0" for both. With no request or no status, both fields stay unset.
            if(solObj.getSolicitacao() != null && solObj.getSolicitacao().getStatusSolicitacao() != null)
            {
                String status = solObj.getSolicitacao().getStatusSolicitacao().getStatus();
                if(StatusSolicitacaoEnum.ACEITO.getData().equals(status))
                {
                    obj.setKm(solObj.getKm());
                    obj.setSec(solObj.getSec());
                }
                else
                {
                    obj.setKm("0");
                    obj.setSec("0");
                }
            }

            // The service and its callback are built once per instance; the callback reloads the
            // objSetup on each successful reply.
            if(service == null){
                service  = new TaxiPosicaoService(context, new ICallback() {
                    @Override
                    public void callback(String message, Serializable response) {
                        // Cleared on every reply, whether it succeeded or not.
                        running = false;
                        if(response != null)
                        {
                            TaxiPosicaoObj resposta = (TaxiPosicaoObj) response;
                            if(resposta.isSuccess())
                            {
                                Util.dlog("GEOLOC ENVIADOS");
                                // Loaded again here because this callback outlives the execute
                                // call that built it, so the outer objSetup would be stale.
                                UltimaPosicaoSetupObj objSetup = UltimaPosicaoSetupObj.carregar(context);

                                // Records the time of the last successful send.
                                objSetup.setUltima_tentativa_ok(Util.getCurrentDate());

                                if(resposta.getResponse() != null)
                                {
                                    MessageController msgControl = MessageController.getInstance(context);

                                    objSetup.setPontoApoio(Util.getSafeString(resposta.getResponse().getPa()));
                                    objSetup.setPosicaoFilaPA(Util.getSafeString(resposta.getResponse().getPf()));
                                    objSetup.setTextoPunicao(Util.getSafeString(resposta.getResponse().getAvt()));
                                    objSetup.setPreferenciaPA(resposta.getResponse().getPreferencia());
                                    objSetup.setTravadoPA(resposta.getResponse().getPreferencia());

                                    // A present area name with vertices means an area change: a
                                    // sound plays, the polygon is stored and pending rides are
                                    // requested. A present name without vertices keeps the stored
                                    // area, and a null name clears it.
                                    if(resposta.getResponse().getPa() != null) {
                                        if(resposta.getResponse().getVertices() != null) {
                                            ManagerUtil.playMudaArea(context);

                                            objSetup.setAreaAtual(resposta.getResponse().getVertices());

                                            //Quando trocar de área, recarregar a lista de solicitações pendentes
                                            CorridasPendentesService corridasPendentesService = new CorridasPendentesService(context, new ICallback() {
                                                @Override
                                                public void callback(String message, Serializable response) {
                                                    if (response != null) {
                                                        CorridasPendentesObj receivedObj = (CorridasPendentesObj) response;
                                                        if (receivedObj.isSuccess()) {
                                                            CorridasPendentesObj.CorridaPendenteJson[] list = receivedObj.getResponse().getPendentes();
                                                            if(list != null && list.length > 0)
                                                            {
                                                                for(CorridasPendentesObj.CorridaPendenteJson obj : list)
                                                                {
                                                                    // Each pending ride in the new area plays a beep and
                                                                    // forwards the whole pending-list response, so
                                                                    // several matches give several notifications.
                                                                    if(resposta.getResponse().getPa().equals(obj.getArea_nome()))
                                                                    {
                                                                        ManagerUtil.playBipSolicitacaoPendente(context);
                                                                        msgControl.notificationFromPollingArrived(response);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                            CorridasPendentesObj request = new CorridasPendentesObj();
                                            // The request uses freshly loaded token and driver id,
                                            // not the instance fields.
                                            request.setUser_id(FcmConfigObj.carregar(context).getToken());
                                            request.setTaxista_id(TaxiSetupObj.carregar(context).getTaxistaID());
                                            corridasPendentesService.enviar(request);
                                        }
                                    }
                                    else
                                    {
                                        objSetup.setAreaAtual(null);
                                    }

                                    // Server intervals in seconds, which getTimeWaitingNextPolling
                                    // multiplies by 1000. Null or zero there selects the 20000 or
                                    // 30000 ms defaults.
                                    Integer tc = Util.getSafeInteger(resposta.getResponse().getTc());
                                    Integer tn = Util.getSafeInteger(resposta.getResponse().getTn());
                                    objSetup.setIntervaloPollingPosicaoTaxiComCorrida(tc);
                                    objSetup.setIntervaloPollingPosicaoTaxiSemCorrida(tn);

                                    // Overwritten only when the reply carries a credit notice, so
                                    // an earlier notice is otherwise kept.
                                    if(resposta.getResponse().getAviso_credito() != null) {
                                        taxiSetupObj.setAviso_credito(resposta.getResponse().getAviso_credito());
                                    }

                                    // Listeners are notified after objSetup is updated but before
                                    // it is saved.
                                    msgControl.notificationFromPollingArrived(response);
                                }
                                else
                                {
                                    // A successful reply without a body clears the stored position
                                    // setup.
                                    objSetup.clear();
                                }
                                // Saved after every successful reply, including a cleared setup.
                                objSetup.salvarMensageriaPALogs(context);
                            }

                            // The external callback gets every non-null response, whether it
                            // succeeded or not.
                            if(callback != null){
                                callback.callback(message,response);
                            }
                        }
                        else{

                            // A null response is the failure path. The elapsed time stamps both
                            // the registered error and the crash log so they can be matched.
                            long currTime = SystemClock.elapsedRealtime();
                            if(!Util.ehVazio(message))
                            {
                                CrashUtil.log(message);
                                RegistrarErroService.registrar(context, "Posicao", "Erro ao enviar a posição ("+ currTime +"): "+message);
                            }
                            else {
                                RegistrarErroService.registrar(context, "Posicao", "Erro ao enviar a posição ("+ currTime +")");
                            }

                            CrashUtil.setLong("Exception", currTime);
                            CrashUtil.logException(new Exception("Erro ao enviar a posição."));
                        }
                    }
                });
            }
            // Position sends run in the background, so no progress indicator is shown.
            service.setShowProgress(false);

            // The attempt time is saved before sending, so it is recorded even when the send
            // fails.
            objSetup.setUltima_tentativa(Util.getCurrentDate());
            objSetup.salvarMensageriaPALogs(context);
            // If the send did not start, its failure reason is registered and the guard is
            // released.
            if(!service.enviar(obj)) {
                RegistrarErroService.registrar(context, "Posicao", "Erro ao tentar enviar a posição: "+service.getMensagemFalha());
                running = false;
            }
        } else {
            // An invalid raw position is registered and nothing is sent.
            RegistrarErroService.registrar(context, "Posicao", "Lat/Lng inválida");
            running = false;
        }
    }
}
