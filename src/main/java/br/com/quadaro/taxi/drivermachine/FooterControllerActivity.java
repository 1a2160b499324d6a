/*
 * Abstract base for screens with a footer made of a status toggle, a menu button and a
 * screen-switch button. onCreate calls the overridable setContentView hook, then inicializarView
 * looks up each footer view by ID and skips any the layout lacks. A toggle click reads the new
 * checked state, where checked means busy. When switching to free with a terms acceptance still
 * pending, it first fetches the current terms and may show them instead of changing status.
 * Otherwise prosseguirMudancaStatus either calls mudarStatusTaxi at once or asks for confirmation
 * first.
 */
package br.com.quadaro.taxi.drivermachine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusMainButtonEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.ObterTermoAtualService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.taxista.ConfiguracaoTaxistaActivity;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.io.Serializable;

public abstract class FooterControllerActivity extends BaseFragmentActivity implements
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Any of these may stay null when a subclass layout lacks the view, so each use checks for
     * null first.
     */
    protected ToggleButton tbStatusTaxi;
    protected RelativeLayout layAlternarTela, layMenu;
    protected TextView txtAlternarTela;
    protected ImageView imgAlternarTela;

    /**
     * Holds the last value given to setMainButton; null until the first call.
     */
    protected StatusMainButtonEnum statusMainButton;
    /**
     * Both answers of the confirmation dialog reset this to false.
     */
    protected boolean confirmandoMudancaStatus = false;

    /**
     * Request code passed to the terms screen so its result can be told apart from other results.
     */
    public static int TERMOS_USO_PRIVACIDADE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hook must inflate the layout before inicializarView looks up IDs; the base hook does
        // nothing, so without an override every lookup is null and no listener is attached.
        setContentView();
        inicializarView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loggedOut) {
        }
    }

    @Override
    public void onGlobalLayout() {
    }

    protected void setContentView() {
    }

    protected void inicializarView() {

        tbStatusTaxi = (ToggleButton) findViewById(R.id.tgButton);
        if (tbStatusTaxi != null) {
            tbStatusTaxi.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
            // ToggleButton flips its state before onClick runs, so isChecked here is already the
            // state the user asked for.
            tbStatusTaxi.setOnClickListener(view -> {
                // verifica se vai ligar ou desligar
                final boolean ligando = tbStatusTaxi.isChecked();

                // pegas as configurações
                ConfiguracaoTaxistaSetupObj configuracaoTaxistaSetupObj = ConfiguracaoTaxistaSetupObj.carregar(view.getContext());

                // The terms check runs only when turning the toggle off (to free) while acceptance
                // is pending; all other cases go straight to the status change.
                if (configuracaoTaxistaSetupObj.getAceite_pendente() && !ligando) {
                    ObterTermoAtualService ota = new ObterTermoAtualService(this, new ICallback() {
                        @Override
                        public void callback(String resultado, Serializable dadosOpcionais) {

                            ObterTermoAtualObj retorno = null;
                            boolean exibiu = false;

                            // Missing data and an unsuccessful response are both treated as "no
                            // terms", so the status change goes ahead.
                            if(dadosOpcionais != null) {
                                retorno = (ObterTermoAtualObj) dadosOpcionais;
                                exibiu = retorno.isSuccess();
                            }

                            // tem termos ainda não aceitos
                            if (exibiu) {
                                // Checks the toggle again to undo the user's switch to free while
                                // the terms are shown; mudarStatusTaxi is not called on this path.
                                tbStatusTaxi.setChecked(true);
                                TermosUsoPrivacidadeActivity.abrirTelaDeTermosOuPolitica(FooterControllerActivity.this,
                                        retorno.getResponse(), false,
                                        false,
                                        false, TERMOS_USO_PRIVACIDADE_REQUEST_CODE);
                            }
                            else {
                                // nao tem termos para aceitar, prosseguir status
                                prosseguirMudancaStatus(configuracaoTaxistaSetupObj, ligando);
                            }
                        }
                    });
                    ota.setShowProgress(true);
                    ota.enviar(new ObterTermoAtualObj());
                }
                else {
                    prosseguirMudancaStatus(configuracaoTaxistaSetupObj, ligando);
                }
            });
        }

        imgAlternarTela = (ImageView) findViewById(R.id.imgAlternarTela);
        txtAlternarTela = (TextView) findViewById(R.id.txtAlternarTela);

        layMenu = (RelativeLayout) findViewById(R.id.layMenu);
        if (layMenu != null) {
            layMenu.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
            layMenu.setOnClickListener((View view) -> doConfigPressed());
        }

        layAlternarTela = (RelativeLayout) findViewById(R.id.layAlternarTela);
        if (layAlternarTela != null) {
            layAlternarTela.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
            layAlternarTela.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doMainButtonPressed();
                }
            });
        }
    }

    protected void setMainButton(StatusMainButtonEnum smb) {
        statusMainButton = smb;
        // statusMainButton is stored even when the footer has no screen-switch button; only the
        // icon and text update are skipped.
        if (layAlternarTela != null) {
            imgAlternarTela.setImageResource(smb.getDrawable(this));
            txtAlternarTela.setText(smb.getText(this));
        }
    }

    /**
     * Receives true for busy and false for free, matching the toggle's checked state.
     */
    protected void mudarStatusTaxi(boolean isOcupado) {
        // Sobrescrita pelas subclasses; chamada toda vez que o status for alterado
    }

    protected void doMainButtonPressed() {
    }

    protected void doConfigPressed() {
        Intent it = new Intent(this, ConfiguracaoTaxistaActivity.class);
        // With CLEAR_TOP, if the settings screen is already in the back stack, the activities
        // above it are removed instead of stacking another copy.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
    }

    // prosseguir mudanca status
    final void prosseguirMudancaStatus(ConfiguracaoTaxistaSetupObj configuracaoTaxistaSetupObj, boolean ligando) {

        // With confirmation turned off in the setup, the new status is applied at once and no
        // dialog is shown.
        if(!configuracaoTaxistaSetupObj.isConfirma_mudanca_status_taxi()) {
            mudarStatusTaxi(ligando);
            return;
        }

        // The message matches the new state; on "no" the toggle is set back, so a click that
        // checked it (ligando true) leaves it unchecked and the status unchanged.
        Util.showMessage(this, getString(R.string.confirmar), android.R.drawable.ic_dialog_alert,
                this.getString(ligando ? R.string.confirmaMudancaStatusParaOcupado : R.string.confirmaMudancaStatusParaLivre),false,this.getString(R.string.nao), (texto, dados) -> {
                    confirmandoMudancaStatus = false;
                    tbStatusTaxi.setChecked(!ligando);
                },this.getString(R.string.sim), (texto, dados) -> {
                    confirmandoMudancaStatus = false;
                    mudarStatusTaxi(ligando);
                });
    }
}
