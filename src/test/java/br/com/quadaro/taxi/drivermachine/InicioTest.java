/*
 * Robolectric tests of what happens at app start, depending on the saved session, the network and
 * the server. A @Before hook appends each opened activity to abertas, so tests can assert the
 * whole sequence of screens and not only the last one. sessaoSalva writes a signed-in TaxiSetupObj
 * before abrirApp to stand for an earlier sign-in. With the network or the server gone, the tests
 * check that the start stops at the first or the second screen.
 */
package br.com.quadaro.taxi.drivermachine;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.taxista.LoginTaxistaActivity;
import br.com.quadaro.taxi.drivermachine.taxista.MainTaxistaActivity;
import br.com.quadaro.taxi.drivermachine.util.EnderecoUtil;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: ChooseActivity, then SplashActivity, then the sign-in or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest extends Cenario {

    /** The screens in the order they opened. */
    private final List<Class<?>> abertas = new ArrayList<>();

    @Before
    public void anotarTelas() {
        // The recorder is set before each test calls abrirApp, so ChooseActivity, the first
        // screen, is recorded too.
        t.aoAbrir = a -> abertas.add(a.getClass());
    }

    @Test
    public void abrirOAppCarregaAConfiguracaoEMostraOLoginUmaSoVez() {
        abrirApp();
        // Exactly these three screens in this order; a second LoginTaxistaActivity would fail the
        // "only once" part of the test.
        assertEquals(Arrays.asList(ChooseActivity.class, SplashActivity.class, LoginTaxistaActivity.class), abertas);
        assertEquals("Curitiba", ConfiguracaoTaxistaSetupObj.carregar(t.app).getNomeCidadeBandeira());
        assertTrue(Arrays.asList(EnderecoUtil.getStringArrayUFs()).contains("PR - Paraná"));
        // The token saved in FcmConfigObj must equal the one the Firebase instance returns.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(),
                FcmConfigObj.carregar(t.app).getToken());
        t.voltar();
        assertNull("back on the only sign-in screen leaves the app", tela());
    }

    @Test
    public void comOVeiculoConfirmadoVaiDiretoAoPrincipal() {
        sessaoSalva(true);
        // The location permissions are granted up front so that the permission request screen does
        // not interrupt the start.
        shadowOf(t.app).grantPermissions(ManagerUtil.getLocationPermissions());
        abrirApp();
        assertTrue(abertas.toString(), abertas.contains(MainTaxistaActivity.class));
        assertFalse(abertas.contains(LoginTaxistaActivity.class));
        assertTrue(TaxiSetupObj.carregar(t.app).getLogado());
    }

    @Test
    public void semOVeiculoConfirmadoEncerraASessaoEMostraOLogin() {
        sessaoSalva(false);
        shadowOf(t.app).grantPermissions(ManagerUtil.getLocationPermissions());
        abrirApp();
        assertEquals(LoginTaxistaActivity.class, tela().getClass());
        assertFalse(TaxiSetupObj.carregar(t.app).getLogado());
    }

    @Test
    public void semInternetSoAvisaEFecha() {
        ConnectivityManager cm = (ConnectivityManager) t.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device count as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        abrirApp();
        assertTrue(texto(), texto().contains(t.app.getString(R.string.deviceNotOnline)));
        t.tocar("Ok");
        assertNull(tela());
        // Only ChooseActivity opened, so the offline check stops the start before SplashActivity.
        assertEquals(Arrays.asList(ChooseActivity.class), abertas);
    }

    @Test
    public void semOServidorOSplashAvisaENaoSegue() {
        // Stopping the fake server makes the splash screen's requests fail.
        servidor.parar();
        abrirApp();
        esperar(3);
        // Splash stays on screen showing internetNOK and does not move on.
        assertEquals(SplashActivity.class, tela().getClass());
        assertTrue(texto(), texto().contains(t.app.getString(R.string.internetNOK)));
        assertFalse(abertas.contains(LoginTaxistaActivity.class));
    }

    /** The session a sign-in left saved, as the next start finds it. */
    private void sessaoSalva(boolean veiculoConfirmado) {
        TaxiSetupObj s = TaxiSetupObj.carregar(t.app);
        // Driver ID 6 is saved with a name and marked logado; veiculoConfirmado decides whether
        // the start goes to the main screen or ends the session.
        s.setTaxistaID("6");
        s.setNome("Rafael Teixeira");
        s.setLogado(true);
        s.setVeiculoConfirmado(veiculoConfirmado);
        s.salvar(t.app);
    }
}
