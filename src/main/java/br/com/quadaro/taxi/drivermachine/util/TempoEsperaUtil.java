package br.com.quadaro.taxi.drivermachine.util;

import android.content.Context;
import android.util.Log;

import br.com.quadaro.taxi.drivermachine.obj.json.ConfiguracaoObj;
import br.com.quadaro.taxi.drivermachine.servico.ConfiguracaoTaxistaService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

/**
 * Classe utilitária que tem o objetivo de ter uma instancia única dos dados de configuração vindos do servidor.
 * Para obter uma instancia única, chame TempoEsperaUtil.getInstance() por favor.
 */
public class TempoEsperaUtil {
    /**
     * Every field is static. setData writes to the shared configObj through an instance reference,
     * so all instances share the same data.
     */
    private static ConfiguracaoObj configObj;

    private static TempoEsperaUtil instance;

    private static String tempoEspera;

    public TempoEsperaUtil() {
    }

    /**
     * Grava a configuração obtida do servidor
     */
    public void setData(ConfiguracaoObj confObj){
        this.configObj = confObj;
    }

    /**
     * Obtem a configuração obtida do servidor
     */
    public static ConfiguracaoObj getData(){
        return configObj;
    }

    /**
     * Obtem uma instania única da classe de configuração. Se preciso cria uma.
     * @return única instancia de configuração da aplicação.
     */
    public static synchronized TempoEsperaUtil getInstance()
    {
        if(instance == null)
            instance = new TempoEsperaUtil();

        return instance;
    }

    /**
     * Asynchronous: tempoEspera and configObj stay at their previous values until the service
     * calls back with success. A failed response with a non-null object is dropped without a log
     * entry.
     */
    public static void setTempoEspera (Context context){

        ConfiguracaoTaxistaService confService;

        confService = new ConfiguracaoTaxistaService(context, new ICallback() {
            @Override
            public void callback(String result, Serializable object) {
                if (object != null) {

                    ConfiguracaoObj obj = (ConfiguracaoObj) object;
                    if (obj.isSuccess()) {
                        TempoEsperaUtil.getInstance().setData(obj);
                        TempoEsperaUtil.setTempo(String.valueOf(obj.getTempoEspera()));
                    }

                } else {
                    Log.e("ERRO - CONFIGURACAO", "" + result + " ");
                }
            }
        });

        ConfiguracaoObj confObj = new ConfiguracaoObj();
        confService.setShowProgress(false);
        confService.enviar(confObj);


    }

    /**
     * Returns null until the first successful setTempoEspera callback.
     */
    public static String getTempos (){
       return TempoEsperaUtil.tempoEspera;
    }

    public static void setTempo (String tempos){
         TempoEsperaUtil.tempoEspera = tempos;
    }

}
