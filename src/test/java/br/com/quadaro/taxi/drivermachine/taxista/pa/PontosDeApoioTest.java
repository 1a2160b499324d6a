package br.com.quadaro.taxi.drivermachine.taxista.pa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.quadaro.taxi.drivermachine.Cenario;
import br.com.quadaro.taxi.drivermachine.taxista.CorridasActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Support points and queues: the list (ListaPAActivity), reached from the ride lists and the
 * settings, and the positions of one queue (DetalheFilaActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class PontosDeApoioTest extends Cenario {

    private static final String PA = "PA Rodoferroviária";

    @Test
    public void daListaDeCorridasAFilaDoPontoDeApoioQueOPushAtualiza() throws Exception {
        // The driver's last position, from his previous session, is at the support point, where
        // Marcos is first; signing in puts him in its queue and the server's push tells the app.
        servidor.cancelarPeloPassageiro("102");
        t.posicao(-25.4375, -49.2565);
        // The server learns the position as it would from another device, so it places driver 1 in
        // the queue.
        outroAparelho("taxista/posicao", "taxista_id=1&latitude=-25.4375&longitude=-49.2565");
        entrar();
        assertEquals(CorridasActivity.class, tela().getClass());
        // The ride lists already show the driver's place in the queue.
        assertTrue(texto(), texto().contains("2º"));

        t.tocar("incPontoApoio");
        assertEquals(ListaPAActivity.class, tela().getClass());
        assertTrue(texto(), texto().contains("Você: 2º"));
        t.tocar(PA);
        assertEquals(DetalheFilaActivity.class, tela().getClass());
        assertTrue(texto(), texto().contains("Ponto de apoio: " + PA));
        // (?s) lets .* span lines; the order must be Marcos 1st and Carlos 2nd.
        assertTrue(texto(), texto().matches("(?s).*1º\\s+Marcos Pereira - QWE4R56\\s+2º\\s+Carlos Eduardo Souza - BAC1D23.*"));
        t.voltar();

        // Marcos drives off: the server's support-point push moves the driver up.
        outroAparelho("taxista/posicao", "taxista_id=2&latitude=-25.46&longitude=-49.30");
        // Gives the push time to arrive and update the list on screen.
        esperar(1);
        assertTrue(texto(), texto().contains("Você: 1º"));
    }

    @Test
    public void dasConfiguracoesAsFilasDaAreaEDeUmaFilaVazia() throws Exception {
        // No offer should take the screen meanwhile.
        servidor.cancelarPeloPassageiro("102");
        entrar();
        t.tocar("layMenu");
        t.tocar("layListaPA");
        assertEquals(ListaPAActivity.class, tela().getClass());
        // Driver 1 sent no position at a support point here, so he has no place in any queue.
        assertFalse(texto(), texto().contains("Você:"));
        t.tocar("Centro");
        assertTrue(texto(), texto().contains("Área: Centro") && texto().contains("Jorge Ramos - JKL3M45")
                && texto().contains("Carlos Eduardo Souza - BAC1D23"));
        t.voltar();

        // Jorge, alone in the queue of the mall, leaves it.
        outroAparelho("taxista/posicao", "taxista_id=4&latitude=-25.46&longitude=-49.30");
        t.tocar("Fila Shopping Estação");
        assertTrue(texto(), texto().contains("Fila: Fila Shopping Estação") && texto().contains("Nenhum veículo"));
        assertFalse(texto(), texto().contains("Jorge Ramos"));
    }
}
