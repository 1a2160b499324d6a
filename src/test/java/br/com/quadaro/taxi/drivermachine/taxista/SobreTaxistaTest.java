/*
 * Opens the settings' contact page from the main screen and inspects its WebView through
 * Robolectric's ShadowWebView. The tests check the URL and header it loaded, and how its
 * WebViewClient routes tel, mailto, whatsapp and http links. abrirFaleConosco is the shared path,
 * and it also checks the driver's photo. The second test ends by emptying the stored page URL,
 * after which the settings item no longer opens the page.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

import br.com.quadaro.taxi.drivermachine.Cenario;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * About the driver: the driver's photo on the main screen, and the "contact us" page of the
 * settings (SobreTaxistaActivity), which loads the fleet's page and hands contact links to other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class SobreTaxistaTest extends Cenario {

    private WebView abrirFaleConosco() {
        entrar();
        // After ficarOcupado, the toggle view switches to the main screen, where the photo and
        // menu are.
        ficarOcupado();
        t.tocar("layAlternarTela");
        esperar(1);
        assertEquals(MainTaxistaActivity.class, tela().getClass());
        ImageView foto = tela().findViewById(R.id.imgFotoCondutor);
        assertTrue("the driver's photo from the server", foto.getDrawable() instanceof RoundedBitmapDrawable);
        t.tocar("layMenu");
        t.tocar("layConfSobre");
        assertEquals(SobreTaxistaActivity.class, tela().getClass());
        return tela().findViewById(R.id.wvSobre);
    }

    @Test
    public void faleConoscoCarregaAPaginaDaCentralComAChaveDoApp() {
        WebView pagina = abrirFaleConosco();
        ShadowWebView sombra = shadowOf(pagina);
        // The page is loaded from the server's about URL with App-Key as its only extra header.
        assertEquals("http://localhost/api/sobre", sombra.getLastLoadedUrl());
        assertEquals(Collections.singletonMap("App-Key", "drivermachine-dev"), sombra.getLastAdditionalHttpHeaders());
        // The header's back button returns to settings.
        t.tocar("btnBackHeader");
        assertEquals(ConfiguracaoTaxistaActivity.class, tela().getClass());
    }

    @Test
    public void osLinksDeContatoAbremOutrosAppsESemUrlATelaFecha() {
        WebView pagina = abrirFaleConosco();
        WebViewClient cliente = shadowOf(pagina).getWebViewClient();
        // Calling the client directly mimics the WebView following a link. tel and mailto start
        // DIAL and SENDTO intents that leave the app, collected after 300 ms of processing.
        cliente.shouldOverrideUrlLoading(pagina, "tel:4133334444");
        cliente.shouldOverrideUrlLoading(pagina, "mailto:central@exemplo.com.br");
        t.processar(java.time.Duration.ofMillis(300));
        String fora = t.intentsExternos().toString();
        assertTrue(fora, fora.contains("android.intent.action.DIAL dat=tel:"));
        assertTrue(fora, fora.contains("android.intent.action.SENDTO dat=mailto:"));
        // A phone without WhatsApp: nothing takes the link.
        shadowOf(t.app).checkActivities(true);
        cliente.shouldOverrideUrlLoading(pagina, "whatsapp://send?phone=5541999990000");
        shadowOf(t.app).checkActivities(false);
        assertTrue(texto(), texto().contains(t.app.getString(R.string.whatsapp_nao_encontrado)));
        // An http link stays inside the WebView and is loaded there.
        cliente.shouldOverrideUrlLoading(pagina, "http://localhost/api/sobre#horarios");
        assertEquals("http://localhost/api/sobre#horarios", shadowOf(pagina).getLastLoadedUrl());

        t.tocar("btnBackHeader");
        // Emptying the saved about URL makes the settings item stay on settings when tapped.
        ConfiguracaoTaxistaSetupObj config = ConfiguracaoTaxistaSetupObj.carregar(t.app);
        config.setUrlSobre("");
        config.salvar(t.app);
        t.tocar("layConfSobre");
        assertEquals("no page to show", ConfiguracaoTaxistaActivity.class, tela().getClass());
    }
}
