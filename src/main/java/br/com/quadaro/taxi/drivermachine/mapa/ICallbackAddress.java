/*
 * Single-method callback through which an EnderecoObj address is handed to the implementer.
 */
package br.com.quadaro.taxi.drivermachine.mapa;

import br.com.quadaro.taxi.drivermachine.obj.telas.EnderecoObj;

public interface ICallbackAddress {
    void callback(EnderecoObj enderecoObj);
}
