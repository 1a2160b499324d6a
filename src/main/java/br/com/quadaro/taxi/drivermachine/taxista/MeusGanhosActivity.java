/*
 * Shows the driver's earnings for one period at a time, and the left and right arrows step between
 * periods. Each change of period runs atualizarPeriodo, which resets the header and summary and
 * then calls requestData. requestData either serves a response already held in cache or asks
 * ObterSaldoGanhosService for it, and the callback fills the views through atualizarViews and
 * atualizarListaResumo. Results are kept per period for the life of the activity, so going back to
 * a period shown before does not hit the network again.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.FooterControllerActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.FiltroPeriodoEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.MchPayRubricaEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.SaldoObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.ObterSaldoGanhosService;
import br.com.quadaro.taxi.drivermachine.util.Util;
import br.com.quadaro.taxi.drivermachine.widget.BottomSheetFragment;

import java.util.HashMap;
import java.util.Map;

public class MeusGanhosActivity extends FooterControllerActivity {

    Button btnHistorico, btnSaldoCartao;
    LinearLayout layListaResumo;
    View layResumo, layPeriodoEsquerda, layPeriodoDireita;
    TextView txtPeriodoTipo, txtPeriodoDia;
    TextView txtGanhosLabel, txtGanhosValue;
    TextView txtCorridasLabel, txtCorridasValue;
    TextView txtTotalLabel, txtTotalValue;

    LayoutInflater mInflater;
    ObterSaldoGanhosService service;
    Handler handler;
    ConfiguracaoTaxistaSetupObj configTaxistaObj;
    TaxiSetupObj setupObj;

    /**
     * The period on screen starts at today, and only the arrow listeners change it; each change
     * also drives a fetch.
     */
    FiltroPeriodoEnum periodoAtual = FiltroPeriodoEnum.HOJE;
    /**
     * Holds successful responses keyed by period. Failures are never stored, so a period that
     * failed is requested again the next time it is shown. It is created in setContentView, which
     * must run before inicializarView, because that method's final atualizarPeriodo call reads it.
     */
    Map<FiltroPeriodoEnum, SaldoObj.SaldoResponse> cache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    View layCorridasDia, layResumoHeader, layCards, layGanhosTotal, layCorridasTotal;

    @Override
    protected void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_ganhos);
        handler = new Handler();
        setupObj = TaxiSetupObj.carregar(this);
        configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(this);
        cache = new HashMap<>();
    }

    @Override
    protected void inicializarView() {
        super.inicializarView();

        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.meusGanhos);
        findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);
        Button btnBack = (Button) findViewById(R.id.btnBackHeader);
        btnBack.setText(R.string.voltar);
        btnBack.setOnClickListener(v -> finish());

        layCorridasDia = findViewById(R.id.layCorridasDia);
        layResumoHeader = findViewById(R.id.layResumoHeader);
        layCards = findViewById(R.id.layCards);
        layGanhosTotal = findViewById(R.id.layGanhosTotal);
        layCorridasTotal = findViewById(R.id.layCorridasTotal);

        layResumo = findViewById(R.id.layResumo);
        layListaResumo = (LinearLayout) findViewById(R.id.layListaResumo);
        txtPeriodoTipo = (TextView) findViewById(R.id.txtPeriodoTipo);
        txtPeriodoDia = (TextView) findViewById(R.id.txtPeriodoDia);
        txtGanhosLabel = (TextView) findViewById(R.id.txtGanhosLabel);
        txtGanhosValue = (TextView) findViewById(R.id.txtGanhosValue);
        txtCorridasLabel = (TextView) findViewById(R.id.txtCorridasLabel);
        txtCorridasValue = (TextView) findViewById(R.id.txtCorridasValue);
        txtTotalLabel = (TextView) findViewById(R.id.txtTotalLabel);
        txtTotalValue = (TextView) findViewById(R.id.txtTotalValue);

        layResumo = findViewById(R.id.layResumo);
        layCorridasDia = findViewById(R.id.layCorridasDia);
        layResumoHeader = findViewById(R.id.layResumoHeader);

        layPeriodoEsquerda = findViewById(R.id.layPeriodoEsquerda);
        // Moves to the earlier period. A null from getAnterior marks the first period, and there
        // the click does nothing; atualizarPeriodo also makes the arrow unclickable in that case.
        layPeriodoEsquerda.setOnClickListener(v -> {
            FiltroPeriodoEnum anterior = periodoAtual.getAnterior();
            if (anterior != null) {
                periodoAtual = anterior;
                atualizarPeriodo();
            }
        });
        layPeriodoDireita = findViewById(R.id.layPeriodoDireita);
        // Mirrors the left arrow, stepping forward with getProximo; a null means there is no later
        // period.
        layPeriodoDireita.setOnClickListener(v -> {
            FiltroPeriodoEnum proximo = periodoAtual.getProximo();
            if (proximo != null) {
                periodoAtual = proximo;
                atualizarPeriodo();
            }
        });

        btnHistorico = (Button) findViewById(R.id.btnHistorico);
        btnHistorico.setText(Util.getDynamicString(this, R.string.historicoCorridas));
        btnHistorico.setOnClickListener(v -> {
            Intent it = new Intent(this, MinhasCorridasActivity.class);
            startActivity(it);
        });
        btnSaldoCartao = (Button) findViewById(R.id.btnSaldoCartao);
        txtCorridasLabel.setText(Util.getDynamicString(this, R.string.corridas));

        // Fills the screen for the starting period and triggers its first request.
        atualizarPeriodo();
    }

    public void requestData() {
        // A cached period is drawn at once, with no service call, so the loading text is replaced
        // in the same pass.
        if (cache.containsKey(periodoAtual)) {
            atualizarViews(cache.get(periodoAtual));
            return;
        }

        // Keeps the period that was asked for, because the user may move to another one before the
        // reply arrives. The callback compares against it, so a late reply never overwrites the
        // views of the period now on screen.
        final FiltroPeriodoEnum periodoPedido = periodoAtual;
        service = new ObterSaldoGanhosService(this, (msgErro, resposta) -> {
            boolean aviso = true;
            if (resposta != null) {
                SaldoObj saldoObj = (SaldoObj) resposta;
                if (saldoObj.isSuccess()) {
                    aviso = false;
                    // Stored under the period the response reports, not under periodoPedido. It is
                    // cached even when the user has already moved on, so coming back later needs
                    // no new request.
                    cache.put(saldoObj.getPeriodo(), saldoObj.getResponse());
                    if (periodoPedido.isEqualTo(periodoAtual)) {
                        atualizarViews(saldoObj.getResponse());
                    }
                }
            }
            // Any failure, whether a null response or isSuccess false, replaces the loading text
            // with the unavailable message, but only while the failed period is still on screen. A
            // warning appears only when the service gave a non-empty message.
            if (aviso && periodoPedido.isEqualTo(periodoAtual)) {
                txtPeriodoDia.setText(R.string.indisponivel);
                if (!Util.ehVazio(msgErro)) {
                    Util.showMessageAviso(this, msgErro);
                }
            }
        });

        SaldoObj obj = new SaldoObj();
        obj.setTaxista_id(setupObj.getTaxistaID());
        obj.setPeriodo(periodoAtual);
        service.enviar(obj);
    }

    private void atualizarPeriodo() {
        txtPeriodoTipo.setText(periodoAtual.getNome(this));
        // The loading text stays until atualizarViews writes the dates or the failure branch in
        // requestData replaces it.
        txtPeriodoDia.setText(R.string.loading);

        boolean enabledEsquerda = periodoAtual.getAnterior() != null;
        // An arrow with no neighbouring period is dimmed to 15% opacity and made unclickable and
        // unfocusable, so at the first period only the right arrow responds.
        layPeriodoEsquerda.setAlpha(enabledEsquerda ? 1.0f : 0.15f);
        layPeriodoEsquerda.setClickable(enabledEsquerda);
        layPeriodoEsquerda.setFocusable(enabledEsquerda);

        boolean enabledDireita = periodoAtual.getProximo() != null;
        layPeriodoDireita.setAlpha(enabledDireita ? 1.0f : 0.15f);
        layPeriodoDireita.setClickable(enabledDireita);
        layPeriodoDireita.setFocusable(enabledDireita);
        // Clears the previous period's figures before the request, so old numbers never appear
        // under the new label.
        atualizarViews(null);

        requestData();
    }

    /**
     * A null response hides the summary block and puts dashes in the earnings and rides fields.
     * The date text is left as it was, which is why callers set it themselves.
     */
    private void atualizarViews(SaldoObj.SaldoResponse response) {
        if (response == null) {
            layResumo.setVisibility(View.GONE);
            txtGanhosValue.setText("–");
            txtCorridasValue.setText("–");
            return;
        }

        layResumo.setVisibility(View.VISIBLE);
        txtGanhosValue.setText(Util.formatarMoeda(response.getSaldo_periodo(), configTaxistaObj.getSiglaMoeda()));
        // Earnings and total both show saldo_periodo, formatted with the driver's configured
        // currency code.
        txtTotalValue.setText(Util.formatarMoeda(response.getSaldo_periodo(), configTaxistaObj.getSiglaMoeda()));
        // The date line needs both bounds. For today only the start date is shown, for other
        // periods it reads "start - end", and if either bound is empty the line is blanked.
        if (!Util.ehVazio(response.getPeriodo_fim()) && !Util.ehVazio(response.getPeriodo_inicio())) {
            if (periodoAtual.isEqualTo(FiltroPeriodoEnum.HOJE)) {
                txtPeriodoDia.setText(Util.getDataFormatadaAbrev(response.getPeriodo_inicio()));
            } else {
                txtPeriodoDia.setText(String.format("%s - %s",
                        Util.getDataFormatadaAbrev(response.getPeriodo_inicio()),
                        Util.getDataFormatadaAbrev(response.getPeriodo_fim())));
            }
        } else {
            txtPeriodoDia.setText("");
        }
        txtCorridasValue.setText(String.format("%d", response.getQuantidade()));

        atualizarListaResumo(response.getResumo());
    }

    private void atualizarListaResumo(SaldoObj.SaldoResumoObj[] response) {
        // Sets mInflater, which addSaldoResumoItem and addSaldoResumoSubItem use, so those two
        // work only after this method has run.
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Old rows are removed, so switching periods replaces the list instead of appending to it.
        layListaResumo.removeAllViews();
        for (int i = 0; i < response.length; i++) {
            SaldoObj.SaldoResumoObj saldoResumoObj = response[i];
            // Category entries get the larger row with a count, and all others get the sub-item
            // row. Rows keep the order of the array, so each sub-item appears under the category
            // that comes before it.
            if (saldoResumoObj.isCategoria()) {
                addSaldoResumoItem(saldoResumoObj);
            } else {
                addSaldoResumoSubItem(saldoResumoObj);
            }
        }
    }

    public void addSaldoResumoItem(SaldoObj.SaldoResumoObj saldoResumoObj) {
        View view = mInflater.inflate(R.layout.list_resumo_item, layListaResumo, false);

        TextView txtQtd = (TextView) view.findViewById(R.id.txtQtd);
        TextView txtLabel = (TextView) view.findViewById(R.id.txtLabel);
        TextView txtValue = (TextView) view.findViewById(R.id.txtValue);
        ImageView imgInfoTooltip = (ImageView) view.findViewById(R.id.imgInfoTooltip);
        imgInfoTooltip.setOnClickListener(v -> setupBottomSheet(saldoResumoObj));
        // The info icon shows only when the entry has a description; tapping it opens
        // setupBottomSheet for this entry.
        imgInfoTooltip.setVisibility(Util.ehVazio(saldoResumoObj.getDescricaoRubrica(this)) ? View.GONE : View.VISIBLE);

        // INVISIBLE rather than GONE keeps the count's space in the row when the entry has no
        // quantity.
        txtQtd.setVisibility(saldoResumoObj.temQuantidade() ? View.VISIBLE : View.INVISIBLE);
        txtQtd.setText(String.format("%d", saldoResumoObj.getQuantidade()));
        // The central fee entry takes its label from a dynamic string instead of its own title.
        if (saldoResumoObj.getRubricaEnum() == MchPayRubricaEnum.RUBRICA_TAXA_CENTRAL)
            txtLabel.setText(Util.getDynamicString(this, R.string.rubrica_taxa_central_ganhos));
        else
            txtLabel.setText(saldoResumoObj.getTituloRubrica(this));
        txtValue.setText(Util.formatarMoeda(saldoResumoObj.getSaldo(), configTaxistaObj.getSiglaMoeda()));

        layListaResumo.addView(view);
    }

    public void addSaldoResumoSubItem(SaldoObj.SaldoResumoObj saldoResumoObj) {
        View view = mInflater.inflate(R.layout.list_resumo_subitem, layListaResumo, false);

        ImageView imgInfoTooltip = (ImageView) view.findViewById(R.id.imgInfoTooltip);
        imgInfoTooltip.setOnClickListener(v -> setupBottomSheet(saldoResumoObj));
        imgInfoTooltip.setVisibility(Util.ehVazio(saldoResumoObj.getDescricaoRubrica(this)) ? View.GONE : View.VISIBLE);

        TextView txtLabel = (TextView) view.findViewById(R.id.txtLabel);
        TextView txtValue = (TextView) view.findViewById(R.id.txtValue);
        txtLabel.setText(saldoResumoObj.getTituloRubrica(this));
        txtValue.setText(Util.formatarMoeda(saldoResumoObj.getSaldo(), configTaxistaObj.getSiglaMoeda()));

        layListaResumo.addView(view);
    }

    public void setupBottomSheet(SaldoObj.SaldoResumoObj info) {
        BottomSheetFragment bottomSheet = new BottomSheetFragment();
        bottomSheet.setTitulo(info.getTituloRubrica(this));
        // The title is always the entry's own. The central fee entry gets the dynamic explanation
        // text, and every other entry shows its own description.
        if (info.getRubricaEnum() == MchPayRubricaEnum.RUBRICA_TAXA_CENTRAL)
            bottomSheet.setMensagem(Util.getDynamicString(this, R.string.rubrica_taxa_central_descricao_ganhos));
        else
            bottomSheet.setMensagem(info.getDescricaoRubrica(this));
        bottomSheet.show(getSupportFragmentManager(), "BOTTOM_SHEET_FRAGMENT");
    }
}
