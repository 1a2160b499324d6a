/*
 * Shows the driver's payment filters, request requirements and maximum discount, lets the driver
 * edit them in dialogs, and sends them through SalvarFiltrosService. The values come from the
 * saved TaxiSetupObj and are copied into a FiltrosObj that the dialogs change and mostrarDados
 * summarises. Confirming first passes validarDados, which can require a discount choice. Only a
 * successful reply writes the values back to taxiObj, marks the vehicle confirmed, saves it and
 * opens MainTaxistaActivity. A rejection on the aceita_cartao_app field reopens the payment dialog
 * with that option relabelled.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.BaseFragmentActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FiltroTaxistaObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.SalvarFiltrosService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.io.Serializable;

public class SetTaxiActivity extends BaseFragmentActivity implements View.OnClickListener {

	private View layPagamentos;
	private Button btnBackHeader;
	private Button btnContinueHeader;
	private TextView txtPagamentos;
	private TextView txtExigencias;
	private Button btnConfirmar;
	private View layExigencias;

	private Handler handler;
	private ConfiguracaoTaxistaSetupObj confSetupObj;
	private TaxiSetupObj taxiObj = null;

	/**
	 * Set to true when the first validation error of a failed save is on field aceita_cartao_app.
	 * From then on setPagamentos labels that option with pagamento_nao_habilitado, and nothing in
	 * this class sets it back to false.
	 */
	private boolean alerta_cartao_app = false;

	/**
	 * Working copy that the dialogs edit and the service sends; its values reach taxiObj only in
	 * the success branch of the save callback.
	 */
	private SalvarFiltrosService.FiltrosObj filtroTaxistaObj;
	private SalvarFiltrosService filtrosService;
	/**
	 * Becomes true once an option is picked in the discount dialog. Until then, validarDados
	 * blocks submission whenever choosing a discount is allowed and options exist.
	 */
	private boolean escolheuDesconto = false;
	/**
	 * Set by the confirm button and cleared by a direct tap on the discount button; a discount
	 * pick resubmits automatically only while it is true.
	 */
	private boolean dadosConfirmados = false;

	private View layDesconto;
	private Button btnDescontoMaximo;
	private Integer[] array_limite_descontos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// These lines run before super.onCreate. The vehicle is saved as unconfirmed here and
		// becomes confirmed again only after a successful save.
		this.handler = new Handler();
		this.confSetupObj = ConfiguracaoTaxistaSetupObj.carregar(this);
		this.taxiObj = TaxiSetupObj.carregar(this);
		this.taxiObj.setVeiculoConfirmado(false);
		this.taxiObj.salvar(this);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.settaxi);

		// Must come before carregarDados, because mostrarDados writes to the text views and
		// discount button looked up here.
		this.inicializarView();

		this.carregarDados();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// filtrosService stays null until the first confirm tap; when it exists, its progress
		// indicator is hidden on pause.
		if (this.filtrosService != null) {
			this.filtrosService.hideProgress();
		}
	}

	private void carregarDados() {
		this.filtroTaxistaObj = new SalvarFiltrosService.FiltrosObj();

		filtroTaxistaObj.setFiltros_pagamento(taxiObj.getFiltros_pagamento());
		filtroTaxistaObj.setFiltros_solicitacao(taxiObj.getFiltros_solicitacao());
		filtroTaxistaObj.setDesconto_maximo(taxiObj.getDesconto_maximo());
		// The options are loaded from a fresh configuration read, not from confSetupObj;
		// validarDados and setDesconto use this array, while mostrarDados checks confSetupObj's
		// own list.
		array_limite_descontos = ConfiguracaoTaxistaSetupObj.carregar(this).getLista_desconto();
		mostrarDados();
	}

	private void mostrarDados() {
		// The payment summary starts from the dinheiro text and appends each checked label after
		// ", ". For example, with labels A and B checked it shows dinheiro, A, B; with none
		// checked it shows somente_dinheiro instead.
		int subtotal = 0;
		String strFiltros = getString(R.string.dinheiro);
		for (int i = 0; i < filtroTaxistaObj.getFiltros_pagamento().length; i++) {
			if (filtroTaxistaObj.getFiltros_pagamento()[i].getChecked() == 1) {
				subtotal++;
				strFiltros += (strFiltros.length() > 0 ? ", " : "")
						+ filtroTaxistaObj.getFiltros_pagamento()[i].getLabel();
			}
		}

		txtPagamentos.setText(subtotal == 0 ? getString(R.string.somente_dinheiro) : strFiltros);

		// The requirements summary starts empty, so the first label gets no leading comma; with
		// none checked it shows nenhum.
		subtotal = 0;
		strFiltros = "";
		for (int i = 0; i < filtroTaxistaObj.getFiltros_solicitacao().length; i++) {
			if (filtroTaxistaObj.getFiltros_solicitacao()[i].getChecked() == 1) {
				subtotal++;
				strFiltros += (strFiltros.length() > 0 ? ", " : "")
						+ filtroTaxistaObj.getFiltros_solicitacao()[i].getLabel();
			}
		}

		txtExigencias.setText(subtotal == 0 ? getString(R.string.nenhum) : strFiltros);

		// The discount row is kept only when choosing is allowed and the list is non-empty.
		// Otherwise the row is hidden and the discount is nulled on both objects, so null is what
		// gets sent.
		if (confSetupObj.isPermite_escolher_desconto_maximo() && confSetupObj.getLista_desconto() != null && confSetupObj.getLista_desconto().length > 0) {
			if (escolheuDesconto) {
				// After a pick, a null maximum falls back to getMaiorDesconto. A value of 0 shows
				// sem_desconto, and 10 shows percentual_de_desconto formatted with 10.
				if (filtroTaxistaObj.getDesconto_maximo() == null) {
					filtroTaxistaObj.setDesconto_maximo(confSetupObj.getMaiorDesconto());
				}
				if (filtroTaxistaObj.getDesconto_maximo() == 0) {
					btnDescontoMaximo.setText(getString(R.string.sem_desconto));
				} else {
					btnDescontoMaximo.setText(getString(R.string.percentual_de_desconto, filtroTaxistaObj.getDesconto_maximo()));
				}
				btnDescontoMaximo.setTextColor(getResources().getColor(R.color.amarelinho));
			} else {
				btnDescontoMaximo.setText("Escolha um desconto");
				btnDescontoMaximo.setTextColor(getResources().getColor(R.color.solid_white));
			}
		} else {
			layDesconto.setVisibility(View.GONE);
			taxiObj.setDesconto_maximo(null);
			filtroTaxistaObj.setDesconto_maximo(null);
		}
	}

	protected void inicializarView() {
		TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.ajustes);

		this.btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		this.btnBackHeader.setText(R.string.voltar);

		this.btnBackHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back always goes to LoginTaxistaActivity and finishes this screen.
				Intent intent = new Intent(SetTaxiActivity.this, LoginTaxistaActivity.class);
				startActivity(intent);
				SetTaxiActivity.this.finish();
			}
		});

		this.btnContinueHeader = (Button) findViewById(R.id.btnContinueHeader);
		this.btnContinueHeader.setVisibility(View.GONE);

		this.layPagamentos = findViewById(R.id.layPagamentos);
		this.layPagamentos.setOnClickListener(this);

		this.layExigencias = findViewById(R.id.layExigencias);
		this.layExigencias.setOnClickListener(this);
		this.txtPagamentos = (TextView) findViewById(R.id.txtPagamentos);
		this.txtExigencias = (TextView) findViewById(R.id.txtExigencias);

		this.layDesconto = findViewById(R.id.layDesconto);
		((TextView) findViewById(R.id.txtDescontoMaximoLabel)).setText(Util.getDynamicString(this, R.string.desconto_maximo_header));
		this.btnDescontoMaximo = (Button) findViewById(R.id.btnDescontoMaximo);
		this.btnDescontoMaximo.setOnClickListener(this);

		this.btnConfirmar = (Button) findViewById(R.id.btnConfirmarDados);
		this.btnConfirmar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before validating: if validarDados opens the discount dialog instead, the
				// pick made there calls performClick and resubmits.
				dadosConfirmados = true;
				if (!validarDados()) {
					return;
				}

				try {
					filtrosService = new SalvarFiltrosService(SetTaxiActivity.this, new ICallback() {

						@Override
						public void callback(final String strMsgErro, final Serializable retorno) {

							// The reply is posted to the handler created in onCreate, so the view
							// and dialog work below runs on the thread that made it.
							handler.post(new Runnable() {

								@Override
								public void run() {
									boolean exibirMsg = true;
									// Success copies the working discount and filters into
									// taxiObj, marks it confirmed, saves, opens
									// MainTaxistaActivity with the extra set to true and finishes;
									// exibirMsg false skips every message below.
									if (retorno != null) {
										if (((DefaultObj) retorno).isSuccess()) {
											exibirMsg = false;
											taxiObj.setDesconto_maximo(filtroTaxistaObj.getDesconto_maximo());
											taxiObj.setFiltros_solicitacao(filtroTaxistaObj.getFiltros_solicitacao());
											taxiObj.setFiltros_pagamento(filtroTaxistaObj.getFiltros_pagamento());
											taxiObj.setVeiculoConfirmado(true);
											taxiObj.salvar(SetTaxiActivity.this);
											// chama a proxima activity.
											Intent intent = new Intent(SetTaxiActivity.this, MainTaxistaActivity.class);
											intent.putExtra("br.com.quadaro.drivermachine.MainTaxistaActivity", true);

											startActivity(intent);
											SetTaxiActivity.this.finish();
										}
									}

									// With no response object, only the error text can be shown.
									if (retorno == null && !Util.ehVazio(strMsgErro)) {
										Util.showMessageAviso(SetTaxiActivity.this, strMsgErro);
									}

									// On failure with a response, a first validation error on
									// aceita_cartao_app shows its message and, through the message
									// callback, reopens the payment dialog on the handler.
									// Otherwise the error text or the first validation message is
									// shown.
									if (exibirMsg && retorno != null) {
										if (((DefaultObj) retorno).getValidationErrors() != null && ((DefaultObj) retorno).getValidationErrors().length > 0
												&& "aceita_cartao_app".equals(((DefaultObj) retorno).getValidationErrors()[0].getField())) {
											alerta_cartao_app = true;
											Util.showMessageAviso(SetTaxiActivity.this, ((DefaultObj) retorno).getValidationErrors()[0].getMessage(), new ICallback() {

												@Override
												public void callback(String strMsgErro, Serializable retorno) {
													handler.post(new Runnable() {
														@Override
														public void run() {
															setPagamentos();
														}
													});
												}
											});
										} else {
											if (!Util.ehVazio(strMsgErro)) {
												Util.showMessageAviso(SetTaxiActivity.this, strMsgErro);
											} else if (((DefaultObj) retorno).getValidationErrors() != null && ((DefaultObj) retorno).getValidationErrors().length > 0) {
												// Reached only when there is no error text; it reads
												// the first validation error.
												Util.showMessageAviso(SetTaxiActivity.this, ((DefaultObj) retorno).getValidationErrors()[0].getMessage());
											}
										}
									}
								}
							});
						}
					});

					// The request carries the FCM token as user_id plus the driver id. The
					// service's own error display is turned off because the callback above shows
					// the messages.
					FcmConfigObj fcmConfig = FcmConfigObj.carregar(SetTaxiActivity.this);
					filtroTaxistaObj.setUser_id(fcmConfig.getToken());
					filtroTaxistaObj.setTaxista_id(taxiObj.getTaxistaID());
					filtrosService.setShowErrorMessage(false);
					filtrosService.enviar(filtroTaxistaObj);

				} catch (Exception e) {
				}
			}
		});

		// When filters may not be changed, the three controls are disabled and lose their
		// background; onClick also checks this and shows naocadastrar.
		if (!confSetupObj.isPermite_alterar_filtros()) {
			this.layPagamentos.setEnabled(false);
			this.layPagamentos.setBackground(null);
			this.layExigencias.setEnabled(false);
			this.layExigencias.setBackground(null);
			this.btnDescontoMaximo.setEnabled(false);
			this.btnDescontoMaximo.setBackground(null);
		}
	}

	public boolean validarDados() {
		// Submission is blocked only when a discount choice is allowed, options exist and none has
		// been picked. In that case the discount dialog opens and false is returned.
		if (confSetupObj.isPermite_escolher_desconto_maximo() && array_limite_descontos != null && array_limite_descontos.length > 0 && !escolheuDesconto) {
			setDesconto();
			return false;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		if (confSetupObj.isPermite_alterar_filtros()) {
			switch (v.getId()) {
			case R.id.layPagamentos:
				setPagamentos();
				break;
			case R.id.layExigencias:
				setExigencias();
				break;
			case R.id.btnDescontoMaximo:
				// A direct tap clears the confirm flag, so picking here only updates the display.
				dadosConfirmados = false;
				setDesconto();
				break;
			}
		} else {
			Util.showMessageAviso(this, getResources().getString(R.string.naocadastrar));
		}
	}

	private void setPagamentos() {
		// Each toggle writes straight into the element's checked flag, 1 or 0; the dialog's button
		// listener then rebuilds the summaries.
		final FiltroTaxistaObj[] filtro_pagamento = filtroTaxistaObj.getFiltros_pagamento();
		String[] filtrosLegenda = new String[filtro_pagamento.length];
		boolean[] filtroSelecionado = new boolean[filtro_pagamento.length];
		for (int i = 0; i < filtro_pagamento.length; i++) {
			// Only after a server rejection is the aceita_cartao_app option relabelled; its
			// checked state is read the same way in both branches.
			if (alerta_cartao_app && "aceita_cartao_app".equals(filtro_pagamento[i].getFiltro_id())) {
				filtrosLegenda[i] = getString(R.string.pagamento_nao_habilitado, filtro_pagamento[i].getLabel());
				filtroSelecionado[i] = (filtro_pagamento[i].getChecked() == 1);
			} else {
				filtrosLegenda[i] = filtro_pagamento[i].getLabel();
				filtroSelecionado[i] = (filtro_pagamento[i].getChecked() == 1);
			}
		}
		Util.showMultiChoiceDialog(this, getString(R.string.alerta_filtros_pagamento_title), filtrosLegenda, filtroSelecionado,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						if (which < filtro_pagamento.length && filtro_pagamento[which] != null) {
							filtro_pagamento[which].setChecked(isChecked ? 1 : 0);
						}
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mostrarDados();
					}
				});
	}

	private void setExigencias() {
		final FiltroTaxistaObj[] filtros_solicitacao = filtroTaxistaObj.getFiltros_solicitacao();
		// An empty requirements list shows an alert instead of an empty dialog.
		if (filtros_solicitacao.length == 0) {
			Util.showMessageAviso(this, R.string.alerta_filtros_solicitacao_vazio);
			return;
		}
		String[] filtrosLegenda = new String[filtros_solicitacao.length];
		boolean[] filtroSelecionado = new boolean[filtros_solicitacao.length];
		for (int i = 0; i < filtros_solicitacao.length; i++) {
			filtrosLegenda[i] = filtros_solicitacao[i].getLabel();
			filtroSelecionado[i] = (filtros_solicitacao[i].getChecked() == 1);
		}
		Util.showMultiChoiceDialog(this, getString(R.string.alerta_filtros_solicitacao_title), filtrosLegenda, filtroSelecionado,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						if (which < filtros_solicitacao.length && filtros_solicitacao[which] != null) {
							filtros_solicitacao[which].setChecked(isChecked ? 1 : 0);
						}
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mostrarDados();
					}
				});
	}


	private void setDesconto() {
		if (array_limite_descontos == null || array_limite_descontos.length <= 0) {
			return;
		}
		String[] filtrosLegenda = new String[array_limite_descontos.length];
		// Preselects the index whose value equals the current discount; the last match wins. With
		// no match, such as a null discount, index 0 is preselected.
		int selecionado = 0;
		for (int i = 0; i < array_limite_descontos.length; i++) {
			if (array_limite_descontos[i].equals(filtroTaxistaObj.getDesconto_maximo())) {
				selecionado = i;
			}
			if (array_limite_descontos[i] == 0) {
				filtrosLegenda[i] = Util.getDynamicString(this, R.string.sem_desconto_option);
			} else {
				filtrosLegenda[i] = getString(R.string.percentual_de_desconto, array_limite_descontos[i]);
			}
		}
		Util.showSingleChoiceDialog(this, Util.getDynamicString(this, R.string.alerta_desconto_maximo_title), filtrosLegenda, selecionado,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reads the checked row from the dialog's list view. For options [0, 5,
						// 10] with row 2 checked, the discount becomes 10, the choice is recorded
						// and the display refreshes; if a confirm was pending, the save is sent
						// again.
						int item = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
						filtroTaxistaObj.setDesconto_maximo(array_limite_descontos[item]);
						escolheuDesconto = true;
						mostrarDados();
						if (dadosConfirmados) {
							btnConfirmar.performClick();
						}
					}
				});
	}
}
