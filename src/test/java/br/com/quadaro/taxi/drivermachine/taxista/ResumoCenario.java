package br.com.quadaro.taxi.drivermachine.taxista;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.Cenario;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.util.Util;

import static org.junit.Assert.assertEquals;

/** The earnings and credits summaries as the seed driver Lúcia (61) reaches them. */
abstract class ResumoCenario extends Cenario {

    protected void abrirPrincipal() {
        // The seed's open requests would send the main screen to the ride lists.
        servidor.estado.cancelarPeloPassageiro("101");
        servidor.estado.cancelarPeloPassageiro("102");
        // Signs in as the seed driver Lúcia, not with entrar()'s default account.
        entrar("lucia@exemplo.com.br", "lucia123");
        t.tocar("Mapa");
        esperar(2);
        assertEquals(MainTaxistaActivity.class, tela().getClass());
    }

    protected static String reais(double valor) {
        // Expected amounts are formatted by the app's own helper, so they match the screen.
        return Util.formatarMoeda(valor, "R$");
    }

    /** The summary row whose label is the text given. */
    protected View linha(String rotulo) {
        ViewGroup lista = tela().findViewById(R.id.layListaResumo);
        for (int i = 0; i < lista.getChildCount(); i++) {
            // Every child of the list must hold a txtLabel TextView; one without it throws a
            // NullPointerException here.
            if (rotulo.equals(((TextView) lista.getChildAt(i).findViewById(R.id.txtLabel)).getText().toString())) {
                return lista.getChildAt(i);
            }
        }
        // The message carries the whole screen's text, so a missing row shows what was there.
        throw new AssertionError("sem a linha " + rotulo + ":\n" + texto());
    }
}
