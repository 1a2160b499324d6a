/*
 * Base activity for driver screens that need a logged-in driver. On each resume it reloads the
 * saved driver setup, and if the driver is no longer logged in it exits the app through
 * MessageController before doing any other setup. It also registers four local broadcast receivers
 * on resume, for forced logout, active drivers, location provider changes and the blocked area,
 * and onPause unregisters them, so they only fire while the screen is in the foreground. Optional
 * header views for no network, no GPS and the blocked area are looked up by id and toggled only
 * when the layout has them. Static flags are shared across every subclass instance, and subclasses
 * override the atualizarTaxistasAtivos and validarGps hooks.
 */
package br.com.quadaro.taxi.drivermachine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.quadaro.taxi.drivermachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.quadaro.taxi.drivermachine.obj.GCM.MessageController;
import br.com.quadaro.taxi.drivermachine.obj.json.LogoutTaxistaObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConnectivityObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.LogoutTaxistaService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.taxista.MainTaxistaActivity;
import br.com.quadaro.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;
import br.com.quadaro.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.Serializable;

abstract public class BaseFragmentActivity extends FragmentActivity implements INetworkStatusChangeReceiver {

	/**
	 * Set by requerTaxistaLogado from the saved setup's logged-in flag.
	 */
	protected boolean loggedOut = false;
	protected boolean isPaused = false;
	protected Handler handler = null;
	protected TaxiSetupObj taxiObj;
	protected LogoutTaxistaService logoutService;
	protected MessageController mc;
	/**
	 * When false, requerTaxistaLogado returns false even for a logged-out driver, so the screen
	 * stays open instead of exiting the app.
	 */
	protected boolean doLogout = true;
	protected ConnectivityObj connObj;
	/**
	 * These static flags are shared by every subclass instance. isBackground stays true from any
	 * onPause until the next onResume of any screen.
	 */
	protected static boolean isControllerActivity;
	protected static boolean isBackground;
	protected static boolean resumedfromOtherActivity;
	private View layNoNet;
	/**
	 * These filters are static, built lazily on the first resume and reused afterwards.
	 */
	private static IntentFilter forceLogoutFilter;
	private static IntentFilter taxistasAtivosFilter;
	private static IntentFilter providersChangedFilter;
	private static IntentFilter taxistaAreaBloqueio;
	private View layNoGps;
	private View layAreaBloqueio;
	/**
	 * Most recently resumed instance, compared on the next resume to set resumedfromOtherActivity.
	 */
	private static Activity lastActivity;
	private boolean isDestroyed;
	protected Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The handler is created before super.onCreate, so it exists for any work the superclass
		// triggers; Handler() binds to the main looper because onCreate runs on the main thread.
		handler = new Handler();
		isDestroyed = false;

		super.onCreate(savedInstanceState);

		taxiObj = TaxiSetupObj.carregar(this);

