package br.com.quadaro.taxi.drivermachine;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.quadaro.taxi.drivermachine.obj.GCM.ControlPollingService;
import br.com.quadaro.taxi.drivermachine.util.location.LocationService;
import stubs.host.Telefone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The driver's position: GPS fixes reach LocationService through the fused-location PendingIntent,
 * the polling service (SE_TaxiPosicao) sends them, and the server's answer (support point, queue
 * place) shows on the ride list. Also the GPS-off warning and the blocked area of the fleet's
 * settings (seed: the airport).
 */
@RunWith(RobolectricTestRunner.class)
public class PosicaoTaxiTest extends Cenario {

    @Test
    public void aPosicaoChegaAoServidorQueRespondeOPontoDeApoio() {
        // Ride 102's offer is withdrawn first so it does not cover the ride list.
        servidor.estado.cancelarPeloPassageiro("102");
        entrar();
        // Location was allowed after the polling service started, so updates begin at its first poll.
        esperarAte(() -> pedidoDeLocalizacao() != null, 40);
        PendingIntent pedido = pedidoDeLocalizacao();
        assertNotNull("location updates requested", pedido);
        assertTrue("the fused provider fills the fix in, so it must be mutable on Android 12+",
                (shadowOf(pedido).getFlags() & PendingIntent.FLAG_MUTABLE) != 0);
        Notification aviso = shadowOf(t.servico(ControlPollingService.class)).getLastForegroundNotification();
        // The foreground notification's intent is immutable. Only the location request needs
        // FLAG_MUTABLE.
        assertTrue((shadowOf(aviso.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

        t.posicao(-25.4306, -49.2680);
        // An exact double comparison, because the server keeps the value that was sent.
        esperarAte(() -> servidor.taxista("1").get("lat").getAsDouble() == -25.4306, 35);
        assertEquals(-25.4306, servidor.taxista("1").get("lat").getAsDouble(), 0);
        assertEquals(-49.2680, servidor.taxista("1").get("lng").getAsDouble(), 0);
        esperar(1);
        // The ride list shows the area the server answered and the place in its queue.
        assertTrue(texto(), texto().contains("Centro\n  3º"));
    }

    @Test
    public void gpsDesligadoAvisaEAreaDeBloqueioAvisaAoEntrarESair() {
        servidor.estado.cancelarPeloPassageiro("102");
        entrar();
        t.tocar("Mapa");
        // Up to 40 s for the polling service's first run to request updates.
        esperarAte(() -> pedidoDeLocalizacao() != null, 40);

        // This point lies inside the seed's airport blocked area. The one used next lies outside
        // it.
        t.posicao(-25.5320, -49.1750);
        // Fixes come at most every 3 s (the app's LocationRequest interval).
        esperar(3);
        assertEquals("Você entrou na área de bloqueio Aeroporto Afonso Pena.", Telefone.ultimoToast());
        assertTrue(texto(), texto().contains("Você está em uma área de bloqueio."));
        t.posicao(-25.4306, -49.2680);
        esperar(1);
        assertEquals("Você saiu da área de bloqueio.", Telefone.ultimoToast());
        assertTrue(texto(), !texto().contains("Você está em uma área de bloqueio."));

        LocationManager lm = (LocationManager) t.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The polling service notices it at its next run.
        esperarAte(() -> texto().contains("O GPS precisa ficar habilitado"), 25);
        assertTrue(texto(), texto().contains("GPS desligado"));
        t.tocar("Ficar ocupado");
        esperar(1);
        // Choosing to stay busy sets the server status to "O".
        assertEquals("O", servidor.taxista("1").get("status").getAsString());
        // GPS is turned back on so the provider ends as it began.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The app's request for location updates, or null while it has none. */
    private PendingIntent pedidoDeLocalizacao() {
        // The request code 11 and the intent must match the app's own request. FLAG_NO_CREATE
        // returns the existing PendingIntent without making one.
        return PendingIntent.getService(t.app, 11, new Intent(t.app, LocationService.class),
                PendingIntent.FLAG_NO_CREATE);
    }
}
