/*
 * Robolectric tests of driver sign-in. Each test starts the app with the inherited abrirApp, fills
 * the email and password fields, taps btnEntrar and checks which activity ends up on screen. Each
 * outcome is checked in up to three places: the visible screen, the TaxiSetupObj saved in the app,
 * and the fake server's record for driver "1". The last test records every activity that opens, so
 * it can assert that MainTaxistaActivity was opened at some point rather than that it is the top
 * screen when the check runs.
 */
package br.com.quadaro.taxi.drivermachine;

import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.taxista.LoginTaxistaActivity;
import br.com.quadaro.taxi.drivermachine.taxista.MainTaxistaActivity;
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
        // The sign-in answer arrives asynchronously, so the test waits before checking the screen.
        esperar(3);
        assertEquals(SetTaxiActivity.class, tela().getClass());
        // getLogado is read back from the saved setup, so this checks what persists, not only what
        // the screen shows.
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
        // A rejected password must leave the saved session signed out.
        assertFalse(TaxiSetupObj.carregar(t.app).getLogado());
    }

    @Test
    public void camposVaziosEEmailInvalidoSaoRecusadosAntesDeEnviar() {
        abrirApp();
        t.digitar("edtLoginTaxista", "");
        t.digitar("edtSenhaTaxista", "");
        t.tocar("btnEntrar");
        // With both fields empty, the app refuses with login_obrigatorio.
        assertTrue(texto(), texto().contains(t.app.getString(R.string.login_obrigatorio)));
        t.tocar("Ok");
        t.digitar("edtLoginTaxista", EMAIL);
        t.tocar("btnEntrar");
        // Filling only the email gives the same message, so both fields are required.
        assertTrue(texto(), texto().contains(t.app.getString(R.string.login_obrigatorio)));
        t.tocar("Ok");
        t.digitar("edtLoginTaxista", "motorista");
        t.digitar("edtSenhaTaxista", SENHA);
        t.tocar("btnEntrar");
        // A login that has no email shape gets login_email_invalido instead.
        assertTrue(texto(), texto().contains(t.app.getString(R.string.login_email_invalido)));
        assertEquals(LoginTaxistaActivity.class, tela().getClass());
        // The server's record is still logged out, so none of the three attempts signed in.
        assertFalse(servidor.taxista("1").get("logado").getAsBoolean());
    }

    @Test
    public void confirmaOsFiltrosEODescontoQueOServidorGuarda() {
        List<Class<?>> abertas = new ArrayList<>();
        // The recorder is set before abrirApp so that the first screens are captured too.
        t.aoAbrir = a -> abertas.add(a.getClass());
        abrirApp();
        t.digitar("edtLoginTaxista", EMAIL);
        t.digitar("edtSenhaTaxista", SENHA);
        t.tocar("btnEntrar");
        esperar(3);
        // Cash is always taken and leads the list; the server's filters are the other payments.
        assertEquals("Dinheiro, Cartão de crédito, Cartão de débito, Pix, Cartão no app", pagamentos());
        t.tocar("layPagamentos");
        t.escolher("Pix");
        t.tocar("OK");
        // Pix, unchecked in the dialog, drops out of the list, while Dinheiro stays.
        assertEquals("Dinheiro, Cartão de crédito, Cartão de débito, Cartão no app", pagamentos());
        // Confirming before choosing a discount opens the choice, and choosing sends the form.
        t.tocar("Confirmar");
        t.escolher("5% de desconto");
        t.tocar("OK");
        esperar(3);
        JsonObject taxista = servidor.taxista("1");
        assertEquals(5, taxista.get("desconto_maximo").getAsInt());
        // The expected JSON array is compared as an exact string, so both the codes and their
        // order matter.
        assertEquals("[\"C\",\"B\",\"A\"]", taxista.get("filtros_pagamento").toString());
        assertTrue(TaxiSetupObj.carregar(t.app).getVeiculoConfirmado());
        assertEquals(Integer.valueOf(5), TaxiSetupObj.carregar(t.app).getDesconto_maximo());
        // Passing the list as the failure message shows which screens did open.
        assertTrue(abertas.toString(), abertas.contains(MainTaxistaActivity.class));
    }

    /**
     * Reads the chosen-payments summary from the current screen; the call throws if that screen
     * has no txtPagamentos view.
     */
    private String pagamentos() {
        return ((TextView) tela().findViewById(R.id.txtPagamentos)).getText().toString();
    }
}
