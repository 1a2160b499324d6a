/*
 * Base activity for the driver screens that sends a ride acceptance and a taxi status change to
 * the server, and handles each answer on the UI thread through handler. onCreate loads the stored
 * position, request and config objects, and inicializarView builds both services before the
 * parent's view setup runs. Accepting a ride moves the taxi to TRANSICAO. The accept callback then
 * acts on the server's verdict (wait, loss or win) and returns the taxi to LIVRE whenever no
 * verdict handler takes over. Subclasses fill in the empty hooks, such as aceitarCorrida(int),
 * getCorridaEventoSolicitacaoID and the onPost callbacks, to supply ride data and react to
 * outcomes.
 */
package br.com.quadaro.taxi.drivermachine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;

import br.com.quadaro.taxi.drivermachine.obj.GCM.ControlPollingService;
import br.com.quadaro.taxi.drivermachine.obj.GCM.IMessageReceiver;
import br.com.quadaro.taxi.drivermachine.obj.GCM.MessageController;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.AceitarCorridaObj;
import br.com.quadaro.taxi.drivermachine.obj.json.AlterarStatusTaxiObj;
import br.com.quadaro.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.AceitarCorridaService;
import br.com.quadaro.taxi.drivermachine.servico.AlterarStatusTaxiService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.io.Serializable;

public abstract class ServicesControllerActivity extends ControllerActivity implements IMessageReceiver {
    protected UltimaPosicaoSetupObj ultimaPosicaoSetupObj;
    protected SolicitacaoSetupObj solObj;
    protected FcmConfigObj configObj;
    protected AlterarStatusTaxiService alterarStatusTaxiService = null;
    protected AceitarCorridaService aceitarService = null;
    protected AlterarStatusTaxiObj alterarStatusTaxiObj;
    /**
     * True while the wait countdown in esperaAceite is ticking. Each tick sets it, onFinish clears
     * it, and shouldFinishActivity reads it.
     */
    private boolean aceitandoCorrida = false;

    /**
     * Empty hook that subclasses override to send the acceptance again. esperaAceite calls it with
     * 1 when its countdown ends.
     */
    protected void aceitarCorrida(int time_warning) {
    }

    protected boolean shouldFinishActivity() {
        // Returns false during an accept wait, so the activity is kept while the countdown runs.
        return !aceitandoCorrida;
    }

    protected String getCorridaID() {
        return null;
    }

    /**
     * The default null makes derrotaAceite skip adding the event to the rejected list.
     */
    protected String getCorridaEventoSolicitacaoID() {
        return null;
    }

    protected void onPostAceitarCorrida(String msgErro, Serializable resposta) {

    }

