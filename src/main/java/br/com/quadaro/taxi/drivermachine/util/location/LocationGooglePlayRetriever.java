/*
 * Keeps one app-wide location helper that subscribes to fused location updates through a service
 * PendingIntent, buffers the fixes handed back to it, and picks the most accurate recent one. It
 * also tracks in static state whether GPS is on or permitted, and sends a local provider-change
 * broadcast when that state flips. Addresses are looked up forward or in reverse on a background
 * task with retries. Each new fix goes to TrajetoManager and is then checked against blocked areas
 * and the filter area, or against the pickup radius while a request is accepted.
 * setupLocationUpdates must run before getCurrentGPSData, getLastFusedLocation or hasFusedLocation
 * can use the fused client.
 */
package br.com.quadaro.taxi.drivermachine.util.location;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.gps.GPSDataObj;
import br.com.quadaro.taxi.drivermachine.mapa.ICallbackAddress;
import br.com.quadaro.taxi.drivermachine.obj.GCM.ControlPollingService;
import br.com.quadaro.taxi.drivermachine.obj.GCM.MessageController;
import br.com.quadaro.taxi.drivermachine.obj.GCM.PollingService;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.ConfiguracaoObj;
import br.com.quadaro.taxi.drivermachine.obj.json.RegistrarEventoCorridaTaxistaObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.telas.EnderecoObj;
import br.com.quadaro.taxi.drivermachine.servico.RegistrarEventoCorridaTaxistaService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Singleton bound to the application context; the static fields below are shared by every caller
 * through getInstance.
 */
public class LocationGooglePlayRetriever {

	/**
	 * Action of the local broadcast sent whenever the driver enters or leaves a blocked area.
	 */
	public static final String INTENT_TAXISTA_AREA_BLOQUEIO = "INTENT_TAXISTA_AREA_BLOQUEIO";

	/**
	 * Codes stored in gps_status and returned by getGpsStatus; 0 means enabled.
	 */
	public static int GPS_STATUS_DESLIGADO = 1;
	public static int GPS_STATUS_SEM_PERMISSAO = 2;
	public static int GPS_STATUS_LIGADO = 0;

	/**
	 * Written by isGPSEnabled and both listeners of isGPSEnabledAsync, so it only reflects the
	 * most recent check.
	 */
	private static int gps_status = GPS_STATUS_LIGADO;
	/**
	 * Last known GPS state, compared against each new check so the provider-change broadcast goes
	 * out only on a flip; it starts false, so a first check that finds GPS on does broadcast.
	 */
	private static boolean isGPSEnabled;

	/**
	 * Set from the last-location task started in setupLocationUpdates and used by the getEndereco
	 * overload that takes no coordinates.
	 */
	private GPSDataObj gpsDataObj = null;
	/**
	 * Buffer of fixes gathered between getBestFix calls; created lazily and emptied by every
	 * getBestFix.
	 */
	private ArrayList<GPSDataObj> listFixes = null;

	private static LocationSettingsRequest mLocationSettingsRequest;

	/**
	 * Built once from the shared LocationRequest and reused for every settings check in
	 * isGPSEnabledAsync.
	 */
	public synchronized LocationSettingsRequest getLocationSettingsRequest() {
		if (mLocationSettingsRequest == null) {
			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(getLocationRequest());
			builder.setAlwaysShow(true); //this is the key ingredient
			mLocationSettingsRequest = builder.build();
		}

		return mLocationSettingsRequest;
	}

	/**
	 * Static copy of the mock flag of the latest fix passed to addFix.
	 */
	static private boolean isMockLocationActive = false;

	/**
	 * All in milliseconds: the 30 s window of getBestFix, and the 3 s update interval with a 1 s
	 * floor used by getLocationRequest.
	 */
	private static long TRINTA_SEGUNDOS = 30000;
	private static long UPDATE_INTERVAL = 3000;
	private static long FATEST_UPDATE_INTERVAL = 1000; /* 1 segundo */
	private Intent mIntentService;
	private PendingIntent mPendingIntent;
	private FusedLocationProviderClient mFusedLocationClient;
	private Task<Location> mLastLocationTask;

