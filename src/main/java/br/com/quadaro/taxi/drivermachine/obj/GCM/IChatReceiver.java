/*
 * Marker extension of IMessageReceiver that adds no methods of its own.
 */
package br.com.quadaro.taxi.drivermachine.obj.GCM;

public interface IChatReceiver extends IMessageReceiver {
}
