/*
 * Opens the device's messaging app with the recipient and text filled in, leaving the user to send
 * it. The action constants are the values SMSSentReceiver compares against.
 */
package br.com.quadaro.taxi.drivermachine.util.sms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SendSMS {
    public static final String SENT_ACTION = "br.com.quadaro.taxi.drivermachine.util.sms_enviado";
    public static final String DELIVERED_ACTION = "br.com.quadaro.taxi.drivermachine.util.sms_entregue";

    private static SendSMS instance = null;

    /**
     * Created lazily on first call and then reused.
     */
    public static SendSMS getInstance() {
        if (instance == null) {
            instance = new SendSMS();
        }
        return instance;
    }

    /**
     * ACTION_SENDTO with an "smsto:" URI targets SMS apps, and the "sms_body" extra fills in the
     * text.
     */
    public void sendSMS(Context context, String numeroDestino, String mensagem) {
        Uri uri = Uri.parse("smsto:" + numeroDestino);
        Intent i = new Intent(android.content.Intent.ACTION_SENDTO, uri);
        i.putExtra("sms_body", mensagem);
        context.startActivity(i);
    }
}
