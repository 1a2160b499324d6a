/*
 * First registration screen: it collects the driver's name, e-mail, phone, birth date and sex, and
 * shows "ok" markers for the face photo and the autonomy document. onCreate copies the
 * terms-of-use and privacy-policy ids from the Intent into the object returned by
 * CadTaxiObj.getInstance(). The fields are filled from that object in onResume and written back in
 * onPause. They are also written before the photo, autonomy and payment screens are opened, so
 * values entered elsewhere show up on return. The object is kept in a static field so the static
 * DatePickerFragment can read and update the birth date.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import br.com.quadaro.taxi.drivermachine.CadastroBaseFragmentActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.SexoEnum;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.telas.CadTaxiObj;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.io.Serializable;
import java.util.Calendar;

public class CadastroTaxistaActivity extends CadastroBaseFragmentActivity implements View.OnClickListener {
	
	private EditText edtNome;
	private EditText edtEmail;
	private EditText edtTelefone;
	private TextView txtDataNascimento;
	private TextView txtSexo;
	private TextView txtFoto;
	private TextView txtAutonomia;
	private View layDataNascimento;
	private View laySexo;
	private View layFoto;
	private View layAutonomia;
	private Handler handler;
	private ConfiguracaoTaxistaSetupObj configObj;
	private Button btnContinua;
	private Button btnBack;
	private TextView txtHeader;
	/**
	 * Boolean extra key; when true, voltar plays a slide-right exit animation.
	 */
	public static final String USAR_ANIMACAO_SLIDE_LEFT = "USAR_ANIMACAO_SLIDE_LEFT";
	
	/**
	 * Static so the static nested DatePickerFragment can reach it without an activity reference.
	 */
	private static CadTaxiObj objInterface;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cadastro_taxista);
		objInterface = CadTaxiObj.getInstance();
		// getStringExtra returns null for a missing extra, and that null is stored as is.
		String termosUsoID = getIntent().getStringExtra(CadastroTaxistaActivity.TERMOS_USO_ID);
		String policaPrivacidadeID = getIntent().getStringExtra(CadastroTaxistaActivity.POLITICA_PRIVACIDADE_ID);
		objInterface.setTermosUsoId(termosUsoID);
		objInterface.setPolicaPrivacidadeId(policaPrivacidadeID);
		configObj = ConfiguracaoTaxistaSetupObj.carregar(CadastroTaxistaActivity.this);
		handler = new Handler();
		inicializarView();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Refreshing here, not in onCreate, picks up photo and autonomy data set by the screens
		// opened from this one.
		carregarDados();
		edtNome.requestFocus();
        // Focus on the name field can raise the keyboard, so it is hidden 300 ms later.
        handler.postDelayed(new Runnable() {
            public void run() {
            	ManagerUtil.hideSoftKeyboard(CadastroTaxistaActivity.this);
            }
        }, 300);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		gravarDados();
	}

	private void carregarDados(){
		// "ok" only once both sides of the autonomy document are present
		boolean autonomiaCompleta = false;
		// For example, a front photo id with no back image and an empty back id gives false; a
		// front image plus a back id gives true.
		if ((Util.ehVazio(objInterface.getFotoAutonomiaFrenteID()) && objInterface.getAutonomiaFrente() == null) ||
			(objInterface.getAutonomiaVerso() == null && Util.ehVazio(objInterface.getFotoAutonomiaVersoID()))
			)
			autonomiaCompleta = false;
		else
			autonomiaCompleta = true;
		txtAutonomia.setText((autonomiaCompleta ? getResources().getString(R.string.ok) : ""));
		// Either a stored photo id or an in-memory image counts as done.
		txtFoto.setText((!Util.ehVazio(objInterface.getFotoRostoID()) || (objInterface.getFoto() != null) 
			) ? getResources().getString(R.string.ok) : "");
		// Formatting needs a non-null birth date in objInterface.
		txtDataNascimento.setText(DateFormat.getMediumDateFormat(CadastroTaxistaActivity.this).format(objInterface.getDataNascimento()));
		txtSexo.setText(objInterface.getSexo());
		edtEmail.setText(objInterface.getEmail());
		edtTelefone.setText(objInterface.getTelefone());
		if (objInterface.isAlterandoCadastro()){
			// Editing an existing registration makes e-mail finish input instead of moving on to
			// the phone field.
			edtEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
		} else {
			edtEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			edtTelefone.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		// E-mail and phone are editable only during a new registration; the name can also be
		// changed when the config allows.
		ManagerUtil.setEditTextEnabled(edtTelefone, objInterface.isCadastrando());
		ManagerUtil.setEditTextEnabled(edtEmail, objInterface.isCadastrando());
		ManagerUtil.setEditTextEnabled(edtNome, (objInterface.isCadastrando() || configObj.isPermite_alterar_cadastro_pelo_app()));
		edtNome.setText(objInterface.getNomeCompleto());
	}
	
	private void gravarDados(){
		objInterface.setNomeCompleto(edtNome.getText().toString().trim());
		objInterface.setEmail(edtEmail.getText().toString().trim());
		objInterface.setTelefone(edtTelefone.getText().toString().trim());
	}
	
	private void inicializarView() {
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.cadastro);
		btnBack = (Button) findViewById(R.id.btnBackHeader);
		btnBack.setText(R.string.voltar);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				voltar();
			}
		});
		btnContinua = (Button) findViewById(R.id.btnContinueHeader);
		btnContinua.setText(R.string.cont);
		btnContinua.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!validar()) return;
				gravarDados();
				Intent it = new Intent(CadastroTaxistaActivity.this, CadPagamentoTaxistaActivity.class);
				startActivity(it);
			}
		});
		txtAutonomia = (TextView) findViewById(R.id.txtAutonomia);
		txtDataNascimento = (TextView) findViewById(R.id.txtDataNascimento);
		txtFoto = (TextView) findViewById(R.id.txtFoto);
		txtSexo = (TextView) findViewById(R.id.txtSexo);
		edtNome = (EditText) findViewById(R.id.edtNomeCompleto);
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtTelefone = (EditText) findViewById(R.id.edtTelefone);
		layDataNascimento = (View) findViewById(R.id.laySetDataNascimento);
		layDataNascimento.setOnClickListener(this);
		laySexo = (View) findViewById(R.id.laySetSexo);
		laySexo.setOnClickListener(this);
		layFoto = (View) findViewById(R.id.laySetFoto);
		layFoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gravarDados();
				Intent it = new Intent(CadastroTaxistaActivity.this, CadFotoActivity.class);
				startActivity(it);
			}
		});
		layAutonomia = (View) findViewById(R.id.laySetAutonomia);
		layAutonomia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gravarDados();
				Intent it = new Intent(CadastroTaxistaActivity.this, CadAutonomiaActivity.class);
				startActivity(it);
			}
		});
	}
	
	private void mostrarListaSexo(){
		// Index 0 is male and 1 is female, matching the selectedSexo values below.
		final String[] listaSexo = {getResources().getString(R.string.masculino), getResources().getString(R.string.feminino)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		int selectedSexo = 0;
		if (!Util.ehVazio(objInterface.getSexo()))
			selectedSexo = (SexoEnum.isMasculino(objInterface.getSexo()) ? 0 : 1);
		else
			selectedSexo = -1;
		builder.setTitle(R.string.sexo)
				.setCancelable(true)
				.setSingleChoiceItems(listaSexo, selectedSexo, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The localized label itself is stored as the sex value.
						objInterface.setSexo(listaSexo[which]);
						txtSexo.setText(objInterface.getSexo());
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	protected void showDatePickerDialog() {
		// The callback updates the label while this activity instance holds it. If the fragment is
		// recreated, it has no callback and onDateSet falls back to the host activity.
		DialogFragment newFragment = new DatePickerFragment(new ICallback() {
			@Override
			public void callback(String tag, Serializable objeto) {
				txtDataNascimento.setText(DateFormat.getMediumDateFormat(CadastroTaxistaActivity.this).format(objeto));
			}
		});
		newFragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light);
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		ICallback callback;
		Context ctx;
		/**
		 * A public no-argument constructor lets the framework recreate the fragment, for example
		 * after rotation.
		 */
		public DatePickerFragment(){
			super();
		}
		public DatePickerFragment(ICallback callback){
			super();
			this.callback = callback;
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Start the picker on the stored birth date
			final Calendar c = Calendar.getInstance();
			c.setTime(objInterface.getDataNascimento());
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

	        // Create a new instance of DatePickerDialog and return it
	        return new DatePickerDialog(getActivity(), R.style.TxmDialogStyle, this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			final Calendar c = Calendar.getInstance();			
			// Calendar and DatePicker both number months from zero, so no shift is needed. Hour,
			// minute and second keep the current time of day.
			c.set(year, monthOfYear, dayOfMonth);
			objInterface.setDataNascimento(c.getTime());
			if (callback != null) {
				callback.callback(null, objInterface.getDataNascimento());
			} else if (getActivity() instanceof CadastroTaxistaActivity) {
				CadastroTaxistaActivity act = (CadastroTaxistaActivity) getActivity();
				act.txtDataNascimento.setText(DateFormat.getMediumDateFormat(act).format(objInterface.getDataNascimento()));
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Shared by the birth-date and sex rows; neither can change unless registering or allowed
		// by the config.
		if (!(objInterface.isCadastrando() || configObj.isPermite_alterar_cadastro_pelo_app())) {
			Util.showMessageAviso(CadastroTaxistaActivity.this, getResources().getString(R.string.naocadastrar));
			return;
		}
		int id = view.getId();
		if (id == R.id.laySetDataNascimento) {
			showDatePickerDialog();
		} else if (id == R.id.laySetSexo) {
			mostrarListaSexo();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Unlike the payment screen, this acts on the first key-down and does not save here.
			// The text fields are saved by onPause as the activity finishes.
			voltar();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void voltar() {
		finish();
		boolean usarAnimacao=getIntent().getBooleanExtra(USAR_ANIMACAO_SLIDE_LEFT, false);
		if(usarAnimacao){
			// The transition must be set right after finish() to replace this screen's exit
			// animation.
			overridePendingTransition (R.anim.anim_slide_right,R.anim.anim_slide_exit_right);
		}
	}

	public boolean validar() {
		// Returns true for any input, so Continue always opens the payment screen.
		return true;
	}
	/**
	 * Intent extra keys read in onCreate.
	 */
	public static final String TERMOS_USO_ID = "TERMOS_USO_ID";
	public static final String POLITICA_PRIVACIDADE_ID = "POLITICA_PRIVACIDADE_ID";
}