    protected void onPostDerrotaAceite() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Carrega as preferências
        ultimaPosicaoSetupObj = UltimaPosicaoSetupObj.carregar(this);
        solObj = SolicitacaoSetupObj.carregar(this);
        configObj = FcmConfigObj.carregar(this);
        // The preferences are loaded before super.onCreate, so these fields are already set for
        // anything the parent runs during creation.
        super.onCreate(savedInstanceState);
    }

    protected void processarPontoApoio(UltimaPosicaoSetupObj obj) {
    }

    /**
     * Builds a new UltimaPosicaoSetupObj holding only the support point hash, queue position and
     * penalty text. It hands that object to the overridable single-argument hook, which is empty
     * here.
     */
    protected void processarPontoApoio(String hashPA, String posicaoFilaPA, String textoPunicao) {
        UltimaPosicaoSetupObj obj = new UltimaPosicaoSetupObj();

        obj.setPontoApoio(hashPA);
        obj.setPosicaoFilaPA(posicaoFilaPA);
        obj.setTextoPunicao(textoPunicao);
        processarPontoApoio(obj);
    }

    protected void aceitarCorrida(AceitarCorridaObj aceiteObj) {
        // TRANSICAO marks the pending accept. The service callback later moves the taxi to OCUPADO
        // on a win or back to LIVRE, and onIncompletePost resets it to LIVRE if the post never
        // completes.
        taxiObj.setStatus(StatusTaxiEnum.TRANSICAO);

        // aceitarService is only created by prepararAceitarCorridaService, which inicializarView
        // calls. This method therefore needs the view to be initialized first.
        aceitarService.enviar(aceiteObj);
    }

    @Override
    public boolean notificationCallback(Object _objService) {
        return true;
    }

    protected void prepararAceitarCorridaService() {
        // The service is created only once. Later calls only reapply the error-message setting
        // below.
        if (aceitarService == null) {
            this.aceitarService = new AceitarCorridaService(this,
                    new ICallbackIncompletePost() {

                        @Override
                        public void onIncompletePost(Throwable e) {
                            taxiObj.setStatus(StatusTaxiEnum.LIVRE);
                            recontextualizarApp();
                        }

                        @Override
                        public void callback(final String msgErro,
                                             final Serializable resposta) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // If the taxi is already OCUPADO when the answer arrives, the
                                    // response is ignored and the app only recontextualizes.
                                    if (taxiObj != null
                                            && taxiObj.getStatus() == StatusTaxiEnum.OCUPADO) {
                                        recontextualizarApp();
                                        return;
                                    }

                                    // liberar means the taxi goes back to LIVRE. Each verdict
                                    // handler returns true when it has taken over the flow, which
                                    // clears liberar. It stays true for a null response, an
                                    // unsuccessful response without a version error, an exception
                                    // inside vitoriaAceite, or a status value outside the three
                                    // handled ones.
                                    boolean liberar = true;
                                    if (resposta != null) {
                                        AceitarCorridaObj obj = (AceitarCorridaObj) resposta;
                                        if (obj.isSuccess()) {
                                            if (obj.getResponse().getStatusAceite() == AceitarCorridaObj.StatusAceiteEnum.ESPERA) {
                                                liberar = !esperaAceite(obj);
                                            } else if (obj.getResponse().getStatusAceite() == AceitarCorridaObj.StatusAceiteEnum.DERROTA) {
                                                liberar = !derrotaAceite(obj);
                                            } else if (obj.getResponse().getStatusAceite() == AceitarCorridaObj.StatusAceiteEnum.VITORIA) {
                                                liberar = !vitoriaAceite(obj);
                                            }
                                        } else {
                                            // A version error shows the update dialog, which
                                            // finishes this activity when it is closed. The method
                                            // then returns without changing the taxi status.
                                            String errVersao = obj
                                                    .getError("versao");
                                            if (!Util.ehVazio(errVersao)) {
                                                Util.atualizacaoDialog(ServicesControllerActivity.this, errVersao, new ICallback() {

                                                    @Override
                                                    public void callback(String msgErro, Serializable oJson) {
                                                        ServicesControllerActivity.this.finish();
                                                    }
                                                });

                                                return;
                                            }
                                        }
                                    }

                                    if (liberar) {
                                        taxiObj.setStatus(StatusTaxiEnum.LIVRE);

                                        // With an error message, the user sees it and the app
                                        // recontextualizes once it is dismissed, while the saved
                                        // request and its address are cleared and the object is
                                        // saved again. Without a message, the app recontextualizes
                                        // at once.
                                        if (!Util.ehVazio(msgErro)) {
                                            Util.showMessageAviso(ServicesControllerActivity.this,
                                                    msgErro, new ICallback() {

                                                        @Override
                                                        public void callback(String msgErro, Serializable resposta) {
                                                            recontextualizarApp();
                                                        }
                                                    });

                                            solObj.apagar(ServicesControllerActivity.this);
                                            solObj.getEndereco()
                                                    .apagar(ServicesControllerActivity.this);
                                            solObj.salvar(ServicesControllerActivity.this);
                                        } else {
                                            recontextualizarApp();
                                        }
                                    }
                                }
                            });
                        }
                    });
        }

        // Errors are shown by this callback itself, so the service's own error display is switched
        // off.
        aceitarService.setShowErrorMessage(false);
    }

    protected boolean esperaAceite(AceitarCorridaObj obj) {
        // Negative wait times are clamped to 0. With tempo_espera 10, the timer lasts 10000 ms and
        // ticks every 100 ms. A tick with 7500 ms remaining gives (10 - 7.5) / 10 = 0.25, so the
        // bar shows 25.
        int tempoEspera = obj.getResponse().getTempo_espera();
        tempoEspera = Math.max(tempoEspera, 0);

        final ProgressDialog progress = new ProgressDialog(ServicesControllerActivity.this);
        boolean isExecutivo = Util.isTaxiExecutivo(ServicesControllerActivity.this);
        if (isExecutivo)
            progress.setMessage(getResources().getString(R.string.selecao_motorista));
        else
            progress.setMessage(getResources().getString(R.string.selecao_taxista));

        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(false);
        progress.setProgress(0);
        progress.setMax(100);
        // Not cancelable, so the driver cannot dismiss the wait before the countdown ends.
        progress.setCancelable(false);

        progress.show();

        int LOADING_PROGRESS_TIMEOUT = tempoEspera * 1000;

        final int tempo = tempoEspera;

        CountDownTimer _mCountDownTimer = new CountDownTimer(LOADING_PROGRESS_TIMEOUT,
                LOADING_PROGRESS_TIMEOUT / 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                aceitandoCorrida = true;

                float totalTime = tempo;
                float uf = (totalTime - (millisUntilFinished / 1000f))
                        / totalTime;
                progress.setProgress((int) (uf * 100));
            }

            @Override
            public void onFinish() {
                aceitandoCorrida = false;

                // The dialog is dismissed only while it is still showing and the activity is not
                // finishing. The acceptance is then sent again through the subclass hook.
                if (progress != null && progress.isShowing() && !isFinishing()) {
                    progress.dismiss();
                }

                // Faz o aceite
                aceitarCorrida(1);
            }
        };
        _mCountDownTimer.start();

        // Returning true leaves the taxi status untouched while waiting.
        return true;
    }

    protected boolean derrotaAceite(AceitarCorridaObj obj) {
        // Adiciona o evento à lista de corridas rejeitadas
        RejeitarListSetupObj rejeitarList = RejeitarListSetupObj.getInstance();
        // The event id is stored only when the subclass provides one.
        if (getCorridaEventoSolicitacaoID() != null)
            rejeitarList.addEventoSolicitacaoID(
                    ServicesControllerActivity.this, getCorridaEventoSolicitacaoID());

        // The taxi is freed here, and true is returned so the callback does not free it a second
        // time. onPostDerrotaAceite runs once the driver closes the message.
        taxiObj.setStatus(StatusTaxiEnum.LIVRE);
        Util.showMessageAviso(ServicesControllerActivity.this, obj
                .getResponse().getMessage(), new ICallback() {

            @Override
            public void callback(String msgErro, Serializable resposta) {
                onPostDerrotaAceite();
            }
        });

        return true;
    }

    protected boolean vitoriaAceite(AceitarCorridaObj obj) {
        // Any exception in the steps below skips the rest and returns false, so the callback then
        // frees the taxi.
        try {
            Util.showIconStatusBar(ServicesControllerActivity.this,
                    StatusTaxiEnum.getText(StatusTaxiEnum.OCUPADO.getData(), ServicesControllerActivity.this));

            // Mudar status para OCUPADO
            taxiObj.setStatus(StatusTaxiEnum.OCUPADO);
            // The busy status is saved at once. The request object then receives the ride details,
            // a zeroed distance and time counter, and the current request time.
            taxiObj.salvar(ServicesControllerActivity.this);

            DetalhesCorridaJson dados = obj.getResponse()
                    .getDados_solicitacao();
            CrashUtil.log("(ACEITE)");
            solObj.updateFromDetalhesCorrida(
                    getApplicationContext(), dados);

            solObj.setKm("0");
            solObj.setSec("0");
            solObj.setTimestampSolicitacao(SolicitacaoSetupObj.getHoraSolicitacao());

            // Atualiza o status
            ControlPollingService pollingService = MessageController.getInstance(this).getPollingService();
            // The status poll is asked to run now when the polling service exists. Its exceptions
            // are swallowed, so they cannot make this method return false.
            if (pollingService != null)
                try {
                    pollingService.callServiceStatusNow();
                } catch (Exception e) {
                }

            onPostAceitarCorrida(null, null);

            // acompanharSolicitacao is posted to the handler, so it runs after
            // onPostAceitarCorrida and this callback have returned.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    acompanharSolicitacao();
                }
            });

            return true;
        } catch (Exception e) {
        }

        return false;
    }

    protected void prepararAlterarStatusTaxiService() {
        // Created only once, while setShowProgress(true) is reapplied on every call.
        if (alterarStatusTaxiService == null) {
            this.alterarStatusTaxiService = new AlterarStatusTaxiService(this,
                    new ICallback() {

                        @Override
                        public void callback(final String msgErro,
                                             final Serializable resposta) {
                            ServicesControllerActivity.this.handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // A null response, or one whose isSuccess is false, counts as
                                    // an error.
                                    boolean erro = resposta == null;

                                    if (resposta != null) {
                                        AlterarStatusTaxiObj obj = (AlterarStatusTaxiObj) resposta;
                                        erro = !obj.isSuccess();

                                        if (erro == false) {
                                            // On success, the status returned by the server is
                                            // stored and saved, not the requested one.
                                            taxiObj.setStatus(StatusTaxiEnum
                                                    .getEnumData(obj.getStatus()));
                                            taxiObj.salvar(ServicesControllerActivity.this);

                                            // Atualiza o botão de status e valida o GPS
                                            ServicesControllerActivity.this.handler.post(() ->
                                            {
                                                // The toggle follows the requested status in
                                                // alterarStatusTaxiObj, so it is checked when
                                                // OCUPADO was requested.
                                                if (tbStatusTaxi != null)
                                                    ServicesControllerActivity.this.tbStatusTaxi
                                                            .setChecked(StatusTaxiEnum.OCUPADO
                                                                    .getData()
                                                                    .equals(ServicesControllerActivity.this.alterarStatusTaxiObj
                                                                            .getStatus()));

                                                validarGps();
                                            });
                                        }
                                    }

                                    if (erro) {
                                        // On failure the toggle is set opposite to the request.
                                        // For example, a failed OCUPADO request leaves it
                                        // unchecked.
                                        if (tbStatusTaxi != null)
                                            tbStatusTaxi.setChecked(StatusTaxiEnum.LIVRE
                                                    .getData().equals(alterarStatusTaxiObj.getStatus()));

                                        // Mostra mensagem de erro
                                        if (!Util.ehVazio(msgErro))
                                            Util.showMessageAviso(ServicesControllerActivity.this, msgErro);
                                    }

                                    // Runs after both success and failure, receiving the raw error
                                    // text and response.
                                    onPostAlterarStatusTaxi(msgErro, resposta);
                                }
                            });
                        }
                    });
        }

        this.alterarStatusTaxiService.setShowProgress(true);
    }

    protected void onPostAlterarStatusTaxi(String msgErro, Serializable resposta) {

    }

    @Override
    protected void mudarStatusTaxi(boolean isOcupado) {
        // podeMudarStatusTaxi can veto the change before anything is built or sent.
        if (podeMudarStatusTaxi(isOcupado) == false)
            return;

        alterarStatusTaxiObj = new AlterarStatusTaxiObj();
        StatusTaxiEnum status = isOcupado ? StatusTaxiEnum.OCUPADO
                : StatusTaxiEnum.LIVRE;
        alterarStatusTaxiObj.setStatus(status.getData());
        alterarStatusTaxiObj.setTaxista_id(taxiObj.getTaxistaID());
        alterarStatusTaxiObj.setUser_id(configObj.getToken());
        // The request carries the driver id, the FCM token as user id, and a flag marking it as
        // coming from a button press.
        alterarStatusTaxiObj.setBotao_pressionado(true);

        // If enviar returns false, the toggle is reverted the same way as after a failed reply.
        if (!alterarStatusTaxiService.enviar(alterarStatusTaxiObj)) {
            handler.post(() -> ServicesControllerActivity.this.tbStatusTaxi
                    .setChecked(StatusTaxiEnum.LIVRE.getData()
                            .equals(alterarStatusTaxiObj.getStatus())));
        }
    }

    @Override
    protected void inicializarView() {
        // Both services are built before the parent's view setup, so they exist by the time status
        // and accept actions use them.
        prepararAceitarCorridaService();
        prepararAlterarStatusTaxiService();


        super.inicializarView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // While paused, any status-change progress is hidden and this activity stops receiving
        // messages from mc.
        isPaused = true;
        if (alterarStatusTaxiService != null)
            alterarStatusTaxiService.hideProgress();

        mc.removeClientReceiver(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // After logout, isPaused stays true and the services are not restarted.
        if (loggedOut)
            return;

        isPaused = false;
        // The toggle is resynced with the stored status, unless a status change is awaiting
        // confirmation.
        if (tbStatusTaxi != null && !confirmandoMudancaStatus)
            tbStatusTaxi.setChecked(StatusTaxiEnum.OCUPADO == taxiObj
                    .getStatus());

        mc.iniciarServicos();
    }
}
