/*
 * Base class for the polling tasks. It holds the loaded driver, ride and token setup objects, the
 * time of the last run and a run gate. execute, which subclasses call first, refreshes those
 * objects and closes the gate when GPS is off, the taxi is LIVRE and no ride exists. In that state
 * it also brings the driver's main screen forward if the app is in the background. A scheduler can
 * use isTimeToRun, which compares lastHit with the subclass interval, and the one-shot hitted
 * flag.
 */
package br.com.quadaro.taxi.drivermachine.obj.GCM.Polling;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import br.com.quadaro.taxi.drivermachine.ControllerActivity;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.taxista.MainTaxistaActivity;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;
import br.com.quadaro.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

public abstract class ServiceExecutor {
    protected SolicitacaoSetupObj solObj;
    protected TaxiSetupObj taxiSetupObj;
    protected Context context;
    protected FcmConfigObj confObj;
    protected ICallback callback;
    /**
     * One-shot flag that isHitted reads and clears.
     */
    protected boolean hitted = false;

    /**
     * Set at the start of each execute, and the base of isTimeToRun.
     */
    protected long lastHit = 0;
    /**
     * Two-minute window in milliseconds used by subclasses.
     */
    protected static final long DOIS_MINUTOS = 120000;
    /**
     * Meaningful only after execute has run.
     */
    private boolean okToExecute;

    public abstract int getTimeWaitingNextPolling();

    /***
     *
     * @param ctx O contexto pode ser uma activity ou aplicação
     */
    public ServiceExecutor(Context ctx){
        // The application context is kept, so an activity passed in is not retained.
        context = ctx.getApplicationContext();
        inicializarObjetos();
    }

    /**
     * Loads only the objects still missing, so each is loaded once and then reused.
     */
    private void inicializarObjetos()
    {
        if(confObj == null) {
            confObj = FcmConfigObj.carregar(context);
        }
        if(solObj == null) {
            solObj = SolicitacaoSetupObj.carregar(context);
        }
        if(taxiSetupObj == null) {
            taxiSetupObj = TaxiSetupObj.carregar(context);
        }
    }

    public void setCallback(ICallback cb){
        callback=cb;
    }

    public void execute(){
        inicializarObjetos();
        // Set before the gate check, so even a blocked run delays the next one by a full interval.
        lastHit = SystemClock.elapsedRealtime();

        if(confObj == null) {
            confObj = FcmConfigObj.carregar(context);
        }
        if(solObj == null) {
            solObj = SolicitacaoSetupObj.carregar(context);
        }
        if(taxiSetupObj == null) {
            taxiSetupObj = TaxiSetupObj.carregar(context);
        }

        LocationGooglePlayRetriever locRet = LocationGooglePlayRetriever.getInstance(context);
        // All three must hold: GPS disabled, status LIVRE, and no ride id.
        boolean gpsIsOffAndTaxiLivre = (!locRet.isGPSEnabled(context) && StatusTaxiEnum.LIVRE.equals(taxiSetupObj.getStatus()) && Util.ehVazio(solObj.getSolicitacaoID()));

        if(gpsIsOffAndTaxiLivre) {
            //Se o GPS está desligado, o taxista não tem corridas e o status do taxi está LIVRE,
            //então abrir a tela principal do taxista caso o app não esteja em primeiro plano
            if(!ManagerUtil.isApplicationInForeground(context) && locRet.getGpsStatus() == LocationGooglePlayRetriever.GPS_STATUS_DESLIGADO){
                ControllerActivity.resetShowMessage();

                Intent i = new Intent(context, MainTaxistaActivity.class);
                i.setAction(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                // An activity started from the application context needs FLAG_ACTIVITY_NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
            okToExecute = false;
        }else{
            okToExecute = true;
        }
    }

    protected boolean isOkToExecute(){
        return okToExecute;
    }

    public boolean isTimeToRun(){
        // A lastHit ahead of the current clock makes the task run at once.
        if(SystemClock.elapsedRealtime() < lastHit){
            return true;
        }

        // With lastHit 500000 and an interval of 20000, this returns true once the clock passes
        // 520000.
        return SystemClock.elapsedRealtime() > (lastHit + this.getTimeWaitingNextPolling()) ?  true : false;
    }

    public boolean isHitted() {
        // Returns the flag and clears it, so each hit is reported once.
        final boolean ret = hitted;
        this.hitted = false;
        return ret;
    }

    public void setHitted() {
        this.hitted = true;
    }
}
