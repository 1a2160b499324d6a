/*
 * Two tests that sign in without the location permission, land on SolicitarPermissaoActivity and
 * open its details through txtSaibaMais. From there one test allows the permission and the other
 * leaves. Each checks that the screen, the saved TaxiSetupObj status and the server's status for
 * driver "1" agree. Allowing keeps the driver LIVRE ("L"), while going back twice without allowing
 * leaves the driver OCUPADO ("O").
 */
package br.com.quadaro.taxi.drivermachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The location permission screens (SolicitarPermissaoActivity and its details) that a screen with
 * the footer (ControllerActivity) opens while the driver is free without the permission.
 */
@RunWith(RobolectricTestRunner.class)
public class SolicitarPermissaoTest extends Cenario {

    /** Signs in up to the main screen, which asks for the location. */
    private void entrarSemPermissao() {
        entrarAteAPermissao(EMAIL, SENHA);
        // The request screen may appear only after the main screen has opened, so the test waits
        // up to 5 for it.
        esperarAte(() -> tela() instanceof SolicitarPermissaoActivity, 5);
        assertEquals(SolicitarPermissaoActivity.class, tela().getClass());
        assertFalse(ManagerUtil.hasLocationPermissions(t.app));
    }

    @Test
    public void saibaMaisExplicaEPermitirLiberaALocalizacao() {
        entrarSemPermissao();
        t.tocar("txtSaibaMais");
        assertEquals(SolicitarPermissaoDetalhesActivity.class, tela().getClass());
        String detalhes = texto();
        assertTrue(detalhes, detalhes.contains("1\n  Localização em segundo plano"));
        assertTrue(detalhes, detalhes.contains("3\n  Somente enquanto conectado"));
        t.tocar("btnPermitir");
        esperar(2);
        assertTrue(ManagerUtil.hasLocationPermissions(t.app));
        assertTrue(texto(), tela() instanceof ControllerActivity);
        // Allowing keeps the driver free both in the saved setup and on the server.
        assertEquals(StatusTaxiEnum.LIVRE, TaxiSetupObj.carregar(t.app).getStatus());
        assertEquals("L", servidor.taxista("1").get("status").getAsString());
    }

    @Test
    public void voltarSemPermitirDeixaOTaxiOcupado() {
        entrarSemPermissao();
        t.tocar("txtSaibaMais");
        t.tocar("btnBack");
        assertEquals("leaving the details keeps the request", SolicitarPermissaoActivity.class, tela().getClass());
        t.tocar("btnBack");
        // The busy status comes from a server request, so the test waits for the server to record
        // it before the other checks.
        esperarAte(() -> "O".equals(servidor.taxista("1").get("status").getAsString()), 5);
        assertTrue(texto(), tela() instanceof ControllerActivity);
        assertFalse(ManagerUtil.hasLocationPermissions(t.app));
        assertEquals(StatusTaxiEnum.OCUPADO, TaxiSetupObj.carregar(t.app).getStatus());
        assertEquals("O", servidor.taxista("1").get("status").getAsString());
        assertTrue(texto(), texto().contains("Ocupado"));
    }
}
