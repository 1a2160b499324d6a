/*
 * IntentService whose worker thread is named "TXM Trajeto"; intents it receives are handled with
 * no action.
 */
package br.com.quadaro.taxi.drivermachine.util.location;

import android.app.IntentService;
import android.content.Intent;

public class TrajetoService extends IntentService {

    TrajetoCorrida trajetoCorrida;

    public TrajetoService() {
        super("TXM Trajeto");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
