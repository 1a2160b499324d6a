/*
 * Signs a driver in and opens the new session. onCreate loads the stored session (TaxiSetupObj)
 * and company configuration, sets the login field up for CPF digits or an e-mail address, and
 * refills the last login and any kept password. entrar validates the input and sends login,
 * password and the stored FCM token through LoginTaxistaService. On a successful reply,
 * registrarSessao writes the driver's data into the session, subscribes to the company push topic,
 * refreshes the configuration and hands over to SetTaxiActivity. The sign-up button shows only
 * when the configuration allows it, and abrirCadastro shows the current terms first when they are
 * enabled.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.BaseActivity;
import br.com.quadaro.taxi.drivermachine.MensagemErroModalActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.TermosUsoPrivacidadeActivity;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusTaxistaEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.LoginTaxistaObj;
import br.com.quadaro.taxi.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.EmailListSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FiltroTaxistaObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.telas.CadTaxiObj;
import br.com.quadaro.taxi.drivermachine.servico.LoginTaxistaService;
import br.com.quadaro.taxi.drivermachine.servico.ObterTermoAtualService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.Serializable;

/**
 * Sign-in screen. The login is the e-mail, or the CPF when the build says so (Util.getLoginCPF);
 * logins used before are offered as suggestions and the password is kept when asked. On success
 * the session is stored in TaxiSetupObj and SetTaxiActivity opens to confirm the vehicle. It also
 * leads to password recovery and, when the company allows it, to the sign-up.
 */
public class LoginTaxistaActivity extends BaseActivity {

