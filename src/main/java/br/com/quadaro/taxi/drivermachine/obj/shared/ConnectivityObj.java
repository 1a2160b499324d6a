/*
 * Keeps one process-wide object that records whether the device is online and forwards each update
 * to a single registered receiver. Every getInstance call re-checks ManagerUtil.isDeviceOnline for
 * the given context and passes the result through setConnected. As a result, the receiver is
 * called on each lookup, even when the status has not changed.
 */
package br.com.quadaro.taxi.drivermachine.obj.shared;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;

public class ConnectivityObj {
	private INetworkStatusChangeReceiver	client	= null;
	private Boolean							connected;

	// Singleton
	private static ConnectivityObj			instance;

	private ConnectivityObj() {

	}

	public static synchronized ConnectivityObj getInstance(final Context context) {
		return getInstance(context, false);
	}

	/**
	 * The context becomes the receiver only when registrate is true and the context implements
	 * INetworkStatusChangeReceiver; it then replaces any earlier receiver.
	 */
	public static synchronized ConnectivityObj getInstance(final Context context, final boolean registrate) {
		if (instance == null) {
			instance = new ConnectivityObj();
		}

		if (registrate && context instanceof INetworkStatusChangeReceiver) {
			instance.registerListener((INetworkStatusChangeReceiver) context);
		}

		instance.setConnected(ManagerUtil.isDeviceOnline(context));
		return instance;
	}

	public void registerListener(final INetworkStatusChangeReceiver client) {
		this.client = client;
	}

	public Boolean getConnected() {
		return connected;
	}

	public void setConnected(Boolean connected) {
		this.connected = connected;

		if (client != null) {
			client.networkStatusChangeCallback(connected);
		}
	}
}
