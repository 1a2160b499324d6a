/*
 * Single callback taking a boxed Boolean conectado flag, which may therefore be null.
 */
package br.com.quadaro.taxi.drivermachine.obj.GCM;

public interface INetworkStatusChangeReceiver {
    void networkStatusChangeCallback(Boolean conectado);
}