	/**
	 * Thresholds used only by isQualityOK; 33 m/s is about 119 km/h.
	 */
	private static final float C_150_METROS = 150;
	private static final float C_33_METROS_POR_SEGUNDO = 33; /* m/s = 33m/s = 118,8 km/h*/

	private static LocationGooglePlayRetriever instance = null;
	@SuppressLint("StaticFieldLeak")
	Context context = null;

	private long lastReconnection = 0;

	/**
	 * Keeps only the application context, so the long-lived singleton does not hold on to an
	 * Activity.
	 */
	private LocationGooglePlayRetriever(Context context) {

		this.context = context.getApplicationContext();
	}

	/**
	 * Synchronized so concurrent first calls create a single instance; the context passed on later
	 * calls is ignored.
	 */
	synchronized public static LocationGooglePlayRetriever getInstance(Context context) {

		if (instance == null) {
			instance = new LocationGooglePlayRetriever(context);
		}

		return instance;
	}

	/**
	 * The mock flag follows the latest fix, even when older buffered fixes were not mocked.
	 */
	synchronized public void addFix(GPSDataObj gpsDataObj) {

		isMockLocationActive = gpsDataObj.isMock();

		if (listFixes == null) {

			listFixes = new ArrayList<>();
		}

		this.listFixes.add(gpsDataObj);
	}

	synchronized private void clearFixes() {

		if (listFixes != null) {

			this.listFixes.clear();

		} else {

			listFixes = new ArrayList<>();
		}
	}

	/**
	 * Scans the buffer for valid fixes no older than 30 s and keeps the smallest accuracy radius;
	 * because of <=, a tie goes to the later fix. For example, fixes with accuracy 12, 8 and 8
	 * yield the third. The winner is persisted, and the buffer is cleared whether or not one was
	 * found, so each call consumes the fixes; null means none qualified.
	 */
	synchronized public GPSDataObj getBestFix() {

		long agora = System.currentTimeMillis();
		long trintaSegundos = agora - TRINTA_SEGUNDOS;
		GPSDataObj melhor = null;

		if (listFixes != null) {

			for (GPSDataObj gpsDataObj : listFixes) {

				//considerando apenas os últimos 30s
				if (!Util.invalidPosition(gpsDataObj) && gpsDataObj.getQuando() >= trintaSegundos) {

					if (melhor == null || gpsDataObj.getAcuracia() <= melhor.getAcuracia()) {

						melhor = gpsDataObj;
					}
				}
			}

			if (melhor != null) {

				UltimaPosicaoSetupObj.carregar(context).salvarLocalizacao(context, melhor);
			}
		}

		clearFixes();

		return melhor;
	}


	/**
	 * Built lazily and then shared by the settings request and every requestLocationUpdates call:
	 * high accuracy, every 3 s, no faster than every 1 s.
	 */
	public static LocationRequest getLocationRequest() {
		if (locReq == null) {
			locReq = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(UPDATE_INTERVAL).setFastestInterval(FATEST_UPDATE_INTERVAL);
		}

		return locReq;
	}

	/**
	 * GPSDataObj takes longitude first. A null callback skips the lookup entirely; otherwise the
	 * result arrives later on the main thread through onPostExecute.
	 */
	public void getEndereco(Context context, double latitude, double longitude, ICallbackAddress cb) {

		if (cb == null) return;

		GPSDataObj data = new GPSDataObj(longitude, latitude);

		new EnderecoAsyncTask().execute(context, data, cb);
	}

	/**
	 * Forward lookup: the free-text address is geocoded into coordinates by the same task.
	 */
	public void getEndereco(Context context, String address, ICallbackAddress cb) {

		if (cb == null) return;

		new EnderecoAsyncTask().execute(context, address, cb);
	}

	/**
	 * Uses the fix captured at setup; with none yet, the callback fires at once, on the calling
	 * thread, with null.
	 */
	public void getEndereco(Context context, ICallbackAddress cb) {

		if (cb == null) return;

		if (gpsDataObj == null) {

			cb.callback(null);

		} else {

			new EnderecoAsyncTask().execute(context, gpsDataObj, cb);
		}
	}

