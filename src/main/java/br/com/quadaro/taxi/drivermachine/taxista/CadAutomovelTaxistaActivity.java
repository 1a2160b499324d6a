package br.com.quadaro.taxi.drivermachine.taxista;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.CadastroBaseFragmentActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.SexoEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.VinculoEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.TratarCadastrarTaxistaObj;
import br.com.quadaro.taxi.drivermachine.obj.json.TratarDadosVeiculoObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.telas.CadTaxiObj;
import br.com.quadaro.taxi.drivermachine.servico.TratarCadastrarTaxistaService;
import br.com.quadaro.taxi.drivermachine.servico.TratarDadosVeiculoService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Last step of the driver sign-up flow: the vehicle, the driver's licence and how the driver is tied
 * to the vehicle. Concluding sends the registration kept in CadTaxiObj. A new sign-up sends it all
 * at once and returns to the login; an edit sends the personal data, then the vehicle to its own
 * endpoint, and returns to the settings.
 */
public class CadAutomovelTaxistaActivity extends CadastroBaseFragmentActivity {

	private EditText edtPlaca;
	private EditText edtModelo;
	private EditText edtAnoModelo;
	private EditText edtCNH;
	private TextView txtVinculo;
	/**
	 * A shared instance that carries the data across all sign-up screens. concluir clears it with
	 * CadTaxiObj.reset.
	 */
	private CadTaxiObj objInterface;
	private ConfiguracaoTaxistaSetupObj configObj;
	private TaxiSetupObj taxiObj;
	private Handler handler;
	private TratarCadastrarTaxistaService cadastroService;
	private TratarDadosVeiculoService veiculoService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cad_automovel_taxista);
		objInterface = CadTaxiObj.getInstance();
		configObj = ConfiguracaoTaxistaSetupObj.carregar(this);
		taxiObj = TaxiSetupObj.carregar(this);
		// Created in onCreate, so the posted work runs on the main thread.
		handler = new Handler();
		inicializarView();
		carregarTela();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (cadastroService != null)
			cadastroService.hideProgress();
		if (veiculoService != null)
			veiculoService.hideProgress();
	}

	/**
	 * A new sign-up can always be edited. Changing an existing record needs the company's
	 * permission.
	 */
	private boolean isEditavel() {
		return objInterface.isCadastrando() || configObj.isPermite_alterar_cadastro_pelo_app();
	}

	private void inicializarView() {
		TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.cad_automovel_titulo);

		Button btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		btnBackHeader.setText(R.string.voltar);
		btnBackHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saved before going back, so the typed data is there when the driver returns.
				gravar();
				goBack();
			}
		});

		Button btnNextHeader = (Button) findViewById(R.id.btnContinueHeader);
		btnNextHeader.setText(R.string.cad_automovel_concluir);
		btnNextHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without permission to change anything there is nothing to send.
				if (!isEditavel()) {
					concluir();
					return;
				}
				// validar reads the fields directly. enviarCadastro reads only objInterface, so
				// gravar must come between them.
				if (!validar()) return;
				gravar();
				enviarCadastro();
			}
		});

		edtPlaca = (EditText) findViewById(R.id.edtPlaca);
		edtModelo = (EditText) findViewById(R.id.edtModelo);
		edtAnoModelo = (EditText) findViewById(R.id.edtAnoModelo);
		edtCNH = (EditText) findViewById(R.id.edtNumeroCNH);
		txtVinculo = (TextView) findViewById(R.id.txtVinculo);
		findViewById(R.id.laySetVinculo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isEditavel())
					Util.showMessageAviso(CadAutomovelTaxistaActivity.this, getResources().getString(R.string.naocadastrar));
				else
					mostrarListaVinculo();
			}
		});
	}

	private void carregarTela() {
		edtPlaca.setText(objInterface.getPlaca());
		edtModelo.setText(objInterface.getModelo());
		edtAnoModelo.setText(objInterface.getAnoModelo());
		edtCNH.setText(objInterface.getNumero_cnh());
		txtVinculo.setText(objInterface.getVinculo());
		// Without permission, the fields show the data but are read-only.
		ManagerUtil.setEditTextEnabled(edtPlaca, isEditavel());
		ManagerUtil.setEditTextEnabled(edtModelo, isEditavel());
		ManagerUtil.setEditTextEnabled(edtAnoModelo, isEditavel());
		ManagerUtil.setEditTextEnabled(edtCNH, isEditavel());
	}

	/**
	 * Like the sex on the first screen, the chosen description is what CadTaxiObj keeps.
	 */
	private void mostrarListaVinculo() {
		final VinculoEnum[] vinculos = VinculoEnum.values();
		final String[] descricoes = new String[vinculos.length];
		// -1 checks no item when the saved description matches none, as when it is empty.
		int selecionado = -1;
		for (int i = 0; i < vinculos.length; i++) {
			// The description is both shown and kept. montarTaxista maps it back by text, so a
			// description that stops matching sends no vinculo.
			descricoes[i] = VinculoEnum.getDescription(this, vinculos[i].getData());
			if (descricoes[i].equals(objInterface.getVinculo()))
				selecionado = i;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.cad_automovel_vinculo)
				.setCancelable(true)
				.setSingleChoiceItems(descricoes, selecionado, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						objInterface.setVinculo(descricoes[which]);
						txtVinculo.setText(descricoes[which]);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Plate, model and year are required, and the plate must fit one of the company's masks.
	 */
	protected boolean validar() {
		// The CNH number is not required here.
		if (Util.ehVazio(edtPlaca.getText().toString()) || Util.ehVazio(edtModelo.getText().toString())
				|| Util.ehVazio(edtAnoModelo.getText().toString())) {
			Util.showMessageAviso(this, R.string.camposObrigatorios);
			return false;
		}
		if (!Util.validarPlaca(edtPlaca.getText().toString(), configObj.getMascaraPlaca())) {
			Util.showMessageAviso(this, R.string.cad_automovel_placa_invalida);
			return false;
		}
		return true;
	}

	protected void gravar() {
		// The plate is kept trimmed and in upper case, whatever was typed.
		objInterface.setPlaca(edtPlaca.getText().toString().trim().toUpperCase());
		objInterface.setModelo(edtModelo.getText().toString().trim());
		objInterface.setAnoModelo(edtAnoModelo.getText().toString().trim());
		objInterface.setNumero_cnh(edtCNH.getText().toString().trim());
	}

	/**
	 * The terms step passed its ids to CadastroTaxistaActivity; they are sent only when present.
	 */
	private void enviarCadastro() {
		cadastroService = new TratarCadastrarTaxistaService(this, new ICallback() {
			@Override
			public void callback(String msgErro, final Serializable resposta) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// On failure nothing happens here, and the driver stays on this step.
						if (resposta != null && ((TratarCadastrarTaxistaObj) resposta).isSuccess()) {
							// A new sign-up already carried the vehicle in this request. An edit
							// still has to send it to its own endpoint.
							if (objInterface.isCadastrando())
								concluir();
							else
								enviarVeiculo();
						}
					}
				});
			}
		});

		TratarCadastrarTaxistaObj obj = new TratarCadastrarTaxistaObj();
		obj.setUser_id(FcmConfigObj.carregar(this).getToken());
		obj.setTaxista(montarTaxista());
		// true when at least one of the two ids is present.
		obj.setTermo_enviado(!Util.ehVazio(objInterface.getTermosUsoId()) || !Util.ehVazio(objInterface.getPolicaPrivacidadeId()));
		// Empty ids become null so they are left out of the request.
		obj.setTermos_uso_id(Util.ehVazio(objInterface.getTermosUsoId()) ? null : objInterface.getTermosUsoId());
		obj.setPolitica_privacidade_id(Util.ehVazio(objInterface.getPolicaPrivacidadeId()) ? null : objInterface.getPolicaPrivacidadeId());
		cadastroService.enviar(obj);
	}

	/**
	 * The driver's record in the shape BuscarCadastroTaxistaObj reads it back, with codes instead
	 * of the descriptions shown on screen. Photos taken here go as Base64 JPEG; photos already on
	 * the server go by id. Null entries are left out by Gson.
	 */
	private Map<String, Object> montarTaxista() {
		Map<String, Object> taxista = new HashMap<>();
		// Only an edit names the record. A new sign-up has no id yet.
		if (objInterface.isAlterandoCadastro())
			taxista.put("id", taxiObj.getTaxistaID());
		taxista.put("nome", objInterface.getNomeCompleto());
		// Digits only, e.g. "111.222.333-44" becomes "11122233344". getSafeString keeps a null CPF
		// from reaching extractOnlyNumbers.
		taxista.put("cpf", Util.extractOnlyNumbers(Util.getSafeString(objInterface.getCpf())));
		taxista.put("data_nascimento", Util.getSQLDate(objInterface.getDataNascimento()));
		// Left out when blank. Any value not recognised as masculine is sent as FEMININO.
		if (!Util.ehVazio(objInterface.getSexo()))
			taxista.put("sexo", (SexoEnum.isMasculino(objInterface.getSexo()) ? SexoEnum.MASCULINO : SexoEnum.FEMININO).getData());
		taxista.put("email", objInterface.getEmail());
		taxista.put("telefone", objInterface.getTelefone());
		taxista.put("numero_cnh", objInterface.getNumero_cnh());
		// When no description matches, the "vinculo" key is absent.
		for (VinculoEnum vinculo : VinculoEnum.values()) {
			if (VinculoEnum.getDescription(this, vinculo.getData()).equals(objInterface.getVinculo()))
				taxista.put("vinculo", vinculo.getData());
		}
		taxista.put("endereco", objInterface.getEndereco());
		taxista.put("complemento", objInterface.getComplemento());
		taxista.put("bairro", objInterface.getBairro());
		taxista.put("cep", objInterface.getCep());
		taxista.put("cidade_id", objInterface.getCidade_id());
		putFoto(taxista, "foto_rosto", objInterface.getFoto(), objInterface.getFotoRostoID());
		putFoto(taxista, "foto_autonomia_frente", objInterface.getAutonomiaFrente(), objInterface.getFotoAutonomiaFrenteID());
		putFoto(taxista, "foto_autonomia_verso", objInterface.getAutonomiaVerso(), objInterface.getFotoAutonomiaVersoID());
		// An edit sends the vehicle afterwards through TratarDadosVeiculoService.
		if (objInterface.isCadastrando())
			taxista.putAll(montarVeiculo());
		return taxista;
	}

	private void putFoto(Map<String, Object> taxista, String campo, byte[] foto, String fotoId) {
		// A newly taken photo wins over a server id. With neither, the field is left out; an id
		// goes under the name plus "_id", e.g. "foto_rosto_id".
		if (foto != null)
			taxista.put(campo, Base64.encodeToString(foto, Base64.NO_WRAP));
		else if (!Util.ehVazio(fotoId))
			taxista.put(campo + "_id", fotoId);
	}

	private Map<String, Object> montarVeiculo() {
		Map<String, Object> veiculo = new HashMap<>();
		veiculo.put("placa", objInterface.getPlaca());
		veiculo.put("modelo", objInterface.getModelo());
		veiculo.put("ano_modelo", objInterface.getAnoModelo());
		return veiculo;
	}

	/**
	 * Once the server accepts the vehicle, the session keeps it too, as the ride screens show it.
	 */
	private void enviarVeiculo() {
		veiculoService = new TratarDadosVeiculoService(this, new ICallback() {
			@Override
			public void callback(String msgErro, final Serializable resposta) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (resposta != null && ((TratarDadosVeiculoObj) resposta).isSuccess()) {
							// The session copy changes only after the server accepted the vehicle.
							taxiObj.setPlaca(objInterface.getPlaca());
							taxiObj.setModelo(objInterface.getModelo());
							taxiObj.setAno_modelo(objInterface.getAnoModelo());
							taxiObj.salvar(CadAutomovelTaxistaActivity.this);
							concluir();
						}
					}
				});
			}
		});

		TratarDadosVeiculoObj obj = new TratarDadosVeiculoObj();
		obj.setUser_id(FcmConfigObj.carregar(this).getToken());
		obj.setId(taxiObj.getTaxistaID());
		obj.setVeiculo(montarVeiculo());
		veiculoService.enviar(obj);
	}

	/**
	 * Ends the flow: a new sign-up goes back to the login to wait for approval, an edit goes back
	 * to the settings. CLEAR_TOP closes every sign-up screen above that one.
	 */
	private void concluir() {
		// Read before sair runs, because sair resets CadTaxiObj before choosing the target screen.
		final boolean cadastrando = objInterface.isCadastrando();
		final Runnable sair = new Runnable() {
			@Override
			public void run() {
				CadTaxiObj.reset();
				Intent it = new Intent(CadAutomovelTaxistaActivity.this,
						cadastrando ? LoginTaxistaActivity.class : ConfiguracaoTaxistaActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				finish();
			}
		};
		// Nothing was sent, so the screen leaves without a confirmation message.
		if (!isEditavel()) {
			sair.run();
			return;
		}
		Util.showMessageAviso(this, cadastrando ? R.string.cad_automovel_cadastro_enviado : R.string.cad_automovel_cadastro_alterado,
				new ICallback() {
					@Override
					public void callback(String msgErro, Serializable resposta) {
						// The message's callback thread is not assumed, so leaving goes through
						// handler.
						handler.post(sair);
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is tracked on key down and handled on release, as on the previous step.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A back press cancelled before release does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
			gravar();
			goBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * CLEAR_TOP returns to the address step already on the stack.
	 */
	private void goBack() {
		// This screen does not call finish. CLEAR_TOP removes it when the previous step is still
		// on the stack; otherwise a new instance of that step opens on top.
		Intent it = new Intent(CadAutomovelTaxistaActivity.this, CadPagamentoTaxistaActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
	}
}
