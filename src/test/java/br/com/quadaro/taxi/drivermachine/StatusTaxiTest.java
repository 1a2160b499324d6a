/*
 * Two tests of the main screen's tgButton toggle. Each tap opens a confirmation: Sim sends the
 * change and Não cancels it. After each step the test compares the toggle's checked state and
 * text, the saved TaxiSetupObj status, and the server's one-letter status for driver "1" ("L"
 * free, "O" busy). The second test also removes the network so the change is never sent, and puts
 * the saved network back at the end.
 */
package br.com.quadaro.taxi.drivermachine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.taxista.CorridasActivity;
import br.com.quadaro.taxi.drivermachine.taxista.MainTaxistaActivity;
import stubs.host.Telefone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Going free and busy with the main screen's toggle (ServicesControllerActivity.mudarStatusTaxi and
 * AlterarStatusTaxiService): the screen, TaxiSetupObj and the server agree, and the server's count
 * of drivers online on the screen follows. The seed's offer of ride 102 is withdrawn first, so no
 * offer covers the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusTaxiTest extends Cenario {

    @Test
    public void oBotaoDeixaOcupadoEDepoisLivre() {
        servidor.estado.cancelarPeloPassageiro("102");
        entrar();
        // Signing in puts the ride list over the main screen (the extra that SetTaxiActivity sends).
        assertEquals(CorridasActivity.class, tela().getClass());
        t.tocar("Mapa");
        assertEquals(MainTaxistaActivity.class, tela().getClass());
        assertEquals("the server's count of drivers online: this one and two of the seed", "3", online());

        t.tocar("tgButton");
        assertTrue(texto(), texto().contains("Deseja mudar seu status para ocupado?"));
        t.tocar("Sim");
        // The change goes through the server, so the test waits for the reply before checking.
        esperar(1);
        assertTrue(botao().isChecked());
        assertEquals("Ocupado", botao().getText().toString());
        assertEquals(StatusTaxiEnum.OCUPADO, TaxiSetupObj.carregar(t.app).getStatus());
        assertEquals("O", servidor.taxista("1").get("status").getAsString());
        // Going busy drops this driver from the online count, from 3 to 2.
        assertEquals("2", online());

        t.tocar("tgButton");
        t.tocar("Sim");
        esperar(1);
        assertFalse(botao().isChecked());
        assertEquals(StatusTaxiEnum.LIVRE, TaxiSetupObj.carregar(t.app).getStatus());
        assertEquals("L", servidor.taxista("1").get("status").getAsString());
    }

    @Test
    public void recusarAConfirmacaoOuEstarSemRedeMantemOStatus() {
        servidor.estado.cancelarPeloPassageiro("102");
        entrar();
        t.tocar("Mapa");

        t.tocar("tgButton");
        t.tocar("Não");
        esperar(1);
        assertFalse("the toggle goes back", botao().isChecked());
        assertEquals("L", servidor.taxista("1").get("status").getAsString());

        ConnectivityManager cm = (ConnectivityManager) t.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored at the end of the test.
        NetworkInfo rede = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        t.tocar("tgButton");
        t.tocar("Sim");
        esperar(1);
        // Without a network the app only shows the deviceNotOnline toast.
        assertEquals(t.app.getString(R.string.deviceNotOnline), Telefone.ultimoToast());
        assertFalse("the request was not sent, so the toggle goes back", botao().isChecked());
        assertEquals(StatusTaxiEnum.LIVRE, TaxiSetupObj.carregar(t.app).getStatus());
        assertEquals("L", servidor.taxista("1").get("status").getAsString());
        shadowOf(cm).setActiveNetworkInfo(rede);
    }

    /**
     * Returns the toggle on the current screen, or null when that screen has no tgButton.
     */
    private ToggleButton botao() {
        return tela().findViewById(R.id.tgButton);
    }

    /**
     * Returns the drivers-online count shown on the current screen, as text.
     */
    private String online() {
        return ((TextView) tela().findViewById(R.id.txtQtdMotoristasValue)).getText().toString();
    }
}
