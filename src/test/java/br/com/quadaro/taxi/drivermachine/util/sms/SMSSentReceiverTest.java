/*
 * A receiver is registered for both SendSMS actions, and then each case sends an ordered broadcast
 * whose initial result code stands for what the phone reported. The case reads the toast the
 * receiver showed for it. OK gives the same text on both actions. No service and radio off share a
 * text, and other send failures and a cancelled delivery each get their own.
 */
package br.com.quadaro.taxi.drivermachine.util.sms;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the driver is told of an SMS to the passenger, by the result the phone reports for its
 * sending and its delivery.
 */
@RunWith(RobolectricTestRunner.class)
public class SMSSentReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String avisoDe(String acao, int resultado) {
        // Resetting first makes a case that shows no toast return null, not the text left by the
        // previous case.
        ShadowToast.reset();
        // The result code travels as the broadcast's initial code, which the receiver reads as its
        // result.
        app.sendOrderedBroadcast(new Intent(acao), null, null, null, resultado, null, null);
        // Delivery runs on the paused main looper, so the toast exists only after it idles.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void avisaOEnvioEAEntregaPeloResultado() {
        IntentFilter filtro = new IntentFilter(SendSMS.SENT_ACTION);
        filtro.addAction(SendSMS.DELIVERED_ACTION);
        app.registerReceiver(new SMSSentReceiver(), filtro);

        assertEquals("SMS entregue.", avisoDe(SendSMS.SENT_ACTION, Activity.RESULT_OK));
        assertEquals("SMS entregue.", avisoDe(SendSMS.DELIVERED_ACTION, Activity.RESULT_OK));
        assertEquals("Falha ao enviar o SMS: sem sinal.", avisoDe(SendSMS.SENT_ACTION, SmsManager.RESULT_ERROR_NO_SERVICE));
        assertEquals("Falha ao enviar o SMS: sem sinal.", avisoDe(SendSMS.SENT_ACTION, SmsManager.RESULT_ERROR_RADIO_OFF));
        assertEquals("Falha ao enviar o SMS.", avisoDe(SendSMS.SENT_ACTION, SmsManager.RESULT_ERROR_GENERIC_FAILURE));
        assertEquals("O SMS não foi entregue.", avisoDe(SendSMS.DELIVERED_ACTION, Activity.RESULT_CANCELED));
    }
}
