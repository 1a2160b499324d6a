/*
 * Starts the app's messaging services via MessageController when its broadcast arrives, but only
 * if the saved setup says the driver is logged in; otherwise it does nothing.
 */
package br.com.quadaro.taxi.drivermachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.quadaro.taxi.drivermachine.obj.GCM.MessageController;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;

public class BootStartUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


        TaxiSetupObj user = TaxiSetupObj.carregar(context);

        if (user.getLogado()) {

            MessageController mc = MessageController.getInstance(context);

            mc.iniciarServicos();
        }
    }
}
