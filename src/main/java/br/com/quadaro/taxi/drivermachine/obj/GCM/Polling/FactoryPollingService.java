/*
 * Singleton factory that hands out the polling tasks; every getter builds a new ServiceExecutor
 * subclass bound to the given Context, so no executor instance is reused between calls and
 * per-instance fields start fresh each time.
 */
package br.com.quadaro.taxi.drivermachine.obj.GCM.Polling;

import android.content.Context;

public class FactoryPollingService {

    private static FactoryPollingService instance;

    private FactoryPollingService() {}

    /**
     * Synchronized so two threads calling at once cannot each see null and create separate
     * instances.
     */
    public static synchronized FactoryPollingService getInstance() {
        if (instance == null) {
            instance = new FactoryPollingService();
        }

        return instance;
    }

    public ServiceExecutor getServiceStatus(Context context) {
        return new SE_AlterarStatusTaxi(context);
    }

    public ServiceExecutor getServiceCorridaFinalizada(Context context, String solicitacaoID, String taxistaID, String lat, String lng) {
        return new SE_CorridaFinalizada(context, solicitacaoID, taxistaID, lat, lng);
    }

    public ServiceExecutor getServicePosicao(Context context) {
        return new SE_TaxiPosicao(context);
    }

    public ServiceExecutor getServiceStatusCorridaTaxista(Context context) {
        return new SE_StatusCorridaTaxista(context);
    }

    public ServiceExecutor getServiceCorridasDisponiveis(Context context) {
        return new SE_CorridasDisponiveis(context);
    }
}