	/**
	 * Without permission it sets the no-permission status and returns false without broadcasting.
	 * With permission it checks only the GPS provider, so network location alone counts as off,
	 * and it broadcasts only when the result differs from the stored state.
	 */
	public boolean isGPSEnabled(Context context) {

		boolean enabled = true;

		if (!ManagerUtil.hasLocationPermissions(context)) {

			gps_status = GPS_STATUS_SEM_PERMISSAO;
			enabled = false;

		} else {

			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			gps_status = enabled ? GPS_STATUS_LIGADO : GPS_STATUS_DESLIGADO;

			if (isGPSEnabled != enabled) {

				isGPSEnabled = enabled;
				sendBroadcastChangeProvider(context);
			}
		}

		return enabled;
	}

	/**
	 * Settings-check path answers asynchronously through task listeners, while the other path
	 * answers before returning; either way exactly one of the callbacks is invoked, if not null.
	 */
	public void isGPSEnabledAsync(Context context, ICallback ckTrue, final ICallback ckFalse) {

		if (!ManagerUtil.hasLocationPermissions(context)) {

			gps_status = GPS_STATUS_SEM_PERMISSAO;

			ckFalse.callback(null, null);

			return;
		}

		ConfiguracaoTaxistaSetupObj c = ConfiguracaoTaxistaSetupObj.carregar(context);

		// The settings check runs when the configuration requires it, unless location debug is on
		// and the latest fix is mocked. For example, with debug on and a mocked fix, it falls back
		// to the LocationManager check in isGPSEnabled.
		if ((!Util.getLocationDebug(context)
				|| !isMockLocationActive())
				&& c.getExigirBuscarWifiGps()) {

			SettingsClient client = LocationServices.getSettingsClient(context);
			Task<LocationSettingsResponse> task = client.checkLocationSettings(getLocationSettingsRequest());

			// Success means the device settings meet the shared request; the state flips to on
			// only if it was off, so repeated successes do not broadcast again.
			task.addOnSuccessListener(response -> {

				if (!LocationGooglePlayRetriever.isGPSEnabled) {

					sendBroadcastChangeProvider(context);

					LocationGooglePlayRetriever.isGPSEnabled = true;
					LocationGooglePlayRetriever.gps_status = GPS_STATUS_LIGADO;
				}

				if (ckTrue != null) {

					ckTrue.callback(null, null);
				}
			});

			// Failure flips the state to off only if it was on, and passes the exception to
			// ckFalse.
			task.addOnFailureListener(e -> {

				if (LocationGooglePlayRetriever.isGPSEnabled) {

					LocationGooglePlayRetriever.isGPSEnabled = false;
					LocationGooglePlayRetriever.gps_status = GPS_STATUS_DESLIGADO;

					sendBroadcastChangeProvider(context);
				}

				if (ckFalse != null) {

					ckFalse.callback(null, e);
				}
			});

		} else {

			if (isGPSEnabled(context)) {

				if (ckTrue != null) {

					ckTrue.callback(null, null);
				}

			} else if (ckFalse != null) {

				ckFalse.callback(null, null);
			}
		}
	}

	private static LocationRequest locReq;

	/**
	 * Returns only what the last isGPSEnabled or isGPSEnabledAsync call stored; it performs no
	 * check itself.
	 */
	public int getGpsStatus() {
		return gps_status;
	}

	/**
	 * Non-cancelable warning with a single button that dismisses it; the context must be able to
	 * show a window, such as an Activity.
	 */
	private void createGpsDisabledAlert(Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(R.string.gps_desligado).setTitle(R.string.aviso)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
		;

		builder.setNegativeButton(R.string.ok,
				(dialog, id) -> dialog.cancel());

		AlertDialog gpsDialog = builder.create();
		gpsDialog.show();
	}


	/**
	 * Returns false only when both the GPS and network providers are off. Unlike isGPSEnabled, it
	 * checks no permission and changes no stored state.
	 */
	public boolean checkGPSActive(boolean showDialog, Context context) {

		LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

			if (showDialog) {
				createGpsDisabledAlert(context);
			}

			return false;
		}

