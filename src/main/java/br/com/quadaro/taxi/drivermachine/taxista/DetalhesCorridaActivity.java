/*
 * Runs the driver's screen for one active ride, from acceptance to finish or cancellation. Ride,
 * driver and token data come from setup objects loaded from storage, and mudarEstadoCorrida
 * reloads them before each status change. Sliding the bar calls mudarEstadoCorrida, which sends
 * the next ride event through RegistrarEventoCorridaTaxistaService; that service's callback stores
 * the new registration and redraws the current stage. A background thread refreshes the virtual
 * meter each second while the ride is in progress. When the driver ends the ride, the recorder
 * stops, the fare is validated with the backend or estimated locally, shown for confirmation, and
 * sent through FinalizarCorridaService. Status pushes reach notificationCallback and, like
 * onResume, lead to contextualizarAmbiente, which either returns to the main screen or redraws the
 * current stage.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import br.com.quadaro.taxi.drivermachine.ControllerActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.gps.GPSDataObj;
import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.GCM.IStatusChangeReceiver;
import br.com.quadaro.taxi.drivermachine.obj.GCM.MessageController;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.CancelarCorridaTaxiObj;
import br.com.quadaro.taxi.drivermachine.obj.json.Conversa;
import br.com.quadaro.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.quadaro.taxi.drivermachine.obj.json.FinalizarCorridaObj;
import br.com.quadaro.taxi.drivermachine.obj.json.FinalizarTrajetoObj;
import br.com.quadaro.taxi.drivermachine.obj.json.ListaConversasObj;
import br.com.quadaro.taxi.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.quadaro.taxi.drivermachine.obj.json.RegistrarEventoCorridaTaxistaObj;
import br.com.quadaro.taxi.drivermachine.obj.json.RegistroCorridaObj;
import br.com.quadaro.taxi.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.quadaro.taxi.drivermachine.obj.json.StatusCorridaTaxistaObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.CancelarCorridaTaxiService;
import br.com.quadaro.taxi.drivermachine.servico.FinalizarCorridaService;
import br.com.quadaro.taxi.drivermachine.servico.FinalizarTrajetoCorridaService;
import br.com.quadaro.taxi.drivermachine.servico.MotivoCancelamentoTaxistaService;
import br.com.quadaro.taxi.drivermachine.servico.RegistrarEventoCorridaTaxistaService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.quadaro.taxi.drivermachine.servico.mensageria.ListaConversasService;
import br.com.quadaro.taxi.drivermachine.taxista.msgs.MensagensActivity;
import br.com.quadaro.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.EditTextMask;
import br.com.quadaro.taxi.drivermachine.util.EnvironmentUtil;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;
import br.com.quadaro.taxi.drivermachine.util.location.LocationGooglePlayRetriever;
import br.com.quadaro.taxi.drivermachine.util.location.TrajetoCorrida;
import br.com.quadaro.taxi.drivermachine.util.location.TrajetoManager;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Registered as a status-change receiver with the message controller in onResume and removed in
 * onDestroy, so pushes reach notificationCallback only while this instance exists. Most view
 * fields are bound in inicializarView. The fare panel views are bound later, in
 * exibirValoresTaximetro, so any code that touches them must run after that method.
 */
public class DetalhesCorridaActivity extends ControllerActivity implements IStatusChangeReceiver {

    /**
     * Values passed to buscarConversaPrivativa: 2 opens the passenger chat directly, and any other
     * value, including 1, takes the central path through ListaConversasService.
     */
    static int CONVERSA_CENTRAL = 1;
    static int CONVERSA_PASSAGEIRO = 2;

    private Button btnMensagem;
    private Button btnLigar;
    private TextView txtRegistro;
    TextView txtNome;
    View layQtdCorridas;
    TextView txtQtdCorridas;
    View layIdExterno;
    ImageView imgIdExterno;
    TextView txtIdExterno;
    TextView txtEndereco;
    ImageView imgObs;
    TextView txtObs;
    View layObservacao;
    View layReferencia;
    ImageView imgRefPartida;
    TextView txtRefPartida;

    private TextView txtRelogio;
    private TextView txtDistancia;
    private TextView txtTaximetro;
    private LinearLayout layTaximetro;

    TextView txtCategoria;
    ImageView imgCategoria;
    View layCategoria;
    private ImageView imgAdicionalDetalhes;

    TextView txtPagamento;
    View layPagamento;
    View layCupom;
    TextView txtCupomInfo;
    TextView txtCupomValue;

    private Button btnOk;

    TextView txtSiglaMoeda;
    EditText edtValorCorrida;
    EditText edtObservacao;

    View layValorTotal;
    TextView txtValorTotalLabel;
    TextView txtValorTotalValue;

    private Button btnAddObservacao;

    LinearLayout layValorCorridaTaximetro;

    TextView txtDescontoPerc;
    TextView txtDescontoValue;
    View layDesconto;
    View layAdicional;
    TextView txtAdicional;
    TextView txtAdicionalValue;
    LinearLayout layValoresAdicionais;

    View layTrajeto;
    TextView txtTrajetoValue;

    TextView txtValorTaximetro;
    TextView txtValorTaximetroValue;

    TextView txtPagamentoConfirmarValue;

    View layValorInput;
    View layPagamentoConfirmar;
    View layPagamentoSeparator;

    ScrollView scrollValoresAdicionais;
    View layScrollValoresAdicionais;

    View layValorTaximetro;
    View layAddObservacao;
    View layAlertaDesconto;
    private FcmConfigObj configObj;
    private ConfiguracaoTaxistaSetupObj configTaxistaObj;
    private TaxiSetupObj taxiObj;
    private SolicitacaoSetupObj solObj;
    private RegistrarEventoCorridaTaxistaService registroService;

    private MotivoCancelamentoTaxistaService motivoCancelamentoService;
    private CancelarCorridaTaxiService cancelarService;
    private FinalizarCorridaService finalizarCorridaService;

    /**
     * Starts empty so Util.ehVazio checks treat the phone as missing. It is filled in
     * inicializarView only when the flag allows showing the passenger phone; a failure while
     * trimming leaves it empty.
     */
    private String telefonePassageiro = "";
    /**
     * Cancellation reasons are fetched once and cached here, so iniciarCancelamento reuses them on
     * later attempts instead of calling the service again.
     */
    private MotivoCancelamentoObj.MotivoCancelamentoJson[] listaMotivos;
    private MotivoCancelamentoObj.MotivoCancelamentoJson motivoEscolhido;
    /**
     * Sent with each cancel request. It becomes true only after the driver accepts the server's
     * confirmation message, and the request is then resent.
     */
    private boolean confirmouMensagemCancelamento = false;

    WindowManager wm;
    LocationGooglePlayRetriever locRet;
    private TrajetoManager trajetoManager;
    /**
     * valoresAdicionaisVisivel tracks whether the extra-charges list toggled by layAdicional is
     * expanded; valores_exibidos is set once the fare panel has been built.
     */
    boolean valoresAdicionaisVisivel = false;
    boolean valores_exibidos = false;
    /**
     * appVaiLigar is raised just before the dial intent starts. EndCallListener turns it into
     * ligando when the phone goes off-hook, so only calls started from this screen are marked.
     */
    public boolean appVaiLigar;
    public boolean ligando;

    protected String observacao;
    /**
     * Set before opening an external navigation app and cleared in onResume. While it is true,
     * chamarTelaPrincipal launches the main screen as a new task from the application context.
     */
    private boolean openingExternal = false;

    private ListaConversasService listaConversasService;
    /**
     * Starts true, so contextualizarAmbiente does not leave the screen for a finished or cancelled
     * ride until a service callback or a cancel push clears it. It is set back to true right
     * before a registration or finish request is sent.
     */
    private boolean mudandoStatus = true;
    private SeekBar seekRegistro;

    /**
     * Sleep between meter refreshes in the polling thread, in milliseconds.
     */
    private int POLLING_UPDATE_TIME_MS = 1000;

    /**
     * Background loop that refreshes the on-screen meter about once a second while the route
     * recorder is not finished and the ride is active. A Thread can be started only once, so
     * iniciarGravadorTrajeto guards t.start(). onDestroy interrupts it, which either fails the
     * loop check or breaks the sleep with InterruptedException; both end run().
     */
    Thread t = new Thread() {
        @Override
        public void run() {
            try {
                while (!isInterrupted()) {
                    if (!isGravadorTrajetoFinalizado()
                            && StatusSolicitacaoEnum.isSolicitacaoAtiva(DetalhesCorridaActivity.this)) {
                        // Runs off the UI thread, which is why updateTempo, updateDistancia and
                        // updateValorCorrida post their text changes with runOnUiThread.
                        updateTaximetro();
                    }
                    Thread.sleep(POLLING_UPDATE_TIME_MS);
                }
            } catch (InterruptedException e) {
            }
        }
    };

    /**
     * Fare amounts in the currency unit. valor_corrida_input is the starting amount set by
     * prepararValoresCorrida, valor_corrida_cheio is the full amount currently in the input, and
     * valor_corrida_final is the amount after route difference, discount, coupon and extras. A
     * positive final value marks prepararValoresCorrida as already done.
     */
    protected double valor_corrida_input = 0;
    protected double valor_corrida_final = 0;
    protected double valor_corrida_cheio = 0;
    private Button btnFichaTecnica;

    /**
     * Difference between the meter value and a precomputed variable fare. It is added to the full
     * amount and shown only when exibirDiferencaTrajeto is true.
     */
    protected float diferencaTrajeto = 0;
    protected boolean exibirDiferencaTrajeto = false;

    /**
     * Amounts removed by the discount and by the coupon. updateValoresFimCorrida recomputes them,
     * and enviarValor sends them with two decimals.
     */
    protected double diferencaDesconto = 0;
    protected double diferencaCupom = 0;

    /**
     * Both flags go to the server in finalizarCorrida. reajustado is set when the backend or the
     * GPS contingency changed the local meter value; validado is set when a backend value, fresh
     * or cached, was used.
     */
    protected boolean valorTaximetroReajustado = false;
    protected boolean valorTaximetroValidado = false;

    private int ANIMATION_DURATION_MILLIS = 300;

    /**
     * Guard so that finalizarTrajetoCorrida does its work only once per activity instance, even
     * when it is reached both from the slider and from contextualizarAmbiente.
     */
    private boolean trajetoCorridaFinalizado = false;

    /**
     * Null means not yet read. isGravadorTrajetoFinalizado loads it once from SharedPreferences
     * and later reads use the cached value; finalizarGravadorTrajeto sets it to true.
     */
    Boolean gravadorTrajetoFinalizado = null;

    /**
     * Entry point used by the slider. Passing false means the distance and duration checks still
     * run.
     */
    private void mudarEstadoCorrida() {
        mudarEstadoCorrida(false);
    }

