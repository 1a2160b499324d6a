package br.com.quadaro.taxi.drivermachine;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.quadaro.taxi.drivermachine.obj.GCM.ControlPollingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * After the phone restarts, BootStartUpReceiver starts the polling service again for a driver who
 * is still signed in, so the position goes on reaching the server; without a session it starts
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BootStartUpTest extends Cenario {

    @Test
    public void aoReiniciarComSessaoAPosicaoVoltaASerEnviada() {
        // A boot before any sign-in starts no service.
        reiniciar();
        assertNull("no session, no service", t.servico(ControlPollingService.class));

        servidor.estado.cancelarPeloPassageiro("102");
        entrar();
        // With the phone off, the new position is not sent, and the server keeps the earlier
        // latitude -25.4284.
        t.desligar();
        t.posicao(-25.4306, -49.2680);
        esperar(3);
        assertEquals("nothing sends while the phone is off", -25.4284, servidor.taxista("1").get("lat").getAsDouble(), 0);

        reiniciar();
        assertNotNull(t.servico(ControlPollingService.class));
        // Up to 5 seconds, in half-second steps, for the restarted service to send the new
        // position.
        esperarAte(() -> servidor.taxista("1").get("lat").getAsDouble() == -25.4306, 5);
        assertEquals(-25.4306, servidor.taxista("1").get("lat").getAsDouble(), 0);
    }

    private void reiniciar() {
        // Only the broadcast is sent. Singletons and statics are not reset, unlike a new test.
        t.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        esperar(1);
    }
}
