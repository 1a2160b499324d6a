/*
 * Two tests with the account whose terms are pending, where sign-in lands on TermosDeUsoActivity.
 * The first test ticks the checkbox to enable btnAceitar, accepts, and checks the versions the
 * server stored and the saved pending flag. It then reopens the terms read-only from the menu and
 * follows the link to the privacy policy. The second test backs out without accepting and chooses
 * to stay busy.
 */
package br.com.quadaro.taxi.drivermachine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Terms of use and privacy policy: shown on the main screen while the server has terms the driver
 * has not accepted (the seed's Paula), accepted there, and read again from the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class TermosTest extends Cenario {

    private static final String PAULA = "paula@exemplo.com.br";

    @Test
    public void osTermosPendentesSaoAceitosERelidosNasConfiguracoes() {
        entrar(PAULA, "paula123");
        assertEquals(TermosDeUsoActivity.class, tela().getClass());
        assertFalse("accepting waits for the box", t.achar("btnAceitar").isEnabled());
        t.tocar("checkConcordarTermos");
        t.tocar("btnAceitar");
        esperar(2);
        // The server records the accepted versions: terms 3 and policy 2.
        assertEquals("3", servidor.taxista("5").get("termos_aceitos").getAsString());
        assertEquals("2", servidor.taxista("5").get("politica_aceita").getAsString());
        // The saved configuration clears its pending flag as well.
        assertFalse(ConfiguracaoTaxistaSetupObj.carregar(t.app).getAceite_pendente());
        assertNotEquals(TermosDeUsoActivity.class, tela().getClass());

        t.tocar("Menu");
        esperar(1);
        t.tocar("layTermosDeUso");
        esperar(2);
        assertEquals(TermosDeUsoActivity.class, tela().getClass());
        assertTrue(texto(), texto().contains("TERMOS DE USO DO APLICATIVO DO TAXISTA"));
        // The texts are HTML, a paragraph each item; each topic has its icon from the server.
        String termos = ((TextView) t.achar("txtTermosDeUso")).getText().toString();
        // Each HTML item becomes its own line, so the numbered items appear after line breaks.
        assertTrue(termos, termos.contains("TAXISTA\n1. O aplicativo") && termos.contains("atualizados.\n3. A central"));
        // The icon loads asynchronously from the server, so the test waits up to 5 for the
        // drawable.
        esperarAte(() -> ((ImageView) t.achar("imgItem")).getDrawable() != null, 5);
        assertNotNull(((ImageView) t.achar("imgItem")).getDrawable());
        assertEquals("read only", View.GONE, t.achar("btnAceitar").getVisibility());
        t.tocar("txtImportanteLerPoliticaPrivacidade");
        assertEquals(PoliticaPrivacidadeActivity.class, tela().getClass());
        assertTrue(texto(), texto().contains("Coletamos nome, CPF, contatos"));
    }

    @Test
    public void recusarOsTermosDeixaOTaxistaOcupado() {
        entrar(PAULA, "paula123");
        assertEquals(TermosDeUsoActivity.class, tela().getClass());
        t.voltar();
        assertTrue(texto(), texto().contains(t.app.getString(R.string.aviso_nao_aceite)));
        // The button is found by the same string resource the app uses for its label.
        t.tocar(t.app.getString(R.string.ficar_ocupado));
        esperar(2);
        assertNotEquals(TermosDeUsoActivity.class, tela().getClass());
        assertEquals("O", servidor.taxista("5").get("status").getAsString());
        // termos_aceitos stays at 2, so refusing changed only the status.
        assertEquals("2", servidor.taxista("5").get("termos_aceitos").getAsString());
    }
}
