/*
 * Holds the app's own C2D_MESSAGE permission name as a string constant.
 */
package br.com.quadaro.taxi.drivermachine;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.quadaro.taxi.drivermachine.permission.C2D_MESSAGE";
    }
}
