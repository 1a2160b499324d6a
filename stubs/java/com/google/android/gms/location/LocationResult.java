// Stand-in for Google Play services' LocationResult: the fix carried in a location intent.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

public final class LocationResult {

    static final String EXTRA = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";

    private final Location location;

    private LocationResult(Location location) {
        this.location = location;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA);
    }

    public static LocationResult extractResult(Intent intent) {
        // The extra holds one bare Location, the form this stub set's location client sends,
        // unlike the real class, which keeps a list of fixes.
        Location location = hasResult(intent) ? intent.getParcelableExtra(EXTRA) : null;
        return location == null ? null : new LocationResult(location);
    }

    public Location getLastLocation() {
        return location;
    }
}
