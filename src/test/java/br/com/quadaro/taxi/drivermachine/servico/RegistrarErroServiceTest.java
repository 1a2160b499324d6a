/*
 * Checks against the scenario's fake server that turning the GPS provider off while the driver is
 * free makes the app post an error report naming the position service, the driver, the status, the
 * latitude and the version. It also checks that once the fleet's setting to keep app errors is
 * off, a direct report sends nothing.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import br.com.quadaro.taxi.drivermachine.Cenario;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The error report (RegistrarErroService) that the position and status polling send when they
 * cannot do their work, here because the driver turned the GPS off while free.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrarErroServiceTest extends Cenario {

    /**
     * Keeps only the server's recorded requests of type marcaAplicativo/registrarErro, so the
     * counts and the first element below concern error reports alone.
     */
    private List<Map<String, String>> erros() {
        return servidor.registros().stream().filter(r -> "marcaAplicativo/registrarErro".equals(r.get("tipo")))
                .collect(Collectors.toList());
    }

    @Test
    public void gpsDesligadoComOTaxiLivreChegaAoServidorSeAFrotaPedir() {
        entrar();
        LocationManager lm = (LocationManager) t.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Waits with a limit of 30, since the report comes from the polling and not from the
        // toggle itself.
        esperarAte(() -> !erros().isEmpty(), 30);
        assertFalse(erros().isEmpty());
        Map<String, String> erro = erros().get(0);
        assertEquals("Posicao", erro.get("servico"));
        assertEquals("Gps desativado", erro.get("error_msg"));
        assertEquals("1", erro.get("taxista_id"));
        assertEquals("L", erro.get("status"));
        assertEquals("-25.4284", erro.get("latitude"));
        assertEquals("12.17", erro.get("versao"));

        // A fleet that does not keep the app's errors gets none.
        ConfiguracaoTaxistaSetupObj config = ConfiguracaoTaxistaSetupObj.carregar(t.app);
        config.setGravarLogErroApp(false);
        config.salvar(t.app);
        // Counts the reports already sent before the direct call, so the later equality proves
        // that nothing new arrived during the wait.
        int enviados = erros().size();
        RegistrarErroService.registrar(t.app, "Status", "GPS desativado (Foreground).");
        esperar(3);
        assertEquals(enviados, erros().size());
    }
}
