/*
 * Base for Android services that poll on their own thread. Creation and every start command call
 * startService, which spawns a thread running the subclass's run() only when none is alive.
 * onDestroy sets stop and interrupts that thread. Subclasses fill serviceArray via
 * popularServicos, and the callServiceXNow methods flag entries by fixed index to force an early
 * run.
 */
package br.com.quadaro.taxi.drivermachine.obj.GCM;

import android.app.Service;
import android.content.Intent;

import br.com.quadaro.taxi.drivermachine.obj.GCM.Polling.FactoryPollingService;
import br.com.quadaro.taxi.drivermachine.obj.GCM.Polling.ServiceExecutor;
import br.com.quadaro.taxi.drivermachine.util.Util;

public abstract class PollingService extends Service implements Runnable {

    /**
     * ControlPollingService sleeps one slice between passes.
     */
    public final static int TIME_SLICE = 1000;  // 1000milisegundos
    protected Thread t = null;
    /**
     * Checked by the run loop on every pass; set by onDestroy and by subclasses.
     */
    protected boolean stop = false;
    protected ServiceExecutor[] serviceArray = null;

    @Override
    public void onCreate() {
        super.onCreate();
        startService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService();
        // START_STICKY asks the system to recreate the service after it is killed, and recreation
        // passes through onCreate and startService again.
        return START_STICKY;
    }

    /**
     * The array order is fixed: 0 status da corrida do taxista, 1 posição, 2 corridas disponíveis,
     * 3 status. The callServiceXNow methods depend on these indexes.
     */
    protected ServiceExecutor[] popularServicos() {
        this.serviceArray = new ServiceExecutor[4];
        FactoryPollingService factory = FactoryPollingService.getInstance();
        this.serviceArray[0] = factory.getServiceStatusCorridaTaxista(this);
        this.serviceArray[1] = factory.getServicePosicao(this);
        this.serviceArray[2] = factory.getServiceCorridasDisponiveis(this);
        this.serviceArray[3] = factory.getServiceStatus(this);
        return this.serviceArray;
    }

    public void callServiceStatusNow() {
        serviceArray[3].setHitted();
    }

    /**
     * Flags both the accepted-ride status poller and the available-rides poller.
     */
    public void callServiceSolicitacaoNow() {
        serviceArray[0].setHitted();
        serviceArray[2].setHitted();
    }

    public void callServicePosicaoNow() {
        serviceArray[1].setHitted();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.stop = true;
        if (t != null) {
            if (t.isAlive()) {
                // The loop exits the next time it checks stop, after its current pass.
                t.interrupt();
            }
        }
        Util.dlog("---- SERVICO " + getClass().getName() + "  DESTRUIDO-----");
    }

    public void startService() {
        // Prevents a second thread when onCreate and onStartCommand both run for the same start.
        if (t == null || !t.isAlive()) {
            t = new Thread(this);
            t.start();
            Util.dlog("---- SERVICO " + getClass().getName() + "  INICIADO #######");
        }
    }
}
