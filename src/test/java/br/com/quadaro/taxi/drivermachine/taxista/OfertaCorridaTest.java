package br.com.quadaro.taxi.drivermachine.taxista;

import android.media.RingtoneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import br.com.quadaro.taxi.drivermachine.Cenario;
import br.com.quadaro.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A passenger's request offered to the free driver on the main screen: it comes by push and by
 * polling, shows in the popup with the ride alert, and is accepted, refused or left to expire.
 */
@RunWith(RobolectricTestRunner.class)
public class OfertaCorridaTest extends Cenario {

    private static final double LAT = -25.4284, LNG = -49.2718;
    private static final String POPUP = "Deslize para aceitar";

    /** The sign-in ends on the ride lists; the seed's offer 102 is withdrawn first. */
    private void naTelaPrincipal() {
        // Without this, offer 102 would already fill the main screen, and the check for no popup
        // below would fail.
        servidor.cancelarPeloPassageiro("102");
        entrar();
        t.tocar("Mapa");
        esperar(1);
        assertEquals(MainTaxistaActivity.class, tela().getClass());
        assertFalse(texto(), texto().contains(POPUP));
    }

    @Test
    public void umaCorridaNovaChegaPorPushComOAlertaEOMotoristaAceita() {
        List<ShadowMediaPlayer> alertas = new ArrayList<>();
        // Every media source gets an 800 ms length and no preparation delay, so the alert's player
        // can be set up under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(fonte -> new ShadowMediaPlayer.MediaInfo(800, 0));
        // Registered before sign-in so every player made during the test is counted; exactly one
        // must come from the new ride.
        ShadowMediaPlayer.setCreateListener((player, sombra) -> alertas.add(sombra));
        naTelaPrincipal();

        String id = servidor.novaCorrida(LAT, LNG);
        esperar(0.5);
        esperarAte(() -> texto().contains(POPUP), 5);
        // The countdown may already have ticked once by the time of this check, so either value
        // passes.
        assertTrue(texto(), texto().contains("(30)") || texto().contains("(29)"));
        assertTrue(texto(), texto().contains("OS: " + id) || texto().contains(id));
        assertTrue(texto(), texto().contains("via app"));
        assertEquals(1, alertas.size());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), alertas.get(0).getSourceUri());

        t.tocar("seekAceitar");
        esperarAte(() -> tela() instanceof DetalhesCorridaActivity, 5);
        assertEquals(DetalhesCorridaActivity.class, tela().getClass());
        // The acceptance must reach the server: the ride has status A and this driver's id, 1.
        assertEquals("A", servidor.corrida(id).get("status").getAsString());
        assertEquals("1", servidor.corrida(id).get("taxista_id").getAsString());
        assertEquals(id, SolicitacaoSetupObj.carregar(t.app).getSolicitacaoID());
    }

    @Test
    public void aOfertaRecusadaNaoVoltaEADeixadaExpirarFechaSemAceite() throws Exception {
        naTelaPrincipal();
        String antiga = servidor.novaCorrida(LAT, LNG);
        // The popup shows the newest offer; the server dates them by the second.
        Thread.sleep(1100);
        String recusada = servidor.novaCorrida(LAT, LNG);
        // The pushes are lost: the offers come by the list's own polling.
        servidor.pushesPendentes();
        // 25 s gives the list's polling time to run, since no push will bring the offers.
        esperarAte(() -> texto().contains(POPUP), 25);
        assertTrue(texto(), texto().contains(recusada));

        t.tocar("seekRejeitar");
        assertFalse(texto(), texto().contains(POPUP));
        // The refusal is kept on the phone; the server still has the ride in status G, as the loop
        // below checks.
        assertTrue(RejeitarListSetupObj.getInstance().isSolicitacaoIDRejected(recusada));

        // The next poll brings the older offer and never the refused one again.
        esperarAte(() -> texto().contains(POPUP), 25);
        assertTrue(texto(), texto().contains(antiga));
        assertFalse(texto(), texto().contains(recusada));

        // Left alone, the countdown closes the offer; nothing was accepted at the server.
        esperarAte(() -> !texto().contains(POPUP), 33);
        assertFalse(texto(), texto().contains(POPUP));
        assertEquals(MainTaxistaActivity.class, tela().getClass());
        // Neither the refusal nor the expiry may record a driver: both rides stay in status G with
        // no taxista_id.
        for (String id : new String[]{antiga, recusada}) {
            assertEquals("G", servidor.corrida(id).get("status").getAsString());
            assertTrue(servidor.corrida(id).get("taxista_id").isJsonNull());
        }
        // Its wait time over, the offer does not come back; it stays among the pending rides.
        esperar(25);
        assertFalse(texto(), texto().contains(POPUP));
        assertTrue(outroAparelho("solicitacao/pendentes", "taxista_id=1").contains("\"id\":\"" + antiga + "\""));
    }
}
