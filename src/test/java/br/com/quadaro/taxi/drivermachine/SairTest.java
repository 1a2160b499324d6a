package br.com.quadaro.taxi.drivermachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.quadaro.taxi.drivermachine.obj.GCM.ControlPollingService;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.taxista.LoginTaxistaActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Sign-out from the settings (BaseFragmentActivity.logoutTaxista) and the forced logout that a
 * push brings when the same account signs in on another phone. The seed's Rafael takes no offers,
 * so no offer pulls the app back to the main screen meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class SairTest extends Cenario {

    private static final String RAFAEL = "rafael@exemplo.com.br";

    @Test
    public void sairNasConfiguracoesVoltaAoLoginEEncerraASessao() {
        entrar(RAFAEL, "rafael123");
        // The server shows the session open before signing out, so the later false is a change.
        assertTrue(servidor.taxista("6").get("logado").getAsBoolean());
        t.tocar("Menu");
        esperar(1);
        t.tocar("layConfSair");
        esperar(3);
        assertEquals(LoginTaxistaActivity.class, tela().getClass());
        assertFalse(TaxiSetupObj.carregar(t.app).getLogado());
        assertFalse(servidor.taxista("6").get("logado").getAsBoolean());
        // Signing out stops the polling service, so no instance is left.
        assertNull("the polling is stopped", t.servico(ControlPollingService.class));
        t.voltar();
        assertNull("the sign-in screen is the only one left", tela());
    }

    @Test
    public void entrarEmOutroAparelhoEncerraASessaoDesteComOAvisoDoServidor() throws Exception {
        entrar(RAFAEL, "rafael123");
        // outroAparelho sends a sign-in for the same account with another user_id, as a second
        // phone would.
        assertTrue(outroAparelho("taxista/login", "login=" + RAFAEL + "&senha=rafael123&user_id=outro-aparelho")
                .contains("\"success\":true"));
        esperar(2);
        assertTrue(texto(), texto().contains("Sua sessão foi encerrada porque você entrou em outro aparelho."));
        assertFalse(TaxiSetupObj.carregar(t.app).getLogado());
        // The server's token is now the other device's. The push to this phone ended the session
        // here.
        assertEquals("outro-aparelho", servidor.taxista("6").get("token").getAsString());
        // The warning's Ok ends the process (System.exit); the next start finds no session.
        abrirApp();
        assertEquals(LoginTaxistaActivity.class, tela().getClass());
    }
}
