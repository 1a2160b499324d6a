/*
 * Lets the driver change their password. The activity reads the current, new and repeated
 * passwords from three fields and checks them in validar before anything is sent. It then sends
 * them through TrocarSenhaService with the login from TaxiSetupObj and the token from
 * FcmConfigObj. The service's callback is posted to a Handler, which shows a warning on failure or
 * a confirmation dialog that closes the screen on success. inicializarView must run in onCreate
 * before any save tap, because trocarSenha relies on the setup objects and fields it loads.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.BaseFragmentActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.TrocarSenhaObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.TrocarSenhaService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.io.Serializable;

@SuppressWarnings("HardCodedStringLiteral")
public class TrocaSenhaActivity extends BaseFragmentActivity {

    /**
     * Loaded in inicializarView; supplies the login placed in the request.
     */
    private TaxiSetupObj taxiObj;

    /**
     * Loaded in inicializarView; its token is sent as user_id.
     */
    private FcmConfigObj configObj;

    private EditText edtSenhaAtual;

    private EditText edtRepetirSenha;

    private EditText edtNovaSenha;

    /**
     * Replaced by a new service on every save tap that passes validation; onPause only reaches the
     * latest one.
     */
    private TrocarSenhaService trocarSenhaService;

    /**
     * Created in onCreate on the UI thread, so runnables posted to it run on that thread.
     */
    private Handler handler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.handler = new Handler();

        this.setContentView(R.layout.troca_senha);

        // Must follow setContentView, since it looks up views from the troca_senha layout.
        this.inicializarView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stays null until the first valid save tap, hence the check.
        if (this.trocarSenhaService != null) {
            this.trocarSenhaService.hideProgress();
        }
    }

    private void inicializarView() {
        taxiObj = TaxiSetupObj.carregar(this);
        configObj = FcmConfigObj.carregar(this);

        // Preenchendo o header
        final Button btnContinue = this.findViewById(R.id.btnContinueHeader);
        btnContinue.setVisibility(View.GONE);

        final Button btnBack = this.findViewById(R.id.btnBackHeader);
        btnBack.setText(R.string.voltar);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                TrocaSenhaActivity.this.finish();
            }
        });

        final TextView txtHeader = this.findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.troca_senha);

        final Button btnSalvar = this.findViewById(R.id.btnSalvarSenha);
        btnSalvar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (TrocaSenhaActivity.this.validar()) {
                    trocarSenha();
                }
            }
        });

        this.edtSenhaAtual = this.findViewById(R.id.edtSenhaAtual);

        this.edtRepetirSenha = this.findViewById(R.id.edtRepetirSenha);

        this.edtNovaSenha = this.findViewById(R.id.edtNovaSenha);
    }

    /**
     * Returns false and shows a warning when any field is empty, or when the new password and its
     * repetition differ (e.g. "abc" against "abd"). The current password is never compared with
     * the new one.
     */
    protected boolean validar() {
        final String senhaAtual = this.edtSenhaAtual.getText().toString();
        final String novaSenha = this.edtNovaSenha.getText().toString();
        final String repetirSenha = this.edtRepetirSenha.getText().toString();

        if (Util.ehVazio(novaSenha) || Util.ehVazio(senhaAtual) || Util.ehVazio(repetirSenha)) {
            Util.showMessageAviso(this, R.string.camposObrigatorios);
            return false;
        }

        if (!novaSenha.equals(repetirSenha)) {
            Util.showMessageAviso(this, R.string.senhasNaoBatem);
            return false;
        }

        return true;
    }

    protected void trocarSenha() {
        this.trocarSenhaService = new TrocarSenhaService(this, new ICallback() {

            @Override
            public void callback(final String msgErro, final Serializable resposta) {
                // Posting to the handler moves the dialog work onto the thread that created the
                // handler in onCreate.
                TrocaSenhaActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On success the screen closes only after the user dismisses the
                        // confirmation dialog. A failure with an empty msgErro shows nothing.
                        if (resposta != null && ((DefaultObj) resposta).isSuccess()) {
                            Util.showMessage(TrocaSenhaActivity.this, R.string.aviso,
                                android.R.drawable.ic_dialog_info, R.string.senhaAlterada, new ICallback() {

                                    @Override
                                    public void callback(final String msgErro, final Serializable resposta) {
                                        TrocaSenhaActivity.this.finish();
                                    }
                                });
                        } else {
                            if (!Util.ehVazio(msgErro)) {
                                Util.showMessageAviso(TrocaSenhaActivity.this, msgErro);
                            }
                        }
                    }
                });
            }
        });

        // The field texts are read again here and sent with the repeated password as confirmacao,
        // alongside the new and current ones.
        final TrocarSenhaObj obj = new TrocarSenhaObj();
        obj.setUser_id(this.configObj.getToken());
        obj.setConfirmacao(this.edtRepetirSenha.getText().toString());
        obj.setLogin(this.taxiObj.getLogin());
        obj.setNova_senha(this.edtNovaSenha.getText().toString());
        obj.setSenha(this.edtSenhaAtual.getText().toString());

        this.trocarSenhaService.enviar(obj);
    }
}
