package br.com.quadaro.taxi.drivermachine.taxista;

import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.util.Util;

/**
 * Shows the driver's authorization status, a page the server builds for the logged-in driver,
 * in the parent's web view. It opens from the settings and, after a ride that requires
 * finalization, from the main screen.
 */
public class AutorizacaoActivity extends SobreTaxistaActivity {

    @Override
    protected void carregarExtras() {
        // Only reached by a logged-in driver; no extras.
    }

    @Override
    protected void inicializarView() {
        super.inicializarView();

        txtHeader.setText(R.string.autorizacao_titulo);
    }

    /**
     * Like FichaTecnicaActivity, the page lives beside the API, e.g. "http://host/api/" gives
     * "http://host/taxista/autorizacao?taxista_id=12" for driver 12.
     */
    @Override
    public String getWebViewUrl() {
        String taxistaId = TaxiSetupObj.carregar(this).getTaxistaID();
        // With no logged-in driver, the web view gets an empty URL.
        if (Util.ehVazio(taxistaId)) return "";

        String url = Util.getURL(this);
        // String.replace changes every "/api/". A base without it is used unchanged.
        url = url.replace("/api/", "/");
        return url.concat("taxista/autorizacao?taxista_id=" + taxistaId);
    }
}
