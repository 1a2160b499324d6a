/*
 * Walks the settings menu that is reached after signing in and going busy. Each row of the menu
 * must open its screen and return to the menu. On the preferences screen, toggles must change the
 * values PreferencesObj reports, show and remove the floating panic widget, list installed route
 * apps, and handle a missing overlay permission. Installed packages and the overlay permission are
 * set through Robolectric shadows. A pause and resume of the screen stand for returning from the
 * system settings screen.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import br.com.quadaro.taxi.drivermachine.Cenario;
import br.com.quadaro.taxi.drivermachine.ControllerActivity;
import br.com.quadaro.taxi.drivermachine.FloatingWidgetService;
import br.com.quadaro.taxi.drivermachine.TermosDeUsoActivity;
import br.com.quadaro.taxi.drivermachine.obj.shared.PreferencesObj;
import br.com.quadaro.taxi.drivermachine.taxista.msgs.ConversasActivity;
import br.com.quadaro.taxi.drivermachine.taxista.pa.ListaPAActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings menu (ConfiguracaoTaxistaActivity), the screens its rows open, and the driver's
 * preferences (ParametrizacaoActivity on pref_general) as the rest of the app reads them. The
 * driver goes busy first, so no offer pulls the app back to the main screen meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracaoTaxistaTest extends Cenario {

    /**
     * Each test starts here; the one-second wait lets the menu screen start before its class is
     * asserted.
     */
    private void abrirConfiguracoes() {
        entrar();
        ficarOcupado();
        t.tocar("layMenu");
        esperar(1);
        assertEquals(ConfiguracaoTaxistaActivity.class, tela().getClass());
    }

    @Test
    public void cadaLinhaAbreSuaTela() {
        abrirConfiguracoes();
        assertTrue(texto(), texto().contains("Versão 12.17 (727)"));
        // Each entry pairs a menu view id with the activity it must open; a row missing here is
        // simply not exercised.
        Object[][] linhas = {
                {"laySenha", TrocaSenhaActivity.class},
                {"layParametrizacoes", ParametrizacaoActivity.class},
                {"layMensagens", ConversasActivity.class},
                {"layHistorico", MinhasCorridasActivity.class},
                {"layAberturaDeCorrida", AbrirCorridaActivity.class},
                {"layAutorizacao", AutorizacaoActivity.class},
                {"layCalculadora", CalculadoraDescontoActivity.class},
                {"layListaPA", ListaPAActivity.class},
                {"layTermosDeUso", TermosDeUsoActivity.class},
                {"layConfSobre", SobreTaxistaActivity.class},
                {"layCadastro", CadastroTaxistaActivity.class},
        };
        for (Object[] linha : linhas) {
            t.tocar((String) linha[0]);
            // The row id is the assert message, so a failure names the row that opened the wrong
            // screen.
            esperarAte(() -> tela().getClass() == linha[1], 3);
            assertEquals((String) linha[0], linha[1], tela().getClass());
            // Back must land on the menu before the next tap; otherwise the next id would be
            // searched on the wrong screen.
            t.voltar();
            esperarAte(() -> tela() instanceof ConfiguracaoTaxistaActivity, 3);
            assertEquals((String) linha[0], ConfiguracaoTaxistaActivity.class, tela().getClass());
        }
    }

    @Test
    public void asPreferenciasValemParaOAlertaDeCorridaEOBotaoDePanico() {
        abrirConfiguracoes();
        t.tocar("layParametrizacoes");
        // The same object is queried after the taps, so the asserts show the taps changing the
        // values the app reads, not only the checkboxes.
        PreferencesObj prefs = PreferencesObj.getInstance(t.app);
        assertFalse(prefs.isMaxVolume());
        assertTrue(prefs.isAlertaPendencias());
        // Each escolher flips one preference by its title: maximum volume goes on, pending alerts
        // go off, the floating panic button goes on.
        t.escolher("Volume máximo");
        t.escolher("Alerta de pendências");
        t.escolher("Botão de pânico flutuante");
        assertTrue(prefs.isMaxVolume());
        assertFalse(prefs.isAlertaPendencias());
        assertTrue(prefs.isExibirFloatingAlert());

        // Back on a screen with the footer, the panic button floats over the app.
        t.voltar();
        // Two backs leave the preferences and the menu, reaching ControllerActivity, where the
        // widget registered under FLOATING_ALERT_WIDGET_ID must exist.
        t.voltar();
        esperar(1);
        assertTrue(tela() instanceof ControllerActivity);
        assertNotNull(FloatingWidgetService.getInstanceFromId(ControllerActivity.FLOATING_ALERT_WIDGET_ID));

        t.tocar("layMenu");
        t.tocar("layParametrizacoes");
        // Unticking removes the widget at once, without going back to the main screen.
        t.escolher("Botão de pânico flutuante");
        assertFalse(prefs.isExibirFloatingAlert());
        assertNull(FloatingWidgetService.getInstanceFromId(ControllerActivity.FLOATING_ALERT_WIDGET_ID));
    }

    @Test
    public void oAppDeRotaListaOsInstaladosEVoltaANenhumSemEles() {
        // Installing a package named com.waze is enough for Waze to be offered, and it is the
        // summary before any choice is made.
        PackageInfo waze = new PackageInfo();
        waze.packageName = "com.waze";
        shadowOf(t.app.getPackageManager()).installPackage(waze);
        abrirConfiguracoes();
        t.tocar("layParametrizacoes");
        ListPreference rota = (ListPreference) ((PreferenceActivity) tela()).findPreference("pref_default_map_route");
        assertEquals("the installed app comes first", "Waze", rota.getSummary());
        t.escolher("Aplicativo de rota");
        assertTrue(texto(), texto().contains("Waze"));
        t.escolher("Waze");
        // What is stored is the entry value "1", not the label shown.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(t.app).getString("pref_default_map_route", null));
        assertEquals("Waze", rota.getSummary());

        // Waze removed: the saved choice falls back to none.
        t.voltar();
        // The package is removed while the menu is showing, so reopening the preferences rebuilds
        // the list; the stored "1" is rewritten to "0" and the summary reads Nenhum.
        shadowOf(t.app.getPackageManager()).removePackage("com.waze");
        t.tocar("layParametrizacoes");
        rota = (ListPreference) ((PreferenceActivity) tela()).findPreference("pref_default_map_route");
        assertEquals("Nenhum", rota.getSummary());
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(t.app).getString("pref_default_map_route", null));
    }

    @Test
    public void semPermissaoDeSobreposicaoOIconeFlutuanteVoltaADesmarcado() {
        abrirConfiguracoes();
        t.tocar("layParametrizacoes");
        // Set before the tap, so the app's overlay check fails and it shows its dialog instead of
        // enabling the icon.
        ShadowSettings.setCanDrawOverlays(false);
        t.escolher("Ícone flutuante");
        assertTrue(texto(), texto().contains("Permitir sobreposição a outros apps"));
        t.tocar("Ok");
        // Ok must send an intent for the system overlay permission screen, which appears among the
        // recorded external intents.
        assertTrue(t.intentsExternos().toString(), t.intentsExternos().toString().contains("MANAGE_OVERLAY_PERMISSION"));

        // Back from the system screen without allowing it.
        Activity tela = tela();
        // On resume the app finds the permission still denied, shows the message and leaves the
        // floating icon preference off.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(tela);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(tela);
        });
        esperar(1);
        assertTrue(texto(), texto().contains("Configuração não habilitada devido a falta de permissão para a sobreposição"));
        assertFalse(PreferencesObj.getInstance(t.app).isExibirFloatingWidget());
    }
}