    /**
     * Computes the next registration from the stored ride and checks plausibility: distance to
     * pickup, stop or destination, and ride duration. It then either asks for confirmation or
     * proceeds. confirmou true skips the checks and is passed only by the dialog callbacks and the
     * registration callback. Finishing the ride stops the recorder and then either finishes
     * directly or validates the fare first. Any other registration is sent to the server, and the
     * stop and payment views are refreshed at once.
     */
    private void mudarEstadoCorrida(boolean confirmou) {

        solObj = SolicitacaoSetupObj.carregar(this);//Obter o mais atualizado
        configObj = FcmConfigObj.carregar(this); //Obter o mais atualizado
        taxiObj = TaxiSetupObj.carregar(this); //Obter o mais atualizado

        // The request carries the user token, ride id and driver id. registro is set only after
        // the empty check below.
        RegistrarEventoCorridaTaxistaObj registrarEventoCorridaTaxistaObj = new RegistrarEventoCorridaTaxistaObj();
        registrarEventoCorridaTaxistaObj.setUser_id(configObj.getToken());
        registrarEventoCorridaTaxistaObj.setId(solObj.getSolicitacaoID());
        registrarEventoCorridaTaxistaObj.setTaxista_id(taxiObj.getTaxistaID());

        // An empty result means the stored ride has no further step; recontextualizarApp handles
        // that case a few lines below.
        final String proximoStatus = RegistroCorridaEnum.getProximoRegistroTaxista(solObj);

        // The status chain can throw when parts of the stored ride are missing, so the catch logs
        // a message without the status instead.
        try {
            CrashUtil.log("Status: " + solObj.getSolicitacao().getStatusSolicitacao().getStatus() + ", Registro: " + proximoStatus + ", ConfirmouMudanca: " + (confirmou ? "Sim" : "Não"));
        } catch (Throwable t) {
            CrashUtil.log("Erro ao gravar log na mudança de status para " + proximoStatus + ". ConfirmouMudanca: " + (!confirmou ? "Não" : "Sim"));
        }

        // A stop confirmation carries the stop id and the in-progress route so far. A boarding
        // event carries the route driven to the pickup.
        if (RegistroCorridaEnum.CONFIRMAR_PARADA.getData().equalsIgnoreCase(proximoStatus) && solObj.getProximoEndereco() != null) {
            registrarEventoCorridaTaxistaObj.setSolicitacaoParadaId(solObj.getProximoEndereco().getId());
            registrarEventoCorridaTaxistaObj.setTrajetoPolyline(trajetoManager.getTrajetoCodificado(StatusSolicitacaoEnum.EM_ANDAMENTO));
        } else if (RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equalsIgnoreCase(proximoStatus)) {
            registrarEventoCorridaTaxistaObj.setTrajetoPolyline(trajetoManager.getTrajetoCodificado(StatusSolicitacaoEnum.ACEITO));
        }

        if (Util.ehVazio(proximoStatus)) {
            recontextualizarApp();
            return;
        }

        registrarEventoCorridaTaxistaObj.setRegistro(proximoStatus);

        boolean continuar = true;

        // The current GPS fix is read once and used for all the distance checks below.
        GPSDataObj gpsData = locRet.getCurrentGPSData();
        double distancia;
        if (!confirmou) {
            // Boarding check: a distance above 200 from the pickup shows a warning, unless the
            // client id is "1". Choosing to start anyway calls this method again with confirmou
            // true. The back button does nothing, and continuar false ends this call.
            if (RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(proximoStatus)) {
                distancia = Util.calcularDistanciaMetrosByLongLat(solObj.getEndereco().getLng(), gpsData.getLongitude(), solObj.getEndereco().getLat(), gpsData.getLatitude());
                if (!"1".equals(solObj.getClienteID()) && distancia > 200) {
                    CrashUtil.log("Iniciando a corrida longe da partida");
                    continuar = false;
                    Util.showMessage(DetalhesCorridaActivity.this,
                            Util.getDynamicString(DetalhesCorridaActivity.this, R.string.aviso),
                            0,
                            Util.getDynamicString(DetalhesCorridaActivity.this, R.string.distante_endereco_solicitado),
                            false,
                            Util.getDynamicString(DetalhesCorridaActivity.this, R.string.iniciarCorrida),
                            new ICallback() {
                                @Override
                                public void callback(String msgErro, Serializable resposta) {
                                    mudarEstadoCorrida(true);
                                }
                            },
                            Util.getDynamicString(DetalhesCorridaActivity.this, R.string.voltar),
                            null);
                }
            } else if (RegistroCorridaEnum.SAIDA_PASSAGEIRO.getData().equals(proximoStatus)) {
                String mensagem = null;
                if (!Util.ehVazio(solObj.getEndereco().getEnderecoDesejado())) {
                    distancia = Util.calcularDistanciaMetrosByLongLat(solObj.getEndereco().getLngDesejado(), gpsData.getLongitude(), solObj.getEndereco().getLatDesejado(), gpsData.getLatitude());
                    if (distancia > 200) {
                        CrashUtil.log("Finalizando corrida distante do endereço");
                        mensagem = Util.getDynamicString(DetalhesCorridaActivity.this, R.string.distante_endereco_escolhido);
                    } else if (TimeUnit.MILLISECONDS.toMinutes(getDuracaoEmAndamento()) < 1) {
                        CrashUtil.log("Finalizando corrida muito rápido (1)");
                        mensagem = Util.getDynamicString(DetalhesCorridaActivity.this, R.string.corrida_durou_menos, 4);
                    }
                } else {
                    if (TimeUnit.MILLISECONDS.toMinutes(getDuracaoEmAndamento()) < 4) {
                        CrashUtil.log("Finalizando corrida muito rápido (2)");
                        mensagem = Util.getDynamicString(DetalhesCorridaActivity.this, R.string.corrida_durou_menos_plural, 4);
                    }
                }
                if (!Util.ehVazio(mensagem)) {
                    continuar = false;
                    Util.showMessage(DetalhesCorridaActivity.this,
                            Util.getDynamicString(DetalhesCorridaActivity.this, R.string.aviso),
                            0,
                            mensagem,
                            false,
                            Util.getDynamicString(DetalhesCorridaActivity.this, R.string.finalizarCorrida),
                            new ICallback() {
                                @Override
                                public void callback(String msgErro, Serializable resposta) {
                                    mudarEstadoCorrida(true);
                                }
                            },
                            Util.getDynamicString(DetalhesCorridaActivity.this, R.string.voltar),
                            null);
                }
            } else if (RegistroCorridaEnum.CONFIRMAR_PARADA.getData().equals(proximoStatus)) {
                // Stop check: a distance above 200 from the next stop warns, with wording that
                // depends on whether more than one address remains. Otherwise a duration under 1
                // minute warns.
                DetalhesCorridaJson.SolicitacaoParada endereco = solObj.getProximoEndereco();
                String mensagem = null;
                distancia = Util.calcularDistanciaMetrosByLongLat(endereco.getLng(), gpsData.getLongitude(), endereco.getLat(), gpsData.getLatitude());
                if (distancia > 200) {
                    if (solObj.countEnderecosRestantes() > 1) {
                        mensagem = "Detectamos que você está distante do endereço solicitado. Deseja mesmo confirmar o endereço ir para o próximo?";
                    } else {
                        mensagem = "Detectamos que você está distante do endereço solicitado. Deseja mesmo finalizar?";
                    }
                } else {
                    if (TimeUnit.MILLISECONDS.toMinutes(getDuracaoEmAndamento()) < 1) {
                        mensagem = "Este percurso durou menos de " + 4 + " minuto. Tem certeza que deseja confirmar a parada?";
                    }
                }
                if (!Util.ehVazio(mensagem)) {
                    continuar = false;
                    Util.showMessage(DetalhesCorridaActivity.this,
                            Util.getDynamicString(DetalhesCorridaActivity.this, R.string.aviso),
                            0,
                            mensagem,
                            false,
                            Util.getDynamicString(DetalhesCorridaActivity.this, R.string.confirmarParada),
                            new ICallback() {
                                @Override
                                public void callback(String msgErro, Serializable resposta) {
                                    mudarEstadoCorrida(true);
                                }
                            },
                            Util.getDynamicString(DetalhesCorridaActivity.this, R.string.voltar),
                            null);
                }
            }
        }

        if (continuar) {

            if (RegistroCorridaEnum.SAIDA_PASSAGEIRO.getData().equals(proximoStatus)) {

                // The recorder is stopped before either finishing path. This freezes the route and
                // duration used for the fare, and the stored flag persists for later resumes.
                finalizarGravadorTrajeto();

                // Finishes directly only when the ride needs no amount, is not prefixed and its
                // flag has no virtual meter. Otherwise finalizarTrajetoCorrida computes the fare
                // and shows the value panel.
                if (!solObj.getRequerValor() && !solObj.isPrefixada() && (solObj.getBandeira_chamada() == null || !solObj.getBandeira_chamada().isTaximetroVirtual())) {
                    finalizarCorrida();

                } else {
                    finalizarTrajetoCorrida();
                }

            } else {

                // Set before sending so contextualizarAmbiente does not navigate away while the
                // request is pending; the registration callback clears it. The views refreshed
                // here are refreshed again when the server answers.
                mudandoStatus = true;
                registroService.enviar(registrarEventoCorridaTaxistaObj);
                atualizarDadosParada(true);
                atualizarDadosPagamento();

            }
        }
    }

