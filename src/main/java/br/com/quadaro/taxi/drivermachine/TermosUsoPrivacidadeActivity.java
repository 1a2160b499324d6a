/*
 * Shows the current terms of use or privacy policy and records the driver's acceptance. The static
 * abrirTelaDeTermosOuPolitica first stores the fetched term in the shared ObterTermoAtualJson
 * instance, then launches one of two activity classes with three boolean extras; inicializarView
 * reads that instance and those extras back. The accept button stays disabled until the checkbox
 * is ticked. A click then either forwards the ids to CadastroTaxistaActivity during sign-up, or
 * sends them through AceitarTermoService and, on success, clears the pending-acceptance flag in
 * the saved config. Every exit goes through voltar(boolean), which sets the result code before the
 * screen closes.
 */
package br.com.quadaro.taxi.drivermachine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import br.com.quadaro.taxi.drivermachine.obj.json.AceitarTermoObj;
import br.com.quadaro.taxi.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.AceitarTermoService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.taxista.CadastroTaxistaActivity;
import br.com.quadaro.taxi.drivermachine.util.Util;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.Serializable;

public class TermosUsoPrivacidadeActivity extends CadastroBaseFragmentActivity {
    /**
     * Intent extra keys written by irParaTelaDeTermosOuPolitica and read in inicializarView; each
     * one reads as false when the extra is absent.
     */
    public static final String MODO_APENAS_LEITURA = "MODO_APENAS_LEITURA";
    public static final String LOCK_BOTAO_VOLTAR = "LOCK_BOTAO_VOLTAR";
    public static final String ETAPA_CADASTRO = "ETAPA_CADASTRO";
    public Button btnAceitar;
    public TextView txtDescricao;
    public RelativeLayout layBoxAceiteTermos;
    public CheckBox checkBox;
    public TextView txtAceitoTermos;
    public RelativeLayout layTermosDeUsoContainer;
    public TextView txtTermosDeUso;
    public TextView txtImportanteLerPoliticaPrivacidade;
    public TextView layModalTitle;
    public LinearLayout layItemList;
    public ScrollView scrollView;
    public FloatingActionButton btnIrParaBottom;
    /**
     * Copied from the shared ObterTermoAtualJson instance; it stays null when no instance was set,
     * and it is sent along with politica_privacidade_id on acceptance.
     */
    String termos_uso_id;
    public ObterTermoAtualObj.ObterTermoAtualJson obterTermoAtualJson;
    ConfiguracaoTaxistaSetupObj configObj;
    private boolean modoApenasLeitura;
    private String politica_privacidade_id;
    private boolean lockVoltar;
    private boolean ehEtapaCadastro;
    public TaxiSetupObj taxiSetupObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termos_uso_privacidade);
        inicializarView();

    }

    private void inicializarView() {
        modoApenasLeitura = getIntent().getBooleanExtra(MODO_APENAS_LEITURA, false);
        ehEtapaCadastro = getIntent().getBooleanExtra(ETAPA_CADASTRO, false);


        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from Lollipop on, so the white status bar with dark icons
        // is applied only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            int color = ContextCompat.getColor(this, R.color.solid_white);
            window.setStatusBarColor(color);
        }


        configObj = ConfiguracaoTaxistaSetupObj.carregar(this);
        taxiSetupObj = TaxiSetupObj.carregar(this);
        // The instance is set by abrirTelaDeTermosOuPolitica before launch; if the screen is
        // opened another way it may be null, and both ids then stay null.
        obterTermoAtualJson = ObterTermoAtualObj.ObterTermoAtualJson.getInstance();
        if (obterTermoAtualJson != null) {
            termos_uso_id = obterTermoAtualJson.getTermos_uso_id();
            politica_privacidade_id = obterTermoAtualJson.getPolitica_privacidade_id();
        }

        txtDescricao = (TextView) findViewById(R.id.txtDescricao);
        layModalTitle = (TextView) findViewById(R.id.txtHeader);
        layBoxAceiteTermos = (RelativeLayout) findViewById(R.id.layBoxAceiteTermos);
        txtAceitoTermos = (TextView) findViewById(R.id.txtAceitoTermos);
        txtTermosDeUso = (TextView) findViewById(R.id.txtTermosDeUso);
        txtImportanteLerPoliticaPrivacidade = (TextView) findViewById(R.id.txtImportanteLerPoliticaPrivacidade);
        lockVoltar = getIntent().getBooleanExtra(LOCK_BOTAO_VOLTAR, false);
        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> {
            voltar(false);
        });
        // INVISIBLE keeps the button's space in the header; the hardware back key is blocked
        // separately in onKeyDown by the same flag.
        btnBack.setVisibility(lockVoltar ? View.INVISIBLE : View.VISIBLE);

        btnAceitar = (Button) findViewById(R.id.btnAceitar);
        // Starts disabled; only the checkbox listener enables it, so no acceptance can be sent
        // without the box being ticked.
        btnAceitar.setEnabled(false);
        btnAceitar.setOnClickListener(v -> {

            // During registration no request is made here: the ids travel to
            // CadastroTaxistaActivity as extras, and this screen is not finished.
            if (ehEtapaCadastro) {
                Intent intent = new Intent(TermosUsoPrivacidadeActivity.this, CadastroTaxistaActivity.class);
                intent.putExtra("USAR_ANIMACAO_SLIDE_LEFT", true);
                intent.putExtra("TERMOS_USO_ID", termos_uso_id);
                intent.putExtra("POLITICA_PRIVACIDADE_ID", politica_privacidade_id);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
            } else {
                AceitarTermoService service = new AceitarTermoService(TermosUsoPrivacidadeActivity.this, new ICallback() {
                    @Override
                    public void callback(String result, Serializable extra) {
                        // Success needs a non-null extra whose isSuccess is true; a null extra,
                        // such as from a failed request, counts as failure.
                        boolean rtn = extra != null ? ((AceitarTermoObj) extra).isSuccess() : false;

                        if (rtn) {
                            // The flag is saved before voltar(true), so the caller receives
                            // RESULT_OK only once the config no longer marks acceptance as
                            // pending.
                            configObj.setAceite_pendente(false);
                            configObj.salvar(TermosUsoPrivacidadeActivity.this);
                            voltar(true);

                        } else {
                            // The error text follows which term was shown: a non-empty
                            // termos_uso_id selects the terms-of-use strings, otherwise the
                            // privacy-policy strings.
                            boolean aceite_termos_de_uso_no_id = Util.ehVazio(termos_uso_id) == false;
                            MensagemErroModalActivity.irParaTela(TermosUsoPrivacidadeActivity.this, aceite_termos_de_uso_no_id ? R.string.termos_de_uso_titulo : R.string.termos_politica_privacidade_titulo, R.string.algoDeuErrado, aceite_termos_de_uso_no_id ? R.string.aceite_termos_indisponivel : R.string.aceite_politica_indisponivel, true, false);
                        }


                    }
                });
                // The request combines the saved bandeira and taxista ids with both term ids; when
                // only one kind of term is shown, the other id may be empty or null.
                AceitarTermoObj termoObj = new AceitarTermoObj();
                termoObj.setBandeira_id(taxiSetupObj.getBandeira_id());
                termoObj.setTaxista_id(taxiSetupObj.getTaxistaID());
                termoObj.setTermos_uso_id(termos_uso_id);
                termoObj.setPolitica_privacidade_id(politica_privacidade_id);
                service.enviar(termoObj);
            }

        });

        checkBox = (CheckBox) findViewById(R.id.checkConcordarTermos);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btnAceitar.setEnabled(isChecked);
            }
        });
        // Runs after the listener is attached, so the button state is synced to the unchecked box
        // from the start.
        checkBox.setChecked(false);
        //txtAceitoTermos
        txtAceitoTermos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label toggles the box, which fires the listener above and updates
                // the button.
                checkBox.toggle();
            }
        });

        layItemList = (LinearLayout) findViewById(R.id.layItemList);
        scrollView = (ScrollView) findViewById(R.id.layScroll);
        btnIrParaBottom = (FloatingActionButton) findViewById(R.id.btnIrParaBottom);
        layTermosDeUsoContainer = (RelativeLayout) findViewById(R.id.layTermosDeUsoContainer);

        btnIrParaBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
        // Starts hidden; only the scroll listener below shows it again.
        btnIrParaBottom.hide();

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = scrollView.getScrollY(); // For ScrollView

                // diff is how far the container's bottom lies below the visible area, and the
                // second test asks whether scrolling passed the list's vertical midpoint. Example:
                // a list with bottom 1000 and height 800 gives threshold 600; scrollY 650, view
                // height 1200 and container bottom 3000 give diff 1150, so the button shows. It
                // hides near the end or above the midpoint.
                int diff = (layTermosDeUsoContainer.getBottom() - (scrollView.getHeight() + scrollY));
                boolean scrollDescerMais = scrollY > ((layItemList.getBottom() - (layItemList.getHeight() * 0.5)));

                if (diff >= 0 && scrollDescerMais) {

                    btnIrParaBottom.show();

                } else {
                    btnIrParaBottom.hide();
                }

            }
        });

        // Read-only mode only hides the acceptance controls; the text and scroll behaviour set up
        // above stay active.
        if (modoApenasLeitura)
            usarModoLeitura();

    }

    /**
     * Hides the acceptance box, accept button, description and privacy notice with GONE, so the
     * remaining content takes up their space.
     */
    public void usarModoLeitura() {
        View[] ViewsCol = {layBoxAceiteTermos, btnAceitar, txtDescricao, txtImportanteLerPoliticaPrivacidade};

        for (View view : ViewsCol)
            view.setVisibility(View.GONE);

    }

    /**
     * overridePendingTransition after finish sets the closing animation. Read-only mode slides
     * right to mirror its slide-left opening, and any other mode slides down to mirror its
     * slide-up opening.
     */
    private void voltar() {
        finish();
        if (isModoApenasLeitura()) {
            overridePendingTransition(R.anim.anim_slide_right, R.anim.anim_slide_exit_right);
        } else {
            overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_slide_exit_down);
        }
    }

    /**
     * On failure the result is RESULT_CANCELED. Read-only and registration screens close at once.
     * Otherwise a dialog asks for confirmation: the option tied to the callback closes the screen,
     * and the option with a null callback leaves it open.
     */
    final void voltar(boolean sucesso) {
        if (sucesso) {
            setResult(Activity.RESULT_OK);
            voltar();
        } else {
            setResult(Activity.RESULT_CANCELED);
            //não posso tratar como sucesso mas posso deixar que ele saia
            if (modoApenasLeitura || ehEtapaCadastro)
                voltar();
            else
                Util.showMessage(this, getString(R.string.confirmar), android.R.drawable.ic_dialog_alert, getString(R.string.aviso_nao_aceite), false, getString(R.string.ficar_ocupado), new ICallback() {
                    @Override
                    public void callback(String result, Serializable extra) {
                        voltar();

                    }
                }, getString(R.string.aceitar_termos), null);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled, since auto-repeat events are ignored. The key is
        // consumed even when locked, so a locked screen cannot be left with back.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            if (!lockVoltar)
                voltar(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An Activity context uses startActivityForResult when a request code is given, plus an
     * animation matching the one voltar uses when closing. Any other context needs
     * FLAG_ACTIVITY_NEW_TASK and gets no animation.
     */
    private static void irParaTelaDeTermosOuPolitica(Context context, boolean aceite_termos_de_uso_no_id, boolean modoApenasLeitura, boolean lockVoltar, boolean ehEtapaCadastro, @Nullable Integer requestCode) {
        Intent intent = new Intent(context, aceite_termos_de_uso_no_id == true ? TermosDeUsoActivity.class : PoliticaPrivacidadeActivity.class);
        intent.putExtra(TermosUsoPrivacidadeActivity.MODO_APENAS_LEITURA, modoApenasLeitura);
        intent.putExtra(TermosUsoPrivacidadeActivity.LOCK_BOTAO_VOLTAR, lockVoltar);
        intent.putExtra(TermosUsoPrivacidadeActivity.ETAPA_CADASTRO, ehEtapaCadastro);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (requestCode != null)
                activity.startActivityForResult(intent, requestCode);
            else
                activity.startActivity(intent);

            if (modoApenasLeitura) {
                activity.overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
            } else {
                activity.overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public boolean isModoApenasLeitura() {
        return modoApenasLeitura;
    }

    public static void abrirTelaDeTermosOuPolitica(Context context, ObterTermoAtualObj.ObterTermoAtualJson termoAtualJson, boolean modoApenasLeitura, boolean lockVoltar, boolean ehEtapaCadastro, @Nullable Integer requestCode) {
        // Must run before the launch, because the new screen reads this shared instance in
        // onCreate; termoAtualJson must not be null, since its getters are called next.
        ObterTermoAtualObj.ObterTermoAtualJson.setInstance(termoAtualJson);
        // The terms-of-use screen needs both a non-empty id and non-empty text; for example, an id
        // with empty text opens the privacy policy screen instead.
        boolean aceite_termos_de_uso_no_id = !Util.ehVazio(termoAtualJson.getTermos_uso_id()) && !Util.ehVazio(termoAtualJson.getTermos_uso());

        irParaTelaDeTermosOuPolitica(context, aceite_termos_de_uso_no_id, modoApenasLeitura, lockVoltar, ehEtapaCadastro, requestCode);

    }

    /**
     * Without a request code, an Activity context starts the screen with startActivity, so no
     * result comes back.
     */
    public static void abrirTelaDeTermosOuPolitica(Context context, ObterTermoAtualObj.ObterTermoAtualJson termoAtualJson, boolean modoApenasLeitura, boolean lockVoltar, boolean ehEtapaCadastro) {
        abrirTelaDeTermosOuPolitica(context, termoAtualJson, modoApenasLeitura, lockVoltar, ehEtapaCadastro, null);
    }


}
