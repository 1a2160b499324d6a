/*
 * Runs one HTTP call per instance over android-async-http. A subclass's enviar(DefaultObj) stores
 * its data and calls enviar(), which checks the running flag and connectivity. startComm then
 * marks the instance running, creates a BaseAsyncHttpResponseHandler bound to this instance and
 * calls callService. callService gathers prepareToSend's map, adds the app version, and issues a
 * GET or POST to URL plus url_service with fixed headers. The base URL and default client are
 * static and shared by every instance, while the progress dialog is shown and dismissed through a
 * main-looper Handler.
 */
package br.com.quadaro.taxi.drivermachine.servico.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import br.com.quadaro.taxi.drivermachine.BaseActivity;
import br.com.quadaro.taxi.drivermachine.BaseFragmentActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for one HTTP transaction over android-async-http: subclasses supply the parameters
 * and parse the response, while this class builds the GET or POST request with the same base URL
 * and headers as CoreCommOkHttp and sends it.
 */
public abstract class CoreCommJ {
    /**
     * Parameter key holding the app version, added to every request.
     */
    private static final String VERSAO = "versao";
    /**
     * Twenty seconds, used for each client's timeout and retry setting.
     */
    private static final int TIMEOUT_MILLIS = 20000;
    /**
     * Joins field and message in validation error text; it is static and not final, so a change
     * applies to all instances.
     */
    public static String SEPARATOR_STRING = " - ";
    /**
     * Base URL shared by every instance, filled once from the app context.
     */
    protected static String URL = "";
    /**
     * Shared client; retries are left to the response handler, so the library retries none.
     */
    private static AsyncHttpClient client;
    /**
     * Per-instance client, created on first use and only when useOwnClient is set.
     */
    private AsyncHttpClient ownClient;
    private boolean useOwnClient = false;

    /**
     * Created and dismissed only inside handler posts, so on the main thread.
     */
    protected ProgressDialog pd;
    protected final Context ctx;
    protected final BaseCallback callback;
    /**
     * true sends a GET, false a POST.
     */
    protected boolean getProtocol;
    protected AsyncHttpResponseHandler responseHandler = null;
    /**
     * Set by startComm; while true, enviar refuses to start. Within this class it is cleared only
     * when enviar catches an exception.
     */
    protected boolean running = false;
    protected String url_service;
    /**
     * Last map built by callService; getRequestParams reads it when the request is made.
     */
    protected Map<String, Object> parametrosEntrada;

    private boolean showErrorMessage = true;
    private boolean show_progress;
    private String email = null;
    private final Handler handler;

    public CoreCommJ(Context ctx, BaseCallback callback, String url_service, boolean getProtocol) {
        this.ctx = ctx;
        BugFixerSSLPriorAndroid6.doFix(ctx.getApplicationContext());
        // Filled only while empty, so the first instance constructed sets the base URL for all
        // later ones.
        if (Util.ehVazio(URL)) {
            URL = Util.getURL(ctx.getApplicationContext());
        }
        this.callback = callback;
        this.url_service = url_service;
        this.getProtocol = getProtocol;
        // Progress dialogs are always touched on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public void setShowProgress(boolean show) {
        this.show_progress = show;
    }

    /**
     * Makes this instance send through a client of its own instead of the shared one.
     */
    public void setUseOwnClient(boolean useOwnClient) {
        this.useOwnClient = useOwnClient;
    }

    public boolean canShowErrorMessage() {
        return showErrorMessage;
    }

    public void setShowErrorMessage(boolean showErrorMessage) {
        this.showErrorMessage = showErrorMessage;
    }

    /**
     * How many times a failed connection is retried; subclasses return 0 to turn retries off.
     */
    protected int getRetryCounter() {
        return Util.getMaxCommRetries(ctx.getApplicationContext());
    }

    public int getMaxRetries() {
        return getRetryCounter();
    }

    private AsyncHttpClient getClient() {
        if (useOwnClient) {
            // The own client persists for this instance's lifetime, so repeated sends reuse it.
            if (ownClient == null) {
                ownClient = criarClient();
            }
            return ownClient;
        }
        // All instances without their own client share this one static client.
        if (client == null) {
            client = criarClient();
        }
        return client;
    }

