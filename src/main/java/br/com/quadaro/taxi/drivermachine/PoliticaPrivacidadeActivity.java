package br.com.quadaro.taxi.drivermachine;

import android.os.Bundle;
import android.view.View;

import br.com.quadaro.taxi.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.quadaro.taxi.drivermachine.util.Util;

/**
 * Privacy policy screen: shows the policy text, read-only when opened from the terms of use, or
 * to be accepted when only the policy is pending.
 */
public class PoliticaPrivacidadeActivity extends TermosUsoPrivacidadeActivity {

    /**
     * The policy text passed by TermosDeUsoActivity's link; without it the text of the shared
     * terms instance is used.
     */
    public static final String POLITICA_PRIVACIDADE_TEXTO = "POLITICA_PRIVACIDADE_TEXTO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inicializarView();
    }

    private void inicializarView() {
        layModalTitle.setText(R.string.termos_politica_privacidade_titulo);

        // The policy has no topic rows and no link to itself.
        layItemList.removeAllViews();
        layItemList.setVisibility(View.GONE);
        txtImportanteLerPoliticaPrivacidade.setVisibility(View.GONE);

        String politica = getIntent().getStringExtra(POLITICA_PRIVACIDADE_TEXTO);
        // The intent text wins; the shared instance is read only when no text was passed.
        if (politica == null && obterTermoAtualJson != null) {
            politica = obterTermoAtualJson.getPolitica_privacidade();
            // Cleared once read, as TermosDeUsoActivity does.
            ObterTermoAtualObj.ObterTermoAtualJson.setInstance(null);
        }

        if (politica != null)
            txtTermosDeUso.setText(Util.getSpannedStringFromHtml(politica));
        else
            txtTermosDeUso.setText("");
    }
}
