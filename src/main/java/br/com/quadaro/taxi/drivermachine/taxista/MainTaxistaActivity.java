/*
 * Runs the driver's home screen. It shows earnings, credits, online time, rating and a per-period
 * earnings bar chart, all fetched from statistics and summary services. When a new ride request
 * arrives, it lays an offer panel over the screen with a countdown and two slide bars, one to
 * accept and one to reject. Offers arrive through notificationCallback or onResume, go through
 * verificarCorridasDisponiveis into mostrarAceitarCorrida, and end in aceitarCorrida,
 * rejeitarCorrida or the countdown running out. After each of these, contextualizarAmbiente brings
 * the stored request (solObj) and the driver status back in line, and on the first resume
 * contextualizacaoInicial reloads that request from the server. The shared flag
 * contandoSegundosRestantes stops a second offer from replacing one already on screen.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import br.com.quadaro.taxi.drivermachine.CustomApplication;
import br.com.quadaro.taxi.drivermachine.NPSReviewModalActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.ServicesControllerActivity;
import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.GCM.IPontoApoioReceiver;
import br.com.quadaro.taxi.drivermachine.obj.GCM.ISolicitacaoReceiver;
import br.com.quadaro.taxi.drivermachine.obj.GCM.IStatusChangeReceiver;
import br.com.quadaro.taxi.drivermachine.obj.GCM.MessageController;
import br.com.quadaro.taxi.drivermachine.obj.GCM.PushObjFactory;
import br.com.quadaro.taxi.drivermachine.obj.GCM.PushPayloadObj;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.NPSAcaoPendenteEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusMainButtonEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.TipoCorridaEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.AceitarCorridaObj;
import br.com.quadaro.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.quadaro.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.quadaro.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.quadaro.taxi.drivermachine.obj.json.DetalhesCorridaTaxistaObj;
import br.com.quadaro.taxi.drivermachine.obj.json.EnviarAvaliacaoNPSObj;
import br.com.quadaro.taxi.drivermachine.obj.json.EstatisticasObj;
import br.com.quadaro.taxi.drivermachine.obj.json.MensagemJson;
import br.com.quadaro.taxi.drivermachine.obj.json.ObterFotoObj;
import br.com.quadaro.taxi.drivermachine.obj.json.ObterPendentesObj;
import br.com.quadaro.taxi.drivermachine.obj.json.RegistrarAcaoAppReviewObj;
import br.com.quadaro.taxi.drivermachine.obj.json.ResumoGanhosObj;
import br.com.quadaro.taxi.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.quadaro.taxi.drivermachine.servico.CorridasDisponiveisService;
import br.com.quadaro.taxi.drivermachine.servico.DetalhesCorridaTaxistaService;
import br.com.quadaro.taxi.drivermachine.servico.EnviarAvaliacaoNPSService;
import br.com.quadaro.taxi.drivermachine.servico.EstatisticasService;
import br.com.quadaro.taxi.drivermachine.servico.ObterAvaliacoesPendentesService;
import br.com.quadaro.taxi.drivermachine.servico.ObterFotoService;
import br.com.quadaro.taxi.drivermachine.servico.RegistrarAcaoAppReviewService;
import br.com.quadaro.taxi.drivermachine.servico.ResumoGanhosService;
import br.com.quadaro.taxi.drivermachine.servico.SalvarFiltrosService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.CustomChartMarker;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.PeriodoView;
import br.com.quadaro.taxi.drivermachine.util.Util;
import br.com.quadaro.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MainTaxistaActivity extends ServicesControllerActivity  implements IPontoApoioReceiver, IStatusChangeReceiver, ISolicitacaoReceiver {

    /**
     * Earnings summaries already fetched, keyed by period, so switching periods can redraw without
     * a new request. It is created in onCreate and replaced with an empty map whenever the summary
     * panel is expanded again.
     */
    Map<PeriodoView.FiltroPeriodo, ResumoGanhosObj.ResumoGanhosJson> cache = null;
    PeriodoView periodoView;
    private SeekBar seekAceitar, seekRejeitar;
    private TextView txtCountdown;
    private RejeitarListSetupObj rejeitarObj;
    /**
     * Countdown length in seconds for an offer. It starts at 10 and is overwritten from the driver
     * configuration each time an offer is shown. Because it is static, the last configured value
     * carries over to later instances of the screen.
     */
    private static Integer SEGUNDOS_RESTANTES = 10;
    private int segundosRestantes;
    /**
     * True while an offer is on screen and its countdown is running. New offers are ignored while
     * it is set, and clearing it makes the next countdown tick stop without hiding anything.
     */
    private boolean contandoSegundosRestantes = false;
    /**
     * Ride currently offered in the accept panel, or null when none is shown. Accept, reject, hide
     * and the ID getters all read it.
     */
    private CorridasDisponiveisObj.CorridaJson corrida;
    RelativeLayout layGanhos, layDescontoMaximo, layResumo, layGrafico, layQtdCorridas, layTempoOnline, layMotoristasOnline, layMotoristasOnlineHeader;
    TextView txtGanhosValue, txtGanhosPeriodoValue, txtCreditosValue, txtQtdCorridasValue, txtPercDescontoMaximo, txtDescontoMaximo, txtTempoOnlineValue, txtQtdMotoristasValue, txtQtdMotoristasLabel, txtAvaliacao, txtCategoriasCondutor;
    private ObterFotoService obterFotoService;
    ImageView imgFotoCondutor, imgStar, imgAvisoCredito;
    TextView txtNomeCondutor;
    RelativeLayout layResumoBody, layCreditos;
    private Button btnAbrirMapa, btnInAppReviewAvaliar;
    RelativeLayout layAbrirMapa;
    private ImageButton btnVisibilidade;
    LinearLayout layCorridasDia;
    private ResumoGanhosService resumoGanhosService;
    ProgressBar pbLoading;
    private boolean goingMapScreen = false;
    private boolean goMapScreen = false;
    BarChart chartResumo;
    /**
     * Number of bars in the last drawn chart. The x-axis formatter reads it to choose weekday
     * labels (exactly 7) or day numbers.
     */
    private int chartResumoLength = 0;
    private ConfiguracaoTaxistaSetupObj configTaxistaObj;
    private Button[] npsDigits;
    // Para evitar excessivemente chamadas após o app rodar em background e voltar
    private EstatisticasService estatisticasService;
    /**
     * Whether money values are shown. It is loaded from and saved to the "SHARED_PREFS"
     * preferences by exibirValores, and it also decides bar color and highlighting in the chart.
     */
    boolean visibilidadeValores = true;
    /**
     * Makes onResume check for pending reviews once per instance, even when solObj does not
     * request it.
     */
    private boolean showInAppReview = true;
    private ImageView imgApp;
    /**
     * Highest online-minute count seen so far. atualizarViews only ever raises it, so a smaller
     * value from a later response does not make the displayed time go backwards.
     */
    double currentMinutosTrabalhados = 0;
    private DetalhesCorridaTaxistaService detalhesCorridaTaxistaService;
    private LayoutInflater mInflater;
    private View layAceitarCorrida, layNota, layObservacao, layPagamento, layCategoria;
    private ImageView imgCategoria;
    private TextView txtCategoria;
    private TextView txtDataHoraSolicitacao;


    /**
     * Snapshot of the available rides from the last successful check. doMainButtonPressed hands it
     * to the rides list screen, and it is cleared when a request finishes, is cancelled or none
     * are available.
     */
    protected CorridasDisponiveisObj.CorridaJson[] listaCorridas;

    private static final String SHARED_PREFS_VISIBILIDADE_VALORES = "MainTaxistaActivity_visibilidadeValores";

    private static final String SHARED_PREFS_REDIRECT_AUTORIZACAO = "RedirectAutorizacao_MainTaxistaActivity";

    public static final String SHOW_APP_REVIEW = "SHOW_APP_REVIEW";

    /**
     * Tells the next onResume to reload the ride state from the server through
     * contextualizacaoInicial instead of only rebuilding the screen from local state. It is
     * static, so every new instance sets it back to true in onCreate.
     */
    public static boolean recontextualizacao = true;

    protected TextView txtCorridaEndereco, txtBandeira, txtTipoOperacao;
    private TextView txtObservacao, txtNota, txtos, txtPagamento;

    TextView txtVerMais;
    RelativeLayout layInAppReview;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The extra is read and removed before super.onCreate. When it is set and the base class
        // says this screen should finish, the rides list screen is opened at once, and
        // goingMapScreen keeps canShowAlerts from showing alerts during that jump. Removing the
        // extra keeps the same intent from opening the rides list again when it is reused.
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(getApplicationContext());

        cache = new HashMap<PeriodoView.FiltroPeriodo, ResumoGanhosObj.ResumoGanhosJson>();

        boolean ok = getIntent().getBooleanExtra("br.com.quadaro.drivermachine.MainTaxistaActivity", false);

        getIntent().removeExtra("br.com.quadaro.drivermachine.MainTaxistaActivity");

        if (ok && super.shouldFinishActivity()) {
            goingMapScreen = true;
            doMainButtonPressed();
        }

        // Reads the extra a second time. It was removed just above, so this read returns the
        // default false, and ok is not used afterwards.
        ok = getIntent().getBooleanExtra("br.com.quadaro.drivermachine.MainTaxistaActivity", false);
        getIntent().removeExtra("br.com.quadaro.drivermachine.MainTaxistaActivity");

        super.onCreate(savedInstanceState);

        // Set after super.onCreate so that the first onResume of this instance runs
        // contextualizacaoInicial.
        recontextualizacao = true;

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.maininfotaxi);
    }

    /**
     * Fills and shows the offer panel for one ride and starts its countdown. It does nothing when
     * a countdown is already running or the ride is null, and it shows nothing unless the ride has
     * at least one event whose first entry carries driver data. It also stops if either the
     * request ID or the first event's ID was rejected before, so a rejected offer is never shown
     * again.
     */
    protected void mostrarAceitarCorrida(CorridasDisponiveisObj.CorridaJson corridaSolicitacao) {

        if (contandoSegundosRestantes || corridaSolicitacao == null) {
            return;
        }

        this.corrida = corridaSolicitacao;

        CorridasDisponiveisObj.EventoSolicitacao[] e = this.corrida.getEventoSolicitacaos();
        if (e.length > 0 && e[0].getTaxistaEventoSolicitacaos().length > 0) {

            RejeitarListSetupObj rejeitarListSetupObj = RejeitarListSetupObj.getInstance();

            boolean foiRejeitado = rejeitarListSetupObj.isSolicitacaoIDRejected(this.corrida.getId()) || rejeitarListSetupObj.isEventoSolicitacaoIDRejected(e[0].getId());

            if (foiRejeitado) {
                return;
            }

            // The request time becomes the first part of the header and is saved in
            // SolicitacaoSetupObj for other screens.
            String hora = Util.getHoraFormatada(e[0].getData_hora());

            SolicitacaoSetupObj.setHoraSolicitacao(hora);

            String dataHoraTelaAceite = "";

            if (!Util.ehVazio(hora)) {
                dataHoraTelaAceite = dataHoraTelaAceite + String.format(this.getResources().getString(R.string.dataSolicitacao), hora);
            }

            // Adds the "via app" label to the header. With a time, it follows the formatted time
            // after a space. Without one, the label is used alone with its first letter
            // upper-cased, so a lower-case "pedido via app" becomes "Pedido via app".
            if (this.corrida.getSolicitacao_via_app()) {
                boolean setfirst = false;
                if (dataHoraTelaAceite.length() == 0) {
                    setfirst = true;
                }

                String pedidoViaApp = this.getResources().getString(R.string.pedidoViaApp);

                if (setfirst) {
                    String first = Character.toString(pedidoViaApp.charAt(0)).toUpperCase();
                    pedidoViaApp = first + pedidoViaApp.substring(1);

                    dataHoraTelaAceite = pedidoViaApp;
                } else {
                    dataHoraTelaAceite = dataHoraTelaAceite + " " + pedidoViaApp;
                }

                imgApp.setVisibility(View.VISIBLE);
            } else {
                imgApp.setVisibility(View.GONE);
            }

            // An empty header keeps its space (INVISIBLE rather than GONE), so the layout below
            // does not shift.
            if (dataHoraTelaAceite.length() > 0) {
                txtDataHoraSolicitacao.setText(dataHoraTelaAceite);
                txtDataHoraSolicitacao.setVisibility(View.VISIBLE);
            } else {
                txtDataHoraSolicitacao.setVisibility(View.INVISIBLE);
                txtDataHoraSolicitacao.setText("");
            }

            // The configured wait time replaces the static default before this offer's counter is
            // set. For example, a configured 15 shows "(15)" and gives the driver about sixteen
            // ticks of one second.
            if (!Util.ehVazio(String.valueOf(configTaxistaObj.getTempo_espera()))) {
                SEGUNDOS_RESTANTES = configTaxistaObj.getTempo_espera();
            }
            segundosRestantes = SEGUNDOS_RESTANTES;


            // Distance comes from the first driver entry of the first event, the same entry
            // checked in the guard above.
            apresentarDistanciaKm(Double.valueOf(e[0].getTaxistaEventoSolicitacaos()[0].getDistancia_km()));


            Double latitudeCliente = 0d;
            Double longitudeCliente = 0d;
            try {
                latitudeCliente = Double.valueOf(this.corrida.getLat_partida());
            } catch(Exception ex) {}
            try {
                longitudeCliente = Double.valueOf(this.corrida.getLng_partida());
            } catch(Exception ex) {}

            txtCountdown.setVisibility(View.VISIBLE);
            txtCountdown.setText("("+ segundosRestantes +")");
            // Builds the pickup line as "nickname, street - district, city". The district is added
            // only if present. The city is added only if present and, ignoring case, different
            // from the configured flag city. For example, "Rua A" with district "Centro" in the
            // home city gives "Rua A - Centro".
            if (Util.ehVazio(this.corrida.getEndereco_partida())) {
                txtCorridaEndereco.setVisibility(View.GONE);
            } else {
                txtCorridaEndereco.setVisibility(View.VISIBLE);
                String text = this.corrida.getEndereco_partida();

                String bairro = this.corrida.getBairro_partida();
                if (!Util.ehVazio(bairro)) {
                    text += " - "+bairro.trim();
                }

                String nomeCidade = this.corrida.getNome_cidade_partida();
                ConfiguracaoTaxistaSetupObj configuracaoTaxistaSetupObj = ConfiguracaoTaxistaSetupObj.carregar(this);
                if (!Util.ehVazio(nomeCidade) && !nomeCidade.equalsIgnoreCase(configuracaoTaxistaSetupObj.getNomeCidadeBandeira())) {
                    text += ", "+nomeCidade.trim();
                }

                String apelido = !Util.ehVazio(this.corrida.getApelido_endereco_partida()) ? this.corrida.getApelido_endereco_partida() + ", ": "";
                txtCorridaEndereco.setText(apelido + text);
            }
            boolean hasBandeira = false;
            if (Util.ehVazio(this.corrida.getNome_bandeira_chamada())) {
                txtBandeira.setVisibility(View.GONE);
            } else {
                hasBandeira = true;
                txtBandeira.setVisibility(View.VISIBLE);
                txtBandeira.setText(this.corrida.getNome_bandeira_chamada());
            }

            txtTipoOperacao.setVisibility(
                    DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(corrida.getTipo_operacao())?
                    View.VISIBLE:View.GONE
            );
            txtTipoOperacao.setText(R.string.corridaEntrega);

            // A flag name or a discount above zero turns the accept thumb yellow instead of green,
            // marking the offer as special.
            boolean hasDesconto = (corrida.getPerc_desconto() != null && corrida.getPerc_desconto()>0);

            int background = R.drawable.green_seeker_big_btn;
            if (hasBandeira || hasDesconto) {
                background = R.drawable.yellow_seeker_big_btn;
            }

            // setThumb recomputes the thumb offset from the new drawable, so the old offset is
            // read first and put back after the swap.
            int offset = seekAceitar.getThumbOffset();

            seekAceitar.setThumb(ResourcesCompat.getDrawable(getResources(), background, null));

            seekAceitar.setThumbOffset(offset);

            if (Util.ehVazio(corrida.getObservacao())) {
                layObservacao.setVisibility(View.GONE);
            } else {
                layObservacao.setVisibility(View.VISIBLE);
                txtObservacao.setText(corrida.getObservacao().trim());
            }

            if (Util.ehVazio(corrida.getAviso_taxista())) {
                layNota.setVisibility(View.GONE);
            } else {
                layNota.setVisibility(View.VISIBLE);
                txtNota.setText(corrida.getAviso_taxista().trim());
            }

            String pagamento = Util.formatTipoPagamento(this.corrida.getTipo_pagamento(), this.corrida.getNomeEmpresa(), this.corrida.getPerc_desconto(), this);
            if (Util.ehVazio(pagamento)) {
                layPagamento.setVisibility(View.GONE);
            } else {
                layPagamento.setVisibility(View.VISIBLE);
                txtPagamento.setText(pagamento);
            }

            String nomeCategoria = corrida.getNome_categoria();
            layCategoria.setVisibility(Util.ehVazio(nomeCategoria)?View.GONE:View.VISIBLE);
            txtCategoria.setText(nomeCategoria);
            if (DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(corrida.getTipo_operacao())) {
                imgCategoria.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_categoria_entrega, null));
            }

            // Rides paid by ticket or voucher are stored as corporate in solObj, which is saved
            // now because accepting only reads the stored value later.
            solObj.setCorridaCoorporativa(corrida.isPedido_via_ticket() || corrida.isPedido_via_voucher());
            solObj.salvar(this);

            if (Util.ehVazio(this.corrida.getId())) {
                txtos.setVisibility(View.GONE);
            } else {
                txtos.setVisibility(View.VISIBLE);
                txtos.setText(corrida.getId().trim());
            }

            // The panel is shown and the sound started before the countdown flag is set, then
            // contarTempoAceite schedules the first tick one second later.
            layAceitarCorrida.setVisibility(View.VISIBLE);
            ManagerUtil.callTaxiSound(this);

            contandoSegundosRestantes = true;
            contarTempoAceite();
        }

    }

    /**
     * Loads the driver's photo only when the stored photo ID is positive. The service is created
     * once and reused, with its progress and error dialogs turned off, so a failed or empty
     * response just leaves the current image.
     */
    private void carregarFotoMotorista() {

        if (taxiObj.getFoto_id() <= 0) {
            return;
        }

        if (obterFotoService == null) {

            obterFotoService = new ObterFotoService(this, new ICallback() {
                @Override
                public void callback(String returnMensagem, Serializable obj) {
                    if (!Util.ehVazio(returnMensagem) || obj == null) {
                        return;
                    }
                    ObterFotoObj obterFoto = (ObterFotoObj) obj;
                    try {
                        if (obterFoto.getImageBytes() != null) {
                            Bitmap src = Util.getBitmapFromBlob(obterFoto.getImageBytes());
                            Bitmap dest = src;
                            // Crops the photo to a centered square whose side is the shorter
                            // dimension. For example, 400x300 starts at x = 200 - 150 = 50 with
                            // side 300, and 300x400 starts at y = 50. The square is then rounded
                            // with a radius of half the source's longer side.
                            if(src.getWidth()>=src.getHeight()){
                                dest = Bitmap.createBitmap(src, src.getWidth()/2 - src.getHeight()/2,0, src.getHeight(), src.getHeight()
                                );
                            } else{
                                dest = Bitmap.createBitmap(src, 0, src.getHeight()/2 - src.getWidth()/2, src.getWidth(), src.getWidth());
                            }
                            RoundedBitmapDrawable roundedBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), dest);
                            roundedBitmapDrawable.setCornerRadius(Math.max(src.getWidth(), src.getHeight()) / 2.0f);
                            imgFotoCondutor.setImageDrawable(roundedBitmapDrawable);
                        }
                    } catch(Throwable e) {
                        CrashUtil.logException(e);
                        return;
                    }
                }
            });
            obterFotoService.setShowProgress(false);
            obterFotoService.setShowErrorMessage(false);
        }
        ObterFotoObj obj = new ObterFotoObj();
        obj.setUser_id(FcmConfigObj.carregar(this).getToken());
        obj.setId(taxiObj.getFoto_id() + "");
        obterFotoService.enviar(obj);
    }


    /**
     * Counts down once per second on the shared handler. Each tick shows the current value and
     * then decrements it. For example, starting at 10 the ticks show 10, 9, … 0, and the tick that
     * reaches -1 ends the count. At that point statistics are refreshed with a progress dialog,
     * the panel is hidden and the ride is dropped. A cleared flag or a paused screen makes the
     * next tick stop quietly and leave the panel as it is.
     */
    private void contarTempoAceite() {
        if (contandoSegundosRestantes) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!contandoSegundosRestantes || isPaused) {
                        contandoSegundosRestantes = false;
                        return;
                    }

                    txtCountdown.setText("(" + segundosRestantes-- + ")");
                    txtCountdown.setVisibility(View.VISIBLE);

                    contandoSegundosRestantes = segundosRestantes >= 0;
                    if (contandoSegundosRestantes) {
                        contarTempoAceite();
                    }else{

                        atualizarDadosEstatisticas(true);
                        layAceitarCorrida.setVisibility(View.GONE);
                        corrida = null;
                    }
                }
            }, 1000L);
        }
    }

    @Override
    protected void aceitarCorrida(int estadoAceite) {
        // Accepting without a current offer does nothing, so a late slide after expiry sends no
        // request.
        if (corrida == null) {
            return;
        }
        // The countdown flag is cleared first, so any tick still queued stops instead of hiding
        // the panel or dropping the ride.
        contandoSegundosRestantes = false;
        layAceitarCorrida.setVisibility(View.GONE);
        ManagerUtil.eliminarLoopSom();

        AceitarCorridaObj aceitarCorridaObj = new AceitarCorridaObj();
        aceitarCorridaObj.setId(corrida.getId());
        aceitarCorridaObj.setUser_id(configObj.getToken());
        aceitarCorridaObj.setTaxista_id(taxiObj.getTaxistaID());
        aceitarCorridaObj.setVersao(ManagerUtil.getAppVersion(this));
        aceitarCorridaObj.setEstadoAceite(estadoAceite);

        solObj.setCorridaCoorporativa(corrida.isPedido_via_ticket() || corrida.isPedido_via_voucher());
        solObj.salvar(this);

        aceitarCorrida(aceitarCorridaObj);
    }

    @Override
    protected void onPostAlterarStatusTaxi(String msg, Serializable obj) {
        // If the driver turns busy while an offer is counting down, the remaining seconds are set
        // to 0. The next tick then shows "(0)" and expires the offer.
        if (taxiObj.getStatus() == StatusTaxiEnum.OCUPADO && contandoSegundosRestantes) {
            segundosRestantes = 0;
        }
    }

    @Override
    protected void onPostAceitarCorrida(String msg, Serializable obj) {
        esconderCorrida();
    }

    /**
     * After a successful accept, records the first event's ID as handled in the rejected list, so
     * the same event is never offered again, and then rebuilds the screen from the stored state.
     */
    private void esconderCorrida() {

        if (corrida == null) {
            return;
        }
        if (corrida.getEventoSolicitacaos() != null && corrida.getEventoSolicitacaos().length > 0) {
            rejeitarObj.addEventoSolicitacaoID(this, corrida.getEventoSolicitacaos()[0].getId());
        }

        contextualizarAmbiente();

    }


    protected String getCorridaID() {
        if (corrida != null) {
            return corrida.getId();
        } else {
            return null;
        }
    }

    @Override
    protected String getCorridaEventoSolicitacaoID() {
        // Returns the first event's ID, or null when there is no current ride or it has no events.
        return corrida != null && corrida.getEventoSolicitacaos() != null  && corrida.getEventoSolicitacaos().length > 0 ? corrida.getEventoSolicitacaos()[0].getId(): null;
    }

    protected void inicializarView() {
        txtCountdown = ((TextView) findViewById(R.id.txtCountdown));
        seekAceitar = ((SeekBar) findViewById(R.id.seekAceitar));
        seekRejeitar = ((SeekBar) findViewById(R.id.seekRejeitar));

        // Below Ice Cream Sandwich, both thumbs get an explicit offset of 8.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            seekAceitar.setThumbOffset(8);
            seekRejeitar.setThumbOffset(8);
        }

        resetSlide(seekAceitar);
        resetSlide(seekRejeitar);

        // Sliding past 50 accepts the offer once, and hasAccepted keeps later progress events in
        // the same drag from accepting again. Releasing at 85 or less snaps the bar back, and the
        // delayed reset also returns it to 0 one second after acceptance. Touching either bar
        // resets the other, so only one can be part-way at a time.
        seekAceitar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean hasAccepted = false;
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekAceitar.getProgress() <= 85) {
                    resetSlide(seekAceitar);
                }
                hasAccepted = false;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                resetSlide(seekRejeitar);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress > 50 && !hasAccepted) {
                    hasAccepted = true;
                    aceitarCorrida(0);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetSlide(seekAceitar);
                        }
                    }, 1000);
                }
            }
        });

        seekRejeitar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekRejeitar.getProgress() <= 85) {
                    resetSlide(seekRejeitar);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                resetSlide(seekAceitar);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress value above 50 calls rejeitarCorrida. The bar is reset one second
                // later.
                if (progress > 50) {
                    rejeitarCorrida();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetSlide(seekRejeitar);
                        }
                    }, 1000);
                }
            }
        });

        ((TextView) findViewById(R.id.txtQtdCorridasLabel)).setText(Util.getDynamicString(this, R.string.corridas));

        layGanhos = (RelativeLayout)findViewById(R.id.layGanhos);
        layGanhos.setOnClickListener(v -> startActivity(new Intent(MainTaxistaActivity.this, MeusGanhosActivity.class)));

        layCreditos = (RelativeLayout)findViewById(R.id.layCreditos);
        layCreditos.setOnClickListener(v -> startActivity(new Intent(MainTaxistaActivity.this, MeusCreditosActivity.class)));

        layDescontoMaximo = (RelativeLayout)findViewById(R.id.layDescontoMaximo);
        layResumo = (RelativeLayout)findViewById(R.id.layResumo);
        layGrafico = (RelativeLayout)findViewById(R.id.layGrafico);
        layQtdCorridas = (RelativeLayout)findViewById(R.id.layQtdCorridas);
        layTempoOnline = (RelativeLayout)findViewById(R.id.layTempoOnline);
        layMotoristasOnline = (RelativeLayout)findViewById(R.id.layMotoristasOnline);
        layMotoristasOnlineHeader = (RelativeLayout)findViewById(R.id.layMotoristasOnlineHeader);
        layCorridasDia = (LinearLayout) findViewById(R.id.layCorridasDia);
        layResumoBody = (RelativeLayout)findViewById(R.id.layResumoBody);
        txtGanhosValue = (TextView)findViewById(R.id.txtGanhosValue);
        txtCreditosValue = (TextView)findViewById(R.id.txtCreditosValue);
        txtPercDescontoMaximo = (TextView)findViewById(R.id.txtPercDescontoMaximo);
        txtDescontoMaximo = (TextView)findViewById(R.id.txtDescontoMaximo);
        txtGanhosPeriodoValue = (TextView)findViewById(R.id.txtGanhosPeriodoValue);
        txtTempoOnlineValue = (TextView)findViewById(R.id.txtTempoOnlineValue);
        txtQtdCorridasValue = (TextView)findViewById(R.id.txtQtdCorridasValue);
        txtQtdMotoristasValue = (TextView)findViewById(R.id.txtQtdMotoristasValue);
        txtQtdMotoristasLabel = (TextView)findViewById(R.id.txtQtdMotoristasLabel);
        periodoView = (PeriodoView)findViewById(R.id.periodoView);
        periodoView.setPeriodos(PeriodoView.FiltroPeriodo.ULTIMO_MES, PeriodoView.FiltroPeriodo.ESTE_MES, PeriodoView.FiltroPeriodo.ULTIMA_SEMANA, PeriodoView.FiltroPeriodo.ESTA_SEMANA);
        periodoView.setPeriodoDefault(PeriodoView.FiltroPeriodo.ESTA_SEMANA);
        // A period change first clears the summary fields and then loads the new period from the
        // cache or the server. The cache is kept.
        periodoView.setOnPeriodChangedListener((periodo) -> {
            atualizarViewResumo(null, periodo);
            atualizarDadosResumoGanhos(false);
        });

        // Expanding the panel animates it open and reloads the current period with a fresh cache.
        // Collapsing only hides the body.
        periodoView.setOnCollapseViewListener((f) -> {
            if (!f) {
                Util.expand(layResumoBody);
                atualizarViewResumo(null, periodoView.getPeriodoAtual());
                atualizarDadosResumoGanhos(true);
            } else {
                layResumoBody.setVisibility(f?View.GONE:View.VISIBLE);
            }
        });
        pbLoading = (ProgressBar)findViewById(R.id.pbLoading);

        // The label for online drivers changes with the service kind: executive car, motorcycle
        // taxi, or taxi by default.
        int labelTaxisDisponiveis = R.string.taxi_condutores_online;
        if (Util.isTaxiExecutivo(this)) {
            labelTaxisDisponiveis = R.string.carro_condutores_online;
        } else if (Util.isMotoTaxi(this)) {
            labelTaxisDisponiveis = R.string.moto_condutores_online;
        }
        txtQtdMotoristasLabel.setText(labelTaxisDisponiveis);

        imgFotoCondutor = findViewById(R.id.imgFotoCondutor);
        imgAvisoCredito = findViewById(R.id.imgAvisoCreditos);

        txtNomeCondutor = (TextView) findViewById(R.id.txtNomeCondutor);
        txtNomeCondutor.setText(taxiObj.getNome());

        txtCategoriasCondutor = (TextView) findViewById(R.id.txtCategoriasCondutor);
        // Joins the driver's categories with ", ". The "see more" link is wired only when a
        // categories array exists. Tapping it lifts the one-line limit for five seconds and then
        // restores it.
        String[] categorias = taxiObj.getCategorias();
        if (categorias != null) {
            StringBuilder builderNomesCategorias = new StringBuilder();
            for (int i = 0; i < categorias.length; i++) {
                if (i > 0) {
                    builderNomesCategorias.append(", ");
                }
                builderNomesCategorias.append(categorias[i]);
            }
            if (!Util.ehVazio(builderNomesCategorias.toString())) {
                txtCategoriasCondutor.setVisibility(View.VISIBLE);
                txtCategoriasCondutor.setText(builderNomesCategorias.toString());
            } else {
                txtCategoriasCondutor.setVisibility(View.GONE);
            }

            txtVerMais = (TextView) findViewById(R.id.txtVerMais);
            txtVerMais.setOnClickListener(v -> {
                txtCategoriasCondutor.setMaxLines(999);
                txtVerMais.setVisibility(View.GONE);
                handler.postDelayed(() -> {
                    txtCategoriasCondutor.setMaxLines(1);
                    txtVerMais.setVisibility(View.VISIBLE);
                }, 5*1000);

            });
        }

        imgStar = (ImageView)findViewById(R.id.imgStar);
        txtAvaliacao = (TextView)findViewById(R.id.txtAvaliacao);

        chartResumo = findViewById(R.id.chartResumo);

        chartResumo.getDescription().setEnabled(false);
        chartResumo.setNoDataText("");

        chartResumo.setDoubleTapToZoomEnabled(false);
        chartResumo.setScaleXEnabled(false);
        chartResumo.setScaleYEnabled(false);
        chartResumo.setFitBars(true);
        chartResumo.setDrawBarShadow(false);

        chartResumo.setExtraOffsets(0,30,0,5);

        // Tapping highlights a bar only when it has a positive value, so empty days show no
        // marker. Returning false lets the chart keep handling the touch.
        chartResumo.setOnTouchListener(new ChartTouchListener(chartResumo) {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Highlight h = chartResumo.getHighlightByTouchPoint(event.getX(), event.getY());
                if (h != null && h.getY() > 0) {
                    chartResumo.highlightValue(h);
                }

                return false;
            }
        });

        CustomChartMarker customChartMarker = new CustomChartMarker(this, R.layout.custom_marker_view);
        customChartMarker.setChartView(chartResumo);
        chartResumo.setMarker(customChartMarker);
        chartResumo.getLegend().setEnabled(false);

        XAxis xAxis = chartResumo.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        xAxis.setTextColor(Color.WHITE);
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setSpaceMax(0.2f);
        xAxis.setSpaceMin(0.2f);
        xAxis.setTextSize(14);

        xAxis.setValueFormatter(new ValueFormatter() {
            public String getAxisLabel(float value, AxisBase axis) {

                // With exactly 7 bars the labels are weekdays starting on Monday. Otherwise each
                // index is shown as a 1-based day number, so value 0 becomes "1" and value 14
                // becomes "15".
                if (chartResumoLength == 7) {
                    String[] dias = new String[] { "Seg", "Ter", "Qua", "Qui", "Sex", "Sab", "Dom" };
                    return dias[(int)value];
                } else {
                    return String.format("%d", ((int)value + 1));
                }
            }
        });

        YAxis yAxis = chartResumo.getAxisLeft();
        yAxis.setEnabled(false);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawZeroLine(true);
        // The hidden left axis starts at 0, so all bars grow up from the same baseline.
        yAxis.setAxisMinimum(0.0f);

        chartResumo.getAxisRight().setEnabled(false);
        chartResumo.setClickable(false);
        chartResumo.setDragXEnabled(false);
        chartResumo.setDragYEnabled(false);
        chartResumo.setDrawGridBackground(false);


        rejeitarObj = RejeitarListSetupObj.getInstance();

        txtDataHoraSolicitacao = findViewById(R.id.txtSolicitacao);
        imgApp = findViewById(R.id.imgAppAceitarCorrida);

        super.inicializarView();

        Button btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
        btnBackHeader.setText(R.string.sair);
        btnBackHeader.setVisibility(View.INVISIBLE);

        layAceitarCorrida = findViewById(R.id.layAceitarCorrida);
        txtCorridaEndereco = (TextView) findViewById(R.id.corridaEndereco);
        txtObservacao = (TextView) findViewById(R.id.observacao);
        txtos = (TextView) findViewById(R.id.os);
        txtNota = (TextView) findViewById(R.id.txtNota);
        layNota = findViewById(R.id.layNota);
        layObservacao = findViewById(R.id.layObservacao);
        txtPagamento = (TextView) findViewById(R.id.txtPagamento);
        layPagamento = findViewById(R.id.layPagamento);
        txtCategoria = (TextView) findViewById(R.id.txtCategoria);
        imgCategoria = (ImageView) findViewById(R.id.imgCategoria);
        layCategoria = findViewById(R.id.layCategoria);

        layDescontoMaximo = (RelativeLayout) findViewById(R.id.layDescontoMaximo);
        txtDescontoMaximo = (TextView) findViewById(R.id.txtDescontoMaximo);
        txtPercDescontoMaximo = (TextView) findViewById(R.id.txtPercDescontoMaximo);

        layDescontoMaximo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exibirOpcoesDescontoMaximo();
            }
        });

        // The maximum-discount option is shown only when the configuration allows choosing it and
        // offers at least one value.
        if (configTaxistaObj.isPermite_escolher_desconto_maximo() && configTaxistaObj.getLista_desconto() != null && configTaxistaObj.getLista_desconto().length > 0) {
            atualizarDescontoMaximoLabel();
        } else {
            layDescontoMaximo.setVisibility(View.GONE);
        }

        txtBandeira = (TextView) findViewById(R.id.txtBandeira);
        txtTipoOperacao = (TextView) findViewById(R.id.txtTipoOperacao);

        btnAbrirMapa = (Button) findViewById(R.id.btnAbrirMapa);
        btnAbrirMapa.setOnClickListener((v) -> abrirMapa());
        layAbrirMapa = (RelativeLayout) findViewById(R.id.layAbrirMapa);
        layAbrirMapa.setOnClickListener((v) -> abrirMapa());
        layResumoStats = (RelativeLayout) findViewById(R.id.layResumoStats);
        layGrafico = (RelativeLayout)findViewById(R.id.layGrafico);
        txtResumoIndisponivel = (TextView) findViewById(R.id.txtResumoIndisponivel);
        btnVisibilidade = (ImageButton) findViewById(R.id.btnVisibilidade);
        btnVisibilidade.setOnClickListener(v -> exibirValores(!visibilidadeValores));
        btnInAppReviewAvaliar = (Button) findViewById(R.id.btnInAppReviewAvaliar);
        ((ImageView)findViewById(R.id.imgInAppReviewClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registrarAcao(RegistrarAcaoAppReviewService.ACOES.FECHAR, null, null);
                fecharModalPopup();
            }
        });

        ((ImageView)findViewById(R.id.imgNPSReviewClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnviarAvaliacaoNPSObj avaliacaoNPSObj = new EnviarAvaliacaoNPSObj();
                avaliacaoNPSObj.setTaxistaId(taxiObj.getTaxistaID());
                avaliacaoNPSObj.setNegado(true);
                EnviarAvaliacaoNPSService service = new EnviarAvaliacaoNPSService(MainTaxistaActivity.this, new ICallback() {
                    @Override
                    public void callback(String returnMensagem, Serializable obj) {
                        fecharModalPopup();
                    }
                });
                service.setShowErrorMessage(false);
                service.enviar(avaliacaoNPSObj);
            }
        });


        // The saved visibility choice is applied last. exibirValores ends by redrawing the chart
        // from cache, so cache must already exist when this runs.
        visibilidadeValores = getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).getBoolean(SHARED_PREFS_VISIBILIDADE_VALORES, true);
        exibirValores(visibilidadeValores);

        carregarFotoMotorista();
    }


    /**
     * Hides money values by making their text transparent over a gray or mustard rounded shape,
     * instead of removing it, so the layout keeps its size. The choice is saved at once and the
     * chart is redrawn, so bar colors and the highlight follow the new setting.
     */
    private void exibirValores(boolean visivel) {
        visibilidadeValores = visivel;

        int colorTransparente = getResources().getColor(R.color.transparente);
        int colorBlack = getResources().getColor(R.color.solid_black);
        int colorYellow = getResources().getColor(R.color.amarelinho);

        txtGanhosValue.setBackground(visibilidadeValores?null:getResources().getDrawable(R.drawable.rounded_gray_shape));
        txtGanhosValue.setTextColor(visivel?colorBlack:colorTransparente);

        txtCreditosValue.setBackground(visibilidadeValores?null:getResources().getDrawable(R.drawable.rounded_gray_shape));
        txtCreditosValue.setTextColor(visivel?colorBlack:colorTransparente);

        txtGanhosPeriodoValue.setBackground(visibilidadeValores?null:getResources().getDrawable(R.drawable.rounded_mustard_shape));
        txtGanhosPeriodoValue.setTextColor(visivel?colorYellow:colorTransparente);

        btnVisibilidade.setImageResource(visibilidadeValores?R.drawable.ic_visibility_off:R.drawable.ic_visibility);

        SharedPreferences.Editor editor = getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_VISIBILIDADE_VALORES, visibilidadeValores);
        editor.apply();

        atualizarResumo();
    }

    private void resetSlide(SeekBar seek) {
        seek.setProgress(0);
    }

    /**
     * Records the offer's request ID in the rejected list so mostrarAceitarCorrida skips it from
     * now on, stops the alert sound and rebuilds the screen from the stored state.
     */
    private void rejeitarCorrida() {

        if (corrida == null) {
            return;
        }
        rejeitarObj.addSolicitacaoID(this, corrida.getId());
        ManagerUtil.eliminarLoopSom();

        contextualizarAmbiente();
    }

    public void onStart() {
        super.onStart();
    }

    public void onPause() {
        super.onPause();
        // Stops the countdown. The next queued tick sees the flag cleared and ends without hiding
        // the panel.
        contandoSegundosRestantes = false;
    }

    public void onResume(){

        // Both services are cleared before super.onResume, so each resume creates them again.
        // While estatisticasService is null, contextualizarAmbiente treats statistics as not yet
        // loaded in this resume.
        goingMapScreen = false;
        estatisticasService = null;
        resumoGanhosService = null;
        super.onResume();

        mc.addClientReceiver(this);

        if (loggedOut) {
            finish();
            return;
        }

        // A pending authorization redirect is consumed before anything else, so the authorization
        // screen opens only once per request.
        if (getRedirectAutorizacao()) {
            setRedirectAutorizacao(this, false);
            startActivity(new Intent(this, AutorizacaoActivity.class));
            return;
        }

        ConfiguracaoTaxistaUtil.getConfiguracoesBandeira(this);

        // A ride popup stored by the service is shown only if no countdown is running, the result
        // succeeded and a most recent ride can be picked. In that case the usual screen rebuild is
        // skipped so it does not hide the new offer.
        CorridasDisponiveisObj corridaDisponivelPopupTaxista = CorridasDisponiveisService.getCorridaDisponivelPopupTaxista();

        boolean reniciarAmbiente = !contandoSegundosRestantes;

        if (corridaDisponivelPopupTaxista != null && !contandoSegundosRestantes && corridaDisponivelPopupTaxista.isSuccess() && corridaDisponivelPopupTaxista.buscarCorridaMaisRecente(this) != null) {

            verificarCorridasDisponiveis(corridaDisponivelPopupTaxista);
            reniciarAmbiente = false;
        }

        // A ride cancelled by the customer skips the server reload, so contextualizarAmbiente can
        // show the cancellation reason taken from local state.
        if (reniciarAmbiente) {
            if (solObj.getCanceladaPeloCliente()) {
                recontextualizacao = false;
            }
            if (recontextualizacao) {
                recontextualizacao = false;
                contextualizacaoInicial();
            } else {
                contextualizarAmbiente();
            }
        }


        if (Util.hasEllipsis(txtCategoriasCondutor)) {
            txtVerMais.setVisibility(View.VISIBLE);
        }

        // Checks for pending app-review or NPS prompts once per instance and again whenever solObj
        // asks for it, and clears both triggers so the check does not repeat on the next resume.
        if (showInAppReview || solObj.getShowAppReview()) {
            obterAvaliacoesPendentes();
            showInAppReview = false;
            solObj.setShowAppReview(false);
        }

        // Drivers who only do deliveries never see the online-driver count, map shortcuts or the
        // discount picker.
        if (configTaxistaObj.isFaz_somente_entregas()) {
            layMotoristasOnline.setVisibility(View.GONE);
            layAbrirMapa.setVisibility(View.GONE);
            btnAbrirMapa.setVisibility(View.GONE);
            layDescontoMaximo.setVisibility(View.GONE);
        } else {
            atualizarTaxistasAtivos();
        }
    }

    protected boolean canShowAlerts() {
        // Alerts are suppressed while the screen is jumping to or set to jump to the map screen.
        // Otherwise the base class decides.
        return !goMapScreen && !goingMapScreen ? super.canShowAlerts() : false;
    }



	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

    /**
     * Fetches the driver's current ride from the server before the screen is usable. The toggle
     * stays unclickable until contextualizarAmbiente turns it back on. With no response or an
     * unsuccessful one, a toast is shown and the fetch repeats ten seconds later unless the screen
     * is paused. A successful response with data updates solObj, while one without data deletes
     * the stored request.
     */
    private void contextualizacaoInicial() {

        detalhesCorridaTaxistaService = new DetalhesCorridaTaxistaService(this, true, new ICallback() {
            @Override
            public void callback(String returnMensagem, Serializable resposta) {

                MainTaxistaActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean novaTentativa = false;
                        boolean removerSol = true;
                        if (resposta == null) {
                            novaTentativa = true;
                        } else {
                            DetalhesCorridaTaxistaObj detalhesCorrida = (DetalhesCorridaTaxistaObj) resposta;
                            if (!detalhesCorrida.isSuccess()) {
                                novaTentativa = true;
                            } else if (detalhesCorrida.getResponse() != null) {
                                solObj.updateFromDetalhesCorrida(MainTaxistaActivity.this, detalhesCorrida.getResponse());
                                removerSol = false;
                            }
                        }
                        if (novaTentativa) {
                            MainTaxistaActivity.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MainTaxistaActivity.this, MainTaxistaActivity.this.getResources().getString(R.string.novaTentativa) + " 10 s", Toast.LENGTH_LONG).show();
                                }
                            });
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (!isPaused) {
                                        contextualizacaoInicial();
                                    }
                                }
                            }, 10000);
                        } else {
                            if (removerSol) {
                                solObj.apagar(MainTaxistaActivity.this);
                            }
                            contextualizarAmbiente();
                        }
                    }

                });
            }

        });

        layAlternarTela.setClickable(false);
        setMainButton(StatusMainButtonEnum.CORRIDA);

        DetalhesCorridaTaxistaObj detalhesCorridaObj = new DetalhesCorridaTaxistaObj();
        detalhesCorridaObj.setTaxista_id(taxiObj.getTaxistaID());
        detalhesCorridaObj.setUser_id(configObj.getToken());
        detalhesCorridaTaxistaService.enviar(detalhesCorridaObj);

    }

    /**
     * Rebuilds the screen from solObj's request status. Any non-empty status other than finished,
     * not attended, awaiting acceptance or cancelled marks the driver busy and moves to ride
     * tracking. Every other status ends with the stored request deleted, the offer panel hidden
     * and the countdown stopped.
     */
    private void contextualizarAmbiente() {
        layAlternarTela.setClickable(true);
        setMainButton(StatusMainButtonEnum.CORRIDA);

        SolicitarTaxiObj.StatusSolicitacaoObj statusObj = solObj.getSolicitacao().getStatusSolicitacao();

        Util.dlog("--- Status = " + (statusObj != null ?statusObj.getStatus() : "nulo") +  "----------------");

        if (!Util.ehVazio(statusObj.getStatus())
                && !StatusSolicitacaoEnum.FINALIZADO.getData().equals(statusObj.getStatus())
                && !StatusSolicitacaoEnum.NAO_ATENDIDO.getData().equals(statusObj.getStatus())
                && !StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData().equals(statusObj.getStatus())
                && !StatusSolicitacaoEnum.CANCELADO.getData().equals(statusObj.getStatus())) {

            // STATUS TAXI
            tbStatusTaxi.setChecked(true);
            taxiObj.setStatus(StatusTaxiEnum.OCUPADO);
            taxiObj.salvar(this);

            // CONTEXTO

            acompanharSolicitacao();

        } else {

            // A finished or cancelled ride frees the driver and clears the stored ride list. A
            // finished one also clicks the screen toggle on the next handler turn.
            if (StatusSolicitacaoEnum.FINALIZADO.getData().equals(statusObj.getStatus()) || StatusSolicitacaoEnum.CANCELADO.getData().equals(statusObj.getStatus())) {
                listaCorridas = null;
                tbStatusTaxi.setChecked(false);
                taxiObj.setStatus(StatusTaxiEnum.LIVRE);
                taxiObj.salvar(this);

                Util.showIconStatusBar(this, StatusTaxiEnum.getText(StatusTaxiEnum.LIVRE.getData(), this));

                if (StatusSolicitacaoEnum.FINALIZADO.getData().equals(statusObj.getStatus())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            layAlternarTela.performClick();
                        }
                    });
                }
            }

            // A cancellation by the customer that has a reason shows that reason. Only after the
            // driver closes the notice is the toggle clicked.
            if (StatusSolicitacaoEnum.CANCELADO.getData().equals(statusObj.getStatus()) && !Util.ehVazio(solObj.getMotivoCancelamento().getMotivoCorreto()) && solObj.getCanceladaPeloCliente()) {
                Util.showMessageAviso(this, Util.getDynamicString(this, R.string.msgCancelamentoPassageiro, solObj.getMotivoCancelamento().getMotivoCorreto()), new ICallback() {
                    @Override
                    public void callback(String returnMensagem, Serializable resposta) {
                        MainTaxistaActivity.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                layAlternarTela.performClick();
                            }
                        });
                    }
                });
            }
            solObj.apagar(this);

            layAceitarCorrida.setVisibility(View.GONE);
            contandoSegundosRestantes = false;

            // An unread chat message is replayed as a local new-message push built from the stored
            // conversation and sequence. Both stored IDs must parse as integers and both must be
            // positive. When there is no unread message, statistics load once per resume, because
            // atualizarDadosEstatisticas leaves estatisticasService non-null.
            if (taxiObj.hasMensagemNaoLida()) {
                int t = Integer.parseInt(taxiObj.getMensagem_nao_lida_id());
                int s = Integer.parseInt(taxiObj.getUltimo_sequencial());

                if (t > 0 && s > 0) {

                    MessageController mc = MessageController.getInstance(this);

                    MensagemJson mjs = new MensagemJson();
                    mjs.eu = false;
                    mjs.sq = taxiObj.getUltimo_sequencial();

                    PushPayloadObj pl = new PushPayloadObj();
                    pl.setPushType(PushObjFactory.PUSH_TYPE_NOVA_MENSAGEM_CONVERSA);
                    pl.setConversaId(taxiObj.getConversa_nao_lida_id());
                    pl.setMensagemWAJson(mjs);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mc.notificationMessageFromGCMArrived(MainTaxistaActivity.this, pl, true);
                        }
                    });
                }
            } else {
                if (!isPaused && estatisticasService == null) {
                    atualizarDadosEstatisticas(true);
                    if (resumedfromOtherActivity) {
                        periodoView.collapseView(true, false);
                    }
                }
            }
        }
    }

    /**
     * Creates the statistics service once and reuses it. On success it stores the credit and
     * earnings balances on taxiObj and refreshes the header. On failure it marks the period
     * unavailable and shows the message, falling back to the first validation error when the
     * service gave no message.
     */
    private void atualizarDadosEstatisticas(boolean mostrarProgress) {

        if (estatisticasService == null) {
            estatisticasService = new EstatisticasService(this, (mensagem, resposta) -> {
                boolean hasFalha = true;

                if (resposta != null) {
                    EstatisticasObj obj = (EstatisticasObj) resposta;
                    if (obj.isSuccess()) {
                        hasFalha = false;
                        taxiObj.setSaldoCreditos(obj.getResponse().getSaldoCreditos());
                        taxiObj.setSaldoGanhos(obj.getResponse().getSaldoGanhos());
                        atualizarViews(obj.getResponse());
                    } else {
                        if (Util.ehVazio(mensagem) && obj.getValidationErrors() != null && obj.getValidationErrors().length > 0) {
                            mensagem = obj.getValidationErrors()[0].getMessage();
                        }
                    }
                }

                if (hasFalha) {
                    periodoView.setPeriodoDia(getString(R.string.indisponivel));
                    if (!Util.ehVazio(mensagem)) {
                        Util.showMessageAviso(this, mensagem);
                    }
                }
            });
        }

        EstatisticasObj obj = new EstatisticasObj();
        obj.setTaxista_id(taxiObj.getTaxistaID());
        obj.setUser_id(configObj.getToken());

        estatisticasService.setProgressCancelable(true);
        estatisticasService.setShowProgress(mostrarProgress);
        estatisticasService.enviar(obj);
    }

    /**
     * Shows the earnings summary for the selected period from the cache, or requests it. The
     * callback stores the result under the period given in the response, not the one selected now,
     * so a late answer for an earlier period still fills its own slot. The spinner appears only
     * when enviar reports that the request was sent.
     */
    private void atualizarDadosResumoGanhos(boolean alterouVisao) {

        if (alterouVisao || cache == null) {
            cache = new HashMap<>();
        }

        if (resumoGanhosService == null) {

            resumoGanhosService = new ResumoGanhosService(this, (mensagem, resposta) -> {
                        pbLoading.setVisibility(View.GONE);
                        boolean hasFalha = false;
                        String erro = null;

                        if (resposta != null) {
                            ResumoGanhosObj obj = (ResumoGanhosObj) resposta;
                            if (obj.isSuccess()) {
                                PeriodoView.FiltroPeriodo periodo = PeriodoView.FiltroPeriodo.getFiltroPeriodoFromSigla(obj.getPeriodo());
                                cache.put(periodo, obj.getResponse());
                                atualizarViewResumo(obj.getResponse(), periodo);
                            } else {
                                hasFalha = true;
                                if (obj.getValidationErrors() != null && obj.getValidationErrors().length > 0) {
                                    erro = obj.getValidationErrors()[0].getMessage();
                                }
                            }
                        } else {
                            hasFalha = true;
                        }

                        // On failure the chart area is replaced by a text: the first validation
                        // error when there is one, otherwise a generic message.
                        if (hasFalha) {
                            periodoView.setPeriodoDia(getString(R.string.indisponivel));
                            if (!Util.ehVazio(erro)) {
                                txtResumoIndisponivel.setText("Erro ao obter dados:\n" + erro);
                            } else {
                                txtResumoIndisponivel.setText("Dados indisponíveis no momento");
                            }
                            atualizarResumo(null, true);
                        }
            });
            resumoGanhosService.setShowErrorMessage(false);
        }

        if (cache.containsKey(periodoView.getPeriodoAtual())) {
            atualizarViewResumo(cache.get(periodoView.getPeriodoAtual()), periodoView.getPeriodoAtual());
        } else {
            ResumoGanhosObj obj = new ResumoGanhosObj();
            obj.setTaxista_id(taxiObj.getTaxistaID());
            obj.setPeriodo(periodoView.getPeriodoAtual());
            obj.setUser_id(configObj.getToken());
            resumoGanhosService.setShowProgress(false);
            if (resumoGanhosService.enviar(obj)) {
                pbLoading.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the header from a statistics response. The credits row appears only when the response
     * has a credit balance, and it is colored red-ish, warning or black according to the driver's
     * credit alerts. Online minutes are turned into seconds for formataTempo. For example, 90.5
     * minutes becomes 5430.
     */
    private void atualizarViews(EstatisticasObj.EstatisticasJson dadosEstatisticas) {

        if (dadosEstatisticas == null) {
            return;
        }

        String siglaMoeda = configTaxistaObj.getSiglaMoeda();

        txtGanhosValue.setText(Util.formatarMoeda(dadosEstatisticas.getSaldoGanhos(), siglaMoeda));

        if (dadosEstatisticas.hasSaldoCreditos()) {

            layCreditos.setVisibility(View.VISIBLE);
            txtCreditosValue.setText(Util.formatarMoeda(dadosEstatisticas.getSaldoCreditos(), siglaMoeda));
            int cor;
            if (taxiObj.isAvisoCreditoSemCredito()) {
                cor = ContextCompat.getColor(this, R.color.aviso_creditos_insuficientes_highlight);
                imgAvisoCredito.setColorFilter(cor);
                imgAvisoCredito.setVisibility(View.VISIBLE);
            } else if (taxiObj.isAvisoCreditoAcionarRecarga()) {
                cor = ContextCompat.getColor(this, R.color.aviso_creditos_esgotando_highlight);
                imgAvisoCredito.setColorFilter(cor);
                imgAvisoCredito.setVisibility(View.VISIBLE);
            } else {
                cor = ContextCompat.getColor(this, R.color.solid_black);
                imgAvisoCredito.setVisibility(View.GONE);
            }
            txtCreditosValue.setTextColor(cor);
        } else {
            layCreditos.setVisibility(View.GONE);
        }
        if (dadosEstatisticas.getMinutos_trabalhados() != null) {
            if (dadosEstatisticas.getMinutos_trabalhados() > this.currentMinutosTrabalhados) {
                this.currentMinutosTrabalhados = dadosEstatisticas.getMinutos_trabalhados();
            }
            txtTempoOnlineValue.setText(Util.formataTempo(this, String.format("%d", Math.round(this.currentMinutosTrabalhados * 60))));
            txtTempoOnlineValue.setVisibility(View.VISIBLE);
        } else {
            txtTempoOnlineValue.setVisibility(View.GONE);
        }

        txtAvaliacao.setText(String.format("%1$.1f", dadosEstatisticas.getMedia_avaliacoes()));

        // The rating and its star are hidden when the average is exactly 0 or the driver only does
        // deliveries.
        if (dadosEstatisticas.getMedia_avaliacoes() != 0d && !configTaxistaObj.isFaz_somente_entregas()) {
            txtAvaliacao.setText(String.format("%1$.1f", dadosEstatisticas.getMedia_avaliacoes()));
            imgStar.setVisibility(View.VISIBLE);
        } else {
            txtAvaliacao.setText("");
            imgStar.setVisibility(View.GONE);
        }
    }

    /**
     * A null summary clears the period totals and the chart. Otherwise it shows ride count and
     * period earnings. The period label is the month name for month filters and a "start - end"
     * range for week filters, or empty when the response has no breakdown.
     */
    private void atualizarViewResumo(ResumoGanhosObj.ResumoGanhosJson resposta, PeriodoView.FiltroPeriodo periodo) {

        if (resposta == null) {
            txtGanhosPeriodoValue.setText("");
            txtQtdCorridasValue.setText("");
            atualizarResumo(null, false);
            return;
        }

        String siglaMoeda = configTaxistaObj.getSiglaMoeda();

        txtQtdCorridasValue.setText(String.format("%d", resposta.getQuantidade_corridas()));
        txtGanhosPeriodoValue.setText(Util.formatarMoeda(resposta.getSaldoGanhosPeriodo(), siglaMoeda));

        if (resposta.hasResumo()) {

            if (PeriodoView.FiltroPeriodo.ESTE_MES.getSigla().equals(periodo.getSigla()) || PeriodoView.FiltroPeriodo.ULTIMO_MES.getSigla().equals(periodo.getSigla())) {
                periodoView.setPeriodoDia(Util.getDataMesExtenso(resposta.getPeriodoInicio()));
            } else {
                periodoView.setPeriodoDia(String.format("%s - %s", Util.getDataFormatadaAbrev(resposta.getPeriodoInicio()), Util.getDataFormatadaAbrev(resposta.getPeriodoFim())));
            }

        } else {
            periodoView.setPeriodoDia("");
        }
        atualizarResumo(resposta.getResumo(), false);
    }

    /**
     * Redraws the chart from the cached summary of the current period. It does nothing when that
     * period is not cached or its entry is null.
     */
    private void atualizarResumo() {
        if (cache.containsKey(periodoView.getPeriodoAtual())) {
            ResumoGanhosObj.ResumoGanhosJson resposta = cache.get(periodoView.getPeriodoAtual());
            if (resposta == null) {
                return;
            }
            atualizarResumo(resposta.getResumo(), false);
        }
    }

    private TextView txtResumoIndisponivel;
    RelativeLayout layResumoStats;

    /**
     * Draws one bar per day of the summary. With indisponivel set, the chart and stats give way to
     * the error text. With null data, an existing chart is emptied and an empty one is left alone.
     */
    private synchronized void atualizarResumo(ResumoGanhosObj.ResumoGanhos[] resumoGanhosObjs, boolean indisponivel) {

        txtResumoIndisponivel.setVisibility(indisponivel?View.VISIBLE:View.GONE);
        layResumoStats.setVisibility(indisponivel?View.GONE:View.VISIBLE);
        layGrafico.setVisibility(!indisponivel?View.VISIBLE:View.GONE);

        if (resumoGanhosObjs == null) {
            if (chartResumo != null && chartResumo.getBarData() != null) {
                List<BarEntry> entries = new ArrayList<>();
                BarDataSet barDataSet = new BarDataSet(entries, "Dia");

                BarData data = new BarData(barDataSet);

                chartResumo.setData(data);
                chartResumo.invalidate();
            }
            return;
        }

        List<BarEntry> entries = new ArrayList<>();
        chartResumoLength = resumoGanhosObjs.length;
        long milliNow = System.currentTimeMillis();
        int lastDateIndex = -1;

        for(int i=0; i<chartResumoLength; i++) {

            // The bar to highlight is the last entry whose date lies from 0 up to 23 hours before
            // now, which is the day whose midnight falls within the last 24 hours. For example,
            // among seven daily entries with today at index 3, bar 3 is selected. With no match
            // the index becomes the bar count, one past the last bar.
            Date dateEntry = Util.getDateFromString(resumoGanhosObjs[i].getData(), "yyyy-MM-dd");

            long diffInHours = TimeUnit.MILLISECONDS.toHours(milliNow - dateEntry.getTime());
            if (diffInHours >= 0 && diffInHours < 24) {
                lastDateIndex = i;
            }

            entries.add(new BarEntry(i, resumoGanhosObjs[i].getValor().floatValue()));
        }

        if (lastDateIndex < 0) {
            lastDateIndex = chartResumoLength;
        }

        BarDataSet barDataSet = new BarDataSet(entries, "Dia");

        // With values hidden, the bars are drawn transparent and no bar is highlighted, so the
        // chart reveals no amounts.
        barDataSet.setColors(new int[]{getResources().getColor(visibilidadeValores?R.color.cinza_grafico_resumo:R.color.transparente)});
        barDataSet.setHighLightColor(getResources().getColor(R.color.solid_white));
        barDataSet.setHighLightAlpha(255);
        barDataSet.setDrawValues(false);

        BarData data = new BarData(barDataSet);
        data.setBarWidth(0.7f);

        chartResumo.setData(data);
        chartResumo.animateY(700, Easing.EaseOutCirc);
        chartResumo.invalidate();


        if (visibilidadeValores) {
            Highlight h = new Highlight(lastDateIndex, 0, 0);
            chartResumo.highlightValue(h, true);
        } else {
            chartResumo.highlightValue(null);
        }

    }

    /**
     * Reads the setting and count on the calling thread and applies them on the handler. The map
     * row shows when online drivers are shown and the driver is not delivery-only. The standalone
     * map button shows only when neither holds, and delivery-only drivers get neither.
     */
    @Override
    protected void atualizarTaxistasAtivos() {

        boolean exibir = configTaxistaObj.getExibe_taxistas_online();
        String taxistaPeopleTxt = TaxiSetupObj.carregar(this).getTaxistasAtivos();
        handler.post(() -> {

            layMotoristasOnline.setVisibility((exibir && !configTaxistaObj.isFaz_somente_entregas())?View.VISIBLE:View.GONE);

            if (!Util.ehVazio(taxistaPeopleTxt)) {
                txtQtdMotoristasValue.setText(TaxiSetupObj.carregar(this).getTaxistasAtivos());
            } else {
                txtQtdMotoristasValue.setText("");
            }

            layAbrirMapa.setVisibility(exibir && !configTaxistaObj.isFaz_somente_entregas()?View.VISIBLE:View.GONE);
            btnAbrirMapa.setVisibility(exibir || configTaxistaObj.isFaz_somente_entregas()?View.GONE:View.VISIBLE);
        });

    }


    /**
     * A driver with no stored maximum discount gets the configuration's largest value. At 0 the
     * label reads "no discount" and the secondary text is hidden. Otherwise the percentage is
     * shown.
     */
    private void atualizarDescontoMaximoLabel() {

        if (taxiObj.getDesconto_maximo() == null) {
            taxiObj.setDesconto_maximo(configTaxistaObj.getMaiorDesconto());
        }

        if (taxiObj.getDesconto_maximo() == 0) {
            txtDescontoMaximo.setVisibility(View.GONE);
        } else {
            txtDescontoMaximo.setVisibility(View.VISIBLE);
        }
        if (taxiObj.getDesconto_maximo() == 0) {
            txtPercDescontoMaximo.setText(getString(R.string.sem_desconto_info));
        } else {
            txtPercDescontoMaximo.setText(getString(R.string.desconto_maximo_perc, taxiObj.getDesconto_maximo()));
        }
    }

    @Override
    protected void doMainButtonPressed() {
        // Passes the current ride snapshot, possibly null, to the rides list screen and opens it
        // without a transition animation.
        CorridasDisponiveisTaxiObj.getInstance().setCorridasJson(listaCorridas);
        startActivity(new Intent(this, CorridasActivity.class));
        overridePendingTransition(0, 0);
    }
	
    /**
     * Handles pushes sent to this screen. Available rides go into the offer check and pending
     * rides open the pending tab, and both report true. A credit operation only schedules a silent
     * statistics refresh and still returns false, as do all other objects.
     */
    @Override
    public boolean notificationCallback(Object obj) {


        if (obj instanceof CorridasDisponiveisObj) {
            verificarCorridasDisponiveis((CorridasDisponiveisObj) obj);
            return true;
        }
        else if (obj instanceof CorridasPendentesObj) {
            handler.post(new Runnable() {
                public void run() {
                    CorridasPendentesObj corObj = (CorridasPendentesObj) obj;
                    if(corObj.isSuccess()){
                        mostrarCorridasPendentes(corObj);
                    }
                }
            });

            return true;
        } else if (obj instanceof PushPayloadObj) {

            PushPayloadObj payLoad = (PushPayloadObj)obj;
            if (PushObjFactory.isMchPayOperacaoCredito(payLoad)) {
                handler.post(() -> atualizarDadosEstatisticas(false));

            }

        }

        return false;
    }

    private void verificarCorridasDisponiveis(final CorridasDisponiveisObj corObj){

        // Offers are considered only while no countdown runs and the driver is free. The stored
        // service result is cleared in both branches, and the list is cloned so later changes to
        // the response array do not reach listaCorridas. The most recent ride is picked and shown
        // on the handler.
        if(!contandoSegundosRestantes && taxiObj.isLivre()) {
            if (corObj.isSuccess()) {

                if (corObj.getResponse() == null || corObj.getResponse().getDisponiveis() == null || corObj.getResponse().getDisponiveis().length == 0) {
                    listaCorridas = null;
                    CorridasDisponiveisService.setCorridasDisponiveis(null);
                } else {
                    listaCorridas = corObj.getResponse().getDisponiveis().clone();
                    CorridasDisponiveisService.setCorridasDisponiveis(null);
                    handler.post(new Runnable() {
                        public void run() {

                            final CorridasDisponiveisObj.CorridaJson corridaSolicitacao = corObj.buscarCorridaMaisRecente(MainTaxistaActivity.this);

                            mostrarAceitarCorrida(corridaSolicitacao);
                        }
                    });
                }

            } else {
                listaCorridas = null;
            }
        }
    }


    private void mostrarCorridasPendentes(CorridasPendentesObj obj){

        // Opens the rides list on its pending tab, but only when the base class reports that this
        // screen should give way.
        if (super.shouldFinishActivity()) {
            Intent it = new Intent(this, CorridasActivity.class);
            it.putExtra("mostrar_aba_padrao", TipoCorridaEnum.PENDENTES.getID());
            startActivity(it);
        }

    }

    /**
     * Back is tracked on its first press and consumed, so onKeyUp can act on the release. Repeats
     * from holding the key fall through to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
                && !event.isCanceled()) {

            // Envia o app para segundo plano em vez de fechar a tela
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void onStop() {
        super.onStop();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data ) {

        super.onActivityResult( requestCode, resultCode, data );

        // 1510 is the request code the NPS popup uses when it opens the score modal. The returned
        // digit is an index from 0 to 10 into npsDigits, which apresentarNPSReviewPopup fills
        // before starting that request. A digit of -1 means none was chosen.
        if (requestCode == 1510 && resultCode == RESULT_OK) {

            boolean deveFecharPopup = data.getBooleanExtra("DEVE_FECHAR_POPUP_MODAL", false);
            int digitoSelecionado = data.getIntExtra("NPS_DIGITO_SELECIONADO", -1);

            if (deveFecharPopup) {
                fecharModalPopup();
            }
            if (digitoSelecionado > -1) {

                for (Button btn: npsDigits) {
                    btn.setSelected(false);
                }
                npsDigits[digitoSelecionado].setSelected(true);
            }
        }
    }

    /**
     * Written with commit rather than apply, so the flag is on disk before the caller moves on.
     * onResume reads it back with getRedirectAutorizacao.
     */
    public static void setRedirectAutorizacao(Context context, boolean val) {
        SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_REDIRECT_AUTORIZACAO, val);
        editor.commit();
    }

    public boolean getRedirectAutorizacao() {
        return getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).getBoolean(SHARED_PREFS_REDIRECT_AUTORIZACAO, false);
    }

    /**
     * Opens navigation in the app the driver chose in preferences, but only if that app is
     * installed. Google Maps gets a new-task flag and Waze triggers a location read first.
     * Anything else falls back to a generic geo:0,0 view intent. The chosen app name, or "Nenhum",
     * is logged to analytics, and a failed launch shows a "no map app" notice.
     */
    public void abrirMapa() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String defaultRouteMap =  prefs.getString("pref_default_map_route", null);

        Intent mapIntent = new Intent(Intent.ACTION_VIEW);
        String appMap = "Nenhum";

        if (Util.isMapsInstalled(getBaseContext()) && Util.MAPS_FOUND.equals(defaultRouteMap)) {
            mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mapIntent.setPackage("com.google.android.apps.maps");
            appMap = "Google Maps";
        } else if (Util.isWazeInstalled(getBaseContext()) && Util.WAZE_FOUND.equals(defaultRouteMap)) {
            LocationGooglePlayRetriever loc = LocationGooglePlayRetriever.getInstance(this);
            loc.getCurrentGPSData();
            mapIntent.setPackage("com.waze");
            appMap = "Waze";
        } else {
            mapIntent.setData(Uri.parse(String.format("geo:0,0")));
        }

        Util.logGAEvent(((CustomApplication)getApplication()).getDefaultTracker(),
                                getString(R.string.ga_interacao),
                                getString(R.string.ga_interacao_abrir_mapa),
                                appMap,
                                null);
        try {
            startActivity(mapIntent);
        } catch (Exception e) {
            Util.showMessageAviso(this, R.string.nenhumAppMapaInstalado);
        }

    }

    /**
     * Lists the configured discount limits with the driver's current one pre-selected, showing 0
     * as the "no discount" option. For example, limits [0, 10, 20] with a current 10 select
     * position 1 and show the labels no discount, 10% and 20%. The choice is read from the
     * dialog's checked item.
     */
    private void exibirOpcoesDescontoMaximo() {

        Integer[] array_limite_descontos = configTaxistaObj.getLista_desconto();

        if (array_limite_descontos != null && array_limite_descontos.length > 0) {
            String[] list = new String[array_limite_descontos.length];

            int posicaoSelecionada = 0;

            for (int i = 0; i < array_limite_descontos.length; i++) {
                if (array_limite_descontos[i].equals(taxiObj.getDesconto_maximo())) {
                    posicaoSelecionada = i;
                }
                if ( array_limite_descontos[i] == 0) {
                    list[i] = Util.getDynamicString(this, R.string.sem_desconto_option);
                } else {
                    list[i] = getString(R.string.percentual_de_desconto, array_limite_descontos[i]);
                }
            }

            Util.showSingleChoiceDialog(this,
                    Util.getDynamicString(this, R.string.alerta_desconto_maximo_title),
                    list,
                    posicaoSelecionada,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int pos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                            salvarDesconto(array_limite_descontos[pos]);
                        }
                    }
            );
        }
    }

    /**
     * Saves the new limit on the server first. Only a successful reply stores it on taxiObj and
     * refreshes the label. A failure with a message shows it, and the local value stays as it was.
     */
    private void salvarDesconto(Integer novo_desconto) {

        SalvarFiltrosService salvarFiltrosService = new SalvarFiltrosService(this, (mensagem, resposta) -> {

            boolean hasErro = true;
            if (resposta != null) {
                DefaultObj obj = (DefaultObj) resposta;
                if (obj.isSuccess()) {
                    taxiObj.setDesconto_maximo(novo_desconto);
                    taxiObj.salvar(this);
                    hasErro = false;
                    handler.post(() -> atualizarDescontoMaximoLabel());
                }
            }
            if (hasErro && !Util.ehVazio(mensagem)) {
                Util.showMessageAviso(this, mensagem);
            }
        });

        SalvarFiltrosService.FiltrosObj obj = new SalvarFiltrosService.FiltrosObj();
        obj.setDesconto_maximo(novo_desconto);
        obj.setTaxista_id(taxiObj.getTaxistaID());
        salvarFiltrosService.enviar(obj);
    }

    /**
     * Asks the server which prompts are due. The app-store review takes priority, and NPS is
     * considered only when the review is not due. Any parsing error or returned message hides the
     * review panel.
     */
    private void obterAvaliacoesPendentes() {

        layInAppReview = (RelativeLayout) findViewById(R.id.layInAppReview);

        ObterAvaliacoesPendentesService service = new ObterAvaliacoesPendentesService(this, new ICallback() {
            @Override
            public void callback(String returnMensagem, Serializable resposta) {


                if (resposta != null) {
                    try {

                        ObterPendentesObj resp = (ObterPendentesObj)resposta;
                        if (resp.isSuccess()) {
                            if (resp.getResponse().getAppReview().isMostrar()) {
                                apresentarInAppReviewPopup();
                            } else {
                                layInAppReview.setVisibility(View.GONE);
                                if (resp.getResponse().isNps_mostrar()) {
                                    verificarNPSAcaoPendenteMostrarPopup();
                                }
                            }
                        }
                    } catch(Exception e) {
                        CrashUtil.logException(e);
                        layInAppReview.setVisibility(View.GONE);
                    }
                }
                if (!Util.ehVazio(returnMensagem)) {
                    layInAppReview.setVisibility(View.GONE);
                }
            }
        });

        ObterPendentesObj obj = new ObterPendentesObj();
        obj.setTaxista_id(taxiObj.getTaxistaID());
        service.setShowErrorMessage(false);
        service.enviar(obj);

    }

    /**
     * If an earlier NPS answer is still stored as pending, it is sent again, with tokens[0] as the
     * score and tokens[1] as the justification, instead of asking again. The pending state is
     * cleared only after a successful send. Otherwise the NPS popup opens.
     */
    private void verificarNPSAcaoPendenteMostrarPopup() {

        if (taxiObj.getNPSAcaoPendente(this) == NPSAcaoPendenteEnum.PENDING) {
            String[] tokens = taxiObj.getNPSRespostaPendente(this);

            EnviarAvaliacaoNPSObj obj = new EnviarAvaliacaoNPSObj();
            obj.setTaxistaId(taxiObj.getTaxistaID());
            obj.setNegado(false);
            obj.setNota(Integer.parseInt(tokens[0]));
            obj.setJustificativa(tokens[1]);

            EnviarAvaliacaoNPSService service = new EnviarAvaliacaoNPSService(this, new ICallback() {
                @Override
                public void callback(String s, Serializable serializable) {

                    boolean erro = true;

                    if (serializable != null) {
                        erro = !((EnviarAvaliacaoNPSObj)serializable).isSuccess() ;
                    }

                    if (!erro) {
                        taxiObj.setNPSAcaoPendente(MainTaxistaActivity.this, NPSAcaoPendenteEnum.NONE);
                    }
                }
            });
            service.setShowErrorMessage(false);
            service.enviar(obj);
        } else {
            apresentarNPSReviewPopup();
        }
    }

    /**
     * Closes whichever prompt is showing: the app-review panel when it is visible, otherwise the
     * NPS panel.
     */
    private void fecharModalPopup() {
        View lay = findViewById(R.id.layInAppReview);
        if (lay.getVisibility() == View.INVISIBLE || lay.getVisibility() == View.GONE) {
            lay = findViewById(R.id.layNPSReview);
        }
        lay.setVisibility(View.GONE);
    }

    /**
     * Shows the app-review panel. Tapping rate first records the action. Only a successful record
     * opens the store page, while a failure shows a store-contact notice, and the panel hides
     * either way.
     */
    private void apresentarInAppReviewPopup() {
        layInAppReview.setVisibility(View.VISIBLE);
        btnInAppReviewAvaliar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                registrarAcao(RegistrarAcaoAppReviewService.ACOES.AVALIAR, new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            CrashUtil.logException(e);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        Util.showMessageAviso(MainTaxistaActivity.this, R.string.nao_conseguimos_comunicar_loja);
                    }
                });
                layInAppReview.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the NPS panel with a grid of eleven score buttons, 0 to 10, each tagged with its
     * index. The grid stays invisible until after layout, when the button widths are set, so it
     * never appears at the wrong size.
     */
    private void apresentarNPSReviewPopup() {

        RelativeLayout layNPSReview = (RelativeLayout) findViewById(R.id.layNPSReview);
        layNPSReview.setVisibility(View.VISIBLE);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        View tableBottonsLayout = findViewById(R.id.layNPSReviewTecladoNumerico);
        tableBottonsLayout.setVisibility(View.INVISIBLE);
        tableBottonsLayout.setPadding(0, (int) (15*metrics.density), 0, (int) (20*metrics.density));

        npsDigits = new Button[11];
        npsDigits[0] = findViewById(R.id.btnTecladoNumericoDigito0);
        npsDigits[1] = findViewById(R.id.btnTecladoNumericoDigito1);
        npsDigits[2] = findViewById(R.id.btnTecladoNumericoDigito2);
        npsDigits[3] = findViewById(R.id.btnTecladoNumericoDigito3);
        npsDigits[4] = findViewById(R.id.btnTecladoNumericoDigito4);
        npsDigits[5] = findViewById(R.id.btnTecladoNumericoDigito5);
        npsDigits[6] = findViewById(R.id.btnTecladoNumericoDigito6);
        npsDigits[7] = findViewById(R.id.btnTecladoNumericoDigito7);
        npsDigits[8] = findViewById(R.id.btnTecladoNumericoDigito8);
        npsDigits[9] = findViewById(R.id.btnTecladoNumericoDigito9);
        npsDigits[10] = findViewById(R.id.btnTecladoNumericoDigito10);

        // Selecting a score marks only that button and opens the score modal with request code
        // 1510. onActivityResult restores the selection from the result.
        View.OnClickListener digitoLisneter = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int digito = (Integer)v.getTag();

                for (int i = 0; i < npsDigits.length; i++) {
                    npsDigits[i].setSelected(i == digito);
                }

                Intent it = new Intent(MainTaxistaActivity.this, NPSReviewModalActivity.class);
                it.putExtra("NPS_DIGITO_SELECIONADO", digito);
                startActivityForResult(it, 1510);
                overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
            }
        };

        for (int i = 0; i < npsDigits.length; i++) {
            npsDigits[i].setTag(i);
            npsDigits[i].setOnClickListener(digitoLisneter);
        }

        layNPSReview.post(new Runnable() {
            @Override
            public void run() {

                DisplayMetrics metrics = getResources().getDisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // Fits six buttons per row in the width left after 24 + 65 + 50 dp of margins,
                // capped at 46 dp. For example, a 360 dp wide screen gives (360 - 139) / 6 ≈ 36.8
                // dp, while 480 dp gives 56.8, which is capped to 46.
                float btnDp = Math.min((metrics.widthPixels/metrics.density - 24 - 65 - 50) / 6.0f, 46);

                for (Button btn: npsDigits) {
                    ViewGroup.LayoutParams layoutParams = btn.getLayoutParams();
                    layoutParams.width = (int) (metrics.density * btnDp);
                    btn.setLayoutParams(layoutParams);
                }

                tableBottonsLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Records an app-review action on the server. On success it hides the panel, runs the success
     * action and returns. In every other case it runs the error action when one is given, which
     * also covers a success with no success action. The close button passes null for both, so it
     * runs nothing.
     */
    private void registrarAcao(RegistrarAcaoAppReviewService.ACOES acao, Runnable runOnSucess, Runnable runOnError) {
        RegistrarAcaoAppReviewService service = new RegistrarAcaoAppReviewService(this, new ICallback() {
            @Override
            public void callback(String s, Serializable serializable) {
                boolean erro = true;
                if (serializable != null) {
                    erro = !((RegistrarAcaoAppReviewObj)serializable).isSuccess();
                }
                if (!erro) {
                    layInAppReview.setVisibility(View.GONE);
                    if (runOnSucess != null) {
                        runOnSucess.run();
                        return;
                    }
                }
                if (runOnError != null) {
                    runOnError.run();
                }
            }
        });
        RegistrarAcaoAppReviewObj obj = new RegistrarAcaoAppReviewObj();
        obj.setTaxista_id(taxiObj.getTaxistaID());
        obj.setAcao(acao.name());
        service.setShowErrorMessage(false);
        service.enviar(obj);
    }
}
