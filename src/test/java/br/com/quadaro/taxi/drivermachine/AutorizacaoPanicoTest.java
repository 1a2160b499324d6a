/*
 * Two tests sign in with the seed account and reach the map through the menu. The first checks
 * that the authorization screen's WebView is given the driver's page URL and that the page served
 * at that URL names the driver and vehicle as authorized. The second checks the floating panic
 * button: it is absent until the settings option is chosen, a short touch only shows a hint, a
 * long one queues a push to another driver, and choosing the option again removes it. The helpers
 * find that button through the service instance and the window manager, hold a finger on a view
 * for a set time, and search a view tree.
 */
package br.com.quadaro.taxi.drivermachine;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import br.com.quadaro.taxi.drivermachine.taxista.AutorizacaoActivity;
import stubs.host.Telefone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The authorization status page (AutorizacaoActivity) and the floating panic button
 * (FloatingWidgetService), which the main screen shows once the driver turns it on in the settings
 * (ParametrizacaoActivity); a long press sends the alert, which the server passes on to the other
 * drivers online.
 */
@RunWith(RobolectricTestRunner.class)
public class AutorizacaoPanicoTest extends Cenario {

    @Test
    public void aAutorizacaoMostraAPaginaDoMotorista() throws Exception {
        servidor.estado.cancelarPeloPassageiro("102");
        entrar();
        t.tocar("Mapa");
        t.tocar("Menu");
        t.tocar("layAutorizacao");
        assertEquals(AutorizacaoActivity.class, tela().getClass());
        assertTrue(texto(), texto().contains("Autorização"));
        // Robolectric's WebView shadow records the URL passed to it; achar finds the first WebView
        // under the decor view.
        String url = shadowOf((WebView) achar(tela().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertEquals("http://localhost/taxista/autorizacao?taxista_id=1", url);
        // Robolectric does not render the page, so the test fetches the same URL itself to check
        // what the server returns for that driver.
        try (InputStream in = new URL(url).openStream()) {
            String pagina = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(pagina, pagina.contains("Carlos Eduardo Souza, Chevrolet Onix BAC1D23: autorizado"));
        }
    }

    @Test
    public void oBotaoDePanicoFlutuanteAvisaOsOutrosMotoristas() {
        servidor.estado.cancelarPeloPassageiro("102");
        entrar();
        t.tocar("Mapa");
        assertNull("off until the driver turns it on", widget());

        t.tocar("Menu");
        t.tocar("layParametrizacoes");
        t.escolher("Botão de pânico flutuante");
        t.voltar();
        t.voltar();
        // One second of processing gives the main screen time to act on the new setting before the
        // button is looked up.
        esperar(1);
        ImageView botao = widget();
        assertNotNull(botao);

        // A 100 ms press counts as a tap, which only shows the floating_widget_toast_panico hint.
        tocar(botao, 100);
        assertEquals(t.app.getString(R.string.floating_widget_toast_panico), Telefone.ultimoToast());
        // The 1000 ms press is the one that sends the alert; the server's pending pushes are
        // searched by the recipient's token and the exact message text.
        tocar(botao, 1000);
        List<Map<String, String>> pushes = servidor.pushesPendentes();
        assertTrue(pushes.toString(), pushes.stream().anyMatch(p -> "token-marcos".equals(p.get("to"))
                && "Alerta de pânico de Carlos Eduardo Souza (placa BAC1D23).".equals(p.get("message"))));
        assertEquals(t.app.getString(R.string.panico_enviado), Telefone.ultimoToast());

        // Turning it off in the settings takes the button away.
        t.tocar("Menu");
        t.tocar("layParametrizacoes");
        // Choosing the same option again turns it off.
        t.escolher("Botão de pânico flutuante");
        assertNull(widget());
    }

    /** The floating panic button, added to the window manager by FloatingWidgetService. */
    private ImageView widget() {
        // Without a service instance under the controller's alert id there is no button, even if
        // the window manager still holds views.
        if (FloatingWidgetService.getInstanceFromId(ControllerActivity.FLOATING_ALERT_WIDGET_ID) == null) {
            return null;
        }
        WindowManager wm = (WindowManager) t.app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow lists every view added to the window manager, and the first ImageView is
        // taken to be the button.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof ImageView) {
                return (ImageView) v;
            }
        }
        return null;
    }

    /** A finger on the view for the given time. */
    private void tocar(View v, long ms) {
        // Both events share the down time inicio; the UP event's time is read after the wait, so
        // the gesture lasts about ms of processed time at the fixed point (10, 10).
        long inicio = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio, MotionEvent.ACTION_DOWN, 10, 10, 0));
        t.processar(Duration.ofMillis(ms));
        v.dispatchTouchEvent(MotionEvent.obtain(inicio, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // The extra second after release lets the gesture's results, such as toasts and sends,
        // finish before the caller asserts.
        t.processar(Duration.ofMillis(1000));
    }

    /**
     * Depth-first search in child order: it returns v itself if it matches, otherwise the first
     * match found among its descendants, or null.
     */
    private static View achar(View v, Class<?> tipo) {
        if (tipo.isInstance(v)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View achado = achar(g.getChildAt(i), tipo);
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }
}
