/*
 * Shows a full-screen splash and moves on only when four conditions hold: a 3-second timer has
 * elapsed, Google Play services are available, the SSL fix has succeeded, and the driver
 * configuration has been fetched. Each event sets its flag and calls go(), which proceeds only
 * when every flag is set and the activity is resumed. go() then requests a Firebase instance ID,
 * and a non-empty token leads to either the main screen or the login screen. onResume rechecks
 * Play services and the SSL fix each time and may restart the whole process when the fix asks for
 * it.
 */
package br.com.quadaro.taxi.drivermachine;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import br.com.quadaro.taxi.drivermachine.obj.GCM.MessageController;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.core.BugFixerSSLPriorAndroid6;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.taxista.LoginTaxistaActivity;
import br.com.quadaro.taxi.drivermachine.taxista.MainTaxistaActivity;
import br.com.quadaro.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.EnderecoUtil;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.Serializable;

public class SplashActivity extends BaseActivity {

    private ImageView splashImage;
    /**
     * Each flag is set by a different asynchronous event. go() reads them together, so the order
     * in which they finish does not matter.
     */
    boolean                             splashTimerFinished    = false;
    boolean                             gotConfigBandeira      = false;
    boolean                             playServicesOk         = false;
    boolean                             sslBugOk               = false;
    /**
     * True only between onResume and onPause. Calls to go() made while paused are dropped, and
     * onResume calls go() again so a completion that arrived while paused is not lost.
     */
    boolean                             isRunning              = false;

    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request code of the restart PendingIntent. With FLAG_CANCEL_CURRENT, a pending restart that
     * used the same code is replaced.
     */
    private final static int RESTART_INTENT_NUMBER = 20191209;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.splash);

        splashImage = (ImageView) findViewById(R.id.imgSplash);
        splashImage.setImageResource(R.drawable.splash);

        //show for 3 seconds
        Handler handlerSplash = new Handler();
        handlerSplash.postDelayed(new Runnable() {
            @Override
            public void run() {
                splashTimerFinished = true;
                // If the activity is paused when the timer fires, go() returns early and the next
                // onResume picks the work up.
                go();
            }
        }, 3000);

        ManagerUtil.prepareFXSound(this);

        inicializarDados();
    }

    @Override
    public void onResume(){
        super.onResume();

        isRunning = true;
        // Rechecked on every resume, so returning from the Play services resolution prompt updates
        // the flag.
        playServicesOk = checkPlayServices();
                sslBugOk = checkSSLBug();
        inicializaConfigTaxista();

        // The restart happens only when Play services are usable and the SSL fix reports it needs
        // one. Otherwise the normal flow continues.
        if(playServicesOk && BugFixerSSLPriorAndroid6.getNeedRestart()){
            restartApp();
        }
        else {
            go();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        isRunning = false;
    }



    private void inicializarDados(){
        EnderecoUtil.setListaUFs(this);
    }

    private void inicializaConfigTaxista(){
        // A new fetch is started on each resume only until the configuration has been received.
        if(!gotConfigBandeira) {
            ConfiguracaoTaxistaUtil.forceUpdate(this,false, new ICallback() {
                @Override
                public void callback(String error, Serializable result) {
                    if (error != null || result != null) {
                        // Any config error, or a reply that is not a success, aborts the splash
                        // with the no-internet message.
                        finishWithError(getString(R.string.internetNOK));
                    } else {
                        // The flag is set and go() is called from a posted Runnable, not directly
                        // inside the callback.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                gotConfigBandeira = true;
                                go();
                            }
                        });
                    }
                }
            });
        }
    }


    public void go(){
        if(!isRunning)
            return;

        // All four must hold. For example, if the timer is done but the configuration is still
        // pending, nothing happens until the configuration callback calls go() again.
        if(splashTimerFinished
                && playServicesOk
                && sslBugOk
                && gotConfigBandeira){


            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener( new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            // A non-null result with an empty token matches neither branch, so the
                            // splash stays open without an error.
                            if(instanceIdResult != null){
                                if(!Util.ehVazio(instanceIdResult.getToken())){
                                    carregarProximaTela();
                                }
                            }
                            else{
                                Exception e = new Exception("Erro ao se registrar para notificações push.");
                                CrashUtil.logException(e);
                                finishWithError(e.getMessage());
                            }
                        }
                    });




        }
    }

    private boolean checkSSLBug(){
        return BugFixerSSLPriorAndroid6.doFix(getApplicationContext());
    }

    /**
     * An alarm restarts at ChooseActivity about one second later. System.exit then ends the
     * current process, so the app comes back up in a new one.
     */
    private void restartApp(){
        Intent mStartActivity = new Intent(getApplicationContext(), ChooseActivity.class);

        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), RESTART_INTENT_NUMBER,
                mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager mgr = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);

        System.exit(0);
    }

    public void finishWithError(String msg){
        // The activity finishes once the abort message is dismissed.
        Util.showAbortMessage(this, msg, (error, result) -> SplashActivity.this.finish());
    }

    /**
     * Se não estiver logado, carrega a tela de login
     */
    public void carregarProximaTela(){

        TaxiSetupObj obj = TaxiSetupObj.carregar(this);
        // The main screen opens only if the driver is logged in, the vehicle is confirmed, the
        // app's permissions are granted and the name is non-empty. Failing any one of these logs
        // the user out, stops local message services and opens the login screen.
        if(obj.getLogado() && obj.getVeiculoConfirmado() && ManagerUtil.checkAppPermissions(this) && !Util.ehVazio(obj.getNome())){
            // Entrar direto
            obj.setExibirAvisoCredito(true);

            Intent mainIntent = new Intent(SplashActivity.this, MainTaxistaActivity.class);
            mainIntent.putExtra("br.com.quadaro.drivermachine.MainTaxistaActivity", true);
            SplashActivity.this.startActivity(mainIntent);
        }
        else{
            obj.doLogout(SplashActivity.this);

            // Limpar mensagens locais
            MessageController.getInstance(SplashActivity.this).pararServicos();

            Intent mainIntent = new Intent(SplashActivity.this, LoginTaxistaActivity.class);
            SplashActivity.this.startActivity(mainIntent);
        }
        // Finishing removes the splash from the back stack in both branches.
        finish();
    }


    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();

        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Asks Play services to fix themselves, which may prompt the user, and reports false
            // for now. The next onResume checks again.
            apiAvailability.makeGooglePlayServicesAvailable(this);

            return false;
        }
        return true;
    }
}
