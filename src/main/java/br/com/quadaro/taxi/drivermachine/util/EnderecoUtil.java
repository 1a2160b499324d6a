package br.com.quadaro.taxi.drivermachine.util;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.json.CidadeObj;
import br.com.quadaro.taxi.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.quadaro.taxi.drivermachine.obj.json.UFObj;
import br.com.quadaro.taxi.drivermachine.servico.CidadeService;
import br.com.quadaro.taxi.drivermachine.servico.UFService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The states (UF) and their cities for the address fields of the sign-up, held for the whole
 * process once loaded.
 */
public class EnderecoUtil {

    /**
     * Null until the first successful setListaUFs reply.
     */
    private static DetalhesCorridaClienteObj.UF[] listaUFs;
    /**
     * Guarded by synchronized, since it is written from service callbacks and read by screens. It
     * is keyed by the code exactly as passed, and a later load of the same state replaces the
     * earlier one.
     */
    private static final Map<String, CidadeObj.CidadeJson[]> cidadesPorUF = new HashMap<>();

    private EnderecoUtil() {
    }

    /**
     * Loads the state list from the bundled resource, through UFService.
     */
    public static void setListaUFs(Context context) {
        UFService service = new UFService(context, (erro, resposta) -> {
            // A failed or empty reply keeps the list loaded before, if any.
            if (resposta instanceof UFObj && ((UFObj) resposta).getResponse() != null) {
                listaUFs = ((UFObj) resposta).getResponse();
            }
        });
        service.enviar(new UFObj());
    }

    /**
     * One "SP - São Paulo" entry per state, code first; empty before setListaUFs has run.
     */
    public static String[] getStringArrayUFs() {
        if (listaUFs == null) {
            return new String[0];
        }
        String[] lista = new String[listaUFs.length];
        for (int i = 0; i < listaUFs.length; i++) {
            lista[i] = listaUFs[i].getSigla() + " - " + listaUFs[i].getNome();
        }
        return lista;
    }

    /**
     * Asks the server for the cities of the state (its two-letter code) and keeps them for
     * getCidadesFromUF; the callback is called after the answer, whether or not it succeeded.
     * Returns the service so the caller can hide its progress.
     */
    public static CidadeService setCidadesFromUF(Context context, final String uf, final ICallback callback) {
        CidadeService service = new CidadeService(context, (erro, resposta) -> {
            // Only a successful reply with a list is stored, so a failure leaves any cities loaded
            // earlier.
            if (resposta instanceof CidadeObj && ((CidadeObj) resposta).isSuccess() && ((CidadeObj) resposta).getResponse() != null) {
                synchronized (cidadesPorUF) {
                    cidadesPorUF.put(uf, ((CidadeObj) resposta).getResponse());
                }
            }
            // The callback receives the raw error and reply either way, so it must check success
            // itself.
            if (callback != null) {
                callback.callback(erro, resposta);
            }
        });
        CidadeObj obj = new CidadeObj();
        obj.setUf(uf);
        service.enviar(obj);
        return service;
    }

    /**
     * The cities loaded for the state; empty when none were loaded.
     */
    public static CidadeObj.CidadeJson[] getCidadesFromUF(String uf) {
        synchronized (cidadesPorUF) {
            CidadeObj.CidadeJson[] cidades = cidadesPorUF.get(uf);
            // Callers get the cached array itself, so changing its entries changes what later
            // callers see.
            return cidades == null ? new CidadeObj.CidadeJson[0] : cidades;
        }
    }
}
