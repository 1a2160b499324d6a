/*
 * Each test reaches the password screen from the menu after `entrar()` and `ficarOcupado()`, fills
 * the three fields and taps save through the shared helper `t`. It then reads the dialog that
 * answers. The first test signs out and back in to prove that the old password no longer works and
 * the new one does. The second makes three failing attempts on one screen, then checks the
 * password the server still stores.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.quadaro.taxi.drivermachine.Cenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Changing the password from the settings (TrocaSenhaActivity, TrocarSenhaService): the checks on
 * the phone, the server's refusal of a wrong current password, and the new one at the next sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TrocaSenhaTest extends Cenario {

    /**
     * Asserting the screen class here makes a failed navigation stop the test at once, not later
     * at a field it cannot find.
     */
    private void abrirTrocaSenha() {
        entrar();
        ficarOcupado();
        t.tocar("layMenu");
        t.tocar("laySenha");
        assertEquals(TrocaSenhaActivity.class, tela().getClass());
    }

    private void salvar(String atual, String nova, String repetida) {
        t.digitar("edtSenhaAtual", atual);
        t.digitar("edtNovaSenha", nova);
        t.digitar("edtRepetirSenha", repetida);
        t.tocar("btnSalvarSenha");
        // Both the phone's checks and the server's answer end in a dialog; requiring that
        // "Aguarde" is gone keeps a waiting dialog from ending the wait before the answer.
        esperarAte(() -> texto().contains("[diálogo]") && !texto().contains("Aguarde"), 5);
    }

    @Test
    public void aNovaSenhaValeNaProximaEntrada() {
        abrirTrocaSenha();
        salvar(SENHA, "nova5678", "nova5678");
        assertTrue(texto(), texto().contains("Senha alterada com sucesso."));
        t.tocar("Ok");
        assertEquals(ConfiguracaoTaxistaActivity.class, tela().getClass());

        // Signing in again with the old SENHA must now give the invalid-credentials dialog.
        t.tocar("layConfSair");
        esperarAte(() -> tela() instanceof LoginTaxistaActivity, 5);
        t.digitar("edtLoginTaxista", EMAIL);
        t.digitar("edtSenhaTaxista", SENHA);
        t.tocar("btnEntrar");
        esperarAte(() -> texto().contains("senha inválidos"), 5);
        assertTrue(texto(), texto().contains("E-mail/CPF ou senha inválidos."));
        t.tocar("Ok");
        // Only the password is typed again; the e-mail stays in its field from the first attempt.
        t.digitar("edtSenhaTaxista", "nova5678");
        t.tocar("btnEntrar");
        esperarAte(() -> tela() instanceof SetTaxiActivity, 5);
        assertEquals(SetTaxiActivity.class, tela().getClass());
    }

    @Test
    public void campoVazioSenhasDiferentesESenhaAtualErradaSaoRecusados() {
        abrirTrocaSenha();
        salvar(SENHA, "nova5678", "");
        assertTrue(texto(), texto().contains("Preencha todos os campos obrigatórios."));
        t.tocar("Ok");
        salvar(SENHA, "nova5678", "nova5679");
        assertTrue(texto(), texto().contains("As senhas não conferem."));
        t.tocar("Ok");
        salvar("errada", "nova5678", "nova5678");
        assertTrue(texto(), texto().contains("A senha atual não confere."));
        t.tocar("Ok");
        assertEquals(TrocaSenhaActivity.class, tela().getClass());
        // Driver "1" on the server still has SENHA, so none of the three attempts changed it.
        assertEquals(SENHA, servidor.taxista("1").get("senha").getAsString());
    }
}