    private static AsyncHttpClient criarClient() {
        AsyncHttpClient c = new AsyncHttpClient();
        // Sets the client timeout to TIMEOUT_MILLIS.
        c.setTimeout(TIMEOUT_MILLIS);
        c.setMaxRetriesAndTimeout(0, TIMEOUT_MILLIS);
        return c;
    }

    /**
     * Returns true only when the request was started; false when the device is offline, this
     * instance is already running or startup throws.
     */
    protected boolean enviar() {
        try {
            // The running check comes first, so a second call on a busy instance neither tests
            // connectivity nor shows the offline toast.
            if (!running) {
                if (ManagerUtil.isDeviceOnline(ctx)) {
                    startComm();
                    return true;
                } else {
                    Util.dlog("Disparo de serviço com -------- DISPOSITIVO OFFLINE --------");
                    if (showErrorMessage) {
                        // Posted through the main-looper handler so the toast shows on the UI
                        // thread whatever thread called enviar.
                        handler.post(() -> Toast.makeText(ctx, R.string.deviceNotOnline, Toast.LENGTH_SHORT).show());
                    }
                }
            } else {
                Util.dlog(this.getClass().getCanonicalName() + "\n-------- SERVIÇO JÁ RODANDO, NÃO SERÁ ACIONADO NOVAMENTE  --------");
            }
        } catch (Exception e) {
            // A failure during the connectivity check or startComm is logged and the instance
            // becomes sendable again; the caller gets false.
            CrashUtil.logException(e);
            this.running = false;
        }
        return false;
    }

    public abstract boolean enviar(DefaultObj data);

    protected void startComm() {
        // Set before the handler is built and the request issued, so a nested enviar during this
        // call is refused.
        running = true;
        // A new handler for every send, bound to this instance.
        responseHandler = new BaseAsyncHttpResponseHandler(this);
        callService();
    }

    /**
     * Builds the parameters and sends; the response handler calls it again to retry.
     */
    protected void callService() {
        // prepareToSend runs on every callService call, so a retry rebuilds the parameters from
        // the subclass's current state.
        parametrosEntrada = prepareToSend();
        if (parametrosEntrada == null) {
            parametrosEntrada = new HashMap<>();
        }
        // Overwrites any versao entry the subclass put in the map.
        parametrosEntrada.put(VERSAO, ManagerUtil.getAppVersion(ctx));

        if (getProtocol) {
            doGet();
        } else {
            doPost();
        }
    }

    protected void doGet() {
        Util.dlog("GET --- " + this.getClass().getCanonicalName());
        getClient().get(ctx, URL + url_service, getHeaders(), getRequestParams(), responseHandler);
    }

    protected void doPost() {
        Util.dlog("POST --- " + this.getClass().getCanonicalName());
        // The null argument is the content type, left to the library's default.
        getClient().post(ctx, URL + url_service, getHeaders(), getRequestParams(), null, responseHandler);
    }

