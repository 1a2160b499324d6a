/*
 * One test that signs in, reads the earnings on the map screen, and opens the summary. It checks
 * the week's total and the BarChart's seven bars, including which bar holds the earnings. It then
 * moves one week back with the period view's left arrow and checks the empty week.
 */
package br.com.quadaro.taxi.drivermachine;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The day's figures (EstatisticasService) and the earnings summary with its chart
 * (ResumoGanhosService) on the main screen. The seed's Sofia earned R$ 25.00 today and nothing
 * else.
 */
@RunWith(RobolectricTestRunner.class)
public class ResumoGanhosTest extends Cenario {

    @Test
    public void osGanhosDoDiaEOGraficoDaSemana() {
        entrar("sofia@exemplo.com.br", "sofia123");
        t.tocar("Mapa");
        assertTrue(texto(), texto().contains("Meus ganhos\n  R$ 25.00\n  Meus créditos\n  R$ 0.00"));

        t.tocar("Resumo");
        esperar(1);
        assertTrue(texto(), texto().contains("Esta semana"));
        assertTrue(texto(), texto().contains("R$ 25.00\n  Corridas"));
        BarChart grafico = tela().findViewById(R.id.chartResumo);
        List<BarEntry> barras = grafico.getBarData().getDataSet().getValues();
        assertEquals("a bar for each day, Monday first", 7, barras.size());
        XAxis eixo = grafico.getXAxis();
        assertEquals("Seg", eixo.getValueFormatter().getAxisLabel(0, eixo));
        assertEquals("Dom", eixo.getValueFormatter().getAxisLabel(6, eixo));
        // Calendar numbers Sunday 1 through Saturday 7; adding 5 mod 7 maps Monday (2+5=7) to 0,
        // Sunday (1+5=6) to 6 and Saturday (12) to 5, which matches the chart's Monday-first x
        // index.
        int hoje = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        for (BarEntry b : barras) {
            // Only today's bar carries the 25; every other day must be zero.
            assertEquals(b.getX() == hoje ? 25f : 0f, b.getY(), 0);
        }

        t.tocar("PeriodoView_layPeriodoEsquerda");
        esperar(1);
        assertTrue(texto(), texto().contains("Semana passada"));
        assertEquals(7, grafico.getBarData().getDataSet().getValues().size());
        // The previous week has no earnings but still has seven bars.
        assertTrue(texto(), texto().contains("R$ 0.00\n  Corridas"));
    }
}
