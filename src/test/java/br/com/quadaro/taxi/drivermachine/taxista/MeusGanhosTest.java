/*
 * Checks the earnings screen and the main screen's summary panel for seed driver 61. The tests
 * step through periods with the left and right arrow views and read values by view id. 39.70 =
 * 23.50 + 18.00 − 1.80. Both rides fall today, so today, this week and this month show that total
 * and last month shows zero. The arrows are checked as not clickable at each end of the range.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.util.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Earnings per period as the seed driver Lúcia (61) sees them: today two rides (R$ 23.50 and
 * R$ 18.00) and the central's fee of R$ 1.80 taken from the second, paid by card in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MeusGanhosTest extends ResumoCenario {

    @Test
    public void ganhosDeHojeComAExplicacaoDaTaxaDaCentral() {
        abrirPrincipal();
        t.tocar("layGanhos");
        esperar(2);
        assertEquals(MeusGanhosActivity.class, tela().getClass());
        assertEquals("Hoje", texto(R.id.txtPeriodoTipo));
        // The date label is compared with the app's own formatting of today, so the assertion
        // holds on any day.
        assertEquals(Util.getDataFormatadaAbrev(new SimpleDateFormat("yyyy-MM-dd").format(new Date())), texto(R.id.txtPeriodoDia));
        assertEquals(reais(39.70), texto(R.id.txtGanhosValue));
        assertEquals(reais(39.70), texto(R.id.txtTotalValue));
        assertEquals("2", texto(R.id.txtCorridasValue));
        // The rides row holds the gross 41.50 = 23.50 + 18.00. The fee row below holds −1.80.
        assertEquals(reais(41.50), ((TextView) linha("Corridas").findViewById(R.id.txtValue)).getText().toString());
        // Only the central's fee has an explanation.
        assertEquals(View.GONE, linha("Corridas").findViewById(R.id.imgInfoTooltip).getVisibility());
        View taxa = linha("Taxa da central");
        assertEquals(reais(-1.80), ((TextView) taxa.findViewById(R.id.txtValue)).getText().toString());
        assertEquals(View.VISIBLE, taxa.findViewById(R.id.imgInfoTooltip).getVisibility());

        taxa.findViewById(R.id.imgInfoTooltip).performClick();
        esperar(1);
        assertTrue(texto(), texto().contains("[diálogo]\n  Taxa da central\n  Valor pago à central pelas corridas do período."));
        t.tocar("btnBottomSheetOk");

        // Today is the last period: the right arrow is off; the left one steps back up to last month.
        assertFalse(tela().findViewById(R.id.layPeriodoDireita).isClickable());
        // One step left from today goes to this week, whose day label is a range containing " - ".
        t.tocar("layPeriodoEsquerda");
        esperar(2);
        assertEquals("Esta semana", texto(R.id.txtPeriodoTipo));
        assertTrue(texto(R.id.txtPeriodoDia), texto(R.id.txtPeriodoDia).contains(" - "));
        assertEquals(reais(39.70), texto(R.id.txtGanhosValue));
        // Three more steps reach last month. Every period up to this month still includes today's
        // rides.
        for (int i = 0; i < 3; i++) {
            t.tocar("layPeriodoEsquerda");
            esperar(2);
        }
        assertEquals("Mês passado", texto(R.id.txtPeriodoTipo));
        assertEquals(reais(0), texto(R.id.txtGanhosValue));
        // Last month's list exists but has no rows, and the left arrow is off because it is the
        // oldest period.
        assertNotNull(tela().findViewById(R.id.layListaResumo));
        assertEquals(0, ((ViewGroup) tela().findViewById(R.id.layListaResumo)).getChildCount());
        assertFalse(tela().findViewById(R.id.layPeriodoEsquerda).isClickable());
    }

    @Test
    public void oResumoDaTelaPrincipalPassaPelosPeriodosDaSemanaAoMesPassado() {
        abrirPrincipal();
        // The summary panel uses its own PeriodoView_ ids and starts at this week, not today.
        t.tocar("Resumo");
        esperar(2);
        assertEquals("Esta semana", texto(R.id.PeriodoView_txtPeriodoTipo));
        assertTrue(texto(R.id.PeriodoView_txtPeriodoDia), texto(R.id.PeriodoView_txtPeriodoDia).contains(" - "));
        assertEquals(reais(39.70), texto(R.id.txtGanhosPeriodoValue));
        assertEquals("2", texto(R.id.txtQtdCorridasValue));
        // This week is the newest period the summary offers.
        assertFalse(tela().findViewById(R.id.PeriodoView_layPeriodoDireita).isClickable());

        // Two taps with one wait step past an intermediate period to this month.
        t.tocar("PeriodoView_layPeriodoEsquerda");
        t.tocar("PeriodoView_layPeriodoEsquerda");
        esperar(2);
        assertEquals("Este mês", texto(R.id.PeriodoView_txtPeriodoTipo));
        // The label is the month name built from the first day of the current month.
        assertEquals(Util.getDataMesExtenso(new SimpleDateFormat("yyyy-MM-01").format(new Date())), texto(R.id.PeriodoView_txtPeriodoDia));
        assertEquals(reais(39.70), texto(R.id.txtGanhosPeriodoValue));

        t.tocar("PeriodoView_layPeriodoEsquerda");
        esperar(2);
        assertEquals("Mês passado", texto(R.id.PeriodoView_txtPeriodoTipo));
        assertEquals(reais(0), texto(R.id.txtGanhosPeriodoValue));
        assertEquals("0", texto(R.id.txtQtdCorridasValue));
        assertFalse(tela().findViewById(R.id.PeriodoView_layPeriodoEsquerda).isClickable());

        // The right arrow is clickable again from last month and steps forward to this month.
        t.tocar("PeriodoView_layPeriodoDireita");
        esperar(1);
        assertEquals("Este mês", texto(R.id.PeriodoView_txtPeriodoTipo));
        assertEquals(reais(39.70), texto(R.id.txtGanhosPeriodoValue));
    }
}
