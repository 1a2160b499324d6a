/*
 * A single Robolectric test that builds a legacy c2dm push intent and checks, through the shadow
 * application, that exactly one receiver is registered for it and that this receiver is a
 * GCMBroadcastReceiver. It then broadcasts the intent and confirms that neither a service nor an
 * activity was started as a result.
 */
package br.com.quadaro.taxi.drivermachine;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The legacy push path: a GCM message (c2dm RECEIVE) reaches the receiver that the manifest
 * declares, which is deprecated and drops it; pushes come through Firebase instead.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMBroadcastReceiverTest {

    @Test
    public void oPushLegadoChegaAoReceptorDoManifestoEENadaFaz() {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("pid", "18").putExtra("message", "Mensagem da central");
        List<BroadcastReceiver> receptores = shadowOf(app).getReceiversForIntent(push);
        assertEquals(1, receptores.size());
        assertTrue(receptores.get(0) instanceof GCMBroadcastReceiver);

        app.sendBroadcast(push);
        // The broadcast is delivered on the main looper, so the looper is idled before checking
        // that nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no service started", shadowOf(app).getNextStartedService());
        assertNull("no screen opened", shadowOf(app).getNextStartedActivity());
    }
}
