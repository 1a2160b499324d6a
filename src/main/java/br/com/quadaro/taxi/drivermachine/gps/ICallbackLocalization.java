package br.com.quadaro.taxi.drivermachine.gps;

import java.io.Serializable;

/**
 * Extends Serializable so an implementation can be passed where a Serializable value is required.
 */
public interface ICallbackLocalization extends Serializable {
    /**
     * Objeto local GPSDataObj. Os dados variam de acordo com a implementação
     */
    void measurementTaken(GPSDataObj obj);
}
