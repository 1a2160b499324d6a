/*
 * Base activity for registration screens, with no login check. It tracks the paused state, obtains
 * ConnectivityObj on resume and toggles the no-network header. It also offers photo picking from
 * the gallery with request code 2 and from the camera with request code 1, so subclasses handle
 * both in onActivityResult. Opening the camera without permission asks for it with code 15, and
 * when it is granted the camera open is retried.
 */
package br.com.quadaro.taxi.drivermachine;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import br.com.quadaro.taxi.drivermachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConnectivityObj;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

abstract public class CadastroBaseFragmentActivity extends FragmentActivity implements INetworkStatusChangeReceiver {

	protected boolean loggedOut = false;
	protected boolean isPaused = false;
	protected Handler h = null;
	protected ConnectivityObj connObj;
	private View layNoNet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// A new main-looper handler is built on every onStart, replacing the previous one.
		this.h = new Handler(Looper.getMainLooper());
	}

	@Override
	protected void onResume() {
		super.onResume();

		this.isPaused = false;
		// loggedOut is reset on every resume; this class never sets it to true.
		this.loggedOut = false;

		connObj = ConnectivityObj.getInstance(this, true);
	}

	@Override
	public void onPause() {
		super.onPause();

		isPaused = true;
	}

	@Override
	public void networkStatusChangeCallback(Boolean status) {

		// Any exception is swallowed, including the unboxing failure of a null status.
		try{

			layNoNet = findViewById(R.id.incHeaderNoNet);

			if (layNoNet != null) {
				if (status) {
					layNoNet.setVisibility(View.GONE);
				} else {
					layNoNet.setVisibility(View.VISIBLE);
				}
			}
		}
		catch (Exception e) {
		}
	}

	protected void carregarFotos() {

		Intent galleryIntent = new Intent(Intent.ACTION_PICK);
		galleryIntent.setType("image/*");
		startActivityForResult(galleryIntent, 2);
	}

	protected void carregarCamera() {

		if (!ManagerUtil.hasCameraPermissions(this)) {

			requestCameraPermission();
		}
		else {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			this.startActivityForResult(cameraIntent, 1);
		}
	}

	protected void requestCameraPermission() {

		// Code 15 is the only request code onRequestPermissionsResult acts on.
		ActivityCompat.requestPermissions(this, ManagerUtil.REQUIRED_CAMERA_PERMISSIONS, 15);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			case 15: {

				boolean granted = grantResults.length > 0;

				// Every requested permission must be granted. An empty result, as when the request
				// is cancelled, counts as not granted.
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						granted = false;
					}
				}

				if (granted) {

					// With the permission now granted, this second call passes the check and
					// starts the capture.
					carregarCamera();
				}
				else {

					Util.showMessageAviso(this, "Não foi possível abrir a câmera por falta de permissão");
				}
			}

			break;
		}
	}
}
