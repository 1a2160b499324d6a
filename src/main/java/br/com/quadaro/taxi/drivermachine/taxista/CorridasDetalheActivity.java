/*
 * Shows one ride picked from the rides menu and lets the driver accept or reject it by dragging a
 * slider. setContentView reads a ride type id and a serialized ride from the launching intent, and
 * stores the ride in the one typed field that matches the type. If they don't match, it closes the
 * screen. inicializarView fills address, notes, payment, category, observation, id, flag, times
 * and distance through small getters that switch on tipoCorrida, then picks which sliders appear.
 * Accepting builds an AceitarCorridaObj for the inherited aceitarCorrida(AceitarCorridaObj);
 * rejecting and both post-accept callbacks close the screen. While resumed, the activity is
 * registered as a receiver on mc.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.ServicesControllerActivity;
import br.com.quadaro.taxi.drivermachine.obj.GCM.IChatReceiver;
import br.com.quadaro.taxi.drivermachine.obj.GCM.ISolicitacaoReceiver;
import br.com.quadaro.taxi.drivermachine.obj.GCM.IStatusChangeReceiver;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.TipoCorridaEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.AceitarCorridaObj;
import br.com.quadaro.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.quadaro.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.quadaro.taxi.drivermachine.obj.json.CorridasProgramadasObj;
import br.com.quadaro.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.io.Serializable;

/**
 * Registers itself on mc for status, chat and request events between onResume and onPause; its own
 * notificationCallback handles nothing and returns false.
 */
