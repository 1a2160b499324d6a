/*
 * Gate screen that checks connectivity before the splash. When offline it shows a warning and
 * finishes once the user dismisses it. Otherwise it refreshes the push token when the saved FCM
 * config version differs from the current app version code, for example a saved 5 against a
 * current 6, then opens SplashActivity.
 */
package br.com.quadaro.taxi.drivermachine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import br.com.quadaro.taxi.drivermachine.obj.GCM.MessageController;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.io.Serializable;

public class ChooseActivity extends BaseActivity {

	private ProgressDialog pdGCM;
	private Intent intent;
	private final int DELAY_BETWEEN_CHECK_GCM = 2000;
	private int contadorGCM = 3;
	private Handler handler;
	MessageController mc;
	private boolean isRunning = false;
	private static final int PLAY_SERVICES_RETURN = 5;
	private static final int TXM_VERSION_FIREBASE = 202;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mc = MessageController.getInstance(this);

		setContentView(R.layout.choose);

		if (!ManagerUtil.isDeviceOnline(ChooseActivity.this)) {

			Util.showMessageAviso(this, R.string.deviceNotOnline, new ICallback() {
				
				@Override
				public void callback(String arg0, Serializable arg1) {

					finish();
				}
			});

			// Returning here keeps an offline start from reaching the splash screen.
			return;
		}

		FcmConfigObj config = FcmConfigObj.carregar(this);
		if (config.getVersion() != ManagerUtil.getAppVersionCode(this)) {
			ManagerUtil.refreshPushToken(this);
		}

		intent = new Intent(this, SplashActivity.class);
		startActivity(intent);
		// Finishing here takes this screen off the back stack behind the splash.
		finish();
	}
}
