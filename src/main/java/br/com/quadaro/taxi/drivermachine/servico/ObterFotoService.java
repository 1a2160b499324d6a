/*
 * Fetches a photo by user and photo id, where the reply can arrive either as text or as raw bytes.
 * enviar stores the request object and prepareToSend reads user_id and id from it.
 * prepareToReceive either replaces objeto with the parsed JSON or attaches received bytes to
 * whatever objeto currently holds, which is the request object or a reply parsed earlier.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.ObterFotoObj;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.servico.core.ImageCoreCommJ;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ObterFotoService extends ImageCoreCommJ {

    private static final String URL = "foto";

    private static final String USER_ID = "user_id";
    private static final String FOTO_ID = "id";


    /*
     |
     |  Dados da classe
     |
     */

    private ObterFotoObj objeto;


    //###################### Métodos de acesso ####################################################

    public ObterFotoService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL);
        setUseOwnClient(true);
        setShowProgress(true);
    }

    /**
     * Supplies the progress text from the obterFoto string resource; the constructor turns
     * progress on.
     */
    @Override
    protected String getProgressMessage() {
        return ctx.getResources().getString(R.string.obterFoto);
    }

    //------------------------ Métodos ---------------------------------------------------------------


        @Override
        protected Serializable prepareToReceive(Object resposta) {

            if (resposta == null) {
                return null;
            }

            if (resposta instanceof String) {
                String txt = (String) resposta;

                // Text is parsed only when it contains "success"; any other text leaves objeto
                // unchanged, and that object is returned as it is.
                if (txt.contains("success")) {
                    Gson gson = new Gson();
                    objeto = gson.fromJson(txt, ObterFotoObj.class);
                }
            } else if (resposta instanceof byte[]) {
                // Bytes go onto the object currently in objeto, either the request object from
                // enviar or one parsed from an earlier text reply; a reply of any other type
                // returns null.
                objeto.setImageBytes((byte[]) resposta);
                return objeto;
            } else {
                return null;
            }

            return objeto;
        }

        @Override
        protected Map<String, Object> prepareToSend() {
            Map<String, Object> send = new HashMap<>();

            addParam(send, USER_ID,         objeto.getUser_id());
            addParam(send, FOTO_ID,         objeto.getId());

            return send;
        }

    //------------------------ Efetuar envio --------------------------------------------------------------

        public boolean enviar(DefaultObj o) {
            objeto = (ObterFotoObj) o;
            return super.enviar();
        }

}
