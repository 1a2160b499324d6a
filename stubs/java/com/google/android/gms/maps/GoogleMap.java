// Stand-in for Google Maps' GoogleMap: there is no map renderer here, so it only keeps the last
// camera update it was given.
package com.google.android.gms.maps;

public class GoogleMap {

    private CameraUpdate cameraUpdate;

    public void moveCamera(CameraUpdate update) {
        cameraUpdate = update;
    }

    public void animateCamera(CameraUpdate update) {
        cameraUpdate = update;
    }

    public CameraUpdate getCameraUpdate() {
        return cameraUpdate;
    }
}
