/*
 * Tests of the forgot-password flow, reached from the sign-in screen's txtEsqueceuSenha link. One
 * test requests a new password and then signs in with it. The other checks the empty and
 * unknown-email rejections and that back returns to the sign-in screen. The fake server's record
 * for driver "1" shows whether the stored password changed.
 */
package br.com.quadaro.taxi.drivermachine;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.quadaro.taxi.drivermachine.taxista.EsqueceuSenhaActivity;
import br.com.quadaro.taxi.drivermachine.taxista.LoginTaxistaActivity;
import br.com.quadaro.taxi.drivermachine.taxista.SetTaxiActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Forgot password: EsqueceuSenhaActivity asks the server (EsqueciSenhaService) for a new one. */
@RunWith(RobolectricTestRunner.class)
public class EsqueciSenhaTest extends Cenario {

    @Test
    public void pedeUmaNovaSenhaEEntraComEla() {
        abrirApp();
        t.tocar("txtEsqueceuSenha");
        t.digitar("edtEmail", EMAIL);
        t.tocar("btnEnviarEmail");
        esperar(2);
        // The success message shows the email masked, and the expected text is matched as it
        // stands.
        assertTrue(texto(), texto().contains("Uma nova senha foi enviada para m***@exemplo.com.br."));
        t.tocar("Ok");
        assertEquals(LoginTaxistaActivity.class, tela().getClass());
        // The new password is read from the server's record so it can be used to sign in below.
        String nova = servidor.taxista("1").get("senha").getAsString();
        assertNotEquals(SENHA, nova);
        t.digitar("edtLoginTaxista", EMAIL);
        t.digitar("edtSenhaTaxista", nova);
        t.tocar("btnEntrar");
        esperar(3);
        assertEquals(SetTaxiActivity.class, tela().getClass());
    }

    @Test
    public void emailVazioOuSemCadastroFicaNaTelaEVoltarLevaAoLogin() {
        abrirApp();
        // The sign-in activity is kept so identity can be compared later: back must return this
        // same instance.
        Activity login = tela();
        t.tocar("txtEsqueceuSenha");
        t.tocar("btnEnviarEmail");
        assertTrue(texto(), texto().contains(t.app.getString(R.string.emailObrigatorios)));
        t.tocar("Ok");
        t.digitar("edtEmail", "ninguem@exemplo.com.br");
        t.tocar("btnEnviarEmail");
        esperar(2);
        assertTrue(texto(), texto().contains("Não há cadastro com este e-mail ou CPF."));
        t.tocar("Ok");
        assertEquals(EsqueceuSenhaActivity.class, tela().getClass());
        // The failed requests leave the stored password unchanged.
        assertEquals(SENHA, servidor.taxista("1").get("senha").getAsString());
        t.voltar();
        assertSame("back returns to the same sign-in screen", login, tela());
    }
}
