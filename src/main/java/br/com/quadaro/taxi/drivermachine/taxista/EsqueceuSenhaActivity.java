/*
 * Lets a driver ask for password recovery by login. onCreate sets the layout and a Handler, and
 * onResume binds the header and the buttons. The send button checks the field, then posts the
 * login and the stored push token through EsqueciSenhaService. The service callback moves onto the
 * Handler before touching the UI: a success message closes the screen once dismissed, and a
 * failure shows the returned error. The header back button and the hardware back key both lead to
 * goBack, which returns to the login screen.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.BaseActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.json.EsqueciSenhaObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.servico.EsqueciSenhaService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.io.Serializable;

public class EsqueceuSenhaActivity extends BaseActivity {

    private Button enviar, btnBackHeader, btnContinueHeader;
    private EditText edtEmail;
    private EsqueciSenhaService serviceEsqueciSenha;
    /**
     * Created in onCreate on the main thread, so runnables posted to it from the service callback
     * run on the thread where views may be changed.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.esqueceusenha);
        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so views are looked up and listeners attached again each time the
        // screen comes back to the foreground.
        inicializarView();
    }

    private void inicializarView(){

        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.esqueceu_senha);
        txtHeader.setTextSize(15);

        btnContinueHeader = (Button) findViewById(R.id.btnContinueHeader);
        btnContinueHeader.setVisibility(View.INVISIBLE);

        btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
        btnBackHeader.setVisibility(View.VISIBLE);
        btnBackHeader.setText(R.string.voltar);

        btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        enviar = (Button) findViewById(R.id.btnEnviarEmail);
        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field stops here with a warning, and no request is sent.
                if (!validarEmail()) {
                    return;
                }
                chamarServicoRecuperacaoSenha();
            }
        });

        edtEmail = (EditText) findViewById(R.id.edtEmail);
    }


    /**
     * Chamar serviço Web
     */
    protected void chamarServicoRecuperacaoSenha() {
        // A new service and callback are built on each send; the field keeps only the latest one
        // so onPause can hide its progress.
        serviceEsqueciSenha = new EsqueciSenhaService(this, new ICallback() {
            @Override
            public void callback(final String msgErro, final Serializable resposta) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // erro stays true unless the response reports success, so the error text is
                        // shown only when there was no success message.
                        boolean erro = true;
                        if (resposta != null) {
                            EsqueciSenhaObj r = (EsqueciSenhaObj) resposta;
                            if (r.isSuccess()) {
                                erro = false;
                                // finish runs from the dialog's callback, so the screen stays open
                                // until the user dismisses the success message.
                                Util.showMessageAviso(EsqueceuSenhaActivity.this, r.getResponse().getMensagem(), new ICallback() {
                                    @Override
                                    public void callback(String msgErro, Serializable resposta) {
                                        finish();
                                    }
                                });
                            }
                        }
                        if (erro && !Util.ehVazio(msgErro)) {
                            Util.showMessageAviso(EsqueceuSenhaActivity.this, msgErro);
                        }
                    }
                });
            }
        });

        //Obter token de autenticacao
        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(this);
        String token = fcmConfigObj.getToken();

        EsqueciSenhaObj obj = new EsqueciSenhaObj();
        obj.setUser_id(token);
        // The login is trimmed here, while validarEmail checks the untrimmed text.
        obj.setLogin(edtEmail.getText().toString().trim());

        serviceEsqueciSenha.enviar(obj);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null until the first send, so pausing before any request does nothing here.
        if (serviceEsqueciSenha != null) {
            serviceEsqueciSenha.hideProgress();
        }
    }

    protected boolean validarEmail() {
        if (Util.ehVazio(edtEmail.getText().toString())) {
            Util.showMessageAviso(this, R.string.emailObrigatorios);
            return false;
        }
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first down event of the back key is tracked and consumed; auto-repeat events
        // from holding the key go to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Navigation happens on release, and only for a press tracked in onKeyDown that was not
        // canceled, so one press triggers goBack once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.isTracking() && !event.isCanceled()) {
            goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void goBack() {
        Intent intencao = new Intent(this, LoginTaxistaActivity.class);
        // With CLEAR_TOP, if a login screen is already in the task, every activity above it is
        // closed rather than a new one being pushed on top; finish closes this screen in either
        // case.
        intencao.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intencao);
        finish();
    }
}
