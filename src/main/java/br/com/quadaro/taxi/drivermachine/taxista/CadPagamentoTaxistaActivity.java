/*
 * Second registration screen: it collects the driver's CPF, address, neighbourhood, postal code,
 * state (UF) and city, and stores them in the object returned by CadTaxiObj.getInstance().
 * onCreate loads that object and the saved setup config, binds the views, then carregarTela fills
 * the fields and starts loading cities for the current UF. City lists arrive through an ICallback
 * and are handed to the main thread with handler.post before cidadeArray and adapterCidade are
 * replaced. Every way off the screen calls gravar first: Back returns to CadastroTaxistaActivity,
 * and Continue opens CadAutomovelTaxistaActivity.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.CadastroBaseFragmentActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.json.CidadeObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.telas.CadTaxiObj;
import br.com.quadaro.taxi.drivermachine.servico.CidadeService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.EnderecoUtil;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class CadPagamentoTaxistaActivity extends CadastroBaseFragmentActivity {

	private CidadeService cidadeService;
	private Handler handler;
	private EditText edtCPF;
	private EditText edtEndr;
	private TextView txtCidade;
	private EditText edtCompl;
	private EditText edtBairro;
	private EditText edtCEP;
	private TextView txtUF;
	private View layUF;
	/**
	 * Form state shared with the other registration screens; read in carregarTela and written in
	 * gravar.
	 */
	private CadTaxiObj objInterface;
	private ConfiguracaoTaxistaSetupObj configObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pagamento_taxista);
		objInterface = CadTaxiObj.getInstance();
		configObj = ConfiguracaoTaxistaSetupObj.carregar(CadPagamentoTaxistaActivity.this);
		handler = new Handler();
		inicializarView();
		carregarTela();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	private void carregarTela(){
		edtCPF.setText(objInterface.getCpf());
		edtEndr.setText(objInterface.getEndereco());
		edtCompl.setText(objInterface.getComplemento());
		txtCidade.setText(objInterface.getCidade());
		txtCidade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cidadeArray stays null until the first city load finishes, so tapping the city
				// before then does nothing.
				if (cidadeArray!=null && cidadeArray.length > 0)
					mostrarListaCidade();
			}
		});
		edtBairro.setText(objInterface.getBairro());
		edtCEP.setText(objInterface.getCep());
		// An empty UF is replaced by a default resource value; this also writes it into
		// objInterface.
		if (Util.ehVazio(objInterface.getUf()))
			objInterface.setUf(getResources().getString(R.string.uf_default));
		// Only the first two characters of the stored UF are shown, so the stored value must have
		// at least two.
		txtUF.setText(objInterface.getUf().substring(0, 2));
		cidadeService = EnderecoUtil.setCidadesFromUF(this, txtUF.getText().toString(), new ICallback() {
			@Override
			public void callback(String tag, final Serializable objeto) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The list is read back for the UF on screen when the runnable runs, not
						// for the UF that was requested.
						cidadeArray = EnderecoUtil.getCidadesFromUF(txtUF.getText().toString());
						txtCidade.setEnabled((cidadeArray!=null && cidadeArray.length > 0));
						// A UF with no cities clears any stale city name.
						if (!txtCidade.isEnabled()) txtCidade.setText("");
						adapterCidade =
								new ArrayAdapter<>(CadPagamentoTaxistaActivity.this, android.R.layout.simple_dropdown_item_1line, cidadeArray);
					}
				});
			}
		});
		// Each field can be edited while a new registration is in progress, or later if the config
		// allows changes from the app.
		ManagerUtil.setEditTextEnabled(edtCPF, (objInterface.isCadastrando() || configObj.isPermite_alterar_cadastro_pelo_app()));
		ManagerUtil.setEditTextEnabled(edtEndr, (objInterface.isCadastrando() || configObj.isPermite_alterar_cadastro_pelo_app()));
		ManagerUtil.setEditTextEnabled(edtCompl, (objInterface.isCadastrando() || configObj.isPermite_alterar_cadastro_pelo_app()));
		ManagerUtil.setEditTextEnabled(txtCidade, (objInterface.isCadastrando() || configObj.isPermite_alterar_cadastro_pelo_app()));
		ManagerUtil.setEditTextEnabled(edtBairro, (objInterface.isCadastrando() || configObj.isPermite_alterar_cadastro_pelo_app()));
		ManagerUtil.setEditTextEnabled(edtCEP, (objInterface.isCadastrando() || configObj.isPermite_alterar_cadastro_pelo_app()));
		// This overrides the line above for txtCidade. The runnable posted at 82 runs after
		// carregarTela returns, so it sets the final enabled state once the cities are known.
		txtCidade.setEnabled(!(Util.ehVazio(txtUF.getText().toString())));
	}
	
	/**
	 * Filled by the city-load runnables; adapterCidade wraps the same array for the dialog.
	 */
	private CidadeObj.CidadeJson[] cidadeArray = null;
	private ArrayAdapter<CidadeObj.CidadeJson> adapterCidade = null;
	protected void mostrarListaCidade() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.escolha_cidade)
		       .setCancelable(true)
		       .setSingleChoiceItems(adapterCidade, -1, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		        	   // `which` indexes adapterCidade, so picking item 3 takes cidadeArray[3].
		        	   // Its id goes straight to objInterface; the name reaches it only through
		        	   // gravar.
		        	   CidadeObj.CidadeJson cidade = adapterCidade.getItem(which);
		        	   objInterface.setCidade_id(cidade.getId());
		        	   txtCidade.setText(cidade.getNome_cidade());
		        	   dialog.dismiss();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private Button btnNextHeader;
	private Button btnBackHeader;
	private TextView txtHeader;
	
	private void inicializarView() {
		btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		btnBackHeader.setText(R.string.voltar);
		btnBackHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back saves without validating; Continue below saves only after validar succeeds.
				gravar();
				goBack();
			}
		});

		txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.pagamento);

		btnNextHeader = (Button) findViewById(R.id.btnContinueHeader);
		btnNextHeader.setText(R.string.cont);
		btnNextHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!validar()) return;
				gravar();
				Intent it = new Intent(CadPagamentoTaxistaActivity.this, CadAutomovelTaxistaActivity.class);
				startActivity(it);
			}
		});
		edtCPF = (EditText) findViewById(R.id.edtCPF);
		edtEndr = (EditText) findViewById(R.id.edtEndereco);
		edtCompl = (EditText) findViewById(R.id.edtComplemento);
		txtCidade = (TextView) findViewById(R.id.txtCidade);
		edtBairro = (EditText) findViewById(R.id.edtBairro);
		edtCEP = (EditText) findViewById(R.id.edtCep);
		txtUF = (TextView) findViewById(R.id.txtCadUF);
		layUF = (View) findViewById(R.id.layCadUF);
		layUF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same edit rule as the text fields; blocked users get a warning instead of
				// the UF list.
				if (!(objInterface.isCadastrando() || configObj.isPermite_alterar_cadastro_pelo_app()))
					Util.showMessageAviso(CadPagamentoTaxistaActivity.this, getResources().getString(R.string.naocadastrar));
				else
					mostrarListaUF();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// cidadeService refers to the most recent city load only, because mostrarListaUF replaces
		// it.
		if (cidadeService != null)
			cidadeService.hideProgress();
	}

	protected void mostrarListaUF() {
		String[] listaUFs = EnderecoUtil.getStringArrayUFs();
		final List<String> listaUF = Arrays.asList(listaUFs);
		// indexOf returns -1 when the shown UF is not in the list, which opens the dialog with
		// nothing checked.
		int ufSelecionado = listaUF.indexOf(txtUF.getText().toString());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.uf)
		       .setCancelable(true)
		       .setSingleChoiceItems(listaUFs, ufSelecionado, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		        	   // The full list entry is stored here, but gravar later replaces it with the
		        	   // two-character text of txtUF.
		        	   objInterface.setUf(listaUF.get(which));
		        	   objInterface.setCidade_id("");
		        	   txtCidade.setText("");
		        	   objInterface.setCidade_id("");
		        	   objInterface.setCidade("");
		        	   String uf = listaUF.get(which).substring(0,2);
		        	   txtUF.setText(uf);
		        	   // Changing UF starts a new city load. Until its callback runs, the old
		        	   // cidadeArray and adapter stay in place.
		        	   cidadeService = EnderecoUtil.setCidadesFromUF(CadPagamentoTaxistaActivity.this, uf, new ICallback() {
		       			@Override
		       			public void callback(String tag, final Serializable objeto) {
		       				handler.post(new Runnable() {
		       					@Override
		       					public void run() {
		       				    	cidadeArray = EnderecoUtil.getCidadesFromUF(txtUF.getText().toString());
		       				    	txtCidade.setEnabled((cidadeArray!=null && cidadeArray.length > 0));
		       				    	adapterCidade =
		       				    			new ArrayAdapter<>(CadPagamentoTaxistaActivity.this, android.R.layout.simple_dropdown_item_1line, cidadeArray);
		       					}
		       				});
		       			}
		       		});
		        	   dialog.dismiss();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}

	protected boolean validar() {
		// Returns true for any input, so Continue always proceeds.
		return true;
	}

	/**
	 * Copies trimmed view text into objInterface. The city is saved by name only; its id is set
	 * when a city is picked.
	 */
	protected void gravar(){
		objInterface.setCpf(edtCPF.getText().toString().trim());
		objInterface.setUf(txtUF.getText().toString().trim());
		objInterface.setEndereco(edtEndr.getText().toString().trim());
		objInterface.setComplemento(edtCompl.getText().toString().trim());
		objInterface.setCidade(txtCidade.getText().toString().trim());
		objInterface.setBairro(edtBairro.getText().toString().trim());
		objInterface.setCep(edtCEP.getText().toString().trim());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Tracking the key-down lets onKeyUp act once per press. Repeated key-downs from a
			// long press go to super.
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A canceled press does not save or navigate.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
			gravar();
			goBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	private void goBack(){
		Intent it = new Intent(CadPagamentoTaxistaActivity.this, CadastroTaxistaActivity.class);
        // CLEAR_TOP removes the screens above an existing CadastroTaxistaActivity in the task and
        // returns to that instance.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
	}
}
