package br.com.quadaro.taxi.drivermachine.obj.GCM;

/**
 * Interface usada para indicar que um objeto receberá notificação quando o firebase registration acontecer
 */
public interface IInstanceIdReceiver extends IMessageReceiver {}
