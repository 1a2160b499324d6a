/*
 * Handles location intents from Google Play location updates and passes each usable fix to the
 * shared LocationGooglePlayRetriever. It takes the last location of a LocationResult, falling back
 * to the retriever's last fused location. A found fix becomes a GPSDataObj carrying mock flag,
 * accuracy, times, speed and a path trace. With no fix, location updates are set up again and an
 * exception is logged.
 */
package br.com.quadaro.taxi.drivermachine.util.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;

import br.com.quadaro.taxi.drivermachine.gps.GPSDataObj;
import br.com.quadaro.taxi.drivermachine.gps.GPXDataObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

import java.util.concurrent.TimeUnit;

public class LocationService extends IntentService {

    static Long diff_time;
    boolean debug = false;
    static int idx;
    static GPXDataObj[] gpxList;


    public LocationService(String name) {
        super ("TXM Location");
    }

    public LocationService() {
        super ("TXM Location");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SolicitacaoSetupObj.carregar(this);
        // Records which branches ran: "A" for a result extracted from the intent, "B" for the
        // fused fallback, "C" for a processed fix, giving e.g. "[AC]" or "[BC]".
        String fluxoMsg = "[";
        Location location = null;
        if (LocationResult.hasResult(intent)) {
            LocationResult locationResult = LocationResult.extractResult(intent);
            if (locationResult != null) {
                fluxoMsg += "A";
                location = locationResult.getLastLocation();
            }
        }
        // Intent apenas de disponibilidade de localizacao: nada a tratar
        if (LocationAvailability.hasLocationAvailability(intent)) {
            // This runs after extraction, so any intent with availability data returns here even
            // if it also carried a location.
            return;
        }

        if (location == null && LocationGooglePlayRetriever.getInstance(this).hasFusedLocation()) {
            fluxoMsg+="B";
            //OK, sem posicao, tentar buscar ultima posicao via API
            location = LocationGooglePlayRetriever.getInstance(this).getLastFusedLocation();
        }
        LocationGooglePlayRetriever locationGooglePlayRetriever = LocationGooglePlayRetriever.getInstance (this);

        if(location!=null) {
            fluxoMsg+="C";
            locationGooglePlayRetriever.isGPSEnabled(this);
            location.getExtras();
            boolean isMock = false;
            // isFromMockProvider exists only from API 18; older devices keep isMock false.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                isMock = location.isFromMockProvider();
            }
            GPSDataObj gpsDataObj = new GPSDataObj(location.getLongitude(),location.getLatitude());
            gpsDataObj.setMock(isMock);
            gpsDataObj.setAcuracia(location.getAccuracy());
            gpsDataObj.setQuando(location.getTime());
            try{
                // getElapsedRealtimeNanos needs API 17; on older devices the fallback stores the
                // current elapsed time instead, e.g. 5000 ms becomes 5,000,000,000 ns.
                gpsDataObj.setNanoquando(location.getElapsedRealtimeNanos());
            }catch (NoSuchMethodError nsmer){
                gpsDataObj.setNanoquando(TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime()));
            }catch (Throwable t){
                CrashUtil.logException(t);
            }
            // Speed stays null when the fix reports none.
            gpsDataObj.setVelocidade(location.hasSpeed()?location.getSpeed():null);
            gpsDataObj.addFluxo(fluxoMsg+"]");
            locationGooglePlayRetriever.didReceiveNewLocationFix(gpsDataObj);

            Util.dlog(location==null ? "GEO LOC NULL!" :String.valueOf(location.getTime())+" "+location.getLatitude()+"/"+location.getLongitude()+"/"+location.getAccuracy());
            // Each fix is still delivered first; updates stop only afterwards when the driver is
            // not logged in.
            if(!TaxiSetupObj.carregar(this).getLogado()) locationGooglePlayRetriever.stopRetrieval();
        } else {
            locationGooglePlayRetriever.setupLocationUpdates();
            CrashUtil.logException(new Exception("Erro ao tratar posição recebida."));
        }
        stopSelf();
    }

}