public class CorridasDetalheActivity extends ServicesControllerActivity implements IStatusChangeReceiver,
		IChatReceiver, ISolicitacaoReceiver {
	/**
	 * Comes from the intent's type extra, with 0 when the extra is missing, and decides which of
	 * the three ride fields every getter below reads.
	 */
	private TipoCorridaEnum tipoCorrida;
	// para cada tipo de corrida do menu CORRIDAS, um tipo de JSON
	private CorridasDisponiveisObj.CorridaJson corridaEscolhidaDisponivel = null;
	/**
	 * Only the field matching tipoCorrida is set by setContentView; the other two stay null, so
	 * each getter must branch on tipoCorrida before touching one.
	 */
	private CorridasPendentesObj.CorridaPendenteJson corridaEscolhidaPendente = null;
	private CorridasProgramadasObj.CorridaProgramadaJson corridaEscolhidaProgramada = null;
	private TextView txtDataHora;
	private TextView txtDataHoraSolicitacao;
	private TextView txtCountdown;
	private ImageView imgCategoria;
	private TextView txtCategoria;
	private TextView txtBandeira;
	private TextView txtPagamento;
	private View laySlideAceitar;
	private View laySlideRejeitar;
	private SeekBar seekAceitar;
	private SeekBar seekRejeitar;
	private TextView txtMinutosAntecedencia;
	private TextView txtNota;
	private TextView txtEndereco;
	private TextView txtOS;
	private TextView txtObs;
	private TextView txtTipoOperacao;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Loads the layout and picks the ride out of the intent; every getter used later in
	 * inicializarView depends on the field set here.
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.corrida_taxista_detalhe);
		final Intent intAll = getIntent();
		// qual o tipo de corrida deste menu CORRIDAS
		tipoCorrida = TipoCorridaEnum.getEnumFromID(intAll.getIntExtra("br.com.quadaro.drivermachine.tipo.corridas", 0));
		// The ride object travels under the "android.intent.extra.INTENT" key as a Serializable.
		final Serializable serCorrida = intAll.getSerializableExtra("android.intent.extra.INTENT");
		// copiar o objeto Json da corrida que foi escolhida
		if (serCorrida != null) {
			// Both the type id and the runtime class must agree; for example, type DISPONIVEIS
			// carrying a pending-ride object goes to the else branch.
			if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS && serCorrida instanceof CorridasDisponiveisObj.CorridaJson) {
				corridaEscolhidaDisponivel = (CorridasDisponiveisObj.CorridaJson) serCorrida;
			} else if (tipoCorrida == TipoCorridaEnum.PENDENTES && serCorrida instanceof CorridasPendentesObj.CorridaPendenteJson) {
				corridaEscolhidaPendente = (CorridasPendentesObj.CorridaPendenteJson) serCorrida;
			} else if (tipoCorrida == TipoCorridaEnum.PROGRAMADAS && serCorrida instanceof CorridasProgramadasObj.CorridaProgramadaJson) {
				corridaEscolhidaProgramada = (CorridasProgramadasObj.CorridaProgramadaJson) serCorrida;
			} else {
				// A mismatched type and object closes the screen and leaves all three ride fields
				// null.
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	protected void inicializarView() {
		super.inicializarView();
		txtCountdown = (TextView) findViewById(R.id.txtCountdown);
		txtCountdown.setVisibility(View.INVISIBLE);
		laySlideRejeitar = findViewById(R.id.laySlideRejeitar);
		laySlideAceitar = findViewById(R.id.laySlideAceitar);
		seekAceitar = (SeekBar) findViewById(R.id.seekAceitar);
		seekRejeitar = (SeekBar) findViewById(R.id.seekRejeitar);
		// Below API 14 both thumbs get a fixed offset of 8 pixels.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			seekAceitar.setThumbOffset(8);
			seekRejeitar.setThumbOffset(8);
		}
		// Both sliders start empty so neither action is half-triggered when the screen opens.
		resetSlide(seekAceitar);
		resetSlide(seekRejeitar);
		seekAceitar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// onProgressChanged fires for each step, so without this flag dragging from 51 to 60
			// would call aceitarCorrida ten times; it allows one call per drag and is cleared on
			// release.
			boolean hasAccepted = false;

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				// Releasing at 85 or less snaps the thumb back to 0; released at 90 it stays there
				// until the delayed reset below runs.
				if (seekAceitar.getProgress() <= 85) {
					resetSlide(seekAceitar);
				}
				hasAccepted = false;	// allow button reset
			}

			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {
				// Touching the accept slider empties the reject slider, so only one of them is
				// partly moved at a time.
				resetSlide(seekRejeitar);
			}

			@Override
			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
				// Progress 51 or more triggers one accept with state 0; the thumb is cleared one
				// second later by the posted runnable.
				if ( progress > 50 && !hasAccepted ) { //50% slide causes call
					hasAccepted = true;
					CorridasDetalheActivity.this.aceitarCorrida(0);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							resetSlide(seekAceitar);
						}
					}, 1000);
				}
			}
		});

		// This listener has no guard flag, so each progress step above 50 calls rejeitarCorrida
		// again.
		seekRejeitar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				if ( seekRejeitar.getProgress() <= 85 ) {
					resetSlide(seekRejeitar);
				}
			}

			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {
				resetSlide(seekAceitar);
			}

			@Override
			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
				if ( progress > 50 ) {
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
		final Button btnBack = (Button) findViewById(R.id.btnBackHeader);
		btnBack.setText(R.string.voltar);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				finish();
			}
		});
		// Only the back action is offered in the header.
		findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);

		final TextView txtTitle = (TextView) findViewById(R.id.txtHeader);
		txtTitle.setText(Util.getDynamicString(this, R.string.detalhesCorrida));

		txtTipoOperacao = (TextView) findViewById(R.id.txtTipoOperacao);
		txtEndereco = (TextView) findViewById(R.id.corridaEndereco);
		txtNota = (TextView) findViewById(R.id.txtNota);
		txtObs = (TextView) findViewById(R.id.observacao);
		txtOS = (TextView) findViewById(R.id.os);
		txtDataHora = (TextView) findViewById(R.id.txtDataHora);
		txtMinutosAntecedencia = (TextView) findViewById(R.id.txtMinutosAntecedencia);
		txtBandeira = (TextView) findViewById(R.id.txtBandeira);
		txtPagamento = (TextView) findViewById(R.id.txtPagamento);
		txtCategoria = (TextView) findViewById(R.id.txtCategoria);
		imgCategoria = (ImageView) findViewById(R.id.imgCategoria);

		//ENTREGA ANNOUNCE
		txtTipoOperacao.setVisibility(DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(this.getTipoOperacao()) ? View.VISIBLE : View.GONE);
		// The delivery banner text is set only for the delivery operation type; other types leave
		// the view hidden by the line above.
		if ( DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(this.getTipoOperacao()) ) {
			txtTipoOperacao.setText(R.string.corridaEntrega);
		}
		// Example: address "Rua A, 10", district "Centro", city "X" different from the configured
		// flag city, nickname "Casa" gives "Casa, Rua A, 10 - Centro, X".
		String enderecoGeral = getEndereco();
		String bairro = getBairro();
		if (!Util.ehVazio(bairro)) {
			enderecoGeral = enderecoGeral + " - " + bairro;
		}
		final String cidade = getCidade();
		final ConfiguracaoTaxistaSetupObj configObj = ConfiguracaoTaxistaSetupObj.carregar(this);
		// The city is left out when it equals the configured city name, ignoring case.
		if (!Util.ehVazio(cidade) && !cidade.equalsIgnoreCase(configObj.getNomeCidadeBandeira())) {
			enderecoGeral = enderecoGeral + ", " + cidade;
		}
		final String apelido = getApelido();
		if (!Util.ehVazio(apelido)) {
			enderecoGeral = apelido + ", " + enderecoGeral;
		}
		txtEndereco.setText(enderecoGeral);
		// SOs NOTES
		final String strNota = getNota();
		// Empty notes hide the whole notes block instead of showing an empty label.
		findViewById(R.id.layNota).setVisibility(Util.ehVazio(strNota) ? View.GONE : View.VISIBLE);
		txtNota.setText(strNota);
		// SOs PAGAMENO TIPO
		final String stringPagamento = getPagamentoString();
		findViewById(R.id.layPagamento).setVisibility(Util.ehVazio(stringPagamento) ? View.GONE : View.VISIBLE);
		txtPagamento.setText(stringPagamento);
		// SOs CATEGORIA (DE PEDIDO)
		final String stringCategoria = getCategoriaString();
		final View layCategoria = findViewById(R.id.layCategoria);
		layCategoria.setVisibility(Util.ehVazio(stringCategoria) ? View.GONE : View.VISIBLE);
		// The "Categoria: " prefix is written even when the block above is hidden.
		txtCategoria.setText("Categoria: " + stringCategoria);
		if ( DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(this.getTipoOperacao()) ) {
			// Delivery rides replace the category icon with the delivery icon.
			imgCategoria.setImageDrawable( ResourcesCompat.getDrawable(layCategoria.getResources(), R.drawable.ic_categoria_entrega, null));
		}
		// OBSERVACAO
		final String strObservacao = getObservacao();
		findViewById(R.id.layObservacao).setVisibility(Util.ehVazio(strObservacao) ? View.GONE : View.VISIBLE);
		txtObs.setText(strObservacao);
		// OS (SOLICITACAO) ID
		final String strSolicitacaoID = getCorridaID();
		findViewById(R.id.layOS).setVisibility(Util.ehVazio(strSolicitacaoID) ? View.GONE : View.VISIBLE);
		txtOS.setText(strSolicitacaoID);
		// NOME DA BANDEIRA (CORRIDA)
		final String strBandeira = getBandeira();
		// getBandeira returns null for scheduled rides, so they always take the hidden branch.
		boolean ehBandeira = false;
		if (strBandeira != null && strBandeira.length() > 0) {
			txtBandeira.setVisibility(View.VISIBLE);
			txtBandeira.setText(strBandeira);
			ehBandeira = true;
		} else {
			txtBandeira.setVisibility(View.GONE);
		}
		boolean ehDesconto = false;
		if (getDesconto() != null && getDesconto() > 0)
			ehDesconto = true;
		// A ride with a flag name or a discount above 0 gets the yellow thumb; otherwise the thumb
		// is green.
		final int slideRes = ehBandeira || ehDesconto ? R.drawable.yellow_seeker_big_btn : R.drawable.green_seeker_big_btn;
		// setThumb recalculates the thumb offset from the new drawable, so the earlier value is
		// saved here and put back after.
		final int offset = seekAceitar.getThumbOffset();
		seekAceitar.setThumb(ResourcesCompat.getDrawable( getResources(), slideRes, null) );

		seekAceitar.setThumbOffset(offset);

		// data e hora só para as PROGRAMADAS
		if (tipoCorrida == TipoCorridaEnum.PROGRAMADAS) {
			findViewById(R.id.layDistOS).setVisibility(View.GONE);
			findViewById(R.id.layAgendamento).setVisibility(View.VISIBLE);
			txtDataHora.setText(getDataHoraFormatada());
			// Shows the lead time as the number followed by the localized word for minutes.
			txtMinutosAntecedencia.setText(corridaEscolhidaProgramada.getAntecedencia() + " "
					+ getResources().getString(R.string.minutos));
		}
		final String strHoraSolicitacao = getDataHoraSolicitacao();
		// The request time is stored in SolicitacaoSetupObj before it is formatted for display.
		SolicitacaoSetupObj.setHoraSolicitacao(strHoraSolicitacao);
		String strDataHoraSolicitacao = "";
		if (!Util.ehVazio(strHoraSolicitacao)) {
			// The time is inserted into the dataSolicitacao string resource through String.format.
			strDataHoraSolicitacao = strDataHoraSolicitacao + String.format(getResources().getString(R.string.dataSolicitacao), strHoraSolicitacao);
		}
		final ImageView imgApp = (ImageView) findViewById(R.id.imgAppAceitarCorrida);
		txtDataHoraSolicitacao = (TextView) findViewById(R.id.txtSolicitacao);
		// With no request time, the via-app text stands alone with its first letter upper-cased,
		// for example "via app" becomes "Via app"; otherwise it is appended after a space.
		if (getSolicitacao_via_app()) {
			boolean ehInicioTexto = true;
			if (strDataHoraSolicitacao.length() > 0)
				ehInicioTexto = false;
			String strTextoAPP = getResources().getString(R.string.pedidoViaApp);
			if (ehInicioTexto) {
				strDataHoraSolicitacao = Character.toString(strTextoAPP.charAt(0)).toUpperCase() + strTextoAPP.substring(1);
			} else {
				strDataHoraSolicitacao = strDataHoraSolicitacao + " " + strTextoAPP;
			}
			imgApp.setVisibility(View.VISIBLE);
		} else {
			imgApp.setVisibility(View.GONE);
		}
		if ( strDataHoraSolicitacao.length() > 0 ) {
			txtDataHoraSolicitacao.setText(strDataHoraSolicitacao);
			txtDataHoraSolicitacao.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE instead of GONE keeps the line's space in the layout.
			txtDataHoraSolicitacao.setVisibility(View.INVISIBLE);
			txtDataHoraSolicitacao.setText("");
		}

		// taxiObj is an inherited field reloaded here. A busy (OCUPADO) taxi sees no sliders;
		// otherwise scheduled rides get none, pending rides get accept only, and available rides
		// get both.
		taxiObj = TaxiSetupObj.carregar(this);
		if (taxiObj.getStatus() != StatusTaxiEnum.OCUPADO) {
			if ( tipoCorrida == TipoCorridaEnum.PROGRAMADAS) {
				// menu Programadas: sem aceitar nem recusar
				laySlideAceitar.setVisibility(View.GONE);
				laySlideRejeitar.setVisibility(View.GONE);
			} else if (tipoCorrida != TipoCorridaEnum.DISPONIVEIS) {
				// as PENDENTES não podem ser recusadas
				laySlideRejeitar.setVisibility(View.GONE);
			}
		} else {
			laySlideAceitar.setVisibility(View.GONE);
			laySlideRejeitar.setVisibility(View.GONE);
		}
		// Must run after the ride fields are set, since it reads the chosen ride's distance.
		visualizarDistancia();
		findViewById(R.id.layAceitarCorrida).setVisibility(View.VISIBLE);
	}

	/**
	 * setProgress(0) also fires onProgressChanged with 0, which is below the 50 threshold and so
	 * triggers no action.
	 */
	private void resetSlide(final SeekBar seek) {
		seek.setProgress(0);
	}

	/**
	 * Available rides take the time from the first request event, and pending rides take it from
	 * the ride itself. Scheduled rides return null, so no request time is shown for them.
	 */
	private String getDataHoraSolicitacao() {
		String dataHora = null;
		if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
			final CorridasDisponiveisObj.EventoSolicitacao[] listaEvento = corridaEscolhidaDisponivel.getEventoSolicitacaos();
			dataHora = Util.getHoraFormatada(listaEvento[0].getData_hora());
		} else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
			dataHora = Util.getHoraFormatada(corridaEscolhidaPendente.getData_hora_solicitacao());
		}
		return dataHora;
	}

	/**
	 * Builds "date - HHhMM" from the first two and the fourth and fifth characters of the hour,
	 * for example "14:30" becomes "14h30". It is only called for scheduled rides.
	 */
	private String getDataHoraFormatada() {
		String dataHora = "";
		dataHora = Util.getDataFormatada(corridaEscolhidaProgramada.getData())+ " - "
				+ corridaEscolhidaProgramada.getHora().substring(0, 2) + "h"
				+ corridaEscolhidaProgramada.getHora().substring(3, 5);
		return dataHora;
	}

	/**
	 * Like the getters below, the final else reads the scheduled ride, which setContentView only
	 * sets when tipoCorrida is PROGRAMADAS.
	 */
	private String getObservacao() {
		String obs = "";
		if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
			obs = corridaEscolhidaDisponivel.getObservacao();
		} else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
			obs = corridaEscolhidaPendente.getObservacao();
		} else {
			obs = corridaEscolhidaProgramada.getObservacao();
		}
		return obs;
	}

	/**
	 * Returns the warning for the driver that feeds the notes block.
	 */
	private String getNota() {
		String nota = "";
		if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
			nota = corridaEscolhidaDisponivel.getAviso_taxista();
		} else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
			nota = corridaEscolhidaPendente.getAviso_taxista();
		} else {
			nota = corridaEscolhidaProgramada.getAviso_taxista();
		}
		return nota;
	}

	/**
	 * Formatting is delegated to Util with the payment type, company name and discount percentage
	 * of whichever ride is set.
	 */
	private String getPagamentoString() {
		String pagamento = "";
		if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
			pagamento = Util.formatTipoPagamento(corridaEscolhidaDisponivel.getTipo_pagamento(),corridaEscolhidaDisponivel.getNomeEmpresa(), corridaEscolhidaDisponivel.getPerc_desconto(), this);
		} else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
			pagamento = Util.formatTipoPagamento(corridaEscolhidaPendente.getTipo_pagamento(), corridaEscolhidaPendente.getNomeEmpresa(), corridaEscolhidaPendente.getPerc_desconto(), this);
		} else {
			pagamento = Util.formatTipoPagamento(corridaEscolhidaProgramada.getTipo_pagamento(), corridaEscolhidaProgramada.getNomeEmpresa(), corridaEscolhidaProgramada.getPerc_desconto(), this);
		}
		return pagamento;
	}

	/**
	 * An empty category name hides the category block in inicializarView.
	 */
	private String getCategoriaString() {
		String categoria = "";
		if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
			categoria = corridaEscolhidaDisponivel.getNome_categoria();
		} else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
			categoria = corridaEscolhidaPendente.getNome_categoria();
		} else {
			categoria = corridaEscolhidaProgramada.getNome_categoria();
		}
		return categoria;
	}

	/**
	 * The getter result may be null; the caller checks for null before comparing it with 0.
	 */
	private Float getDesconto() {
		Float desconto = 0f;
		if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
			desconto = corridaEscolhidaDisponivel.getPerc_desconto();
		} else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
			desconto = corridaEscolhidaPendente.getPerc_desconto();
		} else {
			desconto = corridaEscolhidaProgramada.getPerc_desconto();
		}
		return desconto;
	}

	/**
	 * The value is compared with DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA to switch on the
	 * delivery banner and icon.
	 */
	private String getTipoOperacao() {
		String tipoOperacao = "";
		if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
			tipoOperacao = corridaEscolhidaDisponivel.getTipo_operacao();
		} else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
			tipoOperacao = corridaEscolhidaPendente.getTipo_operacao();
		} else {
			tipoOperacao = corridaEscolhidaProgramada.getTipo_operacao();
		}
		return tipoOperacao;
	}

	/**
	 * Gives the base of the composed address; district, city and nickname are added around it in
	 * inicializarView.
	 */
	private String getEndereco() {
		String endereco = "";
		if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
			endereco = corridaEscolhidaDisponivel.getEndereco_partida();
		} else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
			endereco = corridaEscolhidaPendente.getEndereco_partida();
		} else {
			endereco = corridaEscolhidaProgramada.getEndereco_partida();
		}
		return endereco;
	}

	/**
	 * Appended after " - " when not empty.
	 */
	private String getBairro() {
		String bairro = "";
		if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
			bairro = corridaEscolhidaDisponivel.getBairro_partida();
		} else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
			bairro = corridaEscolhidaPendente.getBairro_partida();
		} else {
			bairro = corridaEscolhidaProgramada.getBairro_partida();
		}
		return bairro;
	}

	/**
	 * Appended after ", " only when it differs from the configured flag city.
	 */
	private String getCidade() {
		String cidade = "";
		if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
			cidade = corridaEscolhidaDisponivel.getNome_cidade_partida();
		} else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
			cidade = corridaEscolhidaPendente.getNome_cidade_partida();
		} else {
			cidade = corridaEscolhidaProgramada.getNome_cidade_partida();
		}
		return cidade;
	}

	/**
	 * Put before the address, followed by ", ".
	 */
	private String getApelido() {
		String apelido = "";
		if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
			apelido = corridaEscolhidaDisponivel.getApelido_endereco_partida();
		} else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
			apelido = corridaEscolhidaPendente.getApelido_endereco_partida();
		} else {
			apelido = corridaEscolhidaProgramada.getApelido_endereco_partida();
		}
		return apelido;
	}

	/**
	 * Starts at null and has no scheduled-ride branch, so scheduled rides report no flag name.
	 */
	private String getBandeira() {
		String bandeira = null;
		if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
			bandeira = corridaEscolhidaDisponivel.getNome_bandeira_chamada();
		} else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
			bandeira = corridaEscolhidaPendente.getNome_bandeira_chamada();
		}
		return bandeira;
	}

	/**
	 * The Boolean result is unboxed in the if of inicializarView.
	 */
	private Boolean getSolicitacao_via_app() {
		Boolean flag = false;
		if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
			flag = corridaEscolhidaDisponivel.getSolicitacao_via_app();
		} else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
			flag = corridaEscolhidaPendente.getSolicitacao_via_app();
		} else {
			flag = corridaEscolhidaProgramada.getSolicitacao_via_app();
		}
		return flag;
	}

	/**
	 * Scheduled rides hide the distance block. Available rides use the distance in the first
	 * driver entry of the first request event, or 0 when either array is empty. Pending rides use
	 * the ride's own distance. The chosen value is handed to the inherited apresentarDistanciaKm.
	 */
	private void visualizarDistancia() {
		if (tipoCorrida == TipoCorridaEnum.PROGRAMADAS) {
			findViewById(R.id.layDistanciaPassageiro).setVisibility(View.GONE);
		} else {
			Double latitudePassageiro = Double.valueOf(0);
			Double longitudePassageiro = Double.valueOf(0);
			Double distanciaAtual = Double.valueOf(0);
			if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
				final CorridasDisponiveisObj.EventoSolicitacao[] listaEventos = corridaEscolhidaDisponivel.getEventoSolicitacaos();
				if (listaEventos.length > 0
						&& listaEventos[0].getTaxistaEventoSolicitacaos().length > 0) {
					try {
						// A coordinate that fails to parse leaves the value at 0.
						latitudePassageiro = Double.valueOf(corridaEscolhidaDisponivel.getLat_partida());
					} catch (Exception e) {
					}
					try {
						longitudePassageiro = Double.valueOf(corridaEscolhidaDisponivel.getLng_partida());
					} catch (Exception e) {
					}
					distanciaAtual = listaEventos[0].getTaxistaEventoSolicitacaos()[0].getDistancia_km();
				}
			} else {
				final UltimaPosicaoSetupObj ultPosObj = UltimaPosicaoSetupObj.carregarForceSharedPrefs(this);
				distanciaAtual = corridaEscolhidaPendente.getDistancia_km();
			}
			apresentarDistanciaKm(distanciaAtual);
		}
	}

	/**
	 * Stops receiving events while the screen is not in front; onResume registers again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mc.removeClientReceiver(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// loggedOut is inherited; when it is set, the screen closes instead of registering.
		if (loggedOut) {
			finish();
		} else {
			// Unlocks the phone window before events are received, so the ride can be seen on
			// resume.
			ManagerUtil.unlockPhone(getWindow());
			mc.addClientReceiver(this);
		}
	}

	/**
	 * Adds the ride id to the shared rejected list through the RejeitarListSetupObj singleton,
	 * then closes the screen.
	 */
	private void rejeitarCorrida() {
		final RejeitarListSetupObj rejListSetupOBJ = RejeitarListSetupObj.getInstance();
		rejListSetupOBJ.addSolicitacaoID(this, this.getCorridaID());
		finish();
	}

	/**
	 * Fills the request with the ride id, the FCM token as user id, the driver id, the app version
	 * and the given state, then hands it to the inherited overload. The else branch reads the
	 * pending ride, because the accept slider is hidden for scheduled rides.
	 */
	@Override
	protected void aceitarCorrida(final int estadoAceite) {
		final FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(this);
		final TaxiSetupObj taxiObj = TaxiSetupObj.carregar(this);
		final SolicitacaoSetupObj solicitacaoObj = SolicitacaoSetupObj.carregar(this);

		final AceitarCorridaObj aceitarCorridaObj = new AceitarCorridaObj();
		aceitarCorridaObj.setId(getCorridaID());
		aceitarCorridaObj.setUser_id(fcmConfigObj.getToken());
		aceitarCorridaObj.setTaxista_id(taxiObj.getTaxistaID());
		aceitarCorridaObj.setVersao(ManagerUtil.getAppVersion(this));
		aceitarCorridaObj.setEstadoAceite(estadoAceite);
		Boolean pedidoTicket = false;
		Boolean pedidoVoucher = false;
		if (corridaEscolhidaDisponivel != null) {
			pedidoTicket = corridaEscolhidaDisponivel.isPedido_via_ticket();
			pedidoVoucher = corridaEscolhidaDisponivel.isPedido_via_voucher();
		} else {
			pedidoTicket = corridaEscolhidaPendente.isPedido_via_ticket();
			pedidoVoucher = corridaEscolhidaPendente.isPedido_via_voucher();
		}
		// The ride counts as corporate when it was booked by ticket or by voucher; this is saved
		// before the request is sent.
		solicitacaoObj.setCorridaCoorporativa(pedidoTicket || pedidoVoucher);
		solicitacaoObj.salvar(this);

		aceitarCorrida(aceitarCorridaObj);
	}

	/**
	 * Closes the screen whatever the result, posting finish through handler instead of calling it
	 * directly.
	 */
	@Override
	protected void onPostAceitarCorrida(String resultado, Serializable objetoJson) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	/**
	 * Losing the ride to another driver also closes the screen through handler.
	 */
	@Override
	protected void onPostDerrotaAceite() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	/**
	 * Feeds the reject list, the OS block and the accept request; the else branch assumes a
	 * scheduled ride.
	 */
	@Override
	protected String getCorridaID() {
		String corridaID = "";
		if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
			corridaID = corridaEscolhidaDisponivel.getId();
		} else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
			corridaID = corridaEscolhidaPendente.getId();
		} else {
			corridaID = corridaEscolhidaProgramada.getId();
		}
		return corridaID;
	}

	/**
	 * Only available rides have a request event; this returns the first event's id, or null for
	 * other types or an empty or missing event list.
	 */
	@Override
	protected String getCorridaEventoSolicitacaoID() {
		String eventoSolicitacaoID = null;
		if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
			if (corridaEscolhidaDisponivel.getEventoSolicitacaos() != null
					&& corridaEscolhidaDisponivel.getEventoSolicitacaos().length > 0) {
				eventoSolicitacaoID = corridaEscolhidaDisponivel.getEventoSolicitacaos()[0].getId();
			}
		}
		return eventoSolicitacaoID;
	}

	/**
	 * No notification is handled here; false is returned for every input.
	 */
	@Override
	public boolean notificationCallback(Object bundle) {
		return false;
	}
}
