package br.com.quadaro.taxi.drivermachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.taxista.LoginTaxistaActivity;
import br.com.quadaro.taxi.drivermachine.taxista.SetTaxiActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EntrarTest extends Cenario {

    @Test
    public void comASenhaCertaEntraEConfirmaOVeiculo() {
        abrirApp();
        assertEquals(LoginTaxistaActivity.class, tela().getClass());
        t.digitar("edtLoginTaxista", EMAIL);
        t.digitar("edtSenhaTaxista", SENHA);
        t.tocar("btnEntrar");
        esperar(3);
        assertEquals(SetTaxiActivity.class, tela().getClass());
        assertTrue(TaxiSetupObj.carregar(t.app).getLogado());
    }

    @Test
    public void comASenhaErradaMostraOErroDoServidor() {
        abrirApp();
        t.digitar("edtLoginTaxista", EMAIL);
        t.digitar("edtSenhaTaxista", "errada");
        t.tocar("btnEntrar");
        esperar(2);
        assertEquals(LoginTaxistaActivity.class, tela().getClass());
        assertTrue(texto(), texto().contains("senha inválidos"));
        assertFalse(TaxiSetupObj.carregar(t.app).getLogado());
    }
}