    private RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        if (parametrosEntrada != null) {
            for (String key : parametrosEntrada.keySet()) {
                // Every value is sent as its String.valueOf text; for example, an Integer 5
                // becomes "5", and a null value put straight into the map would become the text
                // null.
                params.put(key, String.valueOf(parametrosEntrada.get(key)));
            }
        }
        return params;
    }

    /**
     * The same headers CoreCommOkHttp sends, with Email-Key only for the lite app key.
     */
    private Header[] getHeaders() {
        List<Header> headers = new ArrayList<>();
        headers.add(new BasicHeader("Accept-Language", "pt-BR,pt;q=0.8,en-US;q=0.6,en;q=0.4"));
        headers.add(new BasicHeader("App-Key", Util.getAppKey(ctx.getApplicationContext())));
        headers.add(new BasicHeader("App-Version", ManagerUtil.getAppVersion(ctx)));
        headers.add(new BasicHeader("App-Type", "M"));
        headers.add(new BasicHeader("App-Flags", "D"));
        if (Util.getAppKey(ctx).equalsIgnoreCase(ctx.getString(R.string.app_key_lite))) {
            // Once found, the email is cached per instance. If the driver is not logged in it
            // stays null and is looked up again on the next request.
            if (email == null) {
                TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(ctx);
                if (taxiSetupObj.getLogado()) {
                    email = taxiSetupObj.getLogin();
                }
            }
            headers.add(new BasicHeader("Email-Key", email));
        }
        return headers.toArray(new Header[0]);
    }

    /**
     * Subclasses override this to replace the default wait message; returning null selects the
     * default string.
     */
    protected String getProgressMessage() {
        return null;
    }

    protected void progress() {
        // Does nothing unless progress is enabled and ctx is an Activity.
        if (show_progress && ctx instanceof Activity) {
            synchronized (ctx) {
                // Any earlier dialog is dismissed first. Both tasks go to the same main-looper
                // queue, so the dismiss runs before the new dialog is created.
                hideProgress();

                final String titulo = ctx.getResources().getString(R.string.tituloEnviando);
                final String message = getProgressMessage() == null ? ctx.getResources().getString(R.string.mensagemAguarde) :
                        getProgressMessage();

                handler.post(() -> {
                    try {
                        // Checked inside the posted task, because the Activity can finish between
                        // posting and running.
                        if (activityEncerrada()) return;

                        pd = new ProgressDialog(ctx, AlertDialog.THEME_TRADITIONAL);
                        pd.setTitle(titulo);
                        pd.setMessage(message);
                        pd.setIndeterminate(true);
                        pd.setCancelable(false);
                        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        pd.show();
                    } catch (Throwable t) {
                        CrashUtil.logException(t);
                    }
                });
            }
        }
    }

    public void hideProgress() {
        if (show_progress && ctx instanceof Activity) {
            synchronized (ctx) {
                handler.post(() -> {
                    try {
                        if (activityEncerrada()) return;
                        // pd is cleared after dismissing, so a second hideProgress finds nothing
                        // to dismiss.
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                            pd = null;
                        }
                    } catch (Throwable t) {
                        CrashUtil.logException(t);
                    }
                });
            }
        }
    }

    /**
     * True when the Activity is finishing or, for the two base activity types, already destroyed.
     * The cast below relies on progress and hideProgress having checked that ctx is an Activity.
     */
    private boolean activityEncerrada() {
        boolean activityDestroyed = false;
        if (ctx instanceof BaseFragmentActivity) {
            activityDestroyed = ((BaseFragmentActivity) ctx).isDestroyed();
        } else if (ctx instanceof BaseActivity) {
            activityDestroyed = ((BaseActivity) ctx).isDestroyed();
        }
        return ((Activity) ctx).isFinishing() || activityDestroyed;
    }

    /**
     * Returns the first validation error, else the first general error, of a parsed response; a
     * null or non-DefaultObj result gives the generic internet error.
     */
    protected String verificarErros(Serializable obj) {
        if (obj instanceof DefaultObj) {
            DefaultObj retorno = (DefaultObj) obj;
            String erro = null;
            // If both arrays are null, null is returned. If either exists but both are empty, the
            // generic internet error is returned. Example: a first validation error with field
            // name and message required gives "name - required".
            if (retorno.getValidationErrors() != null || retorno.getErros() != null) {
                if (retorno.getValidationErrors() != null && retorno.getValidationErrors().length > 0) {
                    erro = retorno.getValidationErrors()[0].getField() + SEPARATOR_STRING + retorno.getValidationErrors()[0].getMessage();
                } else if (retorno.getErros() != null && retorno.getErros().length > 0) {
                    erro = retorno.getErros()[0];
                } else {
                    erro = ctx.getResources().getString(R.string.internetNOK);
                }
            }
            return erro;
        }
        return ctx.getResources().getString(R.string.internetNOK);
    }

    protected void addParam(Map<String, Object> map, String key, Object value) {
        // A String is kept only when Util.ehVazio returns false for it; other types are dropped
        // only when null, so Integer 0 and Boolean false are kept.
        if (value instanceof String ? !Util.ehVazio((String) value) : value != null) {
            map.put(key, value);
        }
    }

    /**
     * Prepara os parâmetros da requisição.
     *
     * @return Map com dados
     */
    protected Map<String, Object> prepareToSend() {
        // With this default, only the versao entry that callService adds is sent.
        return null;
    }

    /**
     * Receives the raw response text; subclasses return the parsed object, typically a DefaultObj,
     * for verificarErros to inspect.
     */
    protected abstract Serializable prepareToReceive(String result);
}
