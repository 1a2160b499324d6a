/*
 * Opens the ride history through the menu as seed driver 61. It checks the current month's list
 * and one ride's detail field by field, and it reaches an empty month by picking last year.
 * Expected values are formatted with the app's own Util calls, so currency and language follow the
 * app.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import br.com.quadaro.taxi.drivermachine.Cenario;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.util.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Ride history by month and one ride's detail, as the seed driver Lúcia (61) sees them: her two
 * rides finished today, 601 (cash) and 602 (card in the app, with a note).
 */
@RunWith(RobolectricTestRunner.class)
public class MinhasCorridasTest extends Cenario {

    /**
     * Signs in with the seed account and opens the history from the side menu.
     */
    private void abrirHistorico() {
        entrar("lucia@exemplo.com.br", "lucia123");
        t.tocar("Menu");
        t.tocar("Histórico de corridas");
        esperar(2);
    }

    /**
     * A field that is not VISIBLE yields null, so asserting on a hidden field fails instead of
     * reading its leftover text. The id must name a TextView, or the cast fails.
     */
    private String campo(int id) {
        TextView v = tela().findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    @Test
    public void listaAsCorridasDoMesEAbreODetalheDeUma() {
        abrirHistorico();
        assertEquals(MinhasCorridasActivity.class, tela().getClass());
        // The month header is expected as today's yyyy-MM passed through the app's formatter.
        String mes = new SimpleDateFormat("yyyy-MM").format(new Date());
        assertTrue(texto(), texto().contains(Util.formataMesAno(mes)));
        assertTrue(texto(), texto().contains("Av. Presidente Affonso Camargo, 330"));

        // Ride 602 is opened by tapping its pickup text.
        t.tocar("Rua Marechal Hermes, 999");
        esperar(2);
        assertEquals(MinhasCorridasDetalhesActivity.class, tela().getClass());
        assertEquals("Fernanda Costa", campo(R.id.txtCorridaDetalheNome));
        assertEquals("Rua Marechal Hermes, 999, Centro Cívico", campo(R.id.txtCorridaDetalheEndereco));
        assertEquals("Praça Tiradentes, 1, Centro", campo(R.id.txtCorridaDetalheDestino));
        assertEquals("602", campo(R.id.txtCorridaDetalheOS));
        assertEquals("Cartão no app", campo(R.id.txtCorridaDetalheTipoPagamento));
        assertEquals(Util.formatarMoeda(18.0, "R$"), campo(R.id.txtCorridaDetalheValor));
        // The status text depends on the app's language, so the expected value is chosen the same
        // way.
        assertEquals(Util.getMessageFromIdioma("Finalizada", "Finished", "Finalizada"), campo(R.id.txtCorridaDetalheSituacao));
        assertEquals("Portão lateral", campo(R.id.txtCorridaDetalheObservacao));
    }

    @Test
    public void umMesSemCorridasMostraOAvisoNoLugarDaLista() {
        abrirHistorico();
        esperar(1);
        // escolher picks last year in the year selector. The seed rides all finished today, so
        // that month is empty.
        t.escolher(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1));
        esperar(2);
        assertEquals(MinhasCorridasActivity.class, tela().getClass());
        // The message takes the list's place, so this month's ride no longer shows.
        assertEquals("Nenhuma corrida finalizada neste mês.", campo(R.id.txtMensagem));
        assertFalse(texto(), texto().contains("Av. Presidente Affonso Camargo, 330"));
    }
}
