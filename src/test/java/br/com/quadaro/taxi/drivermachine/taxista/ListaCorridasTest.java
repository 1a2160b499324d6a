/*
 * Drives the driver app under Robolectric through the ride lists, against the fake server that
 * Cenario provides. Each test signs in with entrar and waits for the lists to load. It then taps
 * views by id name or by visible text, and checks both the rendered text and the server's stored
 * ride record. Server state set before entrar, such as credit operations, decides what the first
 * screen shows. Server state changed later reaches the screen only after a tab reload or a wait.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.quadaro.taxi.drivermachine.CreditosInsuficientesPopupActivity;
import br.com.quadaro.taxi.drivermachine.Cenario;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The ride lists (CorridasActivity): the available, pending and scheduled tabs, the detail of one
 * ride (CorridasDetalheActivity) and accepting it there, and the credit warnings.
 */
@RunWith(RobolectricTestRunner.class)
public class ListaCorridasTest extends Cenario {

    /**
     * Pickup text of the seed's pending ride 101. The tests tap that row by this text, so it must
     * match the list exactly.
     */
    private static final String PENDENTE = "Rua João Gava, 920 - Abranches";

    @Test
    public void asTresListasEOAceiteDeUmaPendentePeloDetalhe() {
        entrar();
        // Loading after sign-in is asynchronous, so the test polls until the available tab counts
        // one ride before it asserts the screen class.
        esperarAte(() -> texto().contains("Disponíveis (1)"), 10);
        assertEquals(CorridasActivity.class, tela().getClass());
        assertTrue(texto(), texto().contains("Disponíveis (1)") && texto().contains("Praça Tiradentes, 1 - Centro"));

        // Tabs are switched by tapping the tab view's id name. The scheduled tab holds exactly one
        // seed ride.
        t.tocar("txtTabProgramadas");
        assertTrue(texto(), texto().contains("Programadas (1)") && texto().contains("Rua Brigadeiro Franco, 2300 - Centro"));
        t.tocar("Rua Brigadeiro Franco, 2300 - Centro");
        assertEquals(CorridasDetalheActivity.class, tela().getClass());
        assertTrue(texto(), texto().contains("30 minutos") && texto().contains("Pix"));
        // A scheduled ride's detail shows its lead time and payment but no accept slider.
        assertFalse("a scheduled ride is not accepted here", texto().contains("Deslize para aceitar"));
        // Back returns to the lists so the pending tab can be opened next.
        t.voltar();

        t.tocar("txtTabPendentes");
        assertTrue(texto(), texto().contains("Pendentes (1)") && texto().contains("Portão principal"));
        t.tocar(PENDENTE);
        assertTrue(texto(), texto().contains("101") && texto().contains("Deslize para aceitar"));
        // A pending ride offers only the accept slider. The available ride in the next test also
        // offers the refuse slider.
        assertFalse("a pending ride is not refused", texto().contains("Deslize para recusar"));
        // Sliding to accept waits on the server's answer before the app moves to the ride in
        // progress, hence the poll.
        t.tocar("seekAceitar");
        esperarAte(() -> tela() instanceof DetalhesCorridaActivity, 5);
        assertEquals(DetalhesCorridaActivity.class, tela().getClass());
        // Status "A" and taxista_id "1", the signed-in driver, show that the accept reached the
        // server and not only the screen.
        assertEquals("A", servidor.corrida("101").get("status").getAsString());
        assertEquals("1", servidor.corrida("101").get("taxista_id").getAsString());
    }

    @Test
    public void aceitarUmaCorridaQueOutroTaxistaLevouMostraARecusaDoServidor() throws Exception {
        // Gives driver 2 a type 1 operation (a recharge, as MeusCreditosTest shows) of 50. Without
        // credit, the server refuses an accept, as the third test shows.
        servidor.estado.operacaoCredito("2", "1", 50);
        entrar();
        esperarAte(() -> texto().contains("Praça Tiradentes, 1 - Centro"), 10);
        t.tocar("Praça Tiradentes, 1 - Centro");
        assertEquals(CorridasDetalheActivity.class, tela().getClass());
        assertTrue(texto(), texto().contains("102") && texto().contains("Deslize para recusar"));

        // Marcos, also offered 102, accepts it first on his phone.
        assertTrue(outroAparelho("solicitacao/aceitar", "id=102&taxista_id=2").contains("VITORIA"));
        // The same ride is now accepted on this phone. The server's refusal comes back as a dialog
        // after a short wait.
        t.tocar("seekAceitar");
        esperar(1);
        assertTrue(texto(), texto().contains("Esta corrida já foi aceita por outro taxista."));
        // Dismissing it returns to the lists. The stored taxi status stays LIVRE, and the ride
        // keeps taxista_id 2.
        t.tocar("Ok");
        assertEquals(CorridasActivity.class, tela().getClass());
        assertEquals(StatusTaxiEnum.LIVRE, TaxiSetupObj.carregar(t.app).getStatus());
        assertEquals("2", servidor.corrida("102").get("taxista_id").getAsString());
    }

    @Test
    public void osAvisosDeCreditoSeguemOSaldoESemCreditoOServidorRecusaOAceite() {
        // 144.55 in credits: a withdrawal leaves 14.55, below the recharge alert (20).
        servidor.estado.operacaoCredito("1", "2", 130);
        entrar();
        // Leaving and reopening the available tab redraws it with the balance set above before the
        // banner is checked.
        t.tocar("txtTabPendentes");
        t.tocar("txtTabDisponiveis");
        // 144.55 − 130 = 14.55 is under the alert of 20, so the banner shows. Tapping it opens a
        // notice that can be closed.
        assertTrue(texto(), texto().contains("Seus créditos estão acabando"));
        t.tocar("layAvisoCreditos");
        assertTrue(texto(), texto().contains("Adicione créditos para continuar recebendo corridas.") && texto().contains("Fechar"));
        t.tocar("btnFechar");
        assertFalse(texto(), texto().contains("Seus créditos estão acabando"));

        // Below the minimum (5) the warning cannot be closed, and the server refuses the accept.
        servidor.estado.operacaoCredito("1", "2", 10);
        // Draining the queued pushes keeps the withdrawal popup from reaching the phone. The new
        // balance, 14.55 − 10 = 4.55, arrives only through the tab reload below.
        servidor.pushesPendentes();
        t.tocar("txtTabPendentes");
        t.tocar("txtTabDisponiveis");
        // 4.55 is under the minimum of 5, so the notice names the minimum and offers no close
        // button.
        assertTrue(texto(), texto().contains("Seu saldo está abaixo de R$ 5.00.") && !texto().contains("Fechar"));
        t.tocar("txtTabPendentes");
        t.tocar(PENDENTE);
        t.tocar("seekAceitar");
        // The refusal text shows at once. After a wait the app opens the insufficient-credits
        // popup, and ride 101 stays "P" at the server.
        assertTrue(texto(), texto().contains("Créditos insuficientes para aceitar corridas. Faça uma recarga."));
        esperar(1);
        assertEquals(CreditosInsuficientesPopupActivity.class, tela().getClass());
        assertEquals("P", servidor.corrida("101").get("status").getAsString());
    }
}
