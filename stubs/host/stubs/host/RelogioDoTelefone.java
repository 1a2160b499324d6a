// Stand-in for the phone's clock under Robolectric: Robolectric's paused clock makes
// SystemClock.sleep move the clock forward at once, so a worker thread that sleeps in a loop (the
// app's polling service) would race the clock ahead of the screens. On a phone such a thread
// waits while time passes; here it waits until the phone's clock (moved by Telefone.processar)
// has passed the time asked. On the main thread sleep still moves the clock.
package stubs.host;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(SystemClock.class)
public class RelogioDoTelefone extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long ms) {
        if (Looper.getMainLooper() == null || Looper.getMainLooper().isCurrentThread()) {
            ShadowPausedSystemClock.sleep(ms);
            return;
        }
        long ate = uptimeMillis() + ms;
        while (uptimeMillis() < ate) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Returns on interrupt, unlike Android's sleep, which finishes waiting first.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
