/*
 * An IntentService whose onHandleIntent does nothing with the intents it gets. Besides its two
 * constructors, it only gives out the sender ID kept in a string resource.
 */
package br.com.quadaro.taxi.drivermachine;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.com.quadaro.taxi.drivermachine.obj.shared.RejeitarListSetupObj;

public class GCMIntentService extends IntentService {

    private RejeitarListSetupObj listaIdsRejeitados;
    public static final int NOTIFICATION_ID = 1;

    public GCMIntentService(String name) {
        super(name);
    }

    public GCMIntentService() {
        super("GCM Service");
    }

    /**
     * Builds a new one-element array holding the gcm_sender_id string resource on each call.
     */
    public String[] getSenderIds(Context context) {
        String[] ids;
        String senderId = context.getResources().getString(R.string.gcm_sender_id);
        ids = new String[1];
        ids[0] = senderId;
        return ids;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
