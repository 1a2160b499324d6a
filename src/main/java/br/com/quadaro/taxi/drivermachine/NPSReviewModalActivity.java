package br.com.quadaro.taxi.drivermachine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import br.com.quadaro.taxi.drivermachine.obj.enumerator.NPSAcaoPendenteEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.EnviarAvaliacaoNPSObj;
import br.com.quadaro.taxi.drivermachine.servico.EnviarAvaliacaoNPSService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

/**
 * NPS score modal opened by MainTaxistaActivity with the digit chosen on its keypad. The driver may
 * change the score, add a comment and send it. It answers RESULT_OK with the chosen digit and
 * whether the caller must close its NPS panel (only after sending).
 */
public class NPSReviewModalActivity extends BaseFragmentActivity {

    public static final String NPS_DIGITO_SELECIONADO = "NPS_DIGITO_SELECIONADO";
    public static final String DEVE_FECHAR_POPUP_MODAL = "DEVE_FECHAR_POPUP_MODAL";

    /**
     * One button per score 0 to 10. The layout must hold exactly 11 buttons: more overflows this
     * array, fewer leaves nulls that selecionarDigito dereferences.
     */
    private Button[] npsDigits = new Button[11];
    private int digitoSelecionado;
    private EditText edtJustificativa;
    private Button btnEnviar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nps_review_modal);

        // -1 when absent: no button is selected and sending stays disabled until one is tapped.
        digitoSelecionado = getIntent().getIntExtra(NPS_DIGITO_SELECIONADO, -1);

        inicializarView();
    }

    private void inicializarView() {
        // The keypad is two rows of buttons; each button's tag is its score, 0 to 10 in order.
        ViewGroup layDigitos = findViewById(R.id.layNPSModalDigitos);
        int digito = 0;
        for (int r = 0; r < layDigitos.getChildCount(); r++) {
            ViewGroup linha = (ViewGroup) layDigitos.getChildAt(r);
            for (int c = 0; c < linha.getChildCount(); c++) {
                Button btn = (Button) linha.getChildAt(c);
                btn.setTag(digito);
                btn.setOnClickListener(v -> selecionarDigito((Integer) v.getTag()));
                npsDigits[digito++] = btn;
            }
        }

        edtJustificativa = findViewById(R.id.edtNPSModalJustificativa);

        btnEnviar = findViewById(R.id.btnNPSModalEnviar);
        btnEnviar.setOnClickListener(v -> enviarAvaliacao());

        findViewById(R.id.imgNPSModalFechar).setOnClickListener(v -> fechar(false));

        // Runs after btnEnviar is found, since selecionarDigito enables or disables it.
        selecionarDigito(digitoSelecionado);
    }

    private void selecionarDigito(int digito) {
        digitoSelecionado = digito;
        for (int i = 0; i < npsDigits.length; i++) {
            npsDigits[i].setSelected(i == digito);
        }
        // A score is needed before sending.
        btnEnviar.setEnabled(digito > -1);
    }

    /**
     * The answer is stored as pending before it is sent, so MainTaxistaActivity sends it again
     * later if this attempt fails. The modal closes when the reply comes, whatever it is.
     */
    private void enviarAvaliacao() {
        final String justificativa = edtJustificativa.getText().toString().trim();

        taxiObj.setNPSAcaoPendente(this, String.valueOf(digitoSelecionado), justificativa);

        EnviarAvaliacaoNPSObj obj = new EnviarAvaliacaoNPSObj();
        obj.setTaxistaId(taxiObj.getTaxistaID());
        obj.setNegado(false);
        obj.setNota(digitoSelecionado);
        obj.setJustificativa(justificativa);

        EnviarAvaliacaoNPSService service = new EnviarAvaliacaoNPSService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                if (resposta != null && ((EnviarAvaliacaoNPSObj) resposta).isSuccess()) {
                    // Pending is cleared only on success; a failed or empty reply leaves it for
                    // MainTaxistaActivity to send again.
                    taxiObj.setNPSAcaoPendente(NPSReviewModalActivity.this, NPSAcaoPendenteEnum.NONE);
                }
                fechar(true);
            }
        });
        // Disabled so a second tap cannot send again while the reply is awaited.
        btnEnviar.setEnabled(false);
        service.setShowProgress(true);
        service.setShowErrorMessage(false);
        // Offline the request does not start and no reply will come, so the modal closes now.
        if (!service.enviar(obj)) {
            fechar(true);
        }
    }

    private void fechar(boolean deveFecharPopup) {
        // Both the reply and a back press can reach here; only the first result is set and the
        // activity finishes once.
        if (isFinishing()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(DEVE_FECHAR_POPUP_MODAL, deveFecharPopup);
        data.putExtra(NPS_DIGITO_SELECIONADO, digitoSelecionado);
        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_slide_exit_down);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Closing by back keeps the caller's NPS panel open.
            fechar(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