    /**
     * Builds a dialog for choosing who to message. When the flag allows messaging the client, the
     * passenger button opens the in-app chat. Otherwise, for rides that are not deliveries, it
     * turns the same dialog into a list of canned SMS texts. Delivery rides without that flag hide
     * the passenger button. The dialog is shown only while Util.isRunning reports the activity as
     * running.
     */
    @SuppressLint("InflateParams")
    protected void perguntarDestinatarioMsg() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.escolher_sms_msg, null);

        builder.setView(layout);

        final AlertDialog alertDialog = builder.create();

        TextView txtTitulo = (TextView) layout.findViewById(R.id.txtTitle);

        final ListView listView = (ListView) layout.findViewById(R.id.list);
        listView.setVisibility(View.GONE);

        final Button btnPassageiro = (Button) layout.findViewById(R.id.btnPassageiro);
        btnPassageiro.setOnTouchListener(ManagerUtil.touchListenerSoundButton);

        // The passenger button label is the client name for app requests, the company or a generic
        // establishment label for deliveries, and a generic passenger label otherwise.
        if (solObj.getPermite_mensagem_cliente()) {
            String nomePassageiro = Util.getDynamicString(this, R.string.passageiro);
            if (solObj.getSolicitacao_via_app()) {
                nomePassageiro = solObj.getNome();
            } else if (solObj.isEntrega()) {
                nomePassageiro = !Util.ehVazio(solObj.getEmpresa()) ? solObj.getEmpresa() : getString(R.string.estabelecimento);
            }
            btnPassageiro.setText(nomePassageiro);
        } else {
            if (solObj.isEntrega()) {
                btnPassageiro.setVisibility(View.GONE);
            } else {
                btnPassageiro.setText(Util.getDynamicString(this, R.string.sms_passageiro));
            }
        }

        Button btnCancelar = (Button) layout.findViewById(R.id.btnCancelar);
        btnCancelar.setOnTouchListener(ManagerUtil.touchListenerSoundButton);

        final Button btnCentral = (Button) layout.findViewById(R.id.btnCentral);
        btnCentral.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
        btnCentral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                buscarConversaPrivativa(CONVERSA_CENTRAL);
            }
        });

        btnPassageiro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (solObj.getPermite_mensagem_cliente()) {
                    alertDialog.dismiss();
                    buscarConversaPrivativa(CONVERSA_PASSAGEIRO);
                } else {
                    // Switches the dialog to the SMS list: the buttons animate out, the list
                    // animates in, the title changes and the list is filled. The dialog stays open
                    // until an item is picked.
                    listView.startAnimation(AnimationUtils.loadAnimation(DetalhesCorridaActivity.this, R.anim.anim_slide_up));
                    btnPassageiro.startAnimation(AnimationUtils.loadAnimation(DetalhesCorridaActivity.this, R.anim.anim_slide_exit_up));
                    btnPassageiro.setVisibility(View.GONE);
                    btnCentral.setVisibility(View.GONE);
                    btnCentral.setAnimation(AnimationUtils.loadAnimation(DetalhesCorridaActivity.this, R.anim.anim_slide_exit_up));
                    listView.setVisibility(View.VISIBLE);
                    txtTitulo.setText(R.string.escolha_msg_sms);
                    escolherSMSMensagem();
                }
            }

            // Picks the SMS text array by vehicle type: motorcycle, then executive car, otherwise
            // taxi.
            private void escolherSMSMensagem() {
                String[] arraySMSMsgs;
                Context context = getBaseContext();
                int smsMsgArray;
                if (Util.isMotoTaxi(context)) {
                    smsMsgArray = R.array.sms_msg_array_moto;
                } else if (Util.isTaxiExecutivo(context)) {
                    smsMsgArray = R.array.sms_msg_array_carro;
                } else {
                    smsMsgArray = R.array.sms_msg_array_taxi;
                }
                arraySMSMsgs = getResources().getStringArray(smsMsgArray);

                final ArrayAdapter adapter = new ArrayAdapter<>(DetalhesCorridaActivity.this, android.R.layout.simple_list_item_1, arraySMSMsgs);

                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        alertDialog.dismiss();

                        // The message is the picked text followed by the vehicle model and plate,
                        // in the form "<text> - <model label><model>; <plate label><plate>". It is
                        // handed to the SMS app through an smsto: intent addressed to the stored
                        // phone.
                        String SMSMsg = arraySMSMsgs[position] + " - "
                                + Util.getDynamicString(DetalhesCorridaActivity.this, R.string.modelo) + taxiObj.getModelo()
                                + "; "
                                + Util.getDynamicString(DetalhesCorridaActivity.this, R.string.placa) + taxiObj.getPlaca();

                        Toast.makeText(DetalhesCorridaActivity.this, R.string.enviando_sms, Toast.LENGTH_SHORT).show();
                        Uri uri = Uri.parse("smsto:" + telefonePassageiro);
                        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                        it.putExtra("sms_body", SMSMsg);

                        startActivity(it);
                    }
                });
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        if (Util.isRunning(this)) {
            alertDialog.show();
        }
    }

    /**
     * Passenger chats open MensagensActivity at once. Central chats first list the driver's
     * conversations and open the first one that is not a group. FLAG_ACTIVITY_NO_HISTORY keeps the
     * chat screen out of the back stack.
     */
    protected void buscarConversaPrivativa(int tipoConversa) {
        if (tipoConversa == CONVERSA_PASSAGEIRO) {
            Intent in = new Intent(DetalhesCorridaActivity.this, MensagensActivity.class);
            in.putExtra("br.com.quadaro.drivermachine.message_chat_push", Boolean.FALSE);
            in.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(in);
        } else {

            // The service and its callback are created once and reused for later requests.
            if (listaConversasService == null) {
                listaConversasService = new ListaConversasService(this, new ICallback() {
                    @Override
                    public void callback(String msgErro, Serializable resposta) {
                        // A warning appears when no direct conversation exists. The server's error
                        // text is shown only while mostrarErro is true and the text is not empty,
                        // so a failed response with an empty message shows nothing.
                        boolean mostrarErro = true;
                        if (resposta != null) {
                            ListaConversasObj response = (ListaConversasObj) resposta;
                            if (response.isSuccess()) {
                                mostrarErro = false;
                                Conversa[] conversas = response.getResponse();
                                Conversa conversaEscolhida = null;
                                for (Conversa c : conversas) {
                                    if (!c.isGrupo()) {
                                        conversaEscolhida = c;
                                        break;
                                    }
                                }

                                if (conversaEscolhida != null) {
                                    Intent in = new Intent(DetalhesCorridaActivity.this, MensagensActivity.class);
                                    in.putExtra("br.com.quadaro.drivermachine", conversaEscolhida);
                                    in.putExtra("br.com.quadaro.drivermachine.message_chat_push", Boolean.FALSE);
                                    in.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    startActivity(in);
                                } else {
                                    mostrarErro = true;
                                    Util.showMessageAviso(DetalhesCorridaActivity.this, Util.getDynamicString(DetalhesCorridaActivity.this, R.string.conversaPrivativaNaoDisponivel));
                                }
                            }
                        }
                        if (mostrarErro && !Util.ehVazio(msgErro)) {
                            Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro);
                        }
                    }
                });
            }
            ListaConversasObj request = new ListaConversasObj();
            request.setTaxista_id(taxiObj.getTaxistaID());
            listaConversasService.setShowProgress(true);
            listaConversasService.enviar(request);

        }
    }

    /**
     * Before boarding (empty status or ACEITO), shows the passenger estimate and passes the pickup
     * coordinates on for the distance display. After that, the passenger distance panel is hidden.
     */
    private void atualizarDistancia() {
        final RegistroCorridaObj registro = solObj.getRegistroCorrida();
        if (Util.ehVazio(solObj.getSolicitacao().getStatusSolicitacao().getStatus())
                || StatusSolicitacaoEnum.ACEITO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {

            apresentarDistanciaTempo(solObj.getEstimativaKmPassageiro(), solObj.getEstimativaSegundosPassageiro());
            calcularDistancia(solObj.getEndereco().getLat(), solObj.getEndereco().getLng());

        } else {
            findViewById(R.id.layDistanciaPassageiro).setVisibility(View.GONE);
        }
    }

    /**
     * Works out the fare once the ride ends. If a value was already validated for this ride and
     * backend, it is read from SharedPreferences. Otherwise the local meter value is sent to
     * FinalizarTrajetoCorridaService, and a positive returned value is stored and used. Any
     * failure, an incomplete post or a request that is not sent falls back to
     * continuarFinalizacaoSemBackend. Every path ends in prepararValoresCorrida.
     */
    private synchronized void finalizarTrajetoCorrida() {

        if (trajetoCorridaFinalizado) {
            return;
        }

        trajetoCorridaFinalizado = true;

        valorTaximetroValidado = false;

        /* Obter dados calculados localmente */
        final double distanciaPercorrida = trajetoManager.getTrajetoEmAndamento().getDistanciaPercorrida();
        final int tempoParado = trajetoManager.getTrajetoEmAndamento().getTempoParado();
        final long duracao = getDuracaoEmAndamento();

        // Stays 0 when the ride has no category tariff. Duration is passed in whole minutes and
        // stopped time is converted from seconds to minutes, both truncated.
        float valorTaximetro = 0;

        if (solObj.getTarifaCategoria() != null) {
            valorTaximetro = (float) solObj.getTarifaCategoria().calcularValorCorrida(
                    distanciaPercorrida,
                    TimeUnit.MILLISECONDS.toMinutes(duracao),
                    TimeUnit.SECONDS.toMinutes(tempoParado),
                    solObj.getQtdParadasAdicionais()
            );
        }
        CrashUtil.setFloat("valor_taximetro_virtual", valorTaximetro);

        /* Verificar se o cálculo local já foi validado por uma finalização prévia */
        final SharedPreferences sp = getApplicationContext().getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);
        // The key joins a fixed prefix, the backend tag from getEnvTag and the ride id, so a value
        // from another backend or ride is never reused. 0 means nothing is stored.
        float valor_taximetro_validado = sp.getFloat("valor_taximetro_validado" + getEnvTag() + solObj.getSolicitacaoID(), 0);

        if (valor_taximetro_validado > 0) {

            valorTaximetroValidado = true;
            // Any difference between the local and validated values marks the fare as readjusted,
            // for example local 25.40 against validated 24.90.
            if (valorTaximetro != valor_taximetro_validado) {
                valorTaximetroReajustado = true;
            }

            prepararValoresCorrida(valor_taximetro_validado);

        } else {

            final float finalValorTaximetro = valorTaximetro;
            FinalizarTrajetoCorridaService srv = new FinalizarTrajetoCorridaService(this, new ICallbackIncompletePost() {
                @Override
                public void callback(String msgErro, Serializable resposta) {
                    FinalizarTrajetoObj response = (FinalizarTrajetoObj) resposta;
                    boolean continuarSemBackend = true;
                    if (response != null) {
                        if (response.isSuccess()) {
                            Float valorValidado = response.getResponse().getValor();
                            if (valorValidado != null && valorValidado > 0) {
                                continuarSemBackend = false;
                                valorTaximetroValidado = true;
                                if (finalValorTaximetro != valorValidado) {
                                    valorTaximetroReajustado = true;
                                }
                                // commit writes synchronously, so the validated value survives a
                                // restart even before prepararValoresCorrida runs.
                                SharedPreferences.Editor edit = sp.edit();
                                edit.putFloat("valor_taximetro_validado" + getEnvTag() + solObj.getSolicitacaoID(), valorValidado);
                                edit.commit();
                                prepararValoresCorrida(valorValidado);
                            }
                        }
                    }
                    if (continuarSemBackend) {
                        /* Tentar encontrar outro valor para os cálculos do taxímetro */
                        CrashUtil.log(msgErro);
                        CrashUtil.logException(new Exception("FinalizarTrajeto falhou: " + msgErro));
                        continuarFinalizacaoSemBackend(finalValorTaximetro);
                    }
                }

                @Override
                public void onIncompletePost(Throwable error) {
                    continuarFinalizacaoSemBackend(finalValorTaximetro);
                }
            });

            FinalizarTrajetoObj reqObj = new FinalizarTrajetoObj();
            reqObj.setId(solObj.getSolicitacaoID());
            reqObj.setDistancia(distanciaPercorrida);
            reqObj.setDuracao(TimeUnit.MILLISECONDS.toMinutes(duracao));
            reqObj.setTempo_parado(TimeUnit.SECONDS.toMinutes(tempoParado));
            reqObj.setValor(valorTaximetro);
            reqObj.setTaxista_id(taxiObj.getTaxistaID());
            reqObj.setUser_id(configObj.getToken());

            // The filtered location is preferred; the raw GPS fix is used when there is none.
            GPSDataObj gps = trajetoManager.getCurrentKalmanLocation();
            if (gps == null) {
                gps = locRet.getCurrentGPSData();
            }
            reqObj.setLat(gps.getLatitude());
            reqObj.setLng(gps.getLongitude());

            boolean chamou = srv.enviar(reqObj);
            if (!chamou) {
                continuarFinalizacaoSemBackend(valorTaximetro);
            }
        }
    }

    /**
     * Applies the GPS-oscillation contingency to the local meter value. When the contingency
     * returns a value, that value replaces the meter value before the fare is prepared.
     */
    public void continuarFinalizacaoSemBackend(float valorTaximetro) {
        Double valorReajustado = contingenciaOscilacaoGPS(valorTaximetro);
        if (valorReajustado != null) {
            valorTaximetro = valorReajustado.floatValue();
        }
        prepararValoresCorrida(valorTaximetro);
    }

    /**
     * Returns a lower fare when the local value exceeds what the largest plausible distance for
     * the duration would cost; otherwise returns null. Example: 10 minutes (600000 ms) gives a
     * capped distance of 20000. If the tariff for that is below the meter value, the fare is
     * recomputed with a distance of 6670 for the same 10 minutes and stopped time 0, and the flag
     * and crash keys are set. A duration under 1 only logs the route timing keys.
     */
    private Double contingenciaOscilacaoGPS(float valorTaximetro) {
        final double distanciaPercorrida = trajetoManager.getTrajetoEmAndamento().getDistanciaPercorrida();
        final int tempoParado = trajetoManager.getTrajetoEmAndamento().getTempoParado();
        final long duracao = getDuracaoEmAndamento();
        if (duracao > 1 && distanciaPercorrida > 1) {
            if (solObj.getTarifaCategoria() != null) {

                /* Se a distância acima de 2Km p/minuto for válida */
                double distanciaPercorridaReajustada = TimeUnit.MILLISECONDS.toMinutes(duracao) * 2000L;
                float valorTaximetroComDistMax = (float) solObj.getTarifaCategoria().calcularValorCorrida(
                        distanciaPercorridaReajustada,
                        TimeUnit.MILLISECONDS.toMinutes(duracao),
                        0,
                        solObj.getQtdParadasAdicionais()
                );
                if (valorTaximetroComDistMax < valorTaximetro) {
                    /* Se a distância abaixo de 40Km p/hora for válida */
                    distanciaPercorridaReajustada = TimeUnit.MILLISECONDS.toMinutes(duracao) * 667L;
                    double nvalorTaximetro = solObj.getTarifaCategoria().calcularValorCorrida(
                            distanciaPercorridaReajustada,
                            TimeUnit.MILLISECONDS.toMinutes(duracao),
                            0,
                            solObj.getQtdParadasAdicionais()
                    );
                    valorTaximetroReajustado = true;

                    CrashUtil.setDouble("duracao_taximetro_virtual",  Double.longBitsToDouble(TimeUnit.MILLISECONDS.toMinutes(duracao)));
                    CrashUtil.setDouble("tempo_parado_taximetro_virtual", Double.longBitsToDouble(TimeUnit.SECONDS.toMinutes(tempoParado)));
                    CrashUtil.setDouble("distancia_taximetro_virtual", distanciaPercorrida);
                    CrashUtil.setDouble("valor_reajustado_taximetro_virtual", nvalorTaximetro);
                    try {
                        CrashUtil.setString("trajeto_polyline", trajetoManager.getTrajetoCodificado(StatusSolicitacaoEnum.EM_ANDAMENTO));
                    } catch (Exception e) {
                    }
                    CrashUtil.logException(new Exception("Erro Cálculo Corrida: Valor muito alto"));
                    return nvalorTaximetro;
                }
            }
        } else if (duracao < 1) {
            CrashUtil.setLong("InicioTrajetoMillis", trajetoManager.getTrajetoEmAndamento().getInicioTrajetoMillis());
            CrashUtil.setFloat("InicioRelogioAndamento", trajetoManager.getTrajetoEmAndamento().getInicioRelogio());
            CrashUtil.setFloat("FinalRelogioAndamento", trajetoManager.getTrajetoEmAndamento().getInicioRelogio());
            CrashUtil.setFloat("Duracao acumulada", trajetoManager.getTrajetoEmAndamento().getDuracaoAcumulada());
            CrashUtil.logException(new Exception("Erro de taxímetro: Duração zerada"));
        }
        return null;
    }

    /**
     * Sets the starting amount. Fixed prefixed rides use the precomputed value together with its
     * discount and coupon amounts. Variable prefixed rides use the precomputed value and show a
     * route difference when the meter strays beyond the flag's allowed percentage. Virtual-meter
     * rides with a tariff use the meter value. In every other case the input starts at 0 for the
     * driver to type. A second call after a positive final value only logs and returns.
     */
    private void prepararValoresCorrida(float valorTaximetro) {
        CrashUtil.log("prepararValoresCorrida("+valorTaximetro+")");
        if (valor_corrida_final > 0) {
            CrashUtil.logException(new Throwable("prepararValoresCorrida já foi chamado"));
            return;
        }
        valor_corrida_input = 0;
        valor_corrida_final = 0;
        diferencaDesconto = 0;
        diferencaCupom = 0;
        diferencaTrajeto = 0;

        float valorPrecalculado = 0;

        if (solObj.isPrefixada()) {
            // With a discount or coupon, the full pre-discount value is parsed, because
            // updateValoresFimCorrida applies the discount and coupon itself.
            String valor_corrida = (!solObj.temDesconto() && !solObj.temCupom()) ? solObj.getValor_corrida() : solObj.getValor_corrida_integral();
            valorPrecalculado = Float.parseFloat(valor_corrida);
        }

        if (solObj.isPrefixada() && solObj.isPreCalculadoFixo()) {
            valor_corrida_input = valorPrecalculado;
            if (solObj.temDesconto() || solObj.temCupom()) {
                if (solObj.temDesconto() && !Util.ehVazio(solObj.getValor_desconto())) {
                    diferencaDesconto = Double.parseDouble(solObj.getValor_desconto());
                }
                if (solObj.temCupom() && !Util.ehVazio(solObj.getValor_cupom())) {
                    diferencaCupom = Double.parseDouble(solObj.getValor_cupom());
                }
            }
        } else if (solObj.isPrefixada() && solObj.isPreCalculadoVariavel()) {
            // The allowed variation depends on the direction of the difference. Example:
            // precomputed 40, meter 50, upward limit 10: |50-40|/40 = 0.25, which exceeds 0.10, so
            // the difference 10 is shown and added. A precomputed value of 0.01 or less always
            // shows the difference, and the short-circuit avoids dividing by it.
            float percVariacao = valorTaximetro >= valorPrecalculado ? solObj.getBandeira_chamada().getPercentual_variacao_recalculo_corrida_maior() : solObj.getBandeira_chamada().getPercentual_variacao_recalculo_corrida_menor();
            if (valorPrecalculado <= 0.01 || Math.abs((valorTaximetro - valorPrecalculado) / valorPrecalculado) > percVariacao / 100) {
                exibirDiferencaTrajeto = true;
                diferencaTrajeto = valorTaximetro - valorPrecalculado;
            } else {
                exibirDiferencaTrajeto = false;
            }

            valor_corrida_input = valorPrecalculado;

        } else if (solObj.getBandeira_chamada().isTaximetroVirtual() && solObj.hasTarifaCategoria()) {
            valor_corrida_input = valorTaximetro;
        }

        exibirValoresTaximetro();
    }


    /**
     * Binds the fare panel views, fills the extra-charge rows and wires the toggle, observation,
     * value input and send button, then shows the panel. If the panel is already visible, it only
     * sets valores_exibidos and returns, so listeners are never attached twice.
     */
    private void exibirValoresTaximetro() {
        View layValorCorrida = findViewById(R.id.layValorCorrida);

        valores_exibidos = true;

        if (layValorCorrida.getVisibility() == View.VISIBLE) {
            return;
        }

        txtSiglaMoeda = (TextView) findViewById(R.id.txtSiglaMoeda);

        txtDescontoPerc = (TextView) findViewById(R.id.txtDescontoPerc);
        txtDescontoValue = (TextView) findViewById(R.id.txtDescontoValue);
        txtTrajetoValue = (TextView) findViewById(R.id.txtTrajetoValue);
        txtCupomInfo = (TextView) findViewById(R.id.txtCupomInfo);
        txtCupomValue = (TextView) findViewById(R.id.txtCupomValue);

        txtValorTotalLabel = (TextView) findViewById(R.id.txtValorTotalLabel);
        txtValorTotalValue = (TextView) findViewById(R.id.txtValorTotalValue);

        txtValorTaximetro = (TextView) findViewById(R.id.txtValorTaximetro);
        txtValorTaximetroValue = (TextView) findViewById(R.id.txtValorTaximetroValue);

        txtAdicional = (TextView) findViewById(R.id.txtAdicional);
        txtAdicionalValue = (TextView) findViewById(R.id.txtAdicionalValue);

        txtPagamentoConfirmarValue = (TextView) findViewById(R.id.txtPagamentoConfirmarValue);

        layPagamentoConfirmar = findViewById(R.id.layPagamentoConfirmar);
        layPagamentoSeparator = findViewById(R.id.layPagamentoSeparator);

        scrollValoresAdicionais = (ScrollView) findViewById(R.id.scrollValoresAdicionais);

        layDesconto = findViewById(R.id.layDesconto);
        layTrajeto = findViewById(R.id.layTrajeto);
        layCupom = findViewById(R.id.layCupom);
        layValorTaximetro = findViewById(R.id.layValorTaximetro);
        layValorInput = findViewById(R.id.layValorInput);
        layAddObservacao = findViewById(R.id.layAddObservacao);
        layValorTotal = findViewById(R.id.layValorTotal);
        layAlertaDesconto = findViewById(R.id.layAlertaDesconto);

        layAdicional = findViewById(R.id.layAdicional);

        layValorCorridaTaximetro = (LinearLayout) findViewById(R.id.incValorCorrida);

        layScrollValoresAdicionais = findViewById(R.id.layScrollValoresAdicionais);
        layValoresAdicionais = (LinearLayout) findViewById(R.id.layValoresAdicionais);
        imgAdicionalDetalhes = (ImageView) findViewById(R.id.imgAdicionalDetalhes);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The rows are rebuilt from the ride's value details, formatted with the currency code
        // from the taxista configuration.
        layValoresAdicionais.removeAllViews();
        if (solObj.getSolicitacaoValorDetalhe() != null) {
            for (DetalhesCorridaJson.SolicitacaoValorDetalhe detalhe : solObj.getSolicitacaoValorDetalhe()) {
                View layout = inflater.inflate(R.layout.valor_detalhes_corrida_row, null);
                TextView txtDetalheLabel = (TextView) layout.findViewById(R.id.txtDetalheLabel);
                txtDetalheLabel.setText(detalhe.getNome());
                TextView txtValor = (TextView) layout.findViewById(R.id.txtDetalheValue);
                txtValor.setText(Util.formatarMoeda(detalhe.getValor(), configTaxistaObj.getSiglaMoeda()));
                layValoresAdicionais.addView(layout);
            }
        }

        layScrollValoresAdicionais.setVisibility(View.GONE);

        // Toggles the extras list and rotates the arrow icon between 0 and -180 degrees.
        layAdicional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (valoresAdicionaisVisivel) {
                    valoresAdicionaisVisivel = false;
                    layScrollValoresAdicionais.setVisibility(View.GONE);
                    imgAdicionalDetalhes.animate().rotation(0).start();
                } else {
                    valoresAdicionaisVisivel = true;
                    layScrollValoresAdicionais.setVisibility(View.VISIBLE);
                    imgAdicionalDetalhes.animate().rotation(-180).start();
                }
            }
        });

        btnAddObservacao = (Button) findViewById(R.id.btnAddObservacao);
        btnAddObservacao.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
        btnAddObservacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layAddObservacao.setVisibility(View.VISIBLE);
                btnAddObservacao.setVisibility(View.GONE);
                edtObservacao.requestFocus();
                // The keyboard is shown after a short delay so the focus request has taken effect
                // first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ManagerUtil.showSoftKeyboard(DetalhesCorridaActivity.this);
                    }
                }, 50);
            }
        });

        btnOk = (Button) findViewById(R.id.btnEnviarValor);
        btnOk.setOnTouchListener(ManagerUtil.touchListenerSoundButton);

        edtValorCorrida = (EditText) findViewById(R.id.edtValorCorrida);
        // The mask helper is attached first; the text watcher below, which recalculates the
        // totals, is attached after it.
        edtValorCorrida.addTextChangedListener(EditTextMask.insert(edtValorCorrida, 2));

        edtObservacao = (EditText) findViewById(R.id.edtObservacao);

        // While a route difference is shown the input is not focusable, so a click asks whether to
        // drop the difference. Agreeing clears it, hides its row, makes the field editable and
        // recalculates from valor_corrida_input.
        edtValorCorrida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!edtValorCorrida.isFocusable() && exibirDiferencaTrajeto) {
                    AlertDialog.Builder ab = new AlertDialog.Builder(DetalhesCorridaActivity.this);
                    ab.setIcon(android.R.drawable.ic_dialog_alert);
                    ab.setTitle(R.string.aviso);
                    ab.setMessage(R.string.alerta_alterar_valor_com_variacao);
                    ab.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            exibirDiferencaTrajeto = false;
                            diferencaTrajeto = 0F;
                            layTrajeto.setVisibility(View.GONE);
                            edtValorCorrida.setFocusable(true);
                            edtValorCorrida.setFocusableInTouchMode(true);
                            edtValorCorrida.requestFocus();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ManagerUtil.showSoftKeyboard(DetalhesCorridaActivity.this);
                                }
                            }, 500);
                            updateValoresFimCorrida(valor_corrida_input);
                        }
                    });
                    ab.setNegativeButton("Não", null);
                    ab.show();
                }
            }
        });

        edtValorCorrida.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Converts the masked text to a number by dropping "." and turning "," into ".",
                // so "1.234,56" becomes 1234.56. Only a change greater than 0.01 recalculates,
                // which also stops the loop when updateValoresFimCorridaViews writes the same
                // value back.
                String valor = edtValorCorrida.getText().toString().trim().replace(".", "").replace(",", ".");
                if (Util.ehVazio(valor)) {
                    return;
                }
                double valor_corrida_cheio = Double.parseDouble(valor);
                if (Math.abs(DetalhesCorridaActivity.this.valor_corrida_cheio - valor_corrida_cheio) > 0.01d) {
                    updateValoresFimCorrida(valor_corrida_cheio);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        layDesconto.setVisibility(solObj.temDesconto() ? View.VISIBLE : View.GONE);
        layCupom.setVisibility(solObj.temCupom() ? View.VISIBLE : View.GONE);
        layAdicional.setVisibility(solObj.temValorAdicional() ? View.VISIBLE : View.GONE);

        if (solObj.isPrefixada()) {
            txtValorTaximetro.setText(R.string.valor_precalculado);
        } else {
            txtValorTaximetro.setText(R.string.valor_taximetro);
        }

        String formaPagamentoSelecionada = Util.formatTipoPagamento(solObj.getTipo_pagamento_tipo(), null, null, this);
        txtPagamentoConfirmarValue.setText(formaPagamentoSelecionada);
        layPagamentoConfirmar.setVisibility(Util.ehVazio(formaPagamentoSelecionada) ? View.GONE : View.VISIBLE);
        layPagamentoSeparator.setVisibility(Util.ehVazio(formaPagamentoSelecionada) ? View.GONE : View.VISIBLE);

        if (exibirDiferencaTrajeto) {
            edtValorCorrida.setClickable(true);
            edtValorCorrida.setFocusable(false);
        }

        // The input is editable when there is no starting amount or the flag allows changing it;
        // otherwise the amount is shown as read-only text.
        boolean exibirValorInput = valor_corrida_input == 0 || solObj.getBandeira_chamada().getPermite_alterar_valor_pre();

        layValorInput.setVisibility(exibirValorInput ? View.VISIBLE : View.GONE);
        txtValorTaximetroValue.setVisibility(exibirValorInput ? View.GONE : View.VISIBLE);

        // When nothing changes the amount (no coupon, discount, route difference or extras), the
        // total row or the meter row would repeat the same figure, so it is hidden.
        if (exibirValorInput) {
            if (!solObj.temCupom() && !solObj.temDesconto() && !exibirDiferencaTrajeto && !solObj.temValorAdicional()) {
                layValorTotal.setVisibility(View.GONE);
                layPagamentoSeparator.setVisibility(View.GONE);
            }
        } else {
            if (!solObj.temCupom() && !solObj.temDesconto() && !exibirDiferencaTrajeto && !solObj.temValorAdicional()) {
                layValorTaximetro.setVisibility(View.GONE);
            }
        }

        layTrajeto.setVisibility(exibirDiferencaTrajeto ? View.VISIBLE : View.GONE);

        ConfiguracaoTaxistaSetupObj configObj = ConfiguracaoTaxistaSetupObj.carregar(this);
        String sigla_moeda = configObj.getSiglaMoeda();

        txtSiglaMoeda.setText(sigla_moeda);

        // measure(0, 0) uses unspecified measure specs, so the label's natural width sets the
        // input's left padding, with 40 as the minimum.
        txtSiglaMoeda.measure(0, 0);
        edtValorCorrida.setPadding(
                Math.max(40, txtSiglaMoeda.getMeasuredWidth()),
                edtValorCorrida.getPaddingTop(),
                edtValorCorrida.getPaddingRight(),
                edtValorCorrida.getPaddingBottom()
        );

        updateValoresFimCorrida(valor_corrida_input);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A ride whose status is empty, cancelled or finalized is not sent;
                // recontextualizarApp handles the screen instead.
                final boolean statusOK = !Util.ehVazio(solObj.getSolicitacao().getStatusSolicitacao().getStatus())
                        && !StatusSolicitacaoEnum.CANCELADO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())
                        && !StatusSolicitacaoEnum.FINALIZADO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus());

                if (!statusOK) {
                    recontextualizarApp();
                    return;
                }

                // prepararEnvioValor runs from the first callback. The second callback shows a
                // warning about "all the time" location access and then opens the permission
                // screen.
                LocationGooglePlayRetriever.getInstance(DetalhesCorridaActivity.this).isGPSEnabledAsync(DetalhesCorridaActivity.this, (msgErro, resposta) -> {
                    prepararEnvioValor();
                }, (msgErro, resposta) -> {
                    Util.showMessageAviso(DetalhesCorridaActivity.this, "Permita o acesso \u00e0 localiza\u00e7\u00e3o \"O tempo todo\" para encerrar a corrida", (s, serializable) -> {
                        carregarTelaSolicitarPermissao(false);
                    });
                });
            }


            // Prefixed rides whose amount cannot be changed are sent at once. Otherwise the
            // trimmed text is written back with the cursor kept in range, and an amount below 0.01
            // is not sent. Amounts at or below the confirmation threshold on prefixed rides, or
            // above 200 on any ride, ask for confirmation first.
            private void prepararEnvioValor() {
                observacao = edtObservacao.getText().toString();

                if (!solObj.getBandeira_chamada().getPermite_alterar_valor_pre() && solObj.isPrefixada()) {
                    enviarValor();
                    return;
                }

                String vlc = edtValorCorrida.getText().toString().trim();
                int posicaoCursor = edtValorCorrida.getSelectionEnd();
                edtValorCorrida.setText(vlc);
                txtValorTaximetroValue.setText(sigla_moeda + " " + vlc);
                edtValorCorrida.setSelection(Math.min(posicaoCursor, vlc.length()));

                if (valor_corrida_cheio < 0.01) {
                    return;
                }

                // The threshold defaults to 3.20. A configured string has its digits extracted and
                // divided by 100, so digits 500 give 5.0; a parse failure keeps the default.
                String strValorConfirmacao = Util.getValorConfirmacao(DetalhesCorridaActivity.this);
                Double valorConfirmacao = 3.20;
                if (!Util.ehVazio(strValorConfirmacao)) {
                    try {
                        valorConfirmacao = new Double(Util.extractOnlyNumbers(strValorConfirmacao)) / 100;
                    } catch (Exception e) {
                    }
                }

                if ((valor_corrida_cheio <= valorConfirmacao && solObj.isPrefixada()) || valor_corrida_cheio > 200d) {
                    confirmarValor();
                } else {
                    enviarValor();
                }
            }

            // Shows the final amount, after discounts and extras, formatted with the currency
            // code. Only the positive button sends it.
            private void confirmarValor() {

                ConfiguracaoTaxistaSetupObj configObj = ConfiguracaoTaxistaSetupObj.carregar(DetalhesCorridaActivity.this);
                String sigla_moeda = configObj.getSiglaMoeda();

                AlertDialog.Builder builder = new AlertDialog.Builder(DetalhesCorridaActivity.this);
                builder.setTitle(R.string.aviso);
                builder.setMessage(
                        Util.getDynamicString(
                                DetalhesCorridaActivity.this,
                                R.string.confirmarValor,
                                Util.formatarMoeda(valor_corrida_final, sigla_moeda)
                        )
                );
                builder.setPositiveButton(R.string.sim, (dialog, which) -> enviarValor());
                builder.setNegativeButton(R.string.nao, (dialog, which) -> {
                });
                builder.create().show();
            }
        });

        layValorCorrida.setVisibility(View.VISIBLE);
    }

    /**
     * Recomputes the final amount from the full amount, in a fixed order: route difference, then
     * percentage discount (floored at the tariff minimum unless the flag ignores it), then coupon,
     * then extras. Coupon example: final 20 with a fixed coupon of 30 takes min(20, 30) = 20,
     * leaving 0. Extras are added after all discounts.
     */
    protected void updateValoresFimCorrida(double valor_corrida_cheio) {

        this.valor_corrida_cheio = valor_corrida_cheio;

        //Adicionar taxa de recálculo no programa taxímetro do motorista
        this.valor_corrida_final = valor_corrida_cheio + diferencaTrajeto;
        CrashUtil.log("valor_corrida_final = "+valor_corrida_final);
        if (solObj.temDesconto()) {
            double valorComDesconto = Util.aplicarDesconto(valor_corrida_final, solObj.getPerc_desconto());
            CrashUtil.log("valorComDesconto = "+valorComDesconto);
            if (solObj.getBandeira_chamada() != null) {
                if (!solObj.getBandeira_chamada().getDesconto_ignora_valor_minimo()) {
                    // When the discounted value falls below the tariff minimum, no discount
                    // applies if the undiscounted value is already below the minimum; otherwise
                    // the minimum becomes the value. In both cases the warning row is shown.
                    if (valorComDesconto < solObj.getTarifaCategoria().getValor_minimo()) {
                        if (valor_corrida_final < solObj.getTarifaCategoria().getValor_minimo()) {
                            valorComDesconto = valor_corrida_final;
                            CrashUtil.log("2) valorComDesconto = "+valorComDesconto);
                        } else {
                            valorComDesconto = solObj.getTarifaCategoria().getValor_minimo();
                            CrashUtil.log("3) valorComDesconto = "+valorComDesconto);
                        }
                        layAlertaDesconto.setVisibility(View.VISIBLE);
                    } else {
                        layAlertaDesconto.setVisibility(View.GONE);
                    }
                }
            }

            // Stored as an absolute value so the discount row can show it as a negative amount.
            this.diferencaDesconto = Math.abs(valor_corrida_final - valorComDesconto);
            CrashUtil.log("diferencaDesconto = "+ diferencaDesconto);

            this.valor_corrida_final = valorComDesconto;
            CrashUtil.log("valor_corrida_final = "+valor_corrida_final);
        }

        if (solObj.temCupom()) {
            CrashUtil.log("temCupom = "+solObj.getCupom().getId());
            if (DetalhesCorridaJson.TipoCupomEnum.VALOR == solObj.getTipoCupom()) {
                double cupomValor = solObj.getCupom().getValorDesconto();
                CrashUtil.log("cupomValor = "+solObj.getCupom().getValorDesconto());
                this.diferencaCupom = Math.min(valor_corrida_final, cupomValor);
                this.valor_corrida_final = valor_corrida_final - this.diferencaCupom;
                CrashUtil.log("valor_corrida_final = "+valor_corrida_final);
            } else {
                double valorComCupom = Util.aplicarDesconto(valor_corrida_final, solObj.getCupom().getPerc_desconto());
                CrashUtil.log("valorComCupom = "+valorComCupom);
                this.diferencaCupom = Math.abs(valor_corrida_final - valorComCupom);
                this.valor_corrida_final = valorComCupom;
                CrashUtil.log("valor_corrida_final = "+valor_corrida_final);
            }
        }

        if (solObj.temValorAdicional()) {
            this.valor_corrida_final = valor_corrida_final +  solObj.getValorAdicionalTotal();
            CrashUtil.log("solObj.getValorAdicionalTotal = "+solObj.getValorAdicionalTotal());
        }

        updateValoresFimCorridaViews();
    }

    /**
     * Writes the computed amounts to the views. The input text is replaced only when it differs,
     * which limits text watcher calls. This needs the views bound in exibirValoresTaximetro. When
     * the input is enabled, unfocused and has a starting amount below 0.01, it gets focus and the
     * keyboard so the driver can type the fare.
     */
    protected void updateValoresFimCorridaViews() {
        String sigla_moeda = configTaxistaObj.getSiglaMoeda();
        String s_valcorrida = Util.formatarMoeda(valor_corrida_cheio, "");
        if (!edtValorCorrida.getText().toString().trim().equals(s_valcorrida)) {
            edtValorCorrida.setText(s_valcorrida);
        }
        txtValorTaximetroValue.setText(Util.formatarMoeda(valor_corrida_cheio, sigla_moeda));
        edtValorCorrida.setSelection(edtValorCorrida.getText().length());
        if (edtValorCorrida.isEnabled() && !edtValorCorrida.hasFocus() && valor_corrida_input < 0.01) {
            edtValorCorrida.requestFocus();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ManagerUtil.showSoftKeyboard(DetalhesCorridaActivity.this);
                }
            }, 50);
        }
        if (exibirDiferencaTrajeto) {
            txtTrajetoValue.setText(Util.formatarMoeda(diferencaTrajeto, sigla_moeda));
        }
        if (solObj.temDesconto()) {
            txtDescontoValue.setText(Util.formatarMoeda(-diferencaDesconto, sigla_moeda));
            // "#.##" prints at most two decimals, so 12.5 shows as "12.5" and 10 as "10".
            DecimalFormat df = new DecimalFormat("#.##");
            String percDesconto = df.format(solObj.getPerc_desconto());
            txtDescontoPerc.setText(Util.getDynamicString(DetalhesCorridaActivity.this, R.string.valor_off, percDesconto));
        }
        if (solObj.temCupom()) {
            txtCupomValue.setText(Util.formatarMoeda(-diferencaCupom, sigla_moeda));
            txtCupomInfo.setText(solObj.getCupom().getCodigo());
        }
        if (solObj.temValorAdicional()) {
            txtAdicionalValue.setText(Util.formatarMoeda(solObj.getValorAdicionalTotal(), sigla_moeda));
        }
        txtValorTotalValue.setText(Util.formatarMoeda(valor_corrida_final, sigla_moeda));
    }

    /**
     * Builds the finish request from the computed values with two decimals. Discount and coupon
     * amounts, and the full value (full amount plus route difference), are sent only when a
     * discount or coupon exists. Meter fields are sent only when the ride is not prefixed or its
     * amount could be changed. The observation is sent only when it is not empty.
     */
    protected void enviarValor() {
        FinalizarCorridaObj req = new FinalizarCorridaObj();
        if (solObj.temCupom() || solObj.temDesconto()) {
            if (solObj.temCupom()) {
                req.getSolicitacao().setValor_cupom(Util.formatValue(String.format("%1$.2f", diferencaCupom)));
            }
            if (solObj.temDesconto()) {
                req.getSolicitacao().setValor_desconto(Util.formatValue(String.format("%1$.2f", diferencaDesconto)));
            }
            req.getSolicitacao().setValor_corrida_integral(
                    Util.formatValue(
                            String.format("%1$.2f", valor_corrida_cheio + diferencaTrajeto)
                    )
            );
        }
        if (!solObj.isPrefixada() || solObj.getBandeira_chamada().getPermite_alterar_valor_pre()) {
            req.getSolicitacao().setValor_taximetro(Util.formatValue(String.format("%1$.2f", valor_corrida_cheio)));
            req.getSolicitacao().setValor_taximetro_original(Util.formatValue(String.format("%1$.2f", valor_corrida_input)));
        }
        req.getSolicitacao().setValor_corrida(Util.formatValue(String.format("%1$.2f", valor_corrida_final)));
        if (!Util.ehVazio(observacao)) {
            req.getSolicitacao().setObservacao_taxista(observacao);
        }
        finalizarCorrida(req);
    }

    /**
     * Finishes with no amounts. Used when the ride needs no value, and after the SAIDA
     * registration is confirmed.
     */
    protected void finalizarCorrida() {

        final FinalizarCorridaObj req = new FinalizarCorridaObj();

        finalizarCorrida(req);
    }

    /**
     * Fills in ids, both encoded routes, durations in minutes, distances and the meter flags, and
     * records crash keys. It then takes the current GPS fix as the destination and sends after
     * reverse geocoding. If no address comes back, the request still goes out without the address
     * fields. mudandoStatus is raised only just before sending.
     */
    protected void finalizarCorrida(FinalizarCorridaObj req) {

        if (solObj == null) {
            solObj = SolicitacaoSetupObj.carregar(this);
        }

        req.setUser_id(configObj.getToken());
        req.getSolicitacao().setId(solObj.getSolicitacaoID());
        req.getSolicitacao().setNumero_autorizacao(null);
        req.getSolicitacao().setTaxista_id(taxiObj.getTaxistaID());

        req.getSolicitacao().setTrajeto_passageiro(trajetoManager.getTrajetoCodificado(StatusSolicitacaoEnum.ACEITO));
        req.getSolicitacao().setTrajeto_corrida(trajetoManager.getTrajetoCodificado(StatusSolicitacaoEnum.EM_ANDAMENTO));

        req.getSolicitacao().setDuracao_passageiro_taximetro_virtual(TimeUnit.MILLISECONDS.toMinutes(getDuracaoAceite()));
        req.getSolicitacao().setDistancia_passageiro_taximetro_virtual(trajetoManager.getTrajetoAceito().getDistanciaPercorrida());
        req.getSolicitacao().setDuracao_taximetro_virtual(TimeUnit.MILLISECONDS.toMinutes(getDuracaoEmAndamento()));
        req.getSolicitacao().setTempo_parado_taximetro_virtual(TimeUnit.SECONDS.toMinutes(trajetoManager.getTrajetoEmAndamento().getTempoParado()));
        req.getSolicitacao().setDistancia_taximetro_virtual(trajetoManager.getTrajetoEmAndamento().getDistanciaPercorrida());
        req.getSolicitacao().setValor_taximetro_virtual_reajustado(valorTaximetroReajustado);
        req.getSolicitacao().setValor_taximetro_virtual_validado(valorTaximetroValidado);

        // When the ride has extras, sends the ids of all value details as paid.
        if (solObj.temValorAdicional()) {
            String[] arr = new String[solObj.getSolicitacaoValorDetalhe().length];
            for (int i = 0; i < solObj.getSolicitacaoValorDetalhe().length; i++) {
                arr[i] = solObj.getSolicitacaoValorDetalhe()[i].getId();
            }
            req.getSolicitacao().setValor_detalhe_pagos(arr);
        }

        CrashUtil.setString("solicitacao_id", solObj.getSolicitacaoID());
        CrashUtil.setDouble("tempo_parado_taximetro_virtual", Double.longBitsToDouble(TimeUnit.SECONDS.toMinutes(trajetoManager.getTrajetoEmAndamento().getTempoParado())));
        CrashUtil.setDouble("distancia_taximetro_virtual", trajetoManager.getTrajetoEmAndamento().getDistanciaPercorrida());
        CrashUtil.setDouble("valor_corrida_cheio", valor_corrida_cheio);
        CrashUtil.setDouble("valor_corrida_input", valor_corrida_input);
        CrashUtil.setDouble("valor_corrida_final", valor_corrida_final);
        try {
            CrashUtil.setString("trajeto_polyline", trajetoManager.getTrajetoCodificado(StatusSolicitacaoEnum.EM_ANDAMENTO));
        } catch (Exception e) {
        }

        // This panel exists only after exibirValoresTaximetro has run. A hidden input with a final
        // value above 10000 is reported as an exception.
        if (layValorInput != null) {
            if (layValorInput.getVisibility() == View.GONE && valor_corrida_final > 10000) {
                CrashUtil.logException(new Exception("Erro ao obter pollingService para notificar corrida disponível."));
            }
        }

        GPSDataObj gps = locRet.getCurrentGPSData();
        req.getSolicitacao().setLat_destino(gps.getLatitude());
        req.getSolicitacao().setLng_destino(gps.getLongitude());

        locRet.getEndereco(this, gps.getLatitude(), gps.getLongitude(), endereco -> {
            if (endereco != null) {
                req.getSolicitacao().setEndereco_destino(endereco.getLogradouroNumero());
                req.getSolicitacao().setBairro_destino(endereco.getBairro());
                req.getSolicitacao().setNome_cidade_destino(endereco.getCidade());
                req.getSolicitacao().setNome_uf_destino(endereco.getUf());
                req.getSolicitacao().setCep_destino(endereco.getCep());
            }

            mudandoStatus = true;
            finalizarCorridaService.enviar(req);
        });
    }

    /**
     * Creates the finish service once. On success, in-app card payments play a sound and finish
     * when paid or pending, or show a warning before finishing when refused or in any other state;
     * other payment types finish at once. Failures are logged and shown only when the error text
     * is not empty.
     */
    private void servicoFinalizar() {
        finalizarCorridaService = new FinalizarCorridaService(this, new ICallback() {
            @Override
            public void callback(final String msgErro, Serializable resposta) {
                mudandoStatus = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean erro = true;
                        if (resposta != null) {
                            FinalizarCorridaObj response = (FinalizarCorridaObj) resposta;
                            if (response.isSuccess()) {
                                erro = false;
                                if (TipoPagamentoEnum.CARTAO_APP.getSigla().equals(solObj.getTipo_pagamento_tipo())) {
                                    String status_pagamento = response.getResponse().getStatus_pagamento();
                                    if (FinalizarCorridaObj.STATUS_PAGAMENTO_PAGO.equals(status_pagamento) || FinalizarCorridaObj.STATUS_PAGAMENTO_PENDENTE.equals(status_pagamento)) {
                                        ManagerUtil.playPagamentoRealizado(DetalhesCorridaActivity.this);
                                        encerrarCorrida();
                                    } else if (FinalizarCorridaObj.STATUS_PAGAMENTO_RECUSADO.equals(status_pagamento)) {
                                        Util.showMessage(DetalhesCorridaActivity.this, R.string.aviso, 0, Util.getDynamicString(DetalhesCorridaActivity.this, R.string.pagamentoCartaoRecusado), new ICallback() {
                                            @Override
                                            public void callback(final String msgErro, Serializable resposta) {
                                                encerrarCorrida();
                                            }
                                        });
                                    } else {
                                        Util.showMessage(DetalhesCorridaActivity.this, R.string.aviso, 0, Util.getDynamicString(DetalhesCorridaActivity.this, R.string.erroFinalizacaoCorridaPagamento), new ICallback() {
                                            @Override
                                            public void callback(final String msgErro, Serializable resposta) {
                                                encerrarCorrida();
                                            }
                                        });
                                    }
                                } else {
                                    encerrarCorrida();
                                }
                            }
                        }

                        if (erro) {
                            if (!Util.ehVazio(msgErro)) {
                                CrashUtil.logException(new Exception("DetalhesCorridaActivity.servicoFinalizar(): " + msgErro));
                                Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * On success, the returned registration is stored and the ride is updated from the response.
     * SAIDA finishes the ride. A confirmed last stop with no desired destination re-enters
     * mudarEstadoCorrida with confirmation. Anything else refreshes the stage and starts the meter
     * once the status is EM_ANDAMENTO. Errors and incomplete posts end in recontextualizarApp,
     * after a warning when there is error text.
     */
    private void inicializarRegistroService() {

        registroService = new RegistrarEventoCorridaTaxistaService(this, new ICallbackIncompletePost() {
            @Override
            public void onIncompletePost(Throwable error) {
                recontextualizarApp();
            }

            @Override
            public void callback(final String msgErro, Serializable resposta) {

                mudandoStatus = false;

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        boolean erro = true;

                        if (resposta != null) {
                            RegistrarEventoCorridaTaxistaObj response = (RegistrarEventoCorridaTaxistaObj) resposta;
                            if (response.isSuccess()) {
                                erro = false;

                                RegistroCorridaObj registroCorrida = new RegistroCorridaObj();
                                registroCorrida.setRegistro(response.getRegistro());

                                solObj.setRegistroCorrida(registroCorrida);
                                solObj.salvarRegistro(DetalhesCorridaActivity.this);

                                solObj.updateFromRegistroCorrida(DetalhesCorridaActivity.this, response.getResponse());

                                if (RegistroCorridaEnum.SAIDA_PASSAGEIRO.getData().equals(registroCorrida.getRegistro())) {

                                    finalizarCorrida();

                                } else if (RegistroCorridaEnum.CONFIRMAR_PARADA.getData().equals(registroCorrida.getRegistro())
                                        && solObj.getProximoEndereco() == null
                                        && Util.ehVazio(solObj.getEndereco().getEnderecoDesejado())) {

                                    mudarEstadoCorrida(true);

                                } else {

                                    if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(response.getResponse().getStatus_solicitacao().getStatus())) {
                                        // The pickup route is closed before the ride recorder
                                        // starts, which keeps the two route segments apart.
                                        trajetoManager.getTrajetoAceito().parar();
                                        iniciarGravadorTrajeto();
                                    }

                                    mostrarTextoBotaoRegistro();

                                    atualizarDadosParada(solObj.countEnderecosRestantes() > 0);

                                    atualizarDadosPagamento();

                                    atualizarDistancia();
                                }
                            }
                        }

                        if (erro) {
                            if (!Util.ehVazio(msgErro)) {
                                Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro, new ICallback() {
                                    @Override
                                    public void callback(String mensagem, Serializable resposta) {
                                        recontextualizarApp();
                                    }
                                });
                            } else {
                                recontextualizarApp();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The finalization flag is read before the stored ride changes. The status is then set to
     * FINALIZADO with an empty name and message and saved, the credit notice is enabled, and the
     * main screen opens.
     */
    private void encerrarCorrida() {
        boolean requerFinalizacao = solObj.getRequerFinalizacao();
        SolicitarTaxiObj.StatusSolicitacaoObj status = solObj.getSolicitacao().getStatusSolicitacao();
        status.setStatus(StatusSolicitacaoEnum.FINALIZADO.getData());
        status.setNome("");
        status.setMensagem_cliente("");
        solObj.getSolicitacao().setStatus_solicitacao(status);
        solObj.salvar(DetalhesCorridaActivity.this);
        taxiObj.setExibirAvisoCredito(true);
        taxiObj.salvar(DetalhesCorridaActivity.this);
        chamarTelaPrincipal(false, requerFinalizacao);
    }

    /**
     * Creates the cancel and reason services on first use and turns off the cancel service's own
     * error messages. It then shows the reasons dialog, fetching the reasons first if none are
     * cached.
     */
    private void iniciarCancelamento() {

        if (cancelarService == null) {
            cancelarService = new CancelarCorridaTaxiService(this, new ICallbackIncompletePost() {
                @Override
                public void callback(final String msgErro, final Serializable resposta) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (resposta != null) {
                                DefaultObj response = (DefaultObj) resposta;
                                // On success, the driver becomes free, the ride is marked
                                // cancelled and its id is added to the rejected list before
                                // returning to the main screen.
                                if (response.isSuccess()) {
                                    taxiObj.setStatus(StatusTaxiEnum.LIVRE);
                                    taxiObj.salvar(DetalhesCorridaActivity.this);
                                    solObj.getSolicitacao().getStatusSolicitacao().setStatus(StatusSolicitacaoEnum.CANCELADO.getData());
                                    solObj.salvar(DetalhesCorridaActivity.this);
                                    RejeitarListSetupObj.getInstance().addSolicitacaoID(DetalhesCorridaActivity.this, solObj.getSolicitacaoID());
                                    chamarTelaPrincipal(false);
                                } else {
                                    // A validation error on field
                                    // "confirmou_mensagem_cancelamento" shows the server's
                                    // message. Accepting sets the flag and resends with the same
                                    // chosen reason; declining clears the flag.
                                    if (response.getValidationErrors() != null && response.getValidationErrors().length > 0
                                            && "confirmou_mensagem_cancelamento".equals(response.getValidationErrors()[0].getField())) {
                                        Util.showMessage(
                                                DetalhesCorridaActivity.this,
                                                Util.getDynamicString(DetalhesCorridaActivity.this, R.string.aviso),
                                                0,
                                                response.getValidationErrors()[0].getMessage(),
                                                false,
                                                Util.getDynamicString(DetalhesCorridaActivity.this, R.string.cancelarCorrida),
                                                new ICallback() {
                                                    @Override
                                                    public void callback(String msgErro, Serializable resposta) {
                                                        confirmouMensagemCancelamento = true;
                                                        cancelarCorrida();
                                                    }
                                                },
                                                Util.getDynamicString(DetalhesCorridaActivity.this, R.string.voltar),
                                                new ICallback() {
                                                    @Override
                                                    public void callback(String msgErro, Serializable resposta) {
                                                        confirmouMensagemCancelamento = false;
                                                    }
                                                }
                                        );
                                    } else {
                                        Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro);
                                    }
                                }

                            } else if (msgErro != null) {
                                Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro);
                            }
                        }
                    });
                }

                // An incomplete post returns to the main screen with CLEAR_TOP and closes this
                // one.
                @Override
                public void onIncompletePost(Throwable error) {
                    Intent in = new Intent(DetalhesCorridaActivity.this, MainTaxistaActivity.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);
                    finish();
                }
            });
        }

        cancelarService.setShowErrorMessage(false);

        if (motivoCancelamentoService == null) {

            motivoCancelamentoService = new MotivoCancelamentoTaxistaService(this, new ICallback() {
                @Override
                public void callback(final String msgErro, final Serializable resposta) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (msgErro != null) {
                                Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro);
                            } else if (resposta != null) {
                                final MotivoCancelamentoObj response = (MotivoCancelamentoObj) resposta;
                                if (response.isSuccess()) {
                                    listaMotivos = response.getResponse();
                                    mostrarDialogoCancelamento();
                                }
                            }
                        }
                    });
                }
            });
        }

        if (listaMotivos == null) {
            MotivoCancelamentoObj request = new MotivoCancelamentoObj();
            motivoCancelamentoService.enviar(request);
        } else {
            mostrarDialogoCancelamento();
        }
    }

    /**
     * Shows a single-choice list of the cached reasons. The chosen reason is cleared each time, so
     * OK does nothing until an item is picked. ArrayAdapter item ids equal positions, so id
     * indexes listaMotivos directly.
     */
    private void mostrarDialogoCancelamento() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.cancelamento_dialog, null);

        builder.setView(layout);

        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ArrayAdapter<MotivoCancelamentoObj.MotivoCancelamentoJson> mArrayAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, listaMotivos);

        ListView listView = (ListView) layout.findViewById(R.id.list);
        listView.setAdapter(mArrayAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        motivoEscolhido = null;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                motivoEscolhido = listaMotivos[(int) id];
            }
        });

        Button btnOk = (Button) layout.findViewById(R.id.btnOK);
        btnOk.setText(Util.getDynamicString(DetalhesCorridaActivity.this, R.string.queroCancelar));
        Button btnCancelar = (Button) layout.findViewById(R.id.btnCancelar);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (motivoEscolhido == null) {
                    return;
                }
                cancelarCorrida();
                alertDialog.dismiss();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        if (Util.isRunning(this)) {
            alertDialog.show();
        }
    }

    /**
     * Needs cancelarService to exist and motivoEscolhido to be set; both happen through
     * iniciarCancelamento and the reasons dialog.
     */
    protected void cancelarCorrida() {
        CancelarCorridaTaxiObj request = new CancelarCorridaTaxiObj();
        request.setId(solObj.getSolicitacaoID());
        request.setUser_id(configObj.getToken());
        request.setTaxista_id(taxiObj.getTaxistaID());
        request.setMotivo_cancelamento_id(this.motivoEscolhido.getId());
        request.setConfirmouMensagemCancelamento(confirmouMensagemCancelamento);
        cancelarService.enviar(request);
    }

    /* Métodos para executar o controller */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Hides the progress indicator of each service that exists, so none stays on screen while the
     * activity is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (listaConversasService != null) {
            listaConversasService.hideProgress();
        }
        if (cancelarService != null) {
            cancelarService.hideProgress();
        }
        if (registroService != null) {
            registroService.hideProgress();
        }
        if (finalizarCorridaService != null) {
            finalizarCorridaService.hideProgress();
        }
    }

    /**
     * Interrupts the meter thread, which ends its loop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mc != null) {
            mc.removeClientReceiver(this);
        }
        t.interrupt();
    }

    /**
     * Each resume clears openingExternal, registers for pushes and recomputes the screen state,
     * for example after returning from the navigation app.
     */
    @Override
    public void onResume() {
        super.onResume();
        openingExternal = false;
        mc.addClientReceiver(this);
        contextualizarAmbiente();
    }

    /**
     * Leaves for the main screen when no status change is pending and the status is empty,
     * FINALIZADO or CANCELADO; a cancellation passes true so the passenger-cancel handling runs.
     * Otherwise, for a ride in progress, it closes the pickup route and starts the meter. If the
     * recorder was already finished, it also stops the ride route and works out the fare. It then
     * refreshes the views.
     */
    private void contextualizarAmbiente() {

        final SolicitarTaxiObj.StatusSolicitacaoObj status = solObj.getSolicitacao().getStatusSolicitacao();

        Util.dlog("CONTEXTUALIZANDO AMBIENTE DETALHE - STATUS = " + (status != null ? status.getStatus() : null));

        final boolean chamarMain = status == null || Util.ehVazio(status.getStatus());

        if (!mudandoStatus && (chamarMain
                || StatusSolicitacaoEnum.FINALIZADO.getData().equals(status.getStatus())
                || StatusSolicitacaoEnum.CANCELADO.getData().equals(status.getStatus()))) {

            if (chamarMain) {
                chamarTelaPrincipal(false);
            } else {
                chamarTelaPrincipal(StatusSolicitacaoEnum.CANCELADO.getData().equals(status.getStatus()));
            }
        } else {

            if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
                if (!trajetoManager.getTrajetoAceito().isFinalizado()) {
                    trajetoManager.getTrajetoAceito().parar();
                }
                iniciarGravadorTrajeto();
                if (isGravadorTrajetoFinalizado()) {
                    CrashUtil.log("Parando taxímetro pela contextualização");
                    trajetoManager.getTrajetoEmAndamento().parar();
                    finalizarTrajetoCorrida();
                }
            }

            mostrarTextoBotaoRegistro();
            atualizarDadosParada(false);
            atualizarDadosPagamento();
            atualizarDistancia();
        }
    }

    /**
     * Label by stage: no registration gives "arrived", arrival gives "start", a ride in progress
     * gives "confirm stop" when more than one address remains and "finish" otherwise, and any
     * other case gives "start". The slider returns to 0 whenever a label is set.
     */
    private void mostrarTextoBotaoRegistro() {
        String textoBotao = null;
        RegistroCorridaObj registro = solObj.getRegistroCorrida();
        if (registro == null || Util.ehVazio(registro.getRegistro())) {
            textoBotao = Util.getDynamicString(DetalhesCorridaActivity.this, R.string.chegouAoLocal);
        } else {
            if (RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(registro.getRegistro())) {
                textoBotao = Util.getDynamicString(DetalhesCorridaActivity.this, R.string.iniciarCorrida);
            } else {
                if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
                    if (solObj.countEnderecosRestantes() > 1) {
                        textoBotao = Util.getDynamicString(DetalhesCorridaActivity.this, R.string.confirmarParada);
                    } else {
                        textoBotao = Util.getDynamicString(DetalhesCorridaActivity.this, R.string.finalizarCorrida);
                    }
                } else {
                    textoBotao = Util.getDynamicString(DetalhesCorridaActivity.this, R.string.iniciarCorrida);
                }
            }
        }
        if (!Util.ehVazio(textoBotao)) {
            txtRegistro.setText(textoBotao);
            seekRegistro.setProgress(0);
        }
    }

    /**
     * Shows the pickup by default. In progress, it shows the next stop (highlighted, and for
     * non-app deliveries with the stop's client name and external id) or, when there are no stops,
     * the desired destination. enderecoKey identifies the address. The blink animation runs only
     * when deveNotificarEndereco allows it for that key, and the key is then stored.
     */
    private void atualizarDadosParada(boolean animar) {

        String nomePassageiro = solObj.getNome().toUpperCase(Util.getBrasilLocale());
        String enderecoPartida = solObj.getEndereco().getFormatedEnderecoPartida();
        String referenciaPartida = solObj.getReferencia_partida();
        String complementoPartida = solObj.getEndereco().getObservacao();
        String idExterno = "";

        String enderecoKey = "";
        int corEndereco = Color.WHITE;
        int corTexto = Color.WHITE;
        boolean animarExtra = false;
        boolean animarNome = false;

        if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
            if (solObj.getProximoEndereco() != null) {

                DetalhesCorridaJson.SolicitacaoParada endereco = solObj.getProximoEndereco();
                enderecoPartida = endereco.getFormatedEndereco();
                complementoPartida = endereco.getObservacao();
                referenciaPartida = endereco.getReferencia();
                corTexto = Color.parseColor("#FED61E");
                corEndereco = Color.parseColor("#FED61E");
                animarExtra = true;
                if (solObj.isEntrega() && !solObj.getSolicitacao_via_app()) {
                    nomePassageiro = "";
                    if (!Util.ehVazio(solObj.getProximoEndereco().getNome_cliente())) {
                        nomePassageiro = solObj.getProximoEndereco().getNome_cliente().toUpperCase(Util.getBrasilLocale());
                        animarNome = true;
                    }
                    if (!Util.ehVazio(solObj.getProximoEndereco().getIdExterno())) {
                        idExterno = solObj.getProximoEndereco().getIdExterno();
                    }
                }
                enderecoKey = solObj.getSolicitacaoID() + endereco.getId();
            } else {
                if (!Util.ehVazio(solObj.getEndereco().getFormatedEnderecoDesejado())) {
                    enderecoPartida = solObj.getEndereco().getFormatedEnderecoDesejado();
                    corEndereco = Color.parseColor("#FED61E");
                    enderecoKey = solObj.getSolicitacaoID() + "_desejado";
                }
            }
        }

        txtNome.setVisibility(Util.ehVazio(nomePassageiro) ? View.GONE : View.VISIBLE);
        txtNome.setText(nomePassageiro);

        layIdExterno.setVisibility(Util.ehVazio(idExterno) ? View.GONE : View.VISIBLE);
        txtIdExterno.setText(idExterno);

        txtEndereco.setText(enderecoPartida);
        txtEndereco.setTextColor(corEndereco);

        layObservacao.setVisibility(Util.ehVazio(complementoPartida) ? View.GONE : View.VISIBLE);
        txtObs.setText(complementoPartida);
        txtObs.setTextColor(corTexto);
        imgObs.setColorFilter(corTexto);

        layReferencia.setVisibility(Util.ehVazio(referenciaPartida) ? View.GONE : View.VISIBLE);
        txtRefPartida.setText(referenciaPartida);
        txtRefPartida.setTextColor(corTexto);
        imgRefPartida.setColorFilter(corTexto);

        if (solObj.getQuantidade_corridas_passageiro() != null) {
            txtQtdCorridas.setText(Util.getDynamicString(DetalhesCorridaActivity.this, R.string.qtd_corridas_passageiro, solObj.getQuantidade_corridas_passageiro()));
        } else {
            layQtdCorridas.setVisibility(View.GONE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && solObj.deveNotificarEndereco(this, enderecoKey)) {

            // Fades between transparent and opaque every 200 ms, reversing endlessly, until it is
            // cancelled after 2000 ms.
            Animation a = new AlphaAnimation(0.00f, 1.00f);
            a.setDuration(200);
            a.setRepeatMode(Animation.REVERSE);
            a.setRepeatCount(Animation.INFINITE);
            a.setInterpolator(new AccelerateDecelerateInterpolator());
            handler.postDelayed(a::cancel, 2000);

            txtEndereco.startAnimation(a);

            if (animarExtra) {
                imgObs.startAnimation(a);
                txtObs.startAnimation(a);
                imgRefPartida.startAnimation(a);
                txtRefPartida.startAnimation(a);
            }

            imgIdExterno.startAnimation(a);
            txtIdExterno.startAnimation(a);

            if (animarNome) {
                txtNome.startAnimation(a);
            }

            solObj.setEnderecoNotificado(this, enderecoKey);
        }
    }

    /**
     * Payment is shown when the ride allows it before boarding, or once in progress, and the
     * formatted text is not empty. The category row hides when the name is empty, and deliveries
     * use the delivery icon.
     */
    private void atualizarDadosPagamento() {

        boolean informar_pagamento = true;

        if (solObj.getExibirTipoPagamentoAntesEmbarque()
                || StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
            String formaPagamento = Util.formatTipoPagamento(solObj.getTipo_pagamento_tipo(), solObj.getEmpresa(), solObj.getPerc_desconto(), this);
            if (formaPagamento != null && formaPagamento.length() > 0) {
                txtPagamento.setText(formaPagamento);
                layPagamento.setVisibility(View.VISIBLE);
                informar_pagamento = false;
            }
        }

        layPagamento.setVisibility((informar_pagamento) ? View.GONE : View.VISIBLE);

        layCategoria.setVisibility(Util.ehVazio(solObj.getNome_categoria()) ? View.GONE : View.VISIBLE);
        txtCategoria.setText(solObj.getNome_categoria());
        if (solObj.isEntrega()) {
            imgCategoria.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_categoria_entrega, null));
        }
    }

    /**
     * Sets the driver to free, asks the polling service for an immediate status check, clears the
     * stored routes for this ride and opens the main screen. Starting from the application context
     * needs FLAG_ACTIVITY_NEW_TASK; that path is used after a passenger cancel, after opening an
     * external app, or when isBackground is set. Otherwise CLEAR_TOP returns to the existing main
     * screen.
     */
    protected void chamarTelaPrincipal(boolean cancelada_passageiro, boolean requerFinalizacao) {
        if (cancelada_passageiro) {
            solObj.setCanceladaPeloCliente(true);
            solObj.salvar(DetalhesCorridaActivity.this);
            Util.dlog("PASSAGEIRO CANCELOU ----  BRING TO FRONT");
            ManagerUtil.callTaxiSound(DetalhesCorridaActivity.this);
        }

        ConfiguracaoTaxistaUtil.forceUpdate(DetalhesCorridaActivity.this, null);

        taxiObj.setStatus(StatusTaxiEnum.LIVRE);
        if (MessageController.getInstance(this).getPollingService() != null) {
            MessageController.getInstance(this).getPollingService().callServiceStatusNow();
        }
        TrajetoManager.getInstance(this).limparTrajeto(solObj.getSolicitacaoID());

        Intent in = new Intent(DetalhesCorridaActivity.this, MainTaxistaActivity.class);
        MainTaxistaActivity.setRedirectAutorizacao(this, requerFinalizacao);
        if (cancelada_passageiro || openingExternal || isBackground) {
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            solObj.setShowAppReview(true);
            getApplicationContext().startActivity(in);
        } else {
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            solObj.setShowAppReview(true);
            startActivity(in);
        }
        finish();
    }

    protected void chamarTelaPrincipal(boolean cancelada_passageiro){
        chamarTelaPrincipal(cancelada_passageiro, false);
    }

    /**
     * Returns false for any payload that is not a ride status, and true once a status has been
     * queued to the UI thread. A failed response or an empty id deletes the stored address and
     * ride, then closes the screen after a warning.
     */
    @Override
    public boolean notificationCallback(final Object payload) {

        Util.dlog("NOTIFICATION CALLBACK -----------");

        if (payload == null || !(payload instanceof StatusCorridaTaxistaObj)) {
            return false;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {

                StatusCorridaTaxistaObj response = (StatusCorridaTaxistaObj) payload;

                boolean solicitacaoInvalida = !response.isSuccess();

                if (response.isSuccess()) {
                    if (Util.ehVazio(response.getResponse().getId())) {
                        solicitacaoInvalida = true;
                    } else {
                        tratarNotificacao(response.getResponse());
                    }
                }

                if (solicitacaoInvalida) {
                    solObj.getEndereco().apagar(DetalhesCorridaActivity.this);
                    solObj.apagar(DetalhesCorridaActivity.this);
                    Util.showMessageAviso(DetalhesCorridaActivity.this, R.string.solicitacaoInvalida, new ICallback() {
                        @Override
                        public void callback(String msgErro, Serializable resposta) {
                            finish();
                        }
                    });
                }
            }
        });

        return true;
    }

    /**
     * Pushes for another ride id are ignored. A cancel push clears mudandoStatus so the following
     * contextualizarAmbiente can leave the screen even while a request is pending.
     */
    protected void tratarNotificacao(StatusCorridaTaxistaObj.StatusCorridaJson response) {

        if (response.getId().equals(solObj.getSolicitacaoID())) {

            if (response.getStatusSolicitacao_status().equals(StatusSolicitacaoEnum.CANCELADO.getData())) {
                mudandoStatus = false;
            }

            contextualizarAmbiente();

        } else {
            Util.dlog("NOTIFICACAO INVALIDA -----------");
        }
    }

    /**
     * Back is consumed: the first key-down starts tracking, and the matching tracked, uncancelled
     * key-up returns true, so a normal back press does not close this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.isTracking() && !event.isCanceled()) {
                    return true;
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.detalhe_corrida_taxi);
    }

    /**
     * Loads the stored setup objects, gets the location and route singletons and creates the
     * registration and finish services. It then binds the views and wires the buttons that depend
     * on the flag's settings, and ends by filling in distance, payment and stop data.
     */
    @Override
    protected void inicializarView() {
        super.inicializarView();

        configObj = FcmConfigObj.carregar(this);
        taxiObj = TaxiSetupObj.carregar(this);
        solObj = SolicitacaoSetupObj.carregar(this);
        configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(this);

        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        locRet = LocationGooglePlayRetriever.getInstance(getBaseContext());
        trajetoManager = TrajetoManager.getInstance(this);
        inicializarRegistroService();
        servicoFinalizar();
        findViewById(R.id.incFooter).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.textView)).setText(Util.getDynamicString(this, R.string.enc_corrida));
        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.detalhes);
        findViewById(R.id.btnHeaderDireito).setVisibility(View.GONE);
        findViewById(R.id.btnBackHeader).setVisibility(View.GONE);
        TextView txtNomeBandeiraCorrida = (TextView) findViewById(R.id.txtNomeBandeiraCorrida);
        if (solObj.getBandeira_chamada() != null && !solObj.getBandeira_chamada().getBandeira_app()) {
            txtNomeBandeiraCorrida.setText(solObj.getBandeira_chamada().getNome());
            txtNomeBandeiraCorrida.setVisibility(View.VISIBLE);
        } else {
            txtNomeBandeiraCorrida.setVisibility(View.GONE);
        }

        txtPrevisaoDistancia = (TextView) findViewById(R.id.txtPrevisaoDistancia);

        layTaximetro = (LinearLayout) findViewById(R.id.layTaximetro);
        layTaximetro.setVisibility(View.GONE);
        txtTaximetro = (TextView) findViewById(R.id.txtTaximetro);
        txtDistancia = (TextView) findViewById(R.id.txtDistancia);
        txtRelogio = (TextView) findViewById(R.id.txtRelogio);

        txtNome = (TextView) findViewById(R.id.txtNome);
        layQtdCorridas = findViewById(R.id.layQtdCorridas);
        txtQtdCorridas = (TextView) findViewById(R.id.txtQtdCorridas);

        layIdExterno = findViewById(R.id.layIdExterno);
        imgIdExterno = (ImageView) findViewById(R.id.imgIdExterno);
        txtIdExterno = (TextView) findViewById(R.id.txtIdExterno);

        txtEndereco = (TextView) findViewById(R.id.txtEndereco);

        layPagamento = findViewById(R.id.layPagamento);
        txtPagamento = (TextView) findViewById(R.id.txtPagamento);

        layCategoria = findViewById(R.id.layCategoria);
        txtCategoria = (TextView) findViewById(R.id.txtCategoria);
        imgCategoria = (ImageView) findViewById(R.id.imgCategoria);

        layObservacao = findViewById(R.id.layObservacao);
        imgObs = (ImageView) findViewById(R.id.imgObs);
        txtObs = (TextView) findViewById(R.id.txtObs);

        layReferencia = findViewById(R.id.layRefPartida);
        imgRefPartida = (ImageView) findViewById(R.id.imgRefPartida);
        txtRefPartida = (TextView) findViewById(R.id.txtRefPartida);

        TextView txtSolicitacao = (TextView) findViewById(R.id.txtSolicitacao);

        String horaSolicitacao = Util.getHoraFormatada(solObj.getData_hora_solicitacao());
        if (Util.ehVazio(horaSolicitacao)) {
            txtSolicitacao.setVisibility(View.GONE);
            txtSolicitacao.setText("");
        } else {
            txtSolicitacao.setText(Util.getDynamicString(this, R.string.dataSolicitacao, horaSolicitacao));
            txtSolicitacao.setVisibility(View.VISIBLE);
        }

        Button btnRota = (Button) findViewById(R.id.btnRota);
        btnRota.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
        // Picks the destination: the pickup or, while in progress, the next stop or the desired
        // destination when its coordinates are valid. It then tries the saved default app, then a
        // chooser when both apps are installed (the choice is saved when the app opens), then the
        // single installed app, and finally a geo: intent.
        btnRota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                locRet.getCurrentGPSData();

                final boolean wazeInstalled = Util.isWazeInstalled(DetalhesCorridaActivity.this);
                final boolean mapsInstalled = Util.isMapsInstalled(DetalhesCorridaActivity.this);

                double lat = solObj.getEndereco().getLat();
                double lng = solObj.getEndereco().getLng();

                if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
                    if (solObj.getProximoEndereco() != null) {
                        if (!Util.invalidPosition(solObj.getProximoEndereco().getLat(), solObj.getProximoEndereco().getLng())) {
                            lat = solObj.getProximoEndereco().getLat();
                            lng = solObj.getProximoEndereco().getLng();
                        }
                    } else {
                        if (!Util.invalidPosition(solObj.getEndereco().getLatDesejado(), solObj.getEndereco().getLngDesejado())) {
                            lat = solObj.getEndereco().getLatDesejado();
                            lng = solObj.getEndereco().getLngDesejado();
                        }
                    }
                }

                final double finalLat = lat;
                final double finalLng = lng;

                boolean sucesso = false;

                final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(DetalhesCorridaActivity.this);
                final String rotaPadrao = sp.getString("pref_default_map_route", null);
                // The "none" value skips straight to the fallbacks. The Waze value opens Waze, and
                // any value other than none, Waze or maps, including an unset preference, tries
                // the maps route.
                if (!Util.NENHUM_APP_ROTA.equals(rotaPadrao)) {
                    if (Util.WAZE_FOUND.equals(rotaPadrao)) {
                        sucesso = abrirRotaWaze(finalLat, finalLng);
                    } else if (Util.MAPS_FOUND.equals(rotaPadrao)) {
                    } else { //Default Maps
                        sucesso = abrirRotaMaps(finalLat, finalLng);
                    }
                }

                if (!sucesso) {

                    if (mapsInstalled && wazeInstalled) {

                        final String[] arrayMaps = {"Waze", "Google Maps"};

                        Util.showItemsDialog(DetalhesCorridaActivity.this, "Escolha um aplicativo", arrayMaps, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                boolean resultOK = false;
                                String opcaoEscolhida = Util.NENHUM_APP_ROTA;

                                if (which == 0) {
                                    resultOK = abrirRotaWaze(finalLat, finalLng);
                                    opcaoEscolhida = Util.WAZE_FOUND;
                                } else if (which == 1) {
                                    resultOK = abrirRotaMaps(finalLat, finalLng);
                                    opcaoEscolhida = Util.MAPS_FOUND;
                                }

                                if (!resultOK) {
                                    Util.showMessageAviso(DetalhesCorridaActivity.this, R.string.nenhumAppMapaInstalado);
                                } else {
                                    SharedPreferences.Editor edit = sp.edit();
                                    edit.putString("pref_default_map_route", opcaoEscolhida);
                                    edit.commit();
                                }
                            }
                        });

                        // The chooser handles opening the app itself, so the fallback below is
                        // skipped.
                        sucesso = true;
                    } else if (mapsInstalled) {
                        sucesso = abrirRotaMaps(finalLat, finalLng);
                    } else if (wazeInstalled) {
                        sucesso = abrirRotaWaze(finalLat, finalLng);
                    }
                }

                if (!sucesso) {
                    // Locale.ENGLISH keeps "." as the decimal separator in the coordinates.
                    String navigationSpec = String.format(Locale.ENGLISH, "geo:0,0?q=%1$f,%2$f", finalLat, finalLng);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(navigationSpec));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Util.showMessageAviso(DetalhesCorridaActivity.this, R.string.nenhumAppMapaInstalado);
                    }
                }
            }
        });

        Button btnCancelar = (Button) findViewById(R.id.btnCancelar);
        // The cancel button appears only when the flag allows driver cancellation.
        if (solObj.getBandeira_chamada() != null && solObj.getBandeira_chamada().getPermite_cancelamento_taxista_app()) {
            btnCancelar.setText(Util.getDynamicString(this, R.string.cancelarCorrida));
            btnCancelar.setVisibility(View.VISIBLE);
            btnCancelar.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iniciarCancelamento();
                }
            });
        } else {
            btnCancelar.setVisibility(View.GONE);
        }

        btnMensagem = (Button) findViewById(R.id.btnMensagem);
        btnMensagem.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
        // With a phone number or client messaging allowed, the recipient dialog opens; otherwise
        // the tap goes straight to the central chat.
        btnMensagem.setOnClickListener(v -> {
            if (!Util.ehVazio(telefonePassageiro) || solObj.getPermite_mensagem_cliente()) {
                perguntarDestinatarioMsg();
            } else {
                buscarConversaPrivativa(CONVERSA_CENTRAL);
            }
        });

        btnLigar = (Button) findViewById(R.id.btnLigar);

        if (solObj.getBandeira_chamada() != null && solObj.getBandeira_chamada().getExibir_telefone_passageiro()) {
            btnLigar.setVisibility(View.VISIBLE);
            btnLigar.setOnTouchListener(ManagerUtil.touchListenerSoundButton);

            try {
                telefonePassageiro = solObj.getTelefone().trim();
            } catch (Exception e) {
            }

            // The button names the client: the requester for app deliveries, else the company,
            // else "estabelecimento". Rides that are not deliveries use "passageiro".
            String labelCliente = "passageiro";
            if (solObj.isEntrega()) {
                if (solObj.getSolicitacao_via_app()) {
                    labelCliente = solObj.getNome();
                } else if (!Util.ehVazio(solObj.getEmpresa())) {
                    labelCliente = solObj.getEmpresa();
                } else {
                    labelCliente = "estabelecimento";
                }
            }

            btnLigar.setText("Ligar para " + labelCliente);
            // Dials only when the letters-and-digits form of the phone passes validation. The
            // call-state listener is registered before dialling so the off-hook state is seen.
            btnLigar.setOnClickListener(v -> {
                String telefone = solObj.getTelefone();
                if (Util.validarTelefone(Util.apenasAlfanumericos(telefone))) {
                    TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    PhoneStateListener PhoneListener = new EndCallListener();
                    TelephonyMgr.listen(PhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                    String uriTel = "tel:" + Util.apenasAlfanumericos(telefone);
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(uriTel));
                    appVaiLigar = true;
                    startActivity(it);
                }
            });
        } else {
            btnLigar.setVisibility(View.GONE);
            btnMensagem.setLines(1);
            btnMensagem.setCompoundDrawables(null, null, null, null);
            findViewById(R.id.viewButtonSeparator).setVisibility(View.GONE);
        }

        txtRegistro = (TextView) findViewById(R.id.txtRegistro);

        seekRegistro = (SeekBar) findViewById(R.id.seekRegistro);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            seekRegistro.setThumbOffset(8);
        }
        seekRegistro.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
        // Sliding past 75 triggers one status change per drag. hasChangedState blocks repeats
        // until the finger lifts, and the bar snaps back to 0 after 1000 ms or on release.
        seekRegistro.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean hasChangedState = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress > 75) {
                    if (!hasChangedState) {
                        hasChangedState = true;
                        mudarEstadoCorrida();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                seekRegistro.setProgress(0);
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekRegistro.setProgress(0);
                hasChangedState = false;
            }
        });

        btnFichaTecnica = (Button) findViewById(R.id.btnFichaTecnica);
        btnFichaTecnica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(DetalhesCorridaActivity.this, FichaTecnicaActivity.class);
                in.putExtra(FichaTecnicaActivity.INTENT_SOLICITACAO_ID, solObj.getSolicitacaoID());
                startActivity(in);
            }
        });
        btnFichaTecnica.setVisibility(solObj.getBandeira_chamada() != null && solObj.getBandeira_chamada().getExibirFichaTecnica() ? View.VISIBLE : View.GONE);

        final ImageView imgAppDetalheCorrida = (ImageView) findViewById(R.id.imgAppDetalheCorrida);
        if (solObj.getSolicitacao_via_app()) {
            imgAppDetalheCorrida.setVisibility(View.VISIBLE);
        } else {
            imgAppDetalheCorrida.setVisibility(View.GONE);
        }

        final TextView txtNumOS = ((TextView) findViewById(R.id.txtNumOS));
        txtNumOS.setText(solObj.getSolicitacao().getId());

        final View layNota = findViewById(R.id.layNota);

        final String avisoTaxista = solObj.getAviso_taxista();
        if (Util.ehVazio(avisoTaxista)) {
            layNota.setVisibility(View.GONE);
        } else {
            final TextView txtNota = ((TextView) findViewById(R.id.txtNota));
            txtNota.setText(avisoTaxista);
            layNota.setVisibility(View.VISIBLE);
        }

        atualizarDistancia();
        atualizarDadosPagamento();
        atualizarDadosParada(false);

        findViewById(R.id.scroll).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the meter only for rides that are not prefixed and whose flag uses a virtual meter.
     * Starts the polling thread if it has never been started.
     */
    public void iniciarGravadorTrajeto() {
        if (layTaximetro != null && !solObj.isPrefixada() && solObj.getBandeira_chamada() != null && solObj.getBandeira_chamada().isTaximetroVirtual()) {
            layTaximetro.setVisibility(View.VISIBLE);
            updateTaximetro();
        } else {
            layTaximetro.setVisibility(View.GONE);
        }
        // iniciar gravação de items para calculo
        if (!t.isAlive() && t.getState() != Thread.State.TERMINATED) {
            t.start();
        }
    }

    /**
     * Persists the finished flag under the ride and backend key with a synchronous commit, so
     * after a restart isGravadorTrajetoFinalizado reads true and contextualizarAmbiente goes on to
     * the fare. It then stops the ride route. Always returns true.
     */
    public boolean finalizarGravadorTrajeto() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("corrida_finalizada" + getEnvTag() + solObj.getSolicitacaoID(), true);
        gravadorTrajetoFinalizado = true;
        edit.commit();
        CrashUtil.log("Parando taxímetro pela ação do motorista");
        trajetoManager.getTrajetoEmAndamento().parar();
        return true;
    }

    public boolean isGravadorTrajetoFinalizado() {
        if (gravadorTrajetoFinalizado == null) {
            SharedPreferences sp = getApplicationContext().getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);
            gravadorTrajetoFinalizado = sp.getBoolean("corrida_finalizada" + getEnvTag() + solObj.getSolicitacaoID(), false);
        }
        return gravadorTrajetoFinalizado;
    }

    /**
     * Refreshes only while the ride is in progress. Called from the polling thread and from
     * iniciarGravadorTrajeto.
     */
    public void updateTaximetro() {
        if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
            updateTempo();
            updateDistancia();
            updateValorCorrida();
        }
    }

    /**
     * Splits the duration into hours, minutes and seconds: 3725000 ms gives 1, 2 and 5, shown as
     * "01:02:05".
     */
    public void updateTempo() {
        final long duration = getDuracaoEmAndamento();
        final int horas = (int) TimeUnit.MILLISECONDS.toHours(duration);
        final int minutos = (int) TimeUnit.MILLISECONDS.toMinutes(duration - TimeUnit.HOURS.toMillis(horas));
        final int segundos = (int) TimeUnit.MILLISECONDS.toSeconds(duration - TimeUnit.HOURS.toMillis(horas) - TimeUnit.MINUTES.toMillis(minutos));

        this.runOnUiThread(() -> txtRelogio.setText(String.format("%1$02d:%2$02d:%3$02d", horas, minutos, segundos)));
    }

    /**
     * Skips cancelled or finished rides and a missing route. Below 1000 the distance shows without
     * decimals ("950 m"). Otherwise it is divided by 1000 and shown with two decimals ("1.23 Km"
     * for 1234.5), the separator following the default locale.
     */
    public void updateDistancia() {
        if (StatusSolicitacaoEnum.CANCELADO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())
                || StatusSolicitacaoEnum.FINALIZADO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())
                || trajetoManager == null
                || trajetoManager.getTrajetoEmAndamento() == null) {
            return;
        }
        final double distanciaPercorrida = trajetoManager.getTrajetoEmAndamento().getDistanciaPercorrida();
        if (txtDistancia != null) {
            this.runOnUiThread(() -> {
                if (distanciaPercorrida < 1000) {
                    txtDistancia.setText(String.format("%.0f m", distanciaPercorrida));
                } else {
                    txtDistancia.setText(String.format("%.2f Km", distanciaPercorrida / 1000));
                }
            });
        }
    }

    /**
     * Uses the same tariff formula and truncated minutes as finalizarTrajetoCorrida, so the live
     * value follows the same calculation as the fare computed at the end.
     */
    public void updateValorCorrida() {
        TrajetoCorrida trajeto = trajetoManager.getTrajetoEmAndamento();
        if (solObj.hasTarifaCategoria() && trajeto != null) {
            final double distanciaPercorrida = trajeto.getDistanciaPercorrida();
            final long duracao = getDuracaoEmAndamento();
            final int tempoParado = trajeto.getTempoParado();

            double valorCorrida = 0;

            if (solObj.getTarifaCategoria() != null) {
                valorCorrida = solObj.getTarifaCategoria().calcularValorCorrida(
                        distanciaPercorrida,
                        TimeUnit.MILLISECONDS.toMinutes(duracao),
                        TimeUnit.SECONDS.toMinutes(tempoParado),
                        solObj.getQtdParadasAdicionais()
                );
            }

            final String sigla = configTaxistaObj.getSiglaMoeda();

            final double finalValorCorrida = valorCorrida;

            this.runOnUiThread(() -> txtTaximetro.setText(Util.formatarMoeda(finalValorCorrida, sigla)));
        }
    }

    /**
     * Returns false when no activity handles the navigation intent for the maps package, which
     * lets the caller fall back. openingExternal is set in both cases.
     */
    public boolean abrirRotaMaps(final double lat, final double lng) {

        openingExternal = true;

        String navigationSpec = String.format(Locale.ENGLISH, "google.navigation:q=%1$f,%2$f", lat, lng);

        Uri gmmIntentUri = Uri.parse(navigationSpec);

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

        mapIntent.setPackage("com.google.android.apps.maps");

        if (mapIntent.resolveActivity(getPackageManager()) == null) {
            return false;
        }
        startActivity(mapIntent);
        return true;
    }

    public boolean abrirRotaWaze(final double lat, final double lng) {

        openingExternal = true;

        double toLat = lat * 1E06 / 1E06;
        double toLng = lng * 1E06 / 1E06;

        final String navigationSpec = "waze://?ll=" + toLat + "," + toLng + "&navigate=yes";

        final Uri gmmIntentUri = Uri.parse(navigationSpec);

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

        if (mapIntent.resolveActivity(getPackageManager()) == null) {
            return false;
        }
        startActivity(mapIntent);
        return true;
    }

    /**
     * The manager is fetched lazily, so these methods work even before inicializarView assigns it.
     * The route duration is truncated to a long, which callers treat as milliseconds.
     */
    public long getDuracaoAceite() {
        if (trajetoManager == null) {
            trajetoManager = TrajetoManager.getInstance(this);
        }
        return (long) trajetoManager.getTrajetoAceito().getDuracao();
    }

    public long getDuracaoEmAndamento() {
        if (trajetoManager == null) {
            trajetoManager = TrajetoManager.getInstance(this);
        }
        return (long) trajetoManager.getTrajetoEmAndamento().getDuracao();
    }

    /**
     * Suffix for SharedPreferences keys: "" when there is no backend tag, otherwise "_" followed
     * by the tag.
     */
    public String getEnvTag() {
        String tag = EnvironmentUtil.getBackendTag(this);
        return tag == null ? "" : "_" + tag;
    }

    /**
     * Marks a call as in progress only when the phone goes off-hook after this screen started
     * dialling.
     */
    private class EndCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                if (appVaiLigar) {
                    ligando = true;
                    appVaiLigar = false;
                }
            }
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (ligando) {
                    // encerrou a ligação
                }
            }
        }
    }

}
