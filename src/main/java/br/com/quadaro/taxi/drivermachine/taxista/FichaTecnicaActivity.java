/*
 * Reuses the SobreTaxistaActivity screen to show a request's technical sheet, taking the request
 * id from the intent and building the web view address from it.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.os.Bundle;

import br.com.quadaro.taxi.drivermachine.util.Util;

public class FichaTecnicaActivity extends SobreTaxistaActivity {

    public static String INTENT_SOLICITACAO_ID = "INTENT_SOLICITACAO_ID";

    private String solicitacao_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void carregarExtras() {
        if(!getIntent().hasExtra(INTENT_SOLICITACAO_ID)){
            finish();
        }

        solicitacao_id = getIntent().getStringExtra(INTENT_SOLICITACAO_ID);
    }

    @Override
    protected void inicializarView() {
        super.inicializarView();

        txtHeader.setText("Ficha técnica");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public String getWebViewUrl() {
        // An empty or missing id gives an empty address rather than one with a blank parameter.
        if(Util.ehVazio(solicitacao_id))return "";

        String url = Util.getURL(this);
        // For example, a base ending in .com.br/api/ becomes one ending in .com.br/, and id 42
        // then appends solicitacao/fichaTecnica?solicitacao_id=42; a base without that ending is
        // left as it is.
        url = url.replace(".com.br/api/", ".com.br/");
        url = url.concat("solicitacao/fichaTecnica?solicitacao_id="+solicitacao_id);

        return url;
    }
}
