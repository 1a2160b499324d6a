/*
 * Receiver contract: notificationCallback takes an untyped payload and returns a boolean.
 */
package br.com.quadaro.taxi.drivermachine.obj.GCM;

public interface IMessageReceiver {
    boolean notificationCallback(Object obj);
}
