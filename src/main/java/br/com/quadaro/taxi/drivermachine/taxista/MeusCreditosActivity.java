/*
 * Displays a driver's credit balance for a chosen reporting period and lets them step between
 * periods, open credit add or withdraw screens, or open a statement. inicializarView binds the
 * views and ends by calling atualizarPeriodo. That method resets the header and hides the summary,
 * then calls requestData. requestData serves a period from the in-memory cache or sends a service
 * request; the callback caches the reply and, if it is still the shown period, calls
 * atualizarViews, which fills the totals and rebuilds the row list. inicializarView and the
 * request path rely on the setup objects and cache created in setContentView.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import br.com.quadaro.taxi.drivermachine.FooterControllerActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.FiltroPeriodoEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.SaldoObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.ObterSaldoCreditosService;
import br.com.quadaro.taxi.drivermachine.util.Util;
import br.com.quadaro.taxi.drivermachine.widget.BottomSheetFragment;

import java.util.HashMap;
import java.util.Map;

public class MeusCreditosActivity extends FooterControllerActivity {

	/**
	 * Replaced with a new service instance on every cache miss, so only the most recent request is
	 * referenced here.
	 */
	ObterSaldoCreditosService service;

	View layCorridasDia;
	View layResumo;

	// Cabecelho
	View layResumoHeader;
	TextView txtPeriodoTipo;
	TextView txtPeriodoDia;
	View layPeriodoEsquerda;
	View layPeriodoDireita;

	TextView txtCreditoAtualValue;

	TextView txtTotalLabel;
	TextView txtTotalValue;
	TextView txtSaldoAnteriorValue;
	TextView txtLimiteMinimoAviso;
	ImageView imgAvisoSaldo;

	View layLimiteMinimo;
	TextView txtLimiteMinimo;
	ImageView imgLimiteMinimoTooltip;

	// lista de resumo
	LinearLayout layListaResumo;
	// Botoes de acao
	Button btnAdicionarCredito;
	Button btnRetirarCredito;
	Button btnVerExtrato;

	Handler handler;
	TaxiSetupObj setupObj;
	ConfiguracaoTaxistaSetupObj configTaxistaObj;
	/**
	 * Period shown in the header; starts at HOJE, changes only through the header arrows, and is
	 * read by the request, its callback, atualizarViews and the statement button.
	 */
	FiltroPeriodoEnum periodoAtual = FiltroPeriodoEnum.HOJE;
	LayoutInflater mInflater;

	/**
	 * Successful responses keyed by period; entries are only added, so revisiting a period during
	 * this activity's life reuses the stored response without a new request.
	 */
	Map<FiltroPeriodoEnum, SaldoObj.SaldoResponse> cache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		super.setContentView();
		setContentView(R.layout.activity_meus_creditos);
		handler = new Handler();

		setupObj = TaxiSetupObj.carregar(this);
		configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(this);

		// Created here because the first atualizarPeriodo call at the end of inicializarView
		// already reads it.
		cache = new HashMap<>();
	}

	@Override
	protected void inicializarView() {
		super.inicializarView();

		((TextView) findViewById(R.id.txtHeader)).setText(R.string.meusCreditos);
		findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);
		Button btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		btnBackHeader.setText(R.string.voltar);
		btnBackHeader.setOnClickListener(v -> back());


		layResumo = findViewById(R.id.layResumo);

		layCorridasDia = findViewById(R.id.layCorridasDia);

		layResumoHeader = findViewById(R.id.layResumoHeader);
		layPeriodoEsquerda = findViewById(R.id.layPeriodoEsquerda);
		// Moves to the previous period; getAnterior returns null at the first period, so the click
		// is ignored there, and atualizarPeriodo also makes this view unclickable in that case.
		layPeriodoEsquerda.setOnClickListener(v -> {
			FiltroPeriodoEnum anterior = periodoAtual.getAnterior();
			if (anterior != null) {
				periodoAtual = anterior;
				atualizarPeriodo();
			}
		});

		layPeriodoDireita = findViewById(R.id.layPeriodoDireita);
		layPeriodoDireita.setOnClickListener(v -> {
			FiltroPeriodoEnum proximo = periodoAtual.getProximo();
			if (proximo != null) {
				periodoAtual = proximo;
				atualizarPeriodo();
			}
		});
		
		txtCreditoAtualValue = (TextView) findViewById(R.id.txtCreditoAtualValue);
		txtPeriodoTipo = (TextView) findViewById(R.id.txtPeriodoTipo);
		txtPeriodoDia = (TextView) findViewById(R.id.txtPeriodoDia);

		txtTotalLabel = (TextView) findViewById(R.id.txtTotalLabel);
		txtTotalValue = (TextView) findViewById(R.id.txtTotalValue);

		txtSaldoAnteriorValue = (TextView) findViewById(R.id.txtSaldoAnteriorValue);

		layLimiteMinimo = findViewById(R.id.layLimiteMinimo);
		txtLimiteMinimo = (TextView) findViewById(R.id.txtLimiteMinimo);
		// The minimum-balance row appears only when the driver configuration supplies a value,
		// formatted in the configured currency.
		if (configTaxistaObj.getSaldo_minimo_corrida_presencial() != null){
			txtLimiteMinimo.setText(getString(
					R.string.limite_minimo_valor,
					Util.formatarMoeda(configTaxistaObj.getSaldo_minimo_corrida_presencial(), configTaxistaObj.getSiglaMoeda()))
			);
			layLimiteMinimo.setVisibility(View.VISIBLE);
		}
		else {
			layLimiteMinimo.setVisibility(View.GONE);
		}
		
		txtLimiteMinimoAviso = (TextView) findViewById(R.id.txtLimiteMinimoAviso);
		imgAvisoSaldo = (ImageView) findViewById(R.id.imgAvisoSaldo);

		imgLimiteMinimoTooltip = (ImageView) findViewById(R.id.imgLimiteMinimoTooltip);
		imgLimiteMinimoTooltip.setOnClickListener(v -> {
			BottomSheetFragment bottomSheetDialogFragment = new BottomSheetFragment();
			bottomSheetDialogFragment.setTitulo(getString(R.string.limite_minimo));

			String descricao = Util.getDynamicString(this, R.string.rubrica_saldo_abaixo_descricao);
			bottomSheetDialogFragment.setMensagem(descricao);
			bottomSheetDialogFragment.setTxtMensagemLista(null);

			bottomSheetDialogFragment.show(getSupportFragmentManager(),
					"BOTTOM_SHEET_FRAGMENT");
		});

		// One colour drives both the warning icon and the current-credit text; the no-credit
		// warning wins over the recharge warning when both flags are set, and in the neutral case
		// the icon filter is left unchanged.
		int color;

		if (taxiObj.isAvisoCreditoSemCredito()) {
			color = ContextCompat.getColor(this, R.color.aviso_creditos_insuficientes_highlight);
			imgAvisoSaldo.setColorFilter(color);
			txtLimiteMinimoAviso.setText(Util.getDynamicString(this, R.string.aviso_saldo_creditos_insuficientes));
			txtLimiteMinimoAviso.setVisibility(View.VISIBLE);
		} else if(taxiObj.isAvisoCreditoAcionarRecarga()){
			color = ContextCompat.getColor(this, R.color.aviso_creditos_esgotando_highlight);
			imgAvisoSaldo.setColorFilter(color);
			txtLimiteMinimoAviso.setText(Util.getDynamicString(this, R.string.aviso_saldo_creditos_esgotando));
			txtLimiteMinimoAviso.setVisibility(View.VISIBLE);
		} else{
			color = ContextCompat.getColor(this, R.color.solid_black);
			txtLimiteMinimoAviso.setVisibility(View.GONE);
		}

		txtCreditoAtualValue.setTextColor(color);

		layListaResumo = (LinearLayout) findViewById(R.id.layListaResumo);


		btnAdicionarCredito = (Button) findViewById(R.id.btnAdicionarCredito);
		// Add and withdraw open the same screen and differ only in the operation-type extra.
		btnAdicionarCredito.setOnClickListener(v -> {
			Intent i = new Intent(this, GestaoCreditosActivity.class);
			i.putExtra(GestaoCreditosActivity.INTENT_TIPO_OPERACAO, GestaoCreditosActivity.TIPO_OPERACAO_ADICIONAR);
			startActivity(i);
		});

		btnRetirarCredito = (Button) findViewById(R.id.btnRetirarCredito);
		btnRetirarCredito.setOnClickListener(v -> {
			Intent i = new Intent(this, GestaoCreditosActivity.class);
			i.putExtra(GestaoCreditosActivity.INTENT_TIPO_OPERACAO, GestaoCreditosActivity.TIPO_OPERACAO_RETIRAR);
			startActivity(i);
		});

		btnVerExtrato = (Button) findViewById(R.id.btnVerExtrato);
		btnVerExtrato.setOnClickListener(v -> {
			Intent i = new Intent(this, ExtratoActivity.class);
			// Passes the period's sigla so the statement screen can open on the same period shown
			// here.
			i.putExtra("EXTRATO_ACTIVITY_PERIODO", periodoAtual.getSigla());
			startActivity(i);
		});

		// Triggers the first load, for the default HOJE period.
		atualizarPeriodo();
	}


	/**
	 * On a cache hit the views are filled synchronously with no network call; otherwise the
	 * response arrives later through the callback.
	 */
	public void requestData() {

		if (cache.containsKey(periodoAtual)) {
			atualizarViews(cache.get(periodoAtual));
		} else {

			service = new ObterSaldoCreditosService(this, (mensagem, objeto) -> {
				// Starts as true, so a null object or a response whose isSuccess is false both end
				// in the unavailable state.
				boolean isError = true;

				if (objeto != null) {
					SaldoObj response = (SaldoObj) objeto;

					if (response.isSuccess()) {
						// Keyed by the period the response reports, not by periodoAtual, which may
						// have changed while the request was in flight.
						cache.put(response.getPeriodo(), response.getResponse());
						isError = false;
						// The views are refreshed only when this response belongs to the period
						// currently in the header; a late reply for another period is just cached.
						if (response.getPeriodo() == periodoAtual) {
							atualizarViews(response.getResponse());
						}
					}

				}

				if (isError) {
					// Replaces the loading text that atualizarPeriodo put in the date label; the
					// server message is shown only when it is non-empty.
					txtPeriodoDia.setText(R.string.indisponivel);

					if (!Util.ehVazio(mensagem)) {
						Util.showMessageAviso(this, mensagem);
					}
				}

			});

			// The request carries only the driver id from the saved setup and the period selected
			// at send time.
			SaldoObj request = new SaldoObj();
			request.setTaxista_id(setupObj.getTaxistaID());
			request.setPeriodo(periodoAtual);

			service.enviar(request);

		}
	}


	/**
	 * Updates the header for the new period and shows loading, dims each arrow to alpha 0.15 and
	 * disables it when there is no neighbouring period, and hides the summary so the previous
	 * period's figures never show while the new ones load.
	 */
	private void atualizarPeriodo() {
		txtPeriodoTipo.setText(periodoAtual.getNome(this));
		txtPeriodoDia.setText(R.string.loading);

		FiltroPeriodoEnum anterior = periodoAtual.getAnterior();
		boolean hasAnterior = anterior != null;

		layPeriodoEsquerda.setAlpha(hasAnterior ? 1 : 0.15f);
		layPeriodoEsquerda.setClickable(hasAnterior);
		layPeriodoEsquerda.setFocusable(hasAnterior);

		FiltroPeriodoEnum proximo = periodoAtual.getProximo();
		boolean hasProximo = proximo != null;

		layPeriodoDireita.setAlpha(hasProximo ? 1 : 0.15f);
		layPeriodoDireita.setClickable(hasProximo);
		layPeriodoDireita.setFocusable(hasProximo);

		// Passing null hides the summary block until data for this period is available.
		atualizarViews(null);

		requestData();
	}


	/**
	 * Null hides the summary; otherwise it fills totals, the period dates and the row list.
	 */
	private void atualizarViews(@Nullable SaldoObj.SaldoResponse response) {

		if (response == null) {
			layResumo.setVisibility(View.GONE);
		} else {
			layResumo.setVisibility(View.VISIBLE);

			// Current credit comes from the locally saved setup balance, not from the response, so
			// it is the same for every period.
			txtCreditoAtualValue.setText(Util.formatarMoeda(setupObj.getSaldoCreditos(),  configTaxistaObj.getSiglaMoeda()));

			txtTotalValue.setText(Util.formatarMoeda(response.getSaldo_periodo(),  configTaxistaObj.getSiglaMoeda()));
			txtSaldoAnteriorValue.setText(Util.formatarMoeda(response.getSaldo_anterior(),  configTaxistaObj.getSiglaMoeda()));

			// The warning icon is shown when either credit warning flag is set, matching the
			// colouring chosen in inicializarView.
			imgAvisoSaldo.setVisibility(taxiObj.isAvisoCreditoSemCredito() || taxiObj.isAvisoCreditoAcionarRecarga() ? View.VISIBLE : View.GONE);

			// If either date is missing the label is blanked; for HOJE only the start date is
			// shown, for any other period both dates as "start - end".
			if (Util.ehVazio(response.getPeriodo_fim()) || Util.ehVazio(response.getPeriodo_inicio())) {
				txtPeriodoDia.setText("");
			} else {

				if (periodoAtual.isEqualTo(FiltroPeriodoEnum.HOJE)) {
					txtPeriodoDia.setText(Util.getDataFormatadaAbrev(response.getPeriodo_inicio()));
				} else {
					txtPeriodoDia.setText(String.format("%s - %s", Util.getDataFormatadaAbrev(response.getPeriodo_inicio()), Util.getDataFormatadaAbrev(response.getPeriodo_fim())));
				}

			}

			atualizarListaResumo(response.getResumo());

		}
	}

	/**
	 * Rebuilds the list from scratch in array order; category entries become full rows and every
	 * other entry a sub-row.
	 */
	private void atualizarListaResumo(SaldoObj.SaldoResumoObj[] resumoList) {

		// preparando inflater e limpando itens
		mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Clearing first keeps rows from a previously shown period from piling up under the new
		// ones.
		layListaResumo.removeAllViews();


		// adicionando itens
		for (int i = 0; i < resumoList.length; i++) {
			SaldoObj.SaldoResumoObj o = resumoList[i];

			if (o.isCategoria()) {
				addSaldoResumoItem(o);
			} else {
				addSaldoResumoSubItem(o);
			}
		}

	}

	public void addSaldoResumoItem(SaldoObj.SaldoResumoObj resumo) {
		// Inflated against the list for layout params but not attached, so addView at the end adds
		// it exactly once.
		View view = mInflater.inflate(R.layout.list_resumo_item, layListaResumo, false);

		TextView txtQtd = (TextView) view.findViewById(R.id.txtQtd);
		TextView txtLabel = (TextView) view.findViewById(R.id.txtLabel);
		TextView txtValue = (TextView) view.findViewById(R.id.txtValue);
		ImageView imgInfoTooltip = (ImageView) view.findViewById(R.id.imgInfoTooltip);

		imgInfoTooltip.setOnClickListener(v -> setupBottomSheet(resumo));

		// The info icon is shown only when the entry has a non-empty description to display in the
		// bottom sheet.
		imgInfoTooltip.setVisibility(Util.ehVazio(resumo.getDescricaoRubrica(this)) ? View.GONE : View.VISIBLE);
		// Category rows never show a quantity.
		txtQtd.setVisibility(View.GONE);
		txtLabel.setText(resumo.getTituloRubrica(this));
		txtValue.setText(Util.formatarMoeda(resumo.getSaldo(),configTaxistaObj.getSiglaMoeda()));

		layListaResumo.addView(view);
	}

	public void addSaldoResumoSubItem(SaldoObj.SaldoResumoObj resumo) {
		View view = mInflater.inflate(R.layout.list_resumo_subitem, layListaResumo, false);

		ImageView imgInfoTooltip = (ImageView) view.findViewById(R.id.imgInfoTooltip);

		imgInfoTooltip.setOnClickListener(v -> setupBottomSheet(resumo));

		imgInfoTooltip.setVisibility(Util.ehVazio(resumo.getDescricaoRubrica(this)) ? View.GONE : View.VISIBLE);
		// Sub-rows hide the margin view.
		view.findViewById(R.id.viewMargin).setVisibility(View.GONE);

		TextView txtLabel = (TextView) view.findViewById(R.id.txtLabel);
		TextView txtValue = (TextView) view.findViewById(R.id.txtValue);

		txtLabel.setText(resumo.getTituloRubrica(this));
		txtValue.setText(Util.formatarMoeda(resumo.getSaldo(),configTaxistaObj.getSiglaMoeda()));

		layListaResumo.addView(view);

	}

	/**
	 * Opens a bottom sheet with the entry's title, description and payment list, the same sheet
	 * type used for the minimum-limit tooltip.
	 */
	public void setupBottomSheet(SaldoObj.SaldoResumoObj resumo) {

		// criando fragmento de resumo
		BottomSheetFragment bottomSheetDialogFragment = new BottomSheetFragment();

		bottomSheetDialogFragment.setTitulo(resumo.getTituloRubrica(this));

		bottomSheetDialogFragment.setMensagem(resumo.getDescricaoRubrica(this));
		bottomSheetDialogFragment.setTxtMensagemLista(resumo.getPagamentosRubrica(this));

		bottomSheetDialogFragment.show(getSupportFragmentManager(),
				"BOTTOM_SHEET_FRAGMENT");

	}

	/**
	 * When this activity is the root of its task, the main screen is started in a new task before
	 * finishing, so going back does not leave the app with nothing to show; finish runs in every
	 * case.
	 */
	public void back() {
		if (isTaskRoot()) {
			Intent i = new Intent(this, MainTaxistaActivity.class);
			i.putExtra("br.com.quadaro.drivermachine.MainTaxistaActivity", true);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(i);

		}

		finish();
	}
}