        // Requires the application class to be CustomApplication; any other class makes this cast
        // throw.
        CustomApplication application = (CustomApplication) getApplication();
        mTracker = application.getDefaultTracker();

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Fallback in case handler was cleared after onCreate.
		if (this.handler == null) {
			this.handler = new Handler(Looper.getMainLooper());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		isControllerActivity = false;

        CustomApplication.activityResumed();

        // The analytics name is the app key from index 2 up to the first dash, or up to the end
        // when there is no dash. For example, "abcdef-9" gives "cdef". The key needs at least two
        // characters before any dash, or substring throws.
        String company = Util.getAppKey(this);
        int endIdx = company.indexOf("-");
        if (endIdx < 0) {
            endIdx = company.length();
        }

        String analyticsAppName = company.substring(2, endIdx);

        mTracker.setScreenName(analyticsAppName + " - " + this.getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        CrashUtil.setString("Screen", analyticsAppName + " - " + this.getClass().getSimpleName());

		isPaused = false;
		isBackground = false;
		// False on the first resume after process start, and when this same instance resumes
		// again.
		resumedfromOtherActivity = (lastActivity != null && lastActivity != this);
		lastActivity = this;

		if (forceLogoutFilter == null) {
			forceLogoutFilter = new IntentFilter("br.com.quadaro.taxi.drivermachine.FORCE_LOGOUT_BROADCAST_ACTION");
		}

		if (taxistasAtivosFilter == null) {
			taxistasAtivosFilter = new IntentFilter("br.com.quadaro.taxi.drivermachine.TAXISTAS_ATIVOS_BROADCAST_ACTION");
		}

		if (providersChangedFilter == null) {
			providersChangedFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
		}

		if (taxistaAreaBloqueio == null) {
			taxistaAreaBloqueio = new IntentFilter("INTENT_TAXISTA_AREA_BLOQUEIO");
		}

		// Each registration here is matched by an unregisterReceiver in onPause.
		LocalBroadcastManager.getInstance(this).registerReceiver(mForcedLogoutReceiver, forceLogoutFilter);
		LocalBroadcastManager.getInstance(this).registerReceiver(mTaxistasAtivosReceiver, taxistasAtivosFilter);
		LocalBroadcastManager.getInstance(this).registerReceiver(mGPSReceiver, providersChangedFilter);
		LocalBroadcastManager.getInstance(this).registerReceiver(mAreaBloqueioReceiver, taxistaAreaBloqueio);

		mc = MessageController.getInstance(this);

		// The setup is reloaded here so that a logout recorded while this screen was paused is
		// seen.
		this.taxiObj = TaxiSetupObj.carregar(this);


		// Marks the screen as paused and backgrounded before leaving, and the return skips the
		// connectivity, configuration, sound and GPS steps below.
		if (this.requerTaxistaLogado()) {
			this.isPaused = true;
			this.isBackground = true;

            mc.sairApp();
			this.finish();
            return;
		}

		this.connObj = ConnectivityObj.getInstance(this, true);

		ConfiguracaoTaxistaUtil.getConfiguracoesBandeira(this);

		ManagerUtil.prepareFXSound(this);

		// The boolean result is ignored; what matters is the warning dialog it may show.
		this.verificarFakeGPS();

		refreshHeaderNoGPS();
	}

	protected void atualizarTaxistasAtivos() {}

	protected void validarGps() {}
	
	/**
	 * Returns true only when the saved setup says the driver is not logged in and doLogout is
	 * enabled. It also updates loggedOut as a side effect.
	 */
	public boolean requerTaxistaLogado() {

		this.loggedOut = !taxiObj.getLogado();

		return this.loggedOut && doLogout;
	}

	private void refreshHeaderAreaBloqueio() {

		// Like the other headers, layouts that lack incHeaderAreaBloqueio are skipped.
		layAreaBloqueio = findViewById(R.id.incHeaderAreaBloqueio);

		if (layAreaBloqueio == null) {
			return;
		}

		// Reads taxiObj as loaded at the last onResume or onCreate.
		if (taxiObj.getTaxistaNaAreaBloqueio()) {
			layAreaBloqueio.setVisibility(View.VISIBLE);
		}
		else {
			layAreaBloqueio.setVisibility(View.GONE);
		}
	}

	/**
	 * The GPS check is asynchronous, so both outcomes are posted to handler to touch the view on
	 * its thread. When GPS is unusable, the text is chosen from the status: disabled or no
	 * permission. Any other status leaves the previous text unchanged.
	 */
	private void refreshHeaderNoGPS() {

		layNoGps = findViewById(R.id.incHeaderNoGPS);

		if (layNoGps != null) {

			final LocationGooglePlayRetriever gps = LocationGooglePlayRetriever.getInstance(this);

			gps.isGPSEnabledAsync(
					this, (from, data) -> handler.post(() -> layNoGps.setVisibility(View.GONE)),
					(from, data) -> handler.post(() -> {

				layNoGps.setVisibility(View.VISIBLE);
				TextView txt = layNoGps.findViewById(R.id.txtNoNet);

				if (gps.getGpsStatus() == LocationGooglePlayRetriever.GPS_STATUS_DESLIGADO) {
					txt.setText(R.string.gpsNotAvailable);
				}
				else if (gps.getGpsStatus() == LocationGooglePlayRetriever.GPS_STATUS_SEM_PERMISSAO) {
					txt.setText(R.string.gpsNoPermission);
				}
			}));
		}
	}

	@Override
	public void onPause() {
		super.onPause();

        CustomApplication.activityPaused();

		// These flags are set before unregistering the receivers below.
		isPaused = true;
		isBackground = true;

		LocalBroadcastManager.getInstance(this).unregisterReceiver(mForcedLogoutReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mTaxistasAtivosReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mGPSReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mAreaBloqueioReceiver);

	}

	public boolean isPaused() {
		return isPaused;
	}

	/**
	 * Clears the local login, stops the services and removes notifications right away. The server
	 * logout and app exit in logoutTaxista run only after the user dismisses the abort message,
	 * posted to handler.
	 */
	private void realizarLogoutForcado(String message) {

		taxiObj.doLogout(this);
		mc.pararServicos();
		ManagerUtil.cancelAllNotification(this);

		Util.showAbortMessage(this, message, new ICallback() {
			
			@Override
			public void callback(String arg0, Serializable arg1) {
                BaseFragmentActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseFragmentActivity.this.logoutTaxista();
                    }
                });
			}
		});
	}

	/**
	 * Finishes this screen, then posts a start of MainTaxistaActivity with CLEAR_TOP. The extra is
	 * true unless the caller is MainTaxistaActivity itself, and the static recontextualizacao flag
	 * is set before the start.
	 */
	protected void recontextualizarApp() {
		

		finish();
		handler.post(new Runnable() {
			
			@Override
			public void run() {

                boolean ehMainTaxista = (BaseFragmentActivity.this instanceof MainTaxistaActivity);
				Intent x = new Intent(BaseFragmentActivity.this, MainTaxistaActivity.class);
				x.putExtra("br.com.quadaro.drivermachine.MainTaxistaActivity", !ehMainTaxista);
				MainTaxistaActivity.recontextualizacao = true;
				x.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                BaseFragmentActivity.this.startActivity(x);
			}
		});
	}

	protected void logoutTaxista() {

        BaseFragmentActivity activity = this;

		taxiObj.doLogout(this);
		// The service gets a null callback, and the exit below is on a fixed timer rather than
		// waiting for the reply.
		logoutService = new LogoutTaxistaService(this, null);

		FcmConfigObj fcmTaxiObj = FcmConfigObj.carregar(this);
		LogoutTaxistaObj obj = new LogoutTaxistaObj();
		// The logout request carries the saved push token as user_id, plus the driver's login and
		// id.
		obj.setUser_id(fcmTaxiObj.getToken());
		obj.setLogin(this.taxiObj.getLogin());
		obj.setId(this.taxiObj.getTaxistaID());

		logoutService.enviar(obj);


		// After 2000 ms the app exits with a slide-right transition, whether or not the logout
		// request has finished.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {

				MessageController.getInstance(activity).sairApp();
				activity.overridePendingTransition(R.anim.anim_slide_right, R.anim.anim_slide_exit_right);
			}
		}, 2000);
		
	}

	private BroadcastReceiver mForcedLogoutReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {

				// The "message" extra may be absent, and the null then passes through to the abort
				// dialog.
				String message = intent.getStringExtra("message");
				Util.dlog("Local Broadcast recebido para forçar logout");
				realizarLogoutForcado(message);
			}
		}
	};
	private BroadcastReceiver mTaxistasAtivosReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {

				Util.dlog("Local Broadcast recebido para atualizar taxistas ativos");
				atualizarTaxistasAtivos();
			}
		}
	};
	private BroadcastReceiver mGPSReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {

				String action = intent.getAction();

				if (action != null && action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
					// Both the header refresh and the subclass's validarGps hook run through
					// handler rather than inside onReceive.
					handler.post(() -> {

						refreshHeaderNoGPS();
						validarGps();
					});

				}
			}
		}
	};
	private BroadcastReceiver mAreaBloqueioReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {

				String action = intent.getAction();

				// Checks for the same action string that taxistaAreaBloqueio filters on.
				if (action != null && action.equals("INTENT_TAXISTA_AREA_BLOQUEIO")) {
					refreshHeaderAreaBloqueio();
				}
			}
		}
	};

	@Override
	public void networkStatusChangeCallback(Boolean status) {

		// Any exception is swallowed, including the unboxing failure of a null status.
		try {

			layNoNet = findViewById(R.id.incHeaderNoNet);

			if (layNoNet != null) {
				if (status) {
					layNoNet.setVisibility(View.GONE);
				}
				else {
					layNoNet.setVisibility(View.VISIBLE);
				}
			}
		}
		catch (Exception e) {}
	}

	/**
	 * Returns true at once when fake GPS is allowed by configuration. Below API 23 it checks the
	 * mock-location setting, and from API 23 on it asks the location retriever. On detection it
	 * shows a warning whose callback opens developer settings and ends the process with
	 * System.exit(0), then returns false.
	 */
	private boolean verificarFakeGPS() {

		if (Util.getPermiteFakeGPS(this)) {
			return true;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && ManagerUtil.isMockLocationOn(this)) {

			Util.showMessageAviso(this, R.string.msgFakeGPS, new ICallback() {
				
				@Override
				public void callback(String arg0, Serializable arg1) {

					startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
					System.exit(0);
				}
			});

			return false;
		}

		LocationGooglePlayRetriever retriever = LocationGooglePlayRetriever.getInstance(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && retriever.isMockLocationActive()) {

			Util.showMessageAviso(this, R.string.msgMockLocation, new ICallback() {

				@Override
				public void callback(String arg0, Serializable arg1) {

					startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
					System.exit(0);
				}
			});

			return false;
		}

		return true;
	}

	@Override
	protected void onDestroy() {

		// The flag is set before super.onDestroy so that isDestroyed() already reports true during
		// the superclass teardown.
		isDestroyed = true;

		super.onDestroy();
	}

	@Override
	public boolean isDestroyed() {
		return isDestroyed;
	}
}
