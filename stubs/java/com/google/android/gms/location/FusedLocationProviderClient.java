// Stand-in for Google Play services' FusedLocationProviderClient: hands on to Android's LocationManager.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {

    /** Requests by PendingIntent, shared by every client as the one real fused provider does. */
    private static final Map<PendingIntent, Ouvinte> OUVINTES = new HashMap<>();

    private final Context context;
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A finished task with the GPS provider's last known fix (null when there is none). */
    public Task<Location> getLastLocation() {
        return Tasks.forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    /** Each fix is sent to the PendingIntent as a LocationResult; a new request replaces the old. */
    public void requestLocationUpdates(LocationRequest request, PendingIntent pendingIntent) {
        synchronized (OUVINTES) {
            removeLocationUpdates(pendingIntent);
            Ouvinte ouvinte = new Ouvinte(pendingIntent);
            OUVINTES.put(pendingIntent, ouvinte);
            // Only the provider and interval reach LocationManager here. The fastest interval is
            // dropped, and this call returns nothing, where the library returns a Task.
            locationManager.requestLocationUpdates(request.getProvider(), request.getInterval(), 0, ouvinte, Looper.getMainLooper());
        }
    }

    public void removeLocationUpdates(PendingIntent pendingIntent) {
        synchronized (OUVINTES) {
            Ouvinte ouvinte = OUVINTES.remove(pendingIntent);
            if (ouvinte != null) locationManager.removeUpdates(ouvinte);
        }
    }

    /** Passes fixes and provider on/off changes (as LocationAvailability) to one PendingIntent. */
    private class Ouvinte implements LocationListener {

        private final PendingIntent pendingIntent;

        Ouvinte(PendingIntent pendingIntent) {
            this.pendingIntent = pendingIntent;
        }

        @Override
        public void onLocationChanged(Location location) {
            // Carries the bare Location, which LocationResult.extractResult here reads back; the
            // library sends a LocationResult.
            enviar(new Intent().putExtra(LocationResult.EXTRA, location));
        }

        @Override
        public void onProviderEnabled(String provider) {
            enviar(new Intent().putExtra(LocationAvailability.EXTRA, true));
        }

        @Override
        public void onProviderDisabled(String provider) {
            enviar(new Intent().putExtra(LocationAvailability.EXTRA, false));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        private void enviar(Intent dados) {
            try {
                pendingIntent.send(context, 0, dados);
            } catch (PendingIntent.CanceledException e) {
                // A cancelled PendingIntent ends its request, as with the real provider.
                removeLocationUpdates(pendingIntent);
            }
        }
    }
}
