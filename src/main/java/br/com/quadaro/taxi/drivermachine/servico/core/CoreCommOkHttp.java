/*
 * Base class for HTTP calls to the app's server made with OkHttp: a subclass supplies the
 * parameters and decodes the reply, and this class builds the request and queues it. enviar checks
 * the running flag and connectivity. startComm then marks the instance running, creates the
 * response handler and calls callService, which gathers the parameters, appends the app version
 * and goes to doGet or doPost. Both of those end in doRequest, which shows the optional progress
 * dialog and enqueues the call asynchronously. The server base URL and both OkHttp clients are
 * static, so all instances share them and they are built once unless limparUrl or buildClients is
 * called. Dialog work is posted to the main thread through handler.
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

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class CoreCommOkHttp {
    /**
     * Key under which callService adds the app version to every request, overwriting any subclass
     * value with that key.
     */
    private static final String VERSAO = "versao";
    /**
     * Applied separately to connect, read and write, so one attempt can exceed 20 seconds in
     * total, and retries add to that.
     */
    private static final int TIMEOUT_SECONDS = 20;
    /**
     * Joins the field and the message of the first validation error in verificarErros.
     */
    public static String SEPARATOR_STRING = " - ";
    /**
     * Shared by all instances. The first constructor that finds it empty fills it from
     * Util.getURL, and limparUrl clears it. Each request URL is this prefix plus url_service.
     */
    protected static String URL = "";
    /**
     * Created by progress and cleared by hideProgress, both inside posts to the main-thread
     * handler.
     */
    protected ProgressDialog pd;

    protected final Context ctx;
    protected final BaseCallback callback;
    protected boolean getProtocol;
    /**
     * Replaced by startComm for each request and passed to enqueue.
     */
    protected BaseOkHttpCallback responseHandler = null;
    private boolean showErrorMessage = true;
    /**
     * enviar refuses to start a second request while this is set. startComm sets it, and enviar
     * clears it only when starting throws.
     */
    protected boolean running = false;
    private boolean cancelable = false;

    protected String url_service = null;
    /**
     * Parameters of the current request, built by callService; never null once callService has
     * run.
     */
    protected Map<String, Object> parametrosEntrada;

    protected String email = null;

    //OkHttp related.
    private Handler handler;
    /**
     * When set, doRequest removes every RetryOnFailureInterceptor from a copy of the chosen
     * client, for this instance's calls only.
     */
    private boolean disableRetry;
    protected static OkHttpClient client;
    /**
     * Same settings as client plus an interceptor that also retries POST; doRequest uses it when
     * forceRetry is set.
     */
    protected static OkHttpClient retryOnPostClient;
    private boolean useMultipart;

    private boolean show_progress;
    private boolean forceRetry = false;
    /**
     * Reason the last enviar did not start, or empty; reset at the start of every enviar.
     */
    private String mensagemFalha = "";


    /**
     * Construtor
     *
     * @param ctx
     * @param callback
     */
    public CoreCommOkHttp(final Context ctx, final BaseCallback callback) {
        this.ctx = ctx;
        BugFixerSSLPriorAndroid6.doFix(ctx.getApplicationContext());
        // Looked up only when empty, so one lookup serves all later instances until limparUrl
        // clears it.
        if (Util.ehVazio(URL)) {
            URL = Util.getURL(ctx.getApplicationContext());
        }
        this.callback = callback;
        this.url_service = "";
        this.getProtocol = true;
        // The clients capture the retry count read at this moment. Later changes to that setting
        // apply only if buildClients runs again.
        if (client == null) {
            buildClients();
        }
        running = false;
        // Bound to the main looper so that dialog changes posted from any thread run on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Construtor
     *
     * @param ctx
     * @param callback
     */
    public CoreCommOkHttp(Context ctx, BaseCallback callback, String url_service,
                          boolean getProtocol) {
        // Delegates first so that URL, clients and handler get set up, then replaces the default
        // empty service path and the default of GET.
        this(ctx, callback);
        this.url_service = url_service;
        this.getProtocol = getProtocol;
    }

    /**
     * Verifica se o objeto está rodando a transação.
     *
     * @return
     */
    public boolean isRunning() {
        return this.running;
    }

    public void setShowProgress(boolean show) {
        this.show_progress = show;
    }

    public void setProgressCancelable(boolean permitir) {
        this.cancelable = permitir;
    }

    public void setNoRetries() {
        disableRetry = true;
    }

    /**
     * The next constructor reloads the base URL from Util.getURL.
     */
    public static void limparUrl() {
        URL = "";
    }


    public void buildClients() {
        //Cria a instancia base do OkHttp.
        int maxRetries = Util.getMaxCommRetries(ctx.getApplicationContext());
        // Application interceptors run in the order added, so RestErrorInterceptor wraps the retry
        // interceptor. Network failures are retried first, and HTTP error statuses become
        // exceptions only after the retry loop has returned a response, so those statuses are
        // never retried.
        client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(new RestErrorInterceptor())
                .addInterceptor(new RetryOnFailureInterceptor(false, maxRetries))
                .retryOnConnectionFailure(true)
                .build();

        // newBuilder keeps the timeouts and both interceptors above and appends one that retries
        // POST. The earlier retry interceptor rethrows POST failures, so for POST only the
        // appended one retries.
        retryOnPostClient = client.newBuilder().addInterceptor(new RetryOnFailureInterceptor(true, maxRetries)).build();
    }

    /**
     * Returns true only when the request was started. It returns false when offline, when this
     * instance is already running, or when starting threw. For example, a second call before the
     * first is cleared logs a message, sets mensagemFalha and returns false.
     */
    protected boolean enviar() {
        mensagemFalha = "";
        try {
            if (!running) {
                if (ManagerUtil.isDeviceOnline(ctx)) {
                    startComm();
                    return true;
                } else {
                    Util.dlog("Disparo de serviço com -------- DISPOSITIVO OFFLINE --------");
                    if(showErrorMessage){
                        // The toast is posted to the main looper because enviar may be called from
                        // a background thread.
                        Handler h = new Handler(Looper.getMainLooper());
                        h.post(() -> Toast.makeText(ctx, R.string.deviceNotOnline, Toast.LENGTH_SHORT).show());
                    }
                    return false;
                }
            } else {
                Util.dlog(this.getClass().getCanonicalName() + "\n-------- SERVIÇO JÁ RODANDO, NÃO SERÁ ACIONADO NOVAMENTE  --------");
                mensagemFalha = "Serviço já rodado, não será acionado novamente";
            }
        } catch (Exception e) {
            // The timestamp goes into both mensagemFalha and the crash log entry.
            mensagemFalha = "Exception(" + System.currentTimeMillis() + "): " + e.toString();
            CrashUtil.setString("Exception",mensagemFalha);
            CrashUtil.logException(e);
            // Cleared so a failed start does not leave the instance marked running, which would
            // block every later enviar.
            this.running = false;
        }
        return false;
    }

    /**
     * Subclasses override this to replace the default wait text; null keeps the resource message.
     */
    protected String getProgressMessage() {
        return null;
    }

    /**
     * Does nothing unless show_progress is on and ctx is an Activity, since a dialog needs an
     * Activity window.
     */
    protected void progress() {
        if (show_progress && ctx instanceof Activity) {
            synchronized (ctx) {

                // Both methods post to the same main-thread handler, which runs posts in order.
                // The dismissal therefore runs before the new dialog is created, and an earlier
                // dialog is not left showing.
                hideProgress();

                // Texts are read on the calling thread and captured by the posted lambda.
                final String titulo = ctx.getResources().getString(R.string.tituloEnviando);
                final String message = getProgressMessage() == null ? ctx.getResources().getString(R.string.mensagemAguarde) :
                        getProgressMessage();

                handler.post(() -> {
                    try {
                        boolean activityDestroyed = false;
                        if (ctx instanceof BaseFragmentActivity) {
                            activityDestroyed = ((BaseFragmentActivity) ctx).isDestroyed();
                        } else if (ctx instanceof BaseActivity) {
                            activityDestroyed = ((BaseActivity) ctx).isDestroyed();
                        }
                        // A dialog cannot be shown on a finishing or destroyed activity, so the
                        // post is skipped. isDestroyed is checked only for the app's two base
                        // activity types.
                        if (((Activity) ctx).isFinishing() || activityDestroyed) return;

                        pd = new ProgressDialog(ctx, AlertDialog.THEME_TRADITIONAL);
                        pd.setTitle(titulo);
                        pd.setMessage(message);
                        pd.setIndeterminate(true);
                        pd.setCancelable(cancelable);
                        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        pd.show();
                    } catch (Throwable t) {
                        CrashUtil.logException(t);
                    }

                });
            }
        } // if
    } // fim do método progress

    public void hideProgress() {
        if (show_progress && ctx instanceof Activity) {
            synchronized (ctx) {
                handler.post(() -> {
                    try {
                        boolean activityDestroyed = false;
                        if (ctx instanceof BaseFragmentActivity) {
                            activityDestroyed = ((BaseFragmentActivity) ctx).isDestroyed();
                        } else if (ctx instanceof BaseActivity) {
                            activityDestroyed = ((BaseActivity) ctx).isDestroyed();
                        }
                        if (((Activity) ctx).isFinishing() || activityDestroyed) return;
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                            // Cleared after dismiss so a repeated hideProgress does nothing.
                            pd = null;
                        }
                    } catch (Throwable t) {
                        CrashUtil.logException(t);
                    }
                });

            }
        }
    }


    protected void setGetProtocol(boolean getProtocol) {
        this.getProtocol = getProtocol;
    }

    /**
     * Verifica a existencia de erros. Se existir algum erro retorna o primeiro encontrado.
     *
     * @param obj
     * @return
     */
    protected String verificarErros(Serializable obj) {
        // Returns null when obj is a DefaultObj with neither error array set, which means success.
        // Otherwise the first validation error wins, formatted as field, separator, message: field
        // x and message y give "x - y". Next comes the first plain error, and when the arrays
        // exist but are empty, the generic internetNOK text.
        if (obj != null && obj instanceof DefaultObj) {
            DefaultObj retorno = (DefaultObj) obj;
            String erro = null;
            if (retorno.getValidationErrors() != null || retorno.getErros() != null) {
                if (retorno.getValidationErrors() != null && retorno.getValidationErrors().length > 0) {
                    erro = retorno.getValidationErrors()[0].getField() + SEPARATOR_STRING + retorno.getValidationErrors()[0].getMessage();
                } else if (retorno.getErros() != null && retorno.getErros().length > 0) {
                    erro = retorno.getErros()[0];
                } else {
                    // listas de erros presentes, porém vazias
                    erro = ctx.getResources().getString(R.string.internetNOK);
                }
            } // if possui erros
            return erro;
        } // possui DefaultObj
        else {
            // só passa no if se a conexão ou descompressão ou desserializacao resultarem em nulo.
            return ctx.getResources().getString(R.string.internetNOK);
        }

    } // fim da verificarErros

    /**
     * Stores value only when it has content. A String for which Util.ehVazio is true, or any null,
     * is skipped, so the key stays absent instead of being sent empty. A repeated key replaces the
     * earlier value.
     */
    protected void addParam(Map<String, Object> map, String key, Object value) {
        boolean isOk = false;
        if(value instanceof String){
            if( !Util.ehVazio((String) value) ){
                isOk = true;
            }
        }
        else {
            if(value != null){
                isOk = true;
            }
        }

        if(isOk){
            map.put(key, value);
        }

    }


    /**
     * Overridable factory; startComm takes a new handler from it for each request.
     */
    protected BaseOkHttpCallback getBaseOkHttpCallback() {
        return new BaseOkHttpCallback(this);
    }


    protected void startComm() {
        // Set before the request is built so that any later enviar on this instance sees it as
        // busy.
        running = true;
        responseHandler = getBaseOkHttpCallback();
        callService();
    }

    /**
     * Subclass hook that decodes the response text into the result object.
     */
    protected abstract Serializable prepareToReceive(String result);

    protected void callService() {
        useMultipart = true;
        // prepareToSendWithFiles takes precedence; prepareToSend is used only when it returns
        // null.
        parametrosEntrada = prepareToSendWithFiles();
        if(parametrosEntrada != null){
            useMultipart= true;
        }
        else {
            parametrosEntrada = prepareToSend();
        }

        // An empty map is used when neither hook supplies parameters, so the version entry can
        // always be added.
        if (parametrosEntrada == null) {
            parametrosEntrada = new HashMap<>();
        }
        parametrosEntrada.put(VERSAO, ManagerUtil.getAppVersion(ctx));

        // The constructor defaults getProtocol to true, so requests are GET unless a subclass
        // changes it.
        if (getProtocol) {
            doGet();
        } else {
            doPost();
        }
    }

    /**
     * Builds a POST to URL plus url_service with the fixed app headers and a body from
     * parametrosEntrada, then hands it to doRequest.
     */
    protected void doPost() {
        //Cria a requisicao.
        Request.Builder builder = new Request.Builder().url(URL + url_service);

        //Aqui adiciona headers leves para dar informacoes importantes, tipo APP_KEY.

        builder.header("Accept-Language", "pt-BR,pt;q=0.8,en-US;q=0.6,en;q=0.4")
                .header("App-Key", Util.getAppKey(ctx.getApplicationContext()))
                .header("App-Version", ManagerUtil.getAppVersion(ctx))
                .header("App-Type", "M")
                .header("App-Flags", "D");

            // The user's e-mail is sent only with the lite app key. It is loaded from the saved
            // setup when the user is logged in, then cached in email for this instance's later
            // requests.
            if(Util.getAppKey(ctx).equalsIgnoreCase(ctx.getString(R.string.app_key_lite))){
                if( email == null ) {
                    TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(ctx);
                    if( taxiSetupObj.getLogado() ){
                        email = taxiSetupObj.getLogin();
                    }
                }
                if( email != null ) {
                    builder.header("Email-Key",email);
                }
            }

        RequestBody requestBody = null;

        if (useMultipart) {
            // Each entry becomes a form field from its toString. The exception is foto, which must
            // hold a byte array and is sent as a file part named imagem.jpg.
            MultipartBody.Builder multipartBuilder = new  MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String key : parametrosEntrada.keySet()) {
                if(key.equals("foto")){ //Salva o conteudo como file.
                    multipartBuilder.addFormDataPart(key, "imagem.jpg", RequestBody.create((byte[])parametrosEntrada.get(key)));
                }
                else { //campo comum.
                    // A value that fails, such as a null whose toString throws, is logged and left
                    // out, and the other fields are still sent.
                    try {
                        multipartBuilder.addFormDataPart(key, parametrosEntrada.get(key).toString());
                    } catch (Throwable t){
                        CrashUtil.logException(t);
                    }
                }
            }
            requestBody = multipartBuilder.build();
        }
        else {
            // Otherwise Gson serializes the whole map into a JSON body.
            requestBody = RequestBody.create(new Gson().toJson(parametrosEntrada),
                    MediaType.parse("application/json"));
        }

        builder.post(requestBody);

        doRequest(builder.build());
    }


    /**
     * Shows the progress dialog, picks the client and enqueues the call. The reply arrives
     * asynchronously in responseHandler, so this returns before any response.
     */
    private void doRequest(Request request) {
        progress();
        OkHttpClient clientToUse = client;

        // forceRetry selects the client that also retries POST after network failures.
        if (forceRetry) {
            clientToUse = retryOnPostClient;
        }
        // newBuilder copies the interceptor list, so removing the retry interceptors changes only
        // this call's client and leaves the shared clients intact. This runs after the client is
        // picked, so it overrides forceRetry.
        if (disableRetry) {
            OkHttpClient.Builder builder = clientToUse.newBuilder();
            Iterator<Interceptor> iterator = builder.interceptors().iterator();
            while (iterator.hasNext()) {
                Interceptor i = iterator.next();
                if (i instanceof RetryOnFailureInterceptor) {
                    iterator.remove();
                }
            }
            clientToUse = builder.build();
        }

        Call call = clientToUse.newCall(request);
        call.enqueue(responseHandler);
    }


    /**
     * Rebuilds the URL from the scheme, host and path segments of URL plus url_service. Every
     * parameter, the version included, is then appended to the query string via toString.
     */
    protected void doGet() {
        // HttpUrl.parse returns null for an unparseable URL, so URL plus url_service must form a
        // valid http or https address.
        HttpUrl httpUrl = HttpUrl.parse(URL + url_service);
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme(httpUrl.scheme());
        builder.host(httpUrl.host());
        List<String> pathSeg = httpUrl.pathSegments();
        for (String seg : pathSeg) {
            builder.addPathSegment(seg);
        }

        if (parametrosEntrada != null) {
            for (String key : parametrosEntrada.keySet()) {
                builder.addQueryParameter(key, parametrosEntrada.get(key).toString());
            }
        }

        HttpUrl url = builder.build();
        Request.Builder requestBuilder = new Request.Builder().url(url);
        requestBuilder.addHeader("Accept-Language", "pt-BR,pt;q=0.8,en-US;q=0.6,en;q=0.4");
        requestBuilder.addHeader("App-Key", Util.getAppKey(ctx) );
        requestBuilder.addHeader("App-Version", ManagerUtil.getAppVersion(ctx));
        requestBuilder.addHeader("App-Type", "M");
        requestBuilder.addHeader("App-Flags","D");
        // Same lite-key e-mail handling as doPost, sharing the cached email field.
        if( Util.getAppKey(ctx).equalsIgnoreCase(ctx.getString(R.string.app_key_lite))){
            if( email == null ) {
                TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(ctx);
                if( taxiSetupObj.getLogado() ){
                    email = taxiSetupObj.getLogin();
                }
            }
            if( email != null ) {
                requestBuilder.addHeader("Email-Key",email);
            }
        }

        Util.dlog("GET --- " + this.getClass().getCanonicalName() );

        doRequest(requestBuilder.build());
    }

    public boolean canShowErrorMessage() {
        return showErrorMessage;
    }

    public void setShowErrorMessage(boolean showErrorMessage) {
        this.showErrorMessage = showErrorMessage;
    }

    /**
     * Subclass entry point that receives the data to send.
     */
    public abstract boolean enviar(DefaultObj data);

    /**
     * Prepara a requisição com o FormData, Json e Headers padrões
     *
     * @return Map com dados
     */
    protected Map<String, Object> prepareToSend() {
        return null;
    }

    /**
     * Returning a non-null map makes callService use it instead of prepareToSend.
     */
    protected Map<String, Object> prepareToSendWithFiles() {
        return null;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Takes effect at the next doRequest.
     */
    public void setForceRetry(boolean force) {
        forceRetry = force;
    }

    public String getMensagemFalha() {
        return mensagemFalha;
    }

    public void setMensagemFalha(String mensagemFalha) {
        this.mensagemFalha = mensagemFalha;
    }
}
