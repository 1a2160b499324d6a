// Stand-in for Google Play services' SettingsClient: checks that the needed Android providers are on.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    private final LocationManager locationManager;

    SettingsClient(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Fails when the provider of any request (GPS for high accuracy) is off. */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        for (LocationRequest r : request.requests) {
            if (!locationManager.isProviderEnabled(r.getProvider())) {
                // A plain Exception here, where the library fails with an ApiException.
                return Tasks.forException(new Exception("Location provider " + r.getProvider() + " is off"));
            }
        }
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
