/*
 * Turns the result of an SMS broadcast into a short toast. The result code picks success or
 * failure, and the intent action, SendSMS's SENT_ACTION or DELIVERED_ACTION, picks which message
 * is shown.
 */
package br.com.quadaro.taxi.drivermachine.util.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

import br.com.quadaro.taxi.drivermachine.R;

public class SMSSentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays null when the action matches neither constant.
        String sms_txt = null;
        int result = getResultCode();
        String action = intent.getAction();

        if (result == Activity.RESULT_OK) {
            if (SendSMS.SENT_ACTION.equals(action)) {
                sms_txt = (String) context.getResources().getText( R.string.sms_entregue_sucesso );

            } else if (SendSMS.DELIVERED_ACTION.equals(action)) {
                sms_txt = (String) context.getResources().getText( R.string.sms_entregue_sucesso );
            }
        } else {
            if (SendSMS.SENT_ACTION.equals(action)) {
                // No service or radio off gets the no-signal message; every other send error gets
                // the generic failure text.
                if( (result == SmsManager.RESULT_ERROR_NO_SERVICE) || (result == SmsManager.RESULT_ERROR_RADIO_OFF) ) {
                    sms_txt = (String)context.getResources().getText( R.string.sms_enviado_falha_sem_sinal );

                } else {
                    sms_txt = (String)context.getResources().getText( R.string.sms_enviado_falha );
                }

            } else if (SendSMS.DELIVERED_ACTION.equals(action)) {
                sms_txt = (String)context.getResources().getText( R.string.sms_entregue_falha );
            }
        }

        // Any exception from building or showing the toast is swallowed, so the receiver always
        // returns normally.
        try {
            Toast.makeText(context, sms_txt, Toast.LENGTH_SHORT).show();

        }catch (Exception e) {}
    }
}
