/*
 * Robolectric tests that drive the driver sign-up and registration edit through taps and typing on
 * the real screens, then check the record the scenario's server holds. Sign-up runs through terms,
 * then three steps (personal data with photos, address, vehicle), each advanced by the header's
 * continue button; only the last step talks to the server. One test completes sign-up and signs in
 * with the password the server stored, one checks that typed data survives leaving the app and
 * going back, one edits an existing driver from the settings, and one walks the validation and
 * refusal messages.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.app.DatePickerDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.quadaro.taxi.drivermachine.Cenario;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusTaxistaEnum;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The sign-up that the sign-in screen opens (terms, personal data with photos, address, vehicle)
 * and the edit of the registration from the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class CadastroTaxistaTest extends Cenario {

    /**
     * Used both as the sign-up e-mail and as the login that finds the new record on the server and
     * signs the driver in.
     */
    private static final String NOVO_EMAIL = "joana@exemplo.com.br";

    /** From the sign-in screen through the terms to the first sign-up step. */
    private void abrirCadastro() {
        abrirApp();
        t.tocar("btnCadastrar");
        esperar(1);
        // The terms box is ticked before the accept button is tapped; the closing assertion makes
        // each caller fail here if the flow never reaches the first step.
        t.tocar("Li e aceito os termos");
        t.tocar("Aceitar termos");
        assertEquals(CadastroTaxistaActivity.class, tela().getClass());
    }

    /**
     * The key must be present, since Gson's JsonObject.get returns null for an absent member; only
     * an explicit JSON null maps to null here.
     */
    private static String campo(JsonObject o, String nome) {
        return o.get(nome).isJsonNull() ? null : o.get(nome).getAsString();
    }

    @Test
    public void cadastroCompletoCriaOTaxistaQueEntaoEntra() {
        abrirCadastro();
        t.digitar("edtNomeCompleto", "Joana Lima");
        t.digitar("edtEmail", NOVO_EMAIL);
        t.digitar("edtTelefone", "41999990000");
        t.tocar("laySetDataNascimento");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1985, 4, 20);
        t.tocar("OK");
        t.tocar("laySetSexo");
        t.escolher("Feminino");
        // The camera answers each "Tirar foto": the face, then the licence's front and back.
        t.tocar("laySetFoto");
        t.tocar("btnTirarFoto");
        t.tocar("btnContinuar");
        t.tocar("laySetAutonomia");
        t.tocar("btnTirarFoto");
        t.tocar("btnContinuar");
        t.tocar("btnTirarFoto");
        t.tocar("btnContinuar");
        assertEquals(CadastroTaxistaActivity.class, tela().getClass());
        // Each photo row shows an indented OK once its photos are taken, which is the sign that
        // the camera answers reached the form.
        assertTrue(texto(), texto().contains("Foto do rosto\n  OK\n  Foto da autonomia\n  OK"));
        t.tocar("btnContinueHeader");

        // The CPF is typed with its mask; the server keeps only the eleven digits.
        t.digitar("edtCPF", "246.813.579-28");
        t.digitar("edtEndereco", "Rua das Flores, 100");
        t.digitar("edtBairro", "Centro");
        t.digitar("edtCep", "80020-000");
        t.tocar("layCadUF");
        t.escolher("PR - Paraná");
        t.tocar("txtCidade");
        t.escolher("Curitiba");
        t.tocar("btnContinueHeader");

        // The plate is typed in lower case and stored upper case.
        t.digitar("edtPlaca", "abc1d23");
        t.digitar("edtModelo", "Fiat Cronos");
        t.digitar("edtAnoModelo", "2021");
        t.digitar("edtNumeroCNH", "98765432100");
        t.tocar("laySetVinculo");
        // The link type is stored as a one-letter code: P here, A for Auxiliar in the edit test.
        t.escolher("Proprietário");
        t.tocar("btnContinueHeader");
        esperar(1);
        assertTrue(texto(), texto().contains("senha de acesso será enviada para o seu e-mail"));
        t.tocar("OK");
        assertEquals(LoginTaxistaActivity.class, tela().getClass());

        // The new record is inactive (situacao I), which matches the INATIVO status the app saves
        // after the sign-in below.
        JsonObject novo = servidor.taxistaPorLogin(NOVO_EMAIL);
        assertNotNull(novo);
        assertEquals("I", campo(novo, "situacao"));
        assertEquals("Joana Lima", campo(novo, "nome"));
        assertEquals("24681357928", campo(novo, "cpf"));
        assertEquals("1985-05-20", campo(novo, "data_nascimento"));
        assertEquals("F", campo(novo, "sexo"));
        assertEquals("1601", campo(novo, "cidade_id"));
        assertEquals("ABC1D23", campo(novo, "placa"));
        assertEquals("P", campo(novo, "vinculo"));
        assertEquals("3", campo(novo, "termos_aceitos"));
        // The field name doubles as the assertion message, so a failure says which of the three
        // photos has no id.
        for (String foto : new String[]{"foto_rosto_id", "foto_autonomia_frente_id", "foto_autonomia_verso_id"}) {
            assertNotNull(foto, campo(novo, foto));
        }

        // The password the server sent signs the new, still inactive, driver in.
        t.digitar("edtLoginTaxista", NOVO_EMAIL);
        // The password is read from the server record, since the test has no other way to learn
        // it.
        t.digitar("edtSenhaTaxista", campo(novo, "senha"));
        t.tocar("btnEntrar");
        esperar(2);
        assertEquals(SetTaxiActivity.class, tela().getClass());
        // The status is read back from the saved setup, not from the screen.
        assertEquals(StatusTaxistaEnum.INATIVO, TaxiSetupObj.carregar(t.app).getStatusTaxista());
    }

    @Test
    public void oQueFoiDigitadoFicaAoSairDoAppEAoVoltarUmPasso() {
        abrirCadastro();
        t.digitar("edtNomeCompleto", "Joana Lima");
        // The driver looks at another app and comes back.
        t.sairEVoltar();
        // The name field is refilled after the activity comes back.
        assertEquals("Joana Lima", texto(R.id.edtNomeCompleto));

        t.tocar("btnContinueHeader");
        t.digitar("edtCPF", "246.813.579-28");
        // The back key keeps what was typed, as the header's back button does.
        t.voltar();
        assertEquals(CadastroTaxistaActivity.class, tela().getClass());
        t.tocar("btnContinueHeader");
        // Continuing again after the back key shows the CPF typed before it.
        assertEquals("246.813.579-28", texto(R.id.edtCPF));
    }

    @Test
    public void editarPelasConfiguracoesCarregaESalvaOsMesmosDados() {
        abrirApp();
        t.digitar("edtLoginTaxista", "helena@exemplo.com.br");
        t.digitar("edtSenhaTaxista", "helena123");
        t.tocar("btnEntrar");
        esperar(2);
        // After signing in, the discount choice, its confirmation and the permission prompt must
        // be answered before the menu can be reached.
        t.tocar("Escolha um desconto");
        t.escolher("10% de desconto");
        t.tocar("OK");
        t.tocar("Confirmar");
        esperar(2);
        t.tocar("Permitir");
        t.tocar("layMenu");
        t.tocar("layCadastro");
        esperar(1);
        assertEquals(CadastroTaxistaActivity.class, tela().getClass());
        String s = texto();
        // The first step is filled from the stored record, and the e-mail cannot be edited.
        assertTrue(s, s.contains("[campo] Helena Duarte\n") && s.contains("1979") && s.contains("Feminino"));
        assertFalse(tela().findViewById(br.com.quadaro.taxi.drivermachine.R.id.edtEmail).isEnabled());
        t.digitar("edtNomeCompleto", "Helena Duarte Alves");
        t.tocar("btnContinueHeader");
        esperar(1);
        s = texto();
        // The address step is prefilled too, with state and city shown.
        assertTrue(s, s.contains("86420975310") && s.contains("Rua Emiliano Perneta, 90") && s.contains("PR\n  Cidade\n  Curitiba"));
        t.digitar("edtBairro", "São Francisco");
        t.tocar("btnContinueHeader");
        s = texto();
        assertTrue(s, s.contains("DEF2G34") && s.contains("Nissan Versa") && s.contains("Auxiliar"));
        t.digitar("edtModelo", "Nissan Kicks");
        t.digitar("edtAnoModelo", "2023");
        t.tocar("btnContinueHeader");
        esperar(1);
        // The success dialog's OK returns to the settings screen, not to sign-in.
        assertTrue(texto(), texto().contains("Cadastro alterado com sucesso."));
        t.tocar("OK");
        assertEquals(ConfiguracaoTaxistaActivity.class, tela().getClass());

        // The driver is looked up by id here, because the edit changes no login.
        JsonObject h = servidor.taxista("21");
        assertEquals("Helena Duarte Alves", campo(h, "nome"));
        assertEquals("São Francisco", campo(h, "bairro"));
        assertEquals("Nissan Kicks", campo(h, "modelo"));
        assertEquals("2023", campo(h, "ano_modelo"));
        // What was only shown goes back unchanged.
        assertEquals("86420975310", campo(h, "cpf"));
        assertEquals("1979-03-02", campo(h, "data_nascimento"));
        assertEquals("F", campo(h, "sexo"));
        assertEquals("A", campo(h, "vinculo"));
        assertEquals("1601", campo(h, "cidade_id"));
        // The photo id is kept as it was, though no photo was taken in the edit.
        assertEquals("21", campo(h, "foto_rosto_id"));
        assertEquals("DEF2G34", campo(h, "placa"));
        // The saved setup holds the new model as well as the server.
        assertEquals("Nissan Kicks", TaxiSetupObj.carregar(t.app).getModelo());
    }

    @Test
    public void umCampoQueFaltaParaOPassoComAMensagem() {
        abrirCadastro();
        // The name is left out; the first steps let it pass and the server refuses it at the end.
        t.digitar("edtEmail", EMAIL);
        t.digitar("edtTelefone", "41999990000");
        // The first step continues with the name empty, and the address step with only a CPF;
        // neither checks its fields locally.
        t.tocar("btnContinueHeader");
        t.digitar("edtCPF", "246.813.579-28");
        t.tocar("btnContinueHeader");
        assertEquals(CadAutomovelTaxistaActivity.class, tela().getClass());

        // All vehicle fields are empty, so the local check stops before any server call.
        t.tocar("btnContinueHeader");
        assertTrue(texto(), texto().contains("Preencha todos os campos obrigatórios."));
        t.tocar("OK");
        // This plate fails the format check even though the other fields are now filled.
        t.digitar("edtPlaca", "AB-12");
        t.digitar("edtModelo", "Fiat Cronos");
        t.digitar("edtAnoModelo", "2021");
        t.tocar("btnContinueHeader");
        assertTrue(texto(), texto().contains("A placa informada não está num formato válido."));
        t.tocar("OK");
        // Three letters match the start of a mask, but are no whole plate.
        t.digitar("edtPlaca", "ABC");
        t.tocar("btnContinueHeader");
        assertTrue(texto(), texto().contains("A placa informada não está num formato válido."));
        t.tocar("OK");
        // A whole plate passes locally, and the server then refuses the missing name.
        t.digitar("edtPlaca", "ABC1234");
        t.tocar("btnContinueHeader");
        esperar(1);
        assertTrue(texto(), texto().contains("Informe o nome."));
        t.tocar("OK");

        // Back to the first step, whose data the back buttons kept: the name is typed, but the
        // e-mail belongs to another driver.
        t.tocar("btnBackHeader");
        t.tocar("btnBackHeader");
        assertEquals(CadastroTaxistaActivity.class, tela().getClass());
        t.digitar("edtNomeCompleto", "Joana Lima");
        t.tocar("btnContinueHeader");
        t.tocar("btnContinueHeader");
        assertTrue(texto(), texto().contains("ABC1234"));
        t.tocar("btnContinueHeader");
        esperar(1);
        // EMAIL, shared by the scenario, belongs to an existing driver, so the server refuses and
        // the screen stays on the vehicle step.
        assertTrue(texto(), texto().contains("Já existe um cadastro com este dado."));
        assertEquals(CadAutomovelTaxistaActivity.class, tela().getClass());
        // Looking up the typed CPF digits finds no record, so the refused sign-up left nothing on
        // the server.
        assertNull(servidor.taxistaPorLogin("24681357928"));
    }
}