    private AutoCompleteTextView edtLogin;
    private EditText edtSenha;
    private CheckBox chkSalvarSenha;
    private Button btnCadastrar;
    /**
     * Created in onCreate, so it is bound to the thread that builds the screen; the login reply is
     * posted through it before any view is touched.
     */
    private Handler handler;
    private TaxiSetupObj taxiObj;
    private ConfiguracaoTaxistaSetupObj configObj;
    /**
     * Kept in a field so onPause can hide its progress; it is replaced on every attempt, so only
     * the latest one is hidden.
     */
    private LoginTaxistaService loginService;
    private ObterTermoAtualService termosService;
    /**
     * Read once in onCreate; it decides the hint, the keyboard type, how getLogin cleans the text
     * and which check validar applies.
     */
    private boolean loginCPF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_taxista);
        handler = new Handler();
        // Both stored objects must be loaded before inicializarView and carregarDados, which read
        // them.
        taxiObj = TaxiSetupObj.carregar(this);
        configObj = ConfiguracaoTaxistaSetupObj.carregar(this);
        loginCPF = Util.getLoginCPF(this);
        inicializarView();
        // Must come after inicializarView, because it writes into the fields that method looks up.
        carregarDados();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The company setting may have arrived since the screen was built.
        btnCadastrar.setVisibility(configObj.isPermite_cadastro_pelo_app() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null until the driver first tries to sign in.
        if (loginService != null) {
            loginService.hideProgress();
        }
        if (termosService != null) {
            termosService.hideProgress();
        }
    }

    private void inicializarView() {
        edtLogin = (AutoCompleteTextView) findViewById(R.id.edtLoginTaxista);
        if (loginCPF) {
            edtLogin.setHint(R.string.login_cpf);
            // A numeric keyboard for the CPF; getLogin still strips anything that is not a digit,
            // such as pasted dots and dashes.
            edtLogin.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            edtLogin.setHint(R.string.login_email);
            edtLogin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        // Logins that signed in before on this device.
        edtLogin.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line,
                new EmailListSetupObj(this).loadArray()));
        // Suggestions from earlier logins appear after the first typed character.
        edtLogin.setThreshold(1);

        edtSenha = (EditText) findViewById(R.id.edtSenhaTaxista);
        edtSenha.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done key submits. Other actions return false and keep their default
                // behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    entrar();
                    return true;
                }
                return false;
            }
        });

        chkSalvarSenha = (CheckBox) findViewById(R.id.chkSalvarSenha);

        ((Button) findViewById(R.id.btnEntrar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entrar();
            }
        });

        findViewById(R.id.txtEsqueceuSenha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginTaxistaActivity.this, EsqueceuSenhaActivity.class));
            }
        });

        btnCadastrar = (Button) findViewById(R.id.btnCadastrar);
        btnCadastrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirCadastro();
            }
        });
    }

    /**
     * The last login is always shown; the password only when the driver chose to keep it.
     */
    private void carregarDados() {
        edtLogin.setText(taxiObj.getLogin());
        chkSalvarSenha.setChecked(taxiObj.getSalvarSenha());
        if (taxiObj.getSalvarSenha()) {
            edtSenha.setText(taxiObj.getSenha());
        }
    }

    /**
     * In CPF mode only the digits are sent, so "123.456.789-09" goes as "12345678909".
     */
    private String getLogin() {
        String login = edtLogin.getText().toString().trim();
        return loginCPF ? Util.extractOnlyNumbers(login) : login;
    }

    private boolean validar(String login, String senha) {
        // The login is checked after trimming and, in CPF mode, after the non-digits are stripped,
        // so "..-" counts as empty. The password is checked as typed, without trimming.
        if (Util.ehVazio(login) || Util.ehVazio(senha)) {
            Util.showMessageAviso(this, R.string.login_obrigatorio);
            return false;
        }
        // Only the count of digits is checked: "123.456.789-0" leaves 10 digits and is refused.
        if (loginCPF && login.length() != 11) {
            Util.showMessageAviso(this, R.string.login_cpf_invalido);
            return false;
        }
        if (!loginCPF && !Util.ehEmailValido(login)) {
            Util.showMessageAviso(this, R.string.login_email_invalido);
            return false;
        }
        return true;
    }

    protected void entrar() {
        // Final so that the reply callback saves exactly the values that were sent, even if the
        // fields change meanwhile.
        final String login = getLogin();
        final String senha = edtSenha.getText().toString();
        if (!validar(login, senha)) {
            return;
        }
        ManagerUtil.hideSoftKeyboard(this);

        loginService = new LoginTaxistaService(this, new ICallback() {
            @Override
            public void callback(final String msgErro, final Serializable resposta) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null reply, a failure flag or a missing body all end here. The fields
                        // stay as typed so the driver can retry, and a message appears only if the
                        // service gave one.
                        if (resposta != null) {
                            LoginTaxistaObj r = (LoginTaxistaObj) resposta;
                            if (r.isSuccess() && r.getResponse() != null) {
                                registrarSessao(login, senha, r.getResponse());
                                return;
                            }
                        }
                        if (!Util.ehVazio(msgErro)) {
                            Util.showMessageAviso(LoginTaxistaActivity.this, msgErro);
                        }
                    }
                });
            }
        });

        LoginTaxistaObj obj = new LoginTaxistaObj();
        // The FCM token stored on this device goes as user_id together with the credentials.
        obj.setUser_id(FcmConfigObj.carregar(this).getToken());
        obj.setLogin(login);
        obj.setSenha(senha);
        loginService.enviar(obj);
    }

    /**
     * Fills and saves the session the way SplashActivity, SetTaxiActivity and the main screens read
     * it. The vehicle stays unconfirmed until SetTaxiActivity saves the filters.
     */
    private void registrarSessao(String login, String senha, LoginTaxistaObj.LoginTaxistaJson dados) {
        taxiObj.setTaxistaID(dados.getId());
        taxiObj.setLogin(login);
        taxiObj.setSenha(senha);
        // The checkbox is read when the reply arrives, not when the button was pressed.
        taxiObj.setSalvarSenha(chkSalvarSenha.isChecked());
        taxiObj.setNome(dados.getNome());
        taxiObj.setStatusTaxista(StatusTaxistaEnum.getEnumData(dados.getStatus()));
        // A missing face photo id is stored as 0.
        taxiObj.setFoto_id(dados.getFoto_rosto_id() != null ? dados.getFoto_rosto_id() : 0);
        taxiObj.setBandeira_id(dados.getBandeira_id());
        taxiObj.setPlaca(dados.getPlaca());
        taxiObj.setModelo(dados.getModelo());
        taxiObj.setAno_modelo(dados.getAno_modelo());
        taxiObj.setCategorias(dados.getCategorias());
        taxiObj.setDesconto_maximo(dados.getDesconto_maximo());
        // SetTaxiActivity walks both lists, so they are never left null.
        taxiObj.setFiltros_solicitacao(dados.getFiltros_solicitacao() != null ? dados.getFiltros_solicitacao() : new FiltroTaxistaObj[0]);
        taxiObj.setFiltros_pagamento(dados.getFiltros_pagamento() != null ? dados.getFiltros_pagamento() : new FiltroTaxistaObj[0]);
        taxiObj.setVeiculoConfirmado(false);
        taxiObj.setLogado(true);
        taxiObj.salvar(this);

        // Adds the login to the device's list that feeds the suggestions in inicializarView.
        new EmailListSetupObj(this).addEmail(login);

        // The company's push topic, the one doLogout leaves.
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.firebase_push_tag) + dados.getBandeira_id());

        // The configuration depends on the driver, so it is fetched again now that one is known.
        ConfiguracaoTaxistaUtil.forceUpdate(this, null);

        startActivity(new Intent(this, SetTaxiActivity.class));
        // Finishing removes the login from the back stack, so going back from SetTaxiActivity does
        // not return here.
        finish();
    }

    /**
     * Starts an empty sign-up. When the company uses terms of use they are shown first, as a
     * sign-up step that passes their ids on to CadastroTaxistaActivity.
     */
    private void abrirCadastro() {
        // Clears sign-up data left over from an earlier attempt before a new one starts.
        CadTaxiObj.reset();

        // Boolean.TRUE.equals treats a null setting as disabled, so sign-up then opens directly.
        if (!Boolean.TRUE.equals(configObj.getTermos_uso_habilitado())) {
            startActivity(new Intent(this, CadastroTaxistaActivity.class));
            return;
        }

        termosService = new ObterTermoAtualService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable data) {
                // A null or failed reply opens an error modal instead of the sign-up, so the terms
                // cannot be skipped when they are enabled.
                ObterTermoAtualObj resposta = data != null ? (ObterTermoAtualObj) data : null;
                if (resposta != null && resposta.isSuccess()) {
                    TermosUsoPrivacidadeActivity.abrirTelaDeTermosOuPolitica(LoginTaxistaActivity.this,
                            resposta.getResponse(), false, false, true);
                } else {
                    MensagemErroModalActivity.irParaTela(LoginTaxistaActivity.this, R.string.legal_termos,
                            R.string.algoDeuErrado, R.string.legal_indisponivel, false, true);
                }
            }
        });
        // No driver id: the terms for a new sign-up.
        termosService.enviar(new ObterTermoAtualObj());
    }
}
