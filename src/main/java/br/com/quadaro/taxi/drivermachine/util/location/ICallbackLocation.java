package br.com.quadaro.taxi.drivermachine.util.location;

import android.location.Location;

import java.io.Serializable;

/**
 * Interface de callback para transferencia de localizacao
 *
 */
public interface ICallbackLocation extends Serializable {
    /**
     * toma uma medicao de posicao
     * @param location Posicao tomada
     */
    public void measurementTaken(Location location);
}
