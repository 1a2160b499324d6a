package br.com.quadaro.taxi.drivermachine;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Classe para receber informações do PUSH do Google
 */
@Deprecated
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {
    /**
     * Does nothing; received pushes are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
