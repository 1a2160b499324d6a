/*
 * Drives the discount calculator through the settings menu with a Brazilian locale. One test types
 * amounts into the masked field and checks the discount and total for the chosen payment type. The
 * other saves an empty list of payment types and checks the warning, the return to the settings
 * menu and the list being refilled from the server.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import br.com.quadaro.taxi.drivermachine.Cenario;
import br.com.quadaro.taxi.drivermachine.obj.json.TipoPagamentoObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The discount calculator of the settings (CalculadoraDescontoActivity), on a Brazilian phone:
 * the amount typed with the currency mask, less the discount of the payment type picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class CalculadoraDescontoTest extends Cenario {

    /**
     * Going busy first keeps an incoming offer from taking the screen while the menu is opened.
     */
    private void abrirConfiguracoes() {
        entrar();
        ficarOcupado();
        t.tocar("layMenu");
    }

    private String campo(String id) {
        return ((android.widget.TextView) t.achar(id)).getText().toString();
    }

    @Test
    public void mostraOValorMenosODescontoDaFormaDePagamento() {
        abrirConfiguracoes();
        t.tocar("layCalculadora");
        assertEquals(CalculadoraDescontoActivity.class, tela().getClass());
        // The mask reads typed digits as cents, so 5000 shows as 50,00.
        t.digitar("edtValorCorrida", "5000");
        assertEquals("50,00", campo("edtValorCorrida"));
        // No payment type is picked yet, so the discount shows 0% and the total equals the typed
        // amount.
        assertEquals("0%", campo("txtValorDesconto"));
        assertEquals("R$ 50,00", campo("txtValorTotal"));

        t.tocar("layTipoPagamento");
        assertTrue(texto(), texto().contains("Voucher (10% off)"));
        t.escolher("Voucher");
        assertEquals("Voucher", campo("txtPagamento"));
        assertEquals("10%", campo("txtValorDesconto"));
        assertEquals("R$ 45,00", campo("txtValorTotal"));

        t.digitar("edtValorCorrida", "123456");
        assertEquals("1.234,56", campo("edtValorCorrida"));
        // With Voucher's 10%, 1.234,56 less 123,456 is 1.111,104, shown as R$ 1.111,10.
        assertEquals("R$ 1.111,10", campo("txtValorTotal"));
    }

    @Test
    public void semFormasDePagamentoAvisaFechaEBuscaAsConfiguracoes() {
        abrirConfiguracoes();
        ConfiguracaoTaxistaSetupObj config = ConfiguracaoTaxistaSetupObj.carregar(t.app);
        config.setTipo_pagamento(new TipoPagamentoObj[0]);
        config.salvar(t.app);
        t.tocar("layCalculadora");
        assertTrue(texto(), texto().contains("Erro de consistência. Por favor, aguarde alguns segundos e tente novamente."));
        t.tocar("Ok");
        esperar(2);
        assertEquals(ConfiguracaoTaxistaActivity.class, tela().getClass());
        // The six types come from the settings fetched again after the warning, since the saved
        // list was empty.
        assertEquals(6, ConfiguracaoTaxistaSetupObj.carregar(t.app).getTipo_pagamento().length);
    }
}
