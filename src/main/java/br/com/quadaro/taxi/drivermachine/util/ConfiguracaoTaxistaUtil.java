/*
 * Refreshes the driver configuration from the server at most once every ten minutes unless a
 * forced update is pending, and copies the reply into the locally stored setup object.
 * getConfiguracoesBandeira loads the stored object and checks its last-update timestamp and the
 * static forceUpdate flag. It then stamps and saves a new timestamp before sending a request built
 * from the stored taxi setup. The service callback saves the reply and passes the outcome to an
 * optional caller callback. forceUpdate sets the flag so that the next check ignores the time
 * window.
 */
package br.com.quadaro.taxi.drivermachine.util;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.json.ConfiguracaoObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.ConfiguracaoTaxistaService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class ConfiguracaoTaxistaUtil {

    /**
     * Window in minutes. If the last update was six minutes ago the call returns early; if it was
     * eleven minutes ago the call proceeds.
     */
    private static final int TEMPO_PARA_PROXIMA_ATUALIZACAO = 10; //minutos

    /**
     * Lazily created by getInstance; the static methods below do not use it.
     */
    private static ConfiguracaoTaxistaUtil instance;
    /**
     * Set by forceUpdate and cleared once a refresh is accepted, so it bypasses the time window
     * only for the next call that reaches the check.
     */
    private static boolean forceUpdate;

    public static synchronized ConfiguracaoTaxistaUtil getInstance() {
        if (instance == null) {
            instance = new ConfiguracaoTaxistaUtil();
        }
        return instance;
    }

    /**
     * Shortcut for a background refresh with no progress bar and no callback.
     */
    public static void getConfiguracoesBandeira(final Context ctx) {
        getConfiguracoesBandeira(ctx, false, null);
    }

    public static void getConfiguracoesBandeira(final Context ctx, boolean showProgressBar, final ICallback callback) {
        final ConfiguracaoTaxistaSetupObj configuracaoTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(ctx);

        boolean deveAtualizar = true;

        // When Util.ehVazio reports no stored timestamp, deveAtualizar stays true and the refresh
        // goes ahead.
        if (!Util.ehVazio(configuracaoTaxistaObj.getUltima_atualizacao())) {
            long minutosDesdeUltimaAtualizacao = Util.getDateDiffMinutes(Util.getCurrentDate(), configuracaoTaxistaObj.getUltima_atualizacao());
            // ignora a atualização se a ultima tiver sido a poucos minutos
            if (minutosDesdeUltimaAtualizacao <= TEMPO_PARA_PROXIMA_ATUALIZACAO && !forceUpdate) {
                deveAtualizar = false;
            }
        }

        if (!deveAtualizar) {
            return;
        }

        // atualiza já, para evitar outras chamadas enquanto aguarda a resposta do servidor
        forceUpdate = false;
        configuracaoTaxistaObj.setUltima_atualizacao(Util.getCurrentDate());
        configuracaoTaxistaObj.salvar(ctx);

        // On success every field is copied and saved; on a successful response with isSuccess
        // false nothing is saved and the callback gets the reply.
        ConfiguracaoTaxistaService service = new ConfiguracaoTaxistaService(ctx, new ICallback() {
            @Override
            public void callback(String v, Serializable r) {
                // A null reply is logged together with v and forwarded to the callback as (v,
                // null).
                if (r != null) {
                    ConfiguracaoObj obj = (ConfiguracaoObj) r;

                    if (obj.isSuccess()) {
                        configuracaoTaxistaObj.setTempo_espera(obj.getTempoEspera());
                        configuracaoTaxistaObj.setTempo_inatividade(obj.getTempoInatividade());
                        // The timestamp is stamped again with the reply time, so the ten-minute
                        // window counts from when the reply arrived.
                        configuracaoTaxistaObj.setUltima_atualizacao(Util.getCurrentDate());
                        configuracaoTaxistaObj.setPermite_cadastro_pelo_app(obj.getPermiteCadastroTaxista());
                        configuracaoTaxistaObj.setPermite_alterar_cadastro_pelo_app(obj.getPermiteAlterarCadastroTaxista());
                        configuracaoTaxistaObj.setTaxista_envia_mensagem_geral(obj.getTaxista_envia_mensagem_geral());
                        configuracaoTaxistaObj.setExibir_programadas(obj.getExibeCorridasProgramadas());
                        configuracaoTaxistaObj.setTipoBandeira(obj.getResponse().getTipoBandeira());

                        configuracaoTaxistaObj.setExibir_mapa(obj.getExibeMapa());
                        configuracaoTaxistaObj.setExibe_taxistas_online(obj.getExibe_taxistas_online());

                        configuracaoTaxistaObj.setConfirma_mudanca_status_taxi(obj.getConfirmarMudancaStatusTaxi());
                        configuracaoTaxistaObj.setSiglaPais(obj.getSiglaPais());
                        configuracaoTaxistaObj.setSiglaMoeda(obj.getSiglaMoeda());
                        configuracaoTaxistaObj.setTipo_pagamento(obj.getResponse().getTipo_pagamento());
                        configuracaoTaxistaObj.setNomeCidadeBandeira(obj.getResponse().getNome_cidade());
                        configuracaoTaxistaObj.setUrlSobre(obj.getResponse().getUrlSobre());

                        configuracaoTaxistaObj.setVerificarRoot(obj.getVerificarRoot());
                        configuracaoTaxistaObj.setHabilitaMacaneta(obj.getHabilitaMacaneta());
                        configuracaoTaxistaObj.setListaDesconto(obj.getListaDesconto());
                        configuracaoTaxistaObj.setPermite_alterar_filtros(obj.getPermite_alterar_filtros());
                        configuracaoTaxistaObj.setPermite_escolher_desconto_maximo(obj.getPermite_escolher_desconto_maximo());
                        configuracaoTaxistaObj.setExibe_botao_panico(obj.getExibe_botao_panico());
                        configuracaoTaxistaObj.setMascaraPlaca(obj.getMascara_placa());
                        configuracaoTaxistaObj.setAreas_bloqueio(obj.getResponse().getAreas_bloqueio());
                        configuracaoTaxistaObj.setGravarLogErroApp(obj.getGravarLogErroApp());
                        configuracaoTaxistaObj.setSaldo_minimo_corrida_presencial(obj.getSaldo_minimo_corrida_presencial());
                        configuracaoTaxistaObj.setFaz_somente_entregas(obj.isFazSomenteEntregas());
                        configuracaoTaxistaObj.setTermos_uso_habilitado(obj.getResponse().getTermos_uso_habilitado());
                        configuracaoTaxistaObj.setAceite_pendente(obj.getResponse().getAceite_pendente());
                        configuracaoTaxistaObj.setExigir_buscar_wifi_gps(obj.getResponse().getExigir_buscar_wifi_gps());
                        // Persists all copied fields in one save, before the push-token refresh
                        // and the caller callback run.
                        configuracaoTaxistaObj.salvar(ctx);

                        // dispara a renovação do token
                        if (obj.getResponse().getRenovarTokenPush()) {
                            ManagerUtil.refreshPushToken(ctx);
                        }

                        // executa o callback em caso de sucesso
                        if (callback != null) {
                            // Success reaches the caller as (null, null), while failures pass v
                            // and, when there is one, the reply object. Callers tell the cases
                            // apart this way.
                            callback.callback(null, null);
                        }
                    } else if (callback != null) {
                        callback.callback(v, obj);
                    }
                } else {
                    Util.dlog("ERRO - CONFIGURACAO" + v + " ");
                     if (callback != null) {
                         callback.callback(v, null);
                     }
                }
            }
        });

        // The taxista ID is added only when the stored taxi setup has one; otherwise the request
        // goes out without it.
        ConfiguracaoObj request = new ConfiguracaoObj();
        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(ctx);

        if (!Util.ehVazio(taxiObj.getTaxistaID())) {
            request.setTaxistaId(taxiObj.getTaxistaID());
        }

        service.setShowProgress(showProgressBar);

        // The error goes to the callback, which shows it (a dialog here would empty the error the
        // callback gets, and the splash would take a failure for success).
        service.setShowErrorMessage(false);
        service.enviar(request);
    }

    /**
     * The progress bar is shown only when a callback is given.
     */
    public static void forceUpdate(final Context ctx, final ICallback callback) {
        forceUpdate(ctx, callback != null, callback);
    }

    public static void forceUpdate(final Context ctx, final boolean showProgressBar, final ICallback callback) {
        forceUpdate = true;
        // Without a callback, the application context replaces the given one for the load, save
        // and request. With a callback, the given context is passed through unchanged.
        Context c = callback == null ? ctx.getApplicationContext() : ctx;
        ConfiguracaoTaxistaUtil.getConfiguracoesBandeira(c, showProgressBar, callback);
    }
}
