/*
 * Shows a fare calculator that applies the discount of a chosen payment type to a typed amount.
 * Setup reads the payment types from the saved driver configuration and closes the screen when
 * there are none. Otherwise the first type becomes the default. atualizarLabels reparses the field
 * and rewrites the discount and total labels, and it runs on every edit of the amount field, on
 * each pick in the payment dialog and at the end of setup. Pressing done, next, go or enter in the
 * field opens the payment dialog.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.FooterControllerActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.json.TipoPagamentoObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.quadaro.taxi.drivermachine.util.EditTextMask;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Arrays;

public class CalculadoraDescontoActivity extends FooterControllerActivity {

	/**
	 * Created in setContentView. It posts the delayed focus request and the finish that follows
	 * the error message.
	 */
	private Handler handler;
	private LayoutInflater mInflater;
	private RelativeLayout layTipoPagamento;
	private TextView txtPagamento;
	private TextView txtSiglaMoeda;
	private TextView txtHeader;
	private TextView txtValorDesconto;
	private TextView txtValorTotal;
	/**
	 * Payment type whose discount atualizarLabels applies. It starts as the first configured type
	 * and changes only when an item is picked in the dialog.
	 */
	private TipoPagamentoObj tipoPagamento;
	private EditText edtValor;
	ConfiguracaoTaxistaSetupObj configTaxistaObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView() {
		handler = new Handler();
		mInflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		setContentView(R.layout.calculadora_desconto);
	}

	@Override
	public void inicializarView() {

		super.inicializarView();

		txtHeader = (TextView)findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.calculadoraDesconto);

		Button btnContinueHeader = (Button)findViewById(R.id.btnContinueHeader);
		btnContinueHeader.setVisibility(View.GONE);

		Button btnBackHeader = (Button)findViewById(R.id.btnBackHeader);
		btnBackHeader.setText(R.string.voltar);
		btnBackHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancelar
				finish();
			}
		});

		configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(this);

		// Validar o array de tipo de pagamento
		if (configTaxistaObj.getTipo_pagamento() == null || configTaxistaObj.getTipo_pagamento().length == 0) {
			// Este array deveria ter vindo do servidor. Vamos forcar a atualizacao
			ConfiguracaoTaxistaUtil.forceUpdate(this, null);
			// The check above returns for both a null and an empty array. After forcing a
			// configuration refresh, the user is told to retry, and the message's callback posts
			// the finish through the handler. The early return leaves tipoPagamento unset and
			// attaches no listeners to the amount field.
			Util.showMessageAviso(this, "Erro de consistência. Por favor, aguarde alguns segundos e tente novamente.", new ICallback() {
				@Override
				public void callback(String msgErro, Serializable data) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
				}
			});
			return;
		}

		// Index 0 exists because the check above returned on an empty array.
		tipoPagamento = configTaxistaObj.getTipo_pagamento()[0];

		layTipoPagamento = (RelativeLayout)findViewById(R.id.layTipoPagamento);
		layTipoPagamento.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mostrarTiposPagamento();
			}
		});

		txtPagamento = (TextView)findViewById(R.id.txtPagamento);
		txtSiglaMoeda = (TextView)findViewById(R.id.txtSiglaMoeda);
		txtValorDesconto = (TextView)findViewById(R.id.txtValorDesconto);
		txtValorTotal = (TextView)findViewById(R.id.txtValorTotal);
		txtSiglaMoeda = (TextView)findViewById(R.id.txtSiglaMoeda);
		txtSiglaMoeda.setText(configTaxistaObj.getSiglaMoeda());

		edtValor = (EditText)findViewById(R.id.edtValorCorrida);
		edtValor.addTextChangedListener(EditTextMask.insert(edtValor, 2));
		edtValor.setSelection(edtValor.getText().length()); // Força o cursor para o final do texto

		edtValor.addTextChangedListener(
				new TextWatcher() {
					public void afterTextChanged(Editable s) {}
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					// Fires on every text change, so the discount and total labels follow each
					// keystroke.
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						atualizarLabels();
					}
				}
		);

		edtValor.setOnEditorActionListener(
				new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Any of these IME actions, or a hardware enter key, moves on to choosing
						// the payment type and hides the keyboard. Returning true marks the action
						// as consumed, while false lets the system handle any other action.
						if (actionId == EditorInfo.IME_ACTION_DONE ||
								actionId == EditorInfo.IME_ACTION_NEXT ||
								actionId == EditorInfo.IME_ACTION_GO ||
								(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							mostrarTiposPagamento();
							ManagerUtil.hideSoftKeyboard(CalculadoraDescontoActivity.this);
							return true;
						}
						return false;
					}
				}
		);

		// Aplicar o foco no edtValor
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 400 ms after setup through the handler, not immediately.
				edtValor.requestFocus();
				ManagerUtil.showSoftKeyboard(CalculadoraDescontoActivity.this, edtValor);
			}
		}, 400);

		atualizarLabels();
	}

	protected void mostrarTiposPagamento() {

		// Builds one label per configured type. A positive discount is appended with up to two
		// decimals and no trailing zeros, so 10.0 appears as "10", and a zero discount adds
		// nothing.
		final TipoPagamentoObj[] pagamentosArray = configTaxistaObj.getTipo_pagamento();
		final String[] arrayTiposStr = new String[pagamentosArray.length];

		for (int i = 0; i < pagamentosArray.length; i++) {
			String nome = pagamentosArray[i].getNome();
			DecimalFormat dfMoney = new DecimalFormat("#.##");
			if (pagamentosArray[i].getDesconto() > 0f) {
				nome += " (" + dfMoney.format(pagamentosArray[i].getDesconto()) + "% off)";
			}
			arrayTiposStr[i] = nome;
		}

		// Preselects the entry whose label equals the payment text currently shown. When nothing
		// matches, indexOf returns -1 and the dialog opens with no item checked.
		int pos = Arrays.asList(arrayTiposStr).indexOf(txtPagamento.getText().toString());

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.formaPagamento)
				.setCancelable(true)
				.setSingleChoiceItems(arrayTiposStr, pos ,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int index) {
								// After a pick, the label shows the plain name without the
								// discount suffix. The chosen object becomes tipoPagamento before
								// the labels are recomputed.
								String nome = pagamentosArray[index].getNome();
								txtPagamento.setText(nome);
								tipoPagamento = pagamentosArray[index];
								atualizarLabels();
								dialog.dismiss();
							}
						}
				);

		AlertDialog mod = builder.create();
		mod.show();
	}

	protected void atualizarLabels() {
		// Turns the masked text into a parseable number by dropping dot group separators and
		// turning the comma into the decimal point: "1.234,56" becomes "1234,56", then "1234.56".
		// Empty text counts as 0.
		String valorStr = edtValor.getText().toString().trim();
		valorStr = valorStr.replace(".", "");
		valorStr = valorStr.replace(",", ".");
		double valor = 0;
		if (!Util.ehVazio(valorStr)) {
			valor = Double.parseDouble(valorStr);
		}
		Float percentual = tipoPagamento.getDesconto();
		// The discounted total comes from Util.aplicarDesconto and is formatted with the
		// configured currency symbol. The percent label uses the same up-to-two-decimals pattern
		// as the dialog.
		double valorComDesconto = Util.aplicarDesconto(valor, percentual);
		DecimalFormat df = new DecimalFormat("#.##");
		String descontoStr = df.format(percentual);
		txtValorDesconto.setText(descontoStr + "%");
		txtValorTotal.setText(Util.formatarMoeda(valorComDesconto, configTaxistaObj.getSiglaMoeda()));
	}
}
