/*
 * Foreground polling service whose worker thread cycles roughly once a second. Each pass runs
 * those of the four ServiceExecutors that are due or were flagged, then drains a queue of
 * Runnables posted through post(). The loop ends once the stored setup shows the driver logged
 * out, after which location retrieval is stopped. The service keeps a static reference to itself
 * for other callers. It shows an ongoing notification with the driver's status text, which
 * updateNotification replaces in place.
 */
package br.com.quadaro.taxi.drivermachine.obj.GCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.GCM.Polling.ServiceExecutor;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.taxista.MainTaxistaActivity;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;
import br.com.quadaro.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import java.util.ArrayList;

public class ControlPollingService extends PollingService {

    public final static int POLLING_SERVICE_ID = 104;
    /**
     * Shared with post(); every access happens under the ControlPollingService.class lock, and the
     * list is created lazily on the first post.
     */
    private static ArrayList<Runnable> scheduled = null;
    /**
     * Assigned only in onCreate, so getInstance returns null until the service has been created
     * once.
     */
    private static ControlPollingService instance = null;

    public static ControlPollingService getInstance() {
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ControlePollingBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(this);
        instance = this;
        startForeground(POLLING_SERVICE_ID, createNotification(StatusTaxiEnum.getText(taxiSetupObj.getStatus().getData(), this)));
    }

    private Notification createNotification(String statusName) {
        Intent notificationIntent = new Intent(ControlPollingService.this, MainTaxistaActivity.class);
        notificationIntent.putExtra("br.com.quadaro.drivermachine.MainTaxistaActivity", true);
        // NEW_TASK is required when starting an activity from a service context; combined with
        // CLEAR_TASK it wipes the existing task so MainTaxistaActivity opens fresh.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Executive car icon takes priority, then motorcycle, and any other setup falls back to
        // the taxi icon.
        int icone = Util.isTaxiExecutivo(this) ? R.drawable.ic_carro_white_24 : Util.isMotoTaxi(this) ? R.drawable.ic_moto_machine_white_24 : R.drawable.ic_taxi_white_24;
        // FLAG_UPDATE_CURRENT with request code 0 makes every call reuse one PendingIntent and
        // just replace its extras. From Android 12 on it must also say it is immutable.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(ControlPollingService.this, 0, notificationIntent, flags);
        // setAutoCancel(false) keeps the notification visible after a tap, since it backs the
        // foreground service.
        return new NotificationCompat.Builder(this, Util.STATUS_CHANNEL_ID)
                .setSmallIcon(icone)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(statusName)
                .setAutoCancel(false)
                .setContentIntent(pendingIntent).build();
    }

    public void updateNotification(String statusName) {
        Notification notification = createNotification(statusName);
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing POLLING_SERVICE_ID replaces the notification posted by startForeground instead
        // of adding a second one.
        mNotificationManager.notify(POLLING_SERVICE_ID, notification);
    }

    @Override
    public void run() {
        this.stop = false;
        // serviceArray is filled from the factory each time the loop thread enters run.
        this.serviceArray = popularServicos();
        while (!stop) {
            for (ServiceExecutor service : this.serviceArray) {
                // A flagged service runs on the next pass even if its own interval has not elapsed
                // yet.
                if (service.isTimeToRun() || service.isHitted()) {
                    TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(ControlPollingService.this);
                    // The setup is reloaded for each due service, so a logout is noticed within
                    // one pass; a null setup is not treated as logged out. continue skips only
                    // this service, so the pass still drains the queue and sleeps before the loop
                    // ends.
                    if (taxiSetupObj != null && !taxiSetupObj.getLogado()) {
                        this.stop = true;
                        continue;
                    }
                    service.execute();
                }
            }
            while (true) {
                Runnable r;
                // Only the removal is locked, so a Runnable can call post() itself without
                // blocking. The queue is drained in order until empty, including items added
                // meanwhile.
                synchronized (ControlPollingService.class) {
                    if (scheduled == null || scheduled.size() == 0) break;
                    r = scheduled.remove(0);
                }
                if (r != null)
                    try {
                        r.run();
                    } catch (Throwable e) {
                        // A failing Runnable is logged and dropped so it cannot end the polling
                        // thread.
                        CrashUtil.logException(e);
                    }
            }
            SystemClock.sleep(1 * TIME_SLICE); // 1 segundo
        }
        // Reached only after stop is set, either by the logout check above or by onDestroy.
        LocationGooglePlayRetriever.getInstance(this).stopRetrieval();
    }

    /**
     * Callable from any thread. The Runnable later runs on the polling thread, after that pass's
     * services, and stays queued while no loop is running.
     */
    public void post(Runnable runnable) {
        synchronized (ControlPollingService.class) {
            if (scheduled == null) scheduled = new ArrayList<>();
            scheduled.add(runnable);
        }
    }

    public class ControlePollingBinder extends Binder {
        /**
         * Package-private, so only code in this package can reach the service through the binder.
         */
        ControlPollingService getService() {
            return ControlPollingService.this;
        }
    }
}
