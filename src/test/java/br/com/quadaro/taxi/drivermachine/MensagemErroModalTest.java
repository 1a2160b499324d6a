/*
 * Two tests that stop the server just before a request goes out, then wait up to 12 for
 * MensagemErroModalActivity and check its texts and buttons. The first test reaches the terms from
 * the settings menu. The second signs in with the account whose terms are pending and has the
 * acceptance fail. The first closes the modal with btnFechar and returns to the settings. The
 * second leaves through btnEntreEmContato and checks that back skips the modal.
 */
package br.com.quadaro.taxi.drivermachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.quadaro.taxi.drivermachine.taxista.ConfiguracaoTaxistaActivity;
import br.com.quadaro.taxi.drivermachine.taxista.SobreTaxistaActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The error modal (MensagemErroModalActivity) where the app opens it: the terms that the settings
 * cannot fetch, and a terms acceptance that the server does not take, which offers "contact us".
 */
@RunWith(RobolectricTestRunner.class)
public class MensagemErroModalTest extends Cenario {

    @Test
    public void termosIndisponiveisNasConfiguracoesMostramOModalQueFecha() {
        entrar();
        ficarOcupado();
        t.tocar("layMenu");
        // The server is stopped only after the menu is open, so only the terms request fails.
        servidor.parar();
        t.tocar("layTermosDeUso");
        esperarAte(() -> tela() instanceof MensagemErroModalActivity, 12);
        assertEquals(MensagemErroModalActivity.class, tela().getClass());
        String modal = texto();
        assertTrue(modal, modal.contains(t.app.getString(R.string.legal_termos)));
        assertTrue(modal, modal.contains(t.app.getString(R.string.algoDeuErrado)));
        assertTrue(modal, modal.contains(t.app.getString(R.string.legal_indisponivel)));
        // Here the contact button stays hidden; the next test shows it being used after a failed
        // acceptance.
        assertFalse("no contact button here", t.achar("btnEntreEmContato").isShown());
        t.tocar("btnFechar");
        assertEquals(ConfiguracaoTaxistaActivity.class, tela().getClass());
    }

    @Test
    public void aceiteRecusadoOfereceOFaleConosco() {
        entrar("paula@exemplo.com.br", "paula123");
        assertEquals(TermosDeUsoActivity.class, tela().getClass());
        t.tocar("checkConcordarTermos");
        servidor.parar();
        t.tocar("btnAceitar");
        esperarAte(() -> tela() instanceof MensagemErroModalActivity, 12);
        assertEquals(MensagemErroModalActivity.class, tela().getClass());
        assertTrue(texto(), texto().contains(t.app.getString(R.string.aceite_termos_indisponivel)));
        t.tocar("btnEntreEmContato");
        assertEquals(SobreTaxistaActivity.class, tela().getClass());
        t.voltar();
        // Back from the about screen skips the modal, because the modal closed when contact was
        // chosen.
        assertEquals("the modal is gone", TermosDeUsoActivity.class, tela().getClass());
    }
}
