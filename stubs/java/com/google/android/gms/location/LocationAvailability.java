// Stand-in for Google Play services' LocationAvailability: marks intents that only say whether
// the provider is on.
package com.google.android.gms.location;

import android.content.Intent;

public final class LocationAvailability {

    static final String EXTRA = "com.google.android.gms.location.EXTRA_LOCATION_AVAILABILITY";

    private LocationAvailability() {
    }

    public static boolean hasLocationAvailability(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA);
    }
}