		return true;
	}

	/**
	 * Starts from the persisted position, flagged as from prefs with fluxo prefs plus "D". It is
	 * replaced only when the fused client exists, the last-location task completed successfully,
	 * and the fused fix is newer than the saved one.
	 */
	public GPSDataObj getCurrentGPSData() {


		UltimaPosicaoSetupObj ultimaPosicaoSetupObj = UltimaPosicaoSetupObj.carregarForceSharedPrefs(context);
		Location endereco = null;

		GPSDataObj gps = new GPSDataObj();
		gps.setLatitude(ultimaPosicaoSetupObj.getLat());
		gps.setLongitude(ultimaPosicaoSetupObj.getLng());
		gps.setAcuracia(ultimaPosicaoSetupObj.getAcuracia());
		gps.setQuando(ultimaPosicaoSetupObj.getMomento());

		if (ultimaPosicaoSetupObj.hasVelocidade()) {
			gps.setVelocidade(ultimaPosicaoSetupObj.getVelocidade());
		}

		gps.addFluxo(ultimaPosicaoSetupObj.getFluxo()); //Prefs
		gps.addFluxo("D"); //Default

		gps.setFromPrefs(true);

		if (mFusedLocationClient != null && hasFusedLocation()) {
			try {

				endereco = getLastFusedLocation();

				UltimaPosicaoSetupObj ultimaPosicao = UltimaPosicaoSetupObj.carregarForceSharedPrefs(context);

				// Speed is distance over elapsed time between the saved position and the fused
				// fix. For example, 50 m over 2.5 s gives 20 m/s, stored on the Location before it
				// is converted.
				if (Util.getCalcularVelocidadeGPS(context)) {

					if (ultimaPosicao != null && !Util.invalidPosition(ultimaPosicao.getLng(), ultimaPosicao.getLat())) {

						// The division is done in floating point, so fractions of a second are
						// kept.
						float diff_seconds = Math.abs((endereco.getTime() - ultimaPosicao.getMomento()) / 1000f);

						double diff_mts = Util.calcularDistanciaMetrosByLongLat(ultimaPosicao.getLng(), endereco.getLongitude(), ultimaPosicao.getLat(), endereco.getLatitude());
						float velocidade = (float) (diff_mts / diff_seconds);

						endereco.setSpeed(velocidade); // m/s
					}
				}
			} catch (Exception e) {
			}

			// The replacement goes through saveLocation, which persists it and appends "F" to the
			// fluxo carried over from prefs.
			if (endereco != null) {

				if (endereco.getTime() > gps.getQuando()) {
					gps = saveLocation(endereco, gps.getFluxo());
				}
			}
		}

		return gps;
	}

	public boolean isMockLocationActive() {
		return isMockLocationActive;
	}

	public void startRetrieval() {

		setupLocationUpdates();
	}

	/**
	 * Unsubscribes the current PendingIntent; an IllegalStateException from the client is ignored.
	 */
	public void stopRetrieval() {
		try {
			if (mFusedLocationClient != null) {

				mFusedLocationClient.removeLocationUpdates(mPendingIntent);
			}
		} catch (IllegalStateException ex) {
		}
	}

	/**
	 * Converts a platform Location into a GPSDataObj; speed stays null when the fix has none. The
	 * result becomes the stored last position.
	 */
	private GPSDataObj saveLocation(Location location, String fluxo) {

		GPSDataObj gps = new GPSDataObj(location.getLongitude(), location.getLatitude());
		gps.setAcuracia(location.getAccuracy());
		gps.setQuando(location.getTime());
		gps.setVelocidade(location.hasSpeed() ? location.getSpeed() : null);
		gps.addFluxo(fluxo + "F"); //Fused

		UltimaPosicaoSetupObj ultimaPosicaoSetupObj = UltimaPosicaoSetupObj.carregar(context);
		ultimaPosicaoSetupObj.salvarLocalizacao(context, gps);

		return gps;
	}

	/**
	 * Without permission it only broadcasts a provider change. Otherwise it creates the client,
	 * starts a last-location request whose success fills gpsDataObj with fluxo "[0]F", and
	 * subscribes the LocationService PendingIntent to updates.
	 */
	@SuppressLint("MissingPermission")
	public void setupLocationUpdates() {

		if (!ManagerUtil.hasLocationPermissions(context)) {

			sendBroadcastChangeProvider(context);

			return;
		}

		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

		mLastLocationTask = mFusedLocationClient.getLastLocation();
		mLastLocationTask.addOnSuccessListener(location -> {

			if (location != null) {

				gpsDataObj = saveLocation(location, "[0]");
			}
		});

		// Drops the previous subscription, so calling this again does not leave two update
		// streams.
		if (mPendingIntent != null) {

			mFusedLocationClient.removeLocationUpdates(mPendingIntent);
		}

		mIntentService = new Intent(context, LocationService.class);
		int flag = PendingIntent.FLAG_UPDATE_CURRENT;
		// The fused provider fills each fix into this intent, so from Android 12 on it must be
		// mutable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			flag |= PendingIntent.FLAG_MUTABLE;
		}
		// Request code 11 with FLAG_UPDATE_CURRENT reuses the same PendingIntent identity on each
		// call, updating its extras.
		mPendingIntent = PendingIntent.getService(context, 11, mIntentService, flag);

		// Permission is checked again before subscribing, as in the first check.
		if (!ManagerUtil.hasLocationPermissions(context)) {

			sendBroadcastChangeProvider(context);

		} else {

			mFusedLocationClient.requestLocationUpdates(
					getLocationRequest(),
					mPendingIntent);
		}
	}

	/**
	 * Both bounds are strict: an accuracy of exactly 150 m, or a speed of exactly 33 m/s, fails.
	 */
	public boolean isQualityOK(GPSDataObj gpsDataObj) {

		return gpsDataObj.getAcuracia() < C_150_METROS && gpsDataObj.getVelocidade() < C_33_METROS_POR_SEGUNDO;
	}

	/**
	 * Parameters are passed in this order: a Context, then either a GPSDataObj for reverse lookup
	 * or a String for forward lookup, then the ICallbackAddress.
	 */
	private class EnderecoAsyncTask extends AsyncTask<Object, Void, EnderecoObj> {

		GPSDataObj gps;
		private Context contexto;
		private ICallbackAddress cb = null;
		private String enderecoLivre;

		@Override
		protected EnderecoObj doInBackground(Object... params) {
			EnderecoObj obj = null;
			boolean found = false;

			contexto = ((Context) params[0]).getApplicationContext();
			boolean coordenada = true;

			if (params[1] instanceof GPSDataObj) {
				this.gps = (GPSDataObj) params[1];
			} else {
				this.enderecoLivre = (String) params[1];
				coordenada = false;
			}

			this.cb = (ICallbackAddress) params[2];

			// At most three geocoder calls, with a 2 s pause before the second and third. An
			// interrupted pause uses up an attempt without querying.
			int attempts = 3;

			while (!found && attempts > 0) {

				if (attempts < 3) {

					try {
						Thread.sleep(2000); //Waits 2 seconds for another try
					} catch (Exception ex) {
						attempts--;
						continue;
					}
				}

				attempts--;

				if (coordenada) {

					Address address = null;

					try {
						address = searchLocationGeocoder(gps.getLatitude(), gps.getLongitude(), 1, contexto);

						obj = translateAddress(address);

						// A reverse lookup counts only when both city and street are non-empty. A
						// null address makes translateAddress throw, and the catch treats that as
						// a failed attempt.
						if (!Util.ehVazio(obj.getCidade()) && !Util.ehVazio(obj.getEndereco())) {

							found = true;
						}
					} catch (Exception ex) {

					}

				} else {

					Address address;

					try {

						address = searchLocationGeocoder(this.enderecoLivre, 1, contexto);

						obj = translateAddress(address);

						// A forward lookup counts once the result carries coordinates.
						if (obj.getLatLng() != null) {

							found = true;
						}
					} catch (Exception ex) {
					}
				}
			}

			// After three failures, any partial result is discarded for a fresh EnderecoObj. When
			// that object reports finishing and coordinates are known, it carries a formatted
			// error text with them; otherwise it is cleared.
			if (!found) {

				obj = new EnderecoObj();

				if (!obj.isFinishing()) {

					obj.apagar();
				} else {
					obj.setFinishing(false);

					if (gps != null) {
						String strTripFinshingError = String.format(contexto.getResources().getString(R.string.tripaddressfinshingerror),
								gps.getLatitudeString(), gps.getLongitudeString());
						obj.setEndereco(strTripFinshingError);
					}
				}
			}

			return obj;
		}

		/**
		 * Returns the first match, or null when there is none, the service throws IOException, or
		 * the argument is rejected.
		 */
		private Address searchLocationGeocoder(String string, int maxResults, Context context) {

			android.location.Geocoder geocoder = new android.location.Geocoder(context, Locale.getDefault());

			List<Address> addresses = null;

			String errorMessage = "Lat/Lng inválida";

			try {
				addresses = geocoder.getFromLocationName(string, maxResults);

				errorMessage = "";

			} catch (IOException ioException) {

				errorMessage = "Serviço indisponível";

			} catch (IllegalArgumentException ex) {
			}

			// Handle case where no address was found.
			if (addresses == null || addresses.size() == 0) {

				return null;

			} else {

				Address address = addresses.get(0);
				ArrayList<String> addressFragments = new ArrayList<String>();

				return address;
			}
		}


		/**
		 * Same contract as the forward search, but for a coordinate pair.
		 */
		private Address searchLocationGeocoder(double lat, double lng, int maxResults, Context context) {

			android.location.Geocoder geocoder = new android.location.Geocoder(context, Locale.getDefault());

			List<Address> addresses = null;

			String errorMessage = "Lat/Lng inválida";

			try {

				addresses = geocoder.getFromLocation(lat, lng, maxResults);

				errorMessage = "";

			} catch (IOException ioException) {

				errorMessage = "Serviço indisponível, verifique sua conexão com a internet";

			} catch (IllegalArgumentException ex) {
			}

			// Handle case where no address was found.
			if (addresses == null || addresses.size() == 0) {

				return null;

			} else {

				return addresses.get(0);
			}
		}

		private EnderecoObj translateJsonAddress(JSONObject jAddress) {

			CrashUtil.log("Address: " + jAddress.toString());

			return new EnderecoObj(jAddress);
		}

		/**
		 * Logs the raw address to the crash log before wrapping it.
		 */
		private EnderecoObj translateAddress(Address address) {

			CrashUtil.log("Address: " + address.toString());

			return new EnderecoObj(address);
		}

		/**
		 * Runs on the main thread. Because of the fallback object, the callback always receives
		 * non-null.
		 */
		@Override
		protected void onPostExecute(EnderecoObj obj) {
			this.cb.callback(obj);
		}
	}

	private static JSONObject searchLocationJson(double lat, double lng, int maxResults, Context context) throws Exception {

		return null;
	}


	private static JSONObject searchLocationJson(String strLocation, int maxResults, Context context) throws Exception {

		return null;
	}

	@SuppressLint("MissingPermission")
	public Location getLastFusedLocation() {

		// Without permission it broadcasts a provider change and returns null, like
		// setupLocationUpdates.
		if (!ManagerUtil.hasLocationPermissions(context)) {

			sendBroadcastChangeProvider(context);

			return null;
		}

		if (this.mFusedLocationClient != null) {
			// The stored last-location task is checked; once it has finished a new one is started
			// for the next call, and read instead when it has finished at once, as it holds the
			// newer fix. This only returns a value when a task is already complete, without
			// waiting.
			Task<Location> task = this.mLastLocationTask;
			if (task != null && task.isComplete()) {
				this.mLastLocationTask = this.mFusedLocationClient.getLastLocation();
				if (this.mLastLocationTask.isComplete()) {
					task = this.mLastLocationTask;
				}
				if (task.isSuccessful()) {
					return task.getResult();
				}
			}
		}

		return null;
	}

	@SuppressLint("MissingPermission")
	public boolean hasFusedLocation() {

		if (this.mFusedLocationClient != null) {
			Task<Location> task = this.mLastLocationTask;
			if (task != null && task.isComplete()) {
				if (!task.isSuccessful()) {
					this.mLastLocationTask = this.mFusedLocationClient.getLastLocation();
				}
				return task.isSuccessful();
			}
		}

		return false;
	}

	/**
	 * Sends the platform providers-changed action only to receivers registered with
	 * LocalBroadcastManager in this app, not system-wide.
	 */
	private void sendBroadcastChangeProvider(Context context) {

		Util.dlog("A enviar broadcast de mudança de provider de localização");

		Intent intent = new Intent("android.location.PROVIDERS_CHANGED");

		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	private static class ParserJson {

		/**
		 * Fetches the URL with an HTTP GET, reads the body as UTF-8 and parses it; any failure is
		 * logged and yields null.
		 */
		public static JSONObject getJSONfromURL(String urlString) {
			String result = "";
			JSONObject jObject = null;

			// Download JSON data from URL
			try {
				URL url = new URL(urlString);

				// The multi-argument URI constructor quotes characters that are illegal in each
				// component, such as spaces in the query, which new URI(string) would reject.
				URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());

				HttpGet httpGet = new HttpGet(uri);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);

				HttpEntity httpEntity = httpResponse.getEntity();
				result =  EntityUtils.toString(httpEntity, "UTF-8");

				jObject = new JSONObject();

				jObject = new JSONObject(result);

			} catch (Exception e) {

				Util.dlog("Error in http connection " + e.toString());
			}

			return jObject;
		}
	}

	/**
	 * Every fix is first buffered for getBestFix and recorded by TrajetoManager; what follows
	 * depends on whether a request is active.
	 */
	public void didReceiveNewLocationFix(GPSDataObj location) {

		addFix(location);

		TrajetoManager trajetoManager = TrajetoManager.getInstance(context);

		trajetoManager.addPosition(location);

		SolicitacaoSetupObj chamadaSetupObj = SolicitacaoSetupObj.carregar(context);

		if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(context)) {

			UltimaPosicaoSetupObj ultimaPosicaoSetupObj = UltimaPosicaoSetupObj.carregar(context);
			double[] positionTaxista;
			TaxiSetupObj taxiSetupObj;
			ConfiguracaoTaxistaSetupObj configuracaoTaxistaSetupObj;
			ConfiguracaoObj.AreaTaxista areaBloqueio = null;
			String idAreaBloqueioAtual = "";
			String oldAreaBloqueio = "";
			String areaBloqueioTemp = null;

			positionTaxista = new double[]{location.getLatitude(), location.getLongitude()};

			taxiSetupObj = TaxiSetupObj.carregar(context);

			configuracaoTaxistaSetupObj = ConfiguracaoTaxistaSetupObj.carregar(context);

			// Areas are tested in array order and the first one containing the position wins.
			if (configuracaoTaxistaSetupObj.getAreas_bloqueio() != null && configuracaoTaxistaSetupObj.getAreas_bloqueio().length > 0) {

				for (ConfiguracaoObj.AreaTaxista areaTaxista : configuracaoTaxistaSetupObj.getAreas_bloqueio()) {

					if (Util.taxistaNaArea(areaTaxista.getVertices(), positionTaxista)) {
						areaBloqueio = areaTaxista;

						break;
					}
				}
			}

			//Recupera o ID da área que estava armazenada anteriormente para ver compará-la com a atual
			if (taxiSetupObj.getAreaBloqueio() != null) {

				areaBloqueioTemp = taxiSetupObj.getAreaBloqueio().getArea_id();
			}

			//Recupera o ID da área atual
			if (areaBloqueio != null) {

				idAreaBloqueioAtual = areaBloqueio.getArea_id();
			}

			if (areaBloqueioTemp != null) {

				oldAreaBloqueio = areaBloqueioTemp;
			}

			// An empty string stands for no area on both sides, so entering, leaving or switching
			// areas all count. For example, old "7" and new "" store a null area, broadcast, and
			// show the exit toast.
			if (!oldAreaBloqueio.equals(idAreaBloqueioAtual)) {

				taxiSetupObj.setAreaBloqueio(areaBloqueio);

				final ConfiguracaoObj.AreaTaxista fAreaBloqueio = areaBloqueio;
				// The broadcast, toasts and sound are posted to the main looper, since fixes may
				// arrive on another thread and Toast needs a Looper thread.
				Handler uiHandler = new Handler(Looper.getMainLooper());
				uiHandler.post(new Runnable() {
					@Override
					public void run() {

						Intent intent = new Intent(INTENT_TAXISTA_AREA_BLOQUEIO);

						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

						if (fAreaBloqueio != null) {

							Toast.makeText(context.getApplicationContext(), Util.getDynamicString(context, R.string.area_bloqueio_entrada, fAreaBloqueio.getNome()), Toast.LENGTH_LONG).show();

							ManagerUtil.playAreaBloqueio(context);

						} else {

							Toast.makeText(context.getApplicationContext(), Util.getDynamicString(context, R.string.area_bloqueio_saida), Toast.LENGTH_LONG).show();
						}
					}
				});
			}

			double[][] areaFiltros;

			// When the driver is outside the stored filter area, the polling service sends the
			// position at once; a missing service or a failure is ignored.
			areaFiltros = ultimaPosicaoSetupObj.getAreaAtual();
			if (areaFiltros != null && !Util.taxistaNaArea(areaFiltros, positionTaxista)) {
				//Dispara o pooling quando está fora da área de filtros
				PollingService pollingService = MessageController.getInstance(context).getPollingService();
				if (pollingService != null) {
					try {
						pollingService.callServicePosicaoNow();
					} catch (Exception ex) {
					}
				}
			}

		} else {


			// Runs at most until one registration succeeds, since the persisted flag then stays
			// true for the request.
			if (!chamadaSetupObj.getPassou_arredores_local()) {

				if (StatusSolicitacaoEnum.ACEITO.getData().equals(chamadaSetupObj.getSolicitacao().getStatusSolicitacao().getStatus())) {

					int raInMeters = chamadaSetupObj.getBandeira_chamada().getRaio_arredores_partida();
					double distance = Util.calcularDistanciaMetrosByLongLat(location.getLongitude(), chamadaSetupObj.getEndereco().getLng(), location.getLatitude(), chamadaSetupObj.getEndereco().getLat());
					// The radius is in meters. For example, with a radius of 200, a distance of
					// 180 m triggers registration and 250 m does not.
					if (distance <= raInMeters) {

						ControlPollingService pollingService = MessageController.getInstance(context).getPollingService();

						if (pollingService != null) {

							pollingService.post(() -> {

								//Task executed only in mainThread polling engine
								RegistrarEventoCorridaTaxistaService registroService = new RegistrarEventoCorridaTaxistaService(context, new ICallbackIncompletePost() {
									@Override
									public void callback(String msgErro, Serializable response) {

										boolean found = response != null && ((RegistrarEventoCorridaTaxistaObj) response).isSuccess();

										if (found) {

											chamadaSetupObj.setPassou_arredores_local(true);

											chamadaSetupObj.salvar(context);
										}

										if (!found) {

											if (!Util.ehVazio(msgErro)) {

												CrashUtil.log(msgErro);
											}

											CrashUtil.logException(new Exception("Erro ao registrar Proximidade com o endereço de partida"));
										}
									}

									@Override
									public void onIncompletePost(Throwable t) {
									}
								});

								FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(context);
								TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(context);
								RegistrarEventoCorridaTaxistaObj r = new RegistrarEventoCorridaTaxistaObj();

								r.setUser_id(fcmConfigObj.getToken());
								r.setId(chamadaSetupObj.getSolicitacaoID());
								r.setTaxista_id(taxiSetupObj.getTaxistaID());
								r.setRegistro(RegistroCorridaEnum.ARREDORES_DO_LOCAL.getData());

								// Flag and status are checked again inside the posted task, since
								// either may have changed between posting and running.
								if (!chamadaSetupObj.getPassou_arredores_local() && StatusSolicitacaoEnum.ACEITO.getData().equals(chamadaSetupObj.getSolicitacao().getStatusSolicitacao().getStatus())) {

									registroService.enviar(r);
								}
							});
						}
					}
				}
			}
		}
	}
}
