package br.com.quadaro.taxi.drivermachine.obj.GCM;

/**
 * Interface usada para o aplicativo que subscrever o serviço de GCM receba notificação sobre o
 * registro do tipo solicitacao
 */
public interface ISolicitacaoReceiver extends IMessageReceiver {
}
