package br.com.quadaro.taxi.drivermachine.servico.core;

/**
 * Marker for the callback types that the response handler tells apart.
 */
public interface BaseCallback {

	/*
	 * Implementar ICallback2 em lugar de ICallback se quiser que a implementação seja chamada em caso de erro de comunicação ou HTTPException.
	 * Uma vez passando esta implementação ocorre o retorno da flag 'throwable' que indica se exceptio ocorreu ou não.
	 * Em caso de implementação ICallBack apenas o objeto é passado para callback() e não a exceção, ou seja, ela não será chamada e o próprio aviso é mostrado aviso ao usuário.
	 */
}
