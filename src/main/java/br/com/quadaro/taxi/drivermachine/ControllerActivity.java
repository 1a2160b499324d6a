/*
 * Base activity for driver screens that polls the stored last position on a handler timer, checks
 * GPS and location permission while the driver is free, asks for acceptance of pending terms,
 * shows the route distance to a destination, and manages two floating widgets through
 * FloatingWidgetService. onResume posts validarGps and the in-app widget runnable 300 ms later,
 * and onPause cancels position polling and decides whether the outside-app icon should appear.
 * onActivityResult closes the loops opened by the GPS resolution, terms and permission screens.
 * Static flags, shared by every instance, keep the GPS message and the terms request from being
 * started twice.
 */
package br.com.quadaro.taxi.drivermachine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.quadaro.taxi.drivermachine.gps.GPSDataObj;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.PreferencesObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.ObterTermoAtualService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.servico.rota.BuscarRotaRunnable;
import br.com.quadaro.taxi.drivermachine.servico.rota.RotasObj;
import br.com.quadaro.taxi.drivermachine.taxista.DetalhesCorridaActivity;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;
import br.com.quadaro.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import java.io.Serializable;

public abstract class ControllerActivity extends FooterControllerActivity {

    /**
     * Key used with FloatingWidgetService.getInstanceFromId for the in-app panic alert. It differs
     * from the icon id (11 versus 10), so each widget can be found and stopped on its own.
     */
    public static int FLOATING_ALERT_WIDGET_ID = 11;
    public static int FLOATING_ICON_WIDGET_ID = 10;
    /**
     * Static, so one screen's open GPS dialog blocks the message on every other instance until a
     * dialog button, a successful result or resetShowMessage clears it.
     */
    private static boolean isShowingMensagemGPS = false;
    /**
     * Set when the terms screen returns anything other than RESULT_OK. While it stays true,
     * verificarAtualizacaoPendenteDeTermos does nothing, and only a later RESULT_OK from that
     * screen clears it.
     */
    private static boolean negouAceiteTermos = false;
    /**
     * Keeps at most one ObterTermoAtualService request running across all instances. It is cleared
     * in the service callback, or at once when no acceptance is pending.
     */
    private static boolean termosServiceSendoUsado = false;
    /**
     * Last position read by getGeoLocalizacao, compared with each new reading so that
     * refreshLocalizacao runs only on a change.
     */
    protected GPSDataObj gpsDataObj;
    protected ProgressBar progressBar;
    protected TextView txtPrevisaoDistancia;
    /**
     * Built lazily on the first onResume and then reused, so each resume posts the same runnable
     * object.
     */
    protected Runnable floatingWidgetRunnable;
    /**
     * Subclasses can set this to false to suppress both the in-app alert and the outside icon.
     */
    protected boolean exibirFloatingIcon = true;
    /**
     * A single shared instance lets removeCallbacks cancel the pending poll before a new one is
     * posted, so at most one position read is queued.
     */
    private Runnable geoLocRunnable = new Runnable() {
        @Override
        public void run() {
            getGeoLocalizacao();
        }
    };
    /**
     * Stops a second overlay-permission prompt from being scheduled while one is pending. The
     * callback passed to checkSystemOverlayPermission clears it.
     */
    private boolean requestingOverlayPermission;
    /**
     * Loaded once in onCreate and not reloaded afterwards, so the panic button and
     * pending-acceptance flags keep their values for the life of the screen.
     */
    ConfiguracaoTaxistaSetupObj configObj;
    /**
     * Guards carregarTelaSolicitarPermissao against launching the permission screen twice.
     * onActivityResult clears it for either permission request code.
     */
    boolean solicitandoPermissaoLocalizacao = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be loaded before onResume's delayed work reads getExibe_botao_panico and
        // getAceite_pendente.
        configObj = ConfiguracaoTaxistaSetupObj.carregar(this);
        // Each new screen starts with the GPS message flag cleared, so a dialog left on an earlier
        // screen does not block the message here.
        resetShowMessage();
    }

    /**
     * Hook left empty, called by getGeoLocalizacao only when a changed position passes
     * isGeoLocValid.
     */
    protected void refreshLocalizacao() {
    }

    /**
     * Reads the position saved in shared preferences and reschedules itself: after 2 s when the
     * position changed but is invalid, otherwise after 10 s. Example: the first call has
     * gpsDataObj null and gets an invalid reading, so it shows the toast and retries in 2 s. If
     * the same invalid coordinates come back and GPSDataObj.equals reports them equal, the change
     * branch is skipped and the next poll waits 10 s.
     */
    protected void getGeoLocalizacao() {
        boolean aguardarPosicao = false;
        UltimaPosicaoSetupObj pos = UltimaPosicaoSetupObj.carregarForceSharedPrefs(this);
        GPSDataObj newObj = new GPSDataObj(pos.getLng(), pos.getLat());
        if (!newObj.equals(gpsDataObj)) {
            gpsDataObj = newObj;
            if (isGeoLocValid(gpsDataObj)) {
                refreshLocalizacao();
            } else {
                // A failure to show the toast is swallowed, so the retry below is still scheduled.
                try {
                    Toast.makeText(this, R.string.localizando, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                aguardarPosicao = true;
                // Localização inválida: aguarda 2 segundos antes de solicitar novamente e continua requisitando
                // até os dados serem válidos.
                handler.removeCallbacks(geoLocRunnable);
                handler.postDelayed(geoLocRunnable, 1000 * 2);
            }
        }
        // Runs for an unchanged position and for a changed valid one.
        if (!aguardarPosicao) {
            // Agenda nova leitura da posição em 10 segundos
            handler.removeCallbacks(geoLocRunnable);
            handler.postDelayed(geoLocRunnable, 1000 * 10);
        }
    }

    /**
     * Null counts as invalid. Otherwise Util.invalidPosition decides, called with longitude first
     * and latitude second.
     */
    protected boolean isGeoLocValid(GPSDataObj gpsDataObj) {
        if (gpsDataObj == null) {
            return false;
        }

        return !Util.invalidPosition(gpsDataObj.getLongitude(), gpsDataObj.getLatitude());
    }

    /**
     * Dialog whose OK button cancels it and finishes the activity. Because it is cancelable,
     * dismissing it with back leaves the activity open.
     */
    protected void createGpsDisabledAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.gps_desligado)
                .setTitle(R.string.aviso)
                .setCancelable(true)
                .setIcon(android.R.drawable.ic_dialog_alert);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
                finish();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        isControllerActivity = true;
        // loggedOut is inherited. When it is set, the screen skips the GPS check, the push message
        // and the floating widget scheduling.
        if (loggedOut) {
            return;
        }
        ManagerUtil.unlockPhone(getWindow());
        // Posted 300 ms later rather than called directly, so validarGps runs after onResume has
        // returned.
        handler.postDelayed(this::validarGps, 300);

        // Verifica se o usuário clicou na notificação de nova mensagem para tratar a exibição
        Intent intent = getIntent();
        // The message comes from the notification extra first, and from the PUSH_MESSAGE_KEY
        // preference only when the extra is empty.
        String message = intent.getStringExtra("br.com.quadaro.drivermachine.message_chat_push");
        if (Util.ehVazio(message)) {
            SharedPreferences preferences = getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            message = preferences.getString("PUSH_MESSAGE_KEY", "");
            if (!Util.ehVazio(message)) {
                // Removing the key makes the stored message show only once. commit writes it
                // synchronously.
                preferences.edit().remove("PUSH_MESSAGE_KEY").commit();
            }
        } else {
            // Blanks the extra on the kept intent so a later onResume with the same intent does
            // not show the message again.
            intent.putExtra("br.com.quadaro.drivermachine.message_chat_push", "");
            setIntent(intent);
        }
        Util.hideNotification(this, Util.NOTIF_MENSAGEM_ALERTA);
        if (!Util.ehVazio(message)) {
            Util.showMessageAviso(this, message); // Apresenta a mensagem caso tenha vindo do clique na notificação
        }

        // Removes the outside icon first, since the app is now visible. Then, unless paused by the
        // time it runs, it shows or removes the in-app alert according to
        // verificarExibicaoFloatingWidget.
        if (floatingWidgetRunnable == null) {
            floatingWidgetRunnable = new Runnable() {
                @Override
                public void run() {
                    removerFloatingIcon();
                    if (!isPaused) {
                        if (verificarExibicaoFloatingWidget()) {
                            exibirFloatingAlertNoApp();
                        } else {
                            removerFloatingAlert();
                        }
                    }
                }
            };
        }
        handler.postDelayed(floatingWidgetRunnable, 300);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops position polling while the screen is not resumed.
        handler.removeCallbacks(geoLocRunnable);
        // The outside icon is shown only for a logged-in driver with the widget allowed and
        // available. Otherwise both widgets are stopped.
        if (taxiObj.getLogado() && exibirFloatingIcon && verificarExibicaoFloatingWidget()) {
            exibirFloatingIconForaDoApp();
        } else {
            removerFloatingIcon();
            removerFloatingAlert();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mc = null;
    }

    @Override
    protected void validarGps() {
        if (!isPaused && taxiObj.getStatus() == StatusTaxiEnum.LIVRE && Util.ehVazio(SolicitacaoSetupObj.carregar(this).getSolicitacaoID())) {
            LocationGooglePlayRetriever.getInstance(this).isGPSEnabledAsync(this, new ICallback() {
                @Override
                public void callback(String error, Serializable response) {
                    verificarAtualizacaoPendenteDeTermos();
                }
            }, (error, response) -> showMessageGPS());
        }
    }

    private void verificarAtualizacaoPendenteDeTermos() {
        // The in-use flag is set before getAceite_pendente is read, and it is cleared on both
        // branches so a later check can run again.
        if (!negouAceiteTermos && canShowAlerts() && !termosServiceSendoUsado) {
            termosServiceSendoUsado = true;
            if (configObj.getAceite_pendente()) {
                ObterTermoAtualService service = new ObterTermoAtualService(this, new ICallback() {
                    @Override
                    public void callback(String error, Serializable response) {
                        ObterTermoAtualObj resposta = null;
                        boolean exibir = false;
                        // A null or unsuccessful response opens nothing, but the in-use flag is
                        // still cleared below.
                        if (response != null) {
                            resposta = (ObterTermoAtualObj) response;
                            exibir = resposta.isSuccess();
                        }
                        if (exibir) {
                            TermosUsoPrivacidadeActivity.abrirTelaDeTermosOuPolitica(ControllerActivity.this, resposta.getResponse(), false, false, false, TERMOS_USO_PRIVACIDADE_REQUEST_CODE);
                        }
                        termosServiceSendoUsado = false;
                    }
                });
                // mudarStatusTaxi(true) is called before the request is sent, regardless of its
                // outcome.
                mudarStatusTaxi(true);
                service.setShowProgress(false);
                service.enviar(new ObterTermoAtualObj());
            } else {
                termosServiceSendoUsado = false;
            }
        }
    }

    protected void acompanharSolicitacao() {
        Intent intent = new Intent(this, DetalhesCorridaActivity.class);
        startActivity(intent);
    }

    protected void calcularDistancia(Double latDestino, Double lngDestino) {
        // Skips when either coordinate is null or exactly 0. The origin is the stored last
        // position, not gpsDataObj.
        if (latDestino != null && lngDestino != null && latDestino != 0 && lngDestino != 0) {
            UltimaPosicaoSetupObj pos = UltimaPosicaoSetupObj.carregarForceSharedPrefs(this);
            GPSDataObj posOrigem = new GPSDataObj(pos.getLng(), pos.getLat());
            GPSDataObj posDestino = new GPSDataObj(lngDestino, latDestino);
            // Looks the progress bar up lazily, only when the layout has one.
            if (progressBar == null && findViewById(R.id.progressBar) != null) {
                progressBar = findViewById(R.id.progressBar);
            }
            progressBar.setVisibility(View.VISIBLE);
            BuscarRotaRunnable runn = new BuscarRotaRunnable(posOrigem, posDestino, this, new ICallback() {
                @Override
                public void callback(String error, Serializable response) {
                    try {
                        // The callback runs on the worker thread started below, so view updates
                        // are handed to the inherited handler instead of being made there.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                                if (response != null && Util.ehVazio(error)) {
                                    RotasObj rota = (RotasObj) response;
                                    // Only codErro 0 stores and shows the result. On any error the
                                    // progress bar is simply hidden.
                                    if (rota.getCodErro() == 0) {
                                        gravarDistanciaTempo(rota);
                                        apresentarDistancia(rota.getDistanciaMinima(), rota.getDistanciaMaxima());
                                    }
                                }
                            }

                            private void gravarDistanciaTempo(RotasObj rota) {
                                // Example: distances of 3000 and 5000 m average to 4000 m, stored
                                // as km "4.0". Durations of 600 and 900 average to "750.0"
                                // seconds.
                                Double dist = (rota.getDistanciaMinima() + rota.getDistanciaMaxima()) / 2.0;
                                dist = dist / 1000.0;
                                Double sec = (rota.getDuracaoMaxima() + rota.getDuracaoMinima()) / 2.0;
                                SolicitacaoSetupObj sol = SolicitacaoSetupObj.carregar(ControllerActivity.this);
                                sol.setKm(String.valueOf(dist));
                                sol.setSec(String.valueOf(sec));
                                sol.salvarDistancias(ControllerActivity.this);
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
            new Thread(runn).start();
        }
    }

    /**
     * Takes kilometres. Null or up to 0.01 km (10 m) hides the layout. Below 1 km it shows whole
     * metres, for example 0.35 becomes "350 m", and otherwise two decimals, for example "2.50 Km".
     * The decimal separator follows the default locale of String.format.
     */
    protected void apresentarDistanciaKm(Double distancia) {
        if (txtPrevisaoDistancia == null) {
            txtPrevisaoDistancia = findViewById(R.id.txtPrevisaoDistancia);
        }
        int visibility = View.INVISIBLE;
        if (distancia == null || distancia <= 0.01) {
            visibility = View.GONE;
        } else {
            if (txtPrevisaoDistancia != null) {
                if (distancia < 1) {
                    distancia = distancia * 1000.0;
                    txtPrevisaoDistancia.setText(String.format("%.0f m", distancia));
                } else {
                    txtPrevisaoDistancia.setText(String.format("%.2f Km", distancia));
                }
            }
            visibility = View.VISIBLE;
        }
        findViewById(R.id.layDistanciaPassageiro).setVisibility(visibility);
    }

    /**
     * Uses the same km thresholds as apresentarDistanciaKm and appends the time in parentheses
     * when it exceeds 0.01. The time is truncated with intValue before Util.formataTempo formats
     * it.
     */
    protected void apresentarDistanciaTempo(Double distancia, Double tempo) {
        if (txtPrevisaoDistancia == null) {
            txtPrevisaoDistancia = findViewById(R.id.txtPrevisaoDistancia);
        }
        String texto = "";
        if (distancia == null || distancia <= 0.01) {
            findViewById(R.id.layDistanciaPassageiro).setVisibility(View.GONE);
            return;
        } else {
            if (txtPrevisaoDistancia != null) {
                if (distancia < 1) {
                    // texto is still empty here, so this concatenation equals an assignment.
                    texto = texto + String.format("%.0f m", distancia * 1000.0);
                } else {
                    texto = String.format("%.2f Km", distancia);
                }
            }
            if (tempo != null && tempo > 0.01) {
                texto = texto + " (" + Util.formataTempo(this, tempo.intValue()) + ")";
            }
        }
        txtPrevisaoDistancia.setText(texto);
        findViewById(R.id.layDistanciaPassageiro).setVisibility(View.VISIBLE);
    }

    /**
     * Takes metres. A zero minimum hides the layout. Both ends are converted to km for
     * Util.formatarKilometragem and get the metre suffix below 1000 and the km suffix otherwise.
     * Example: 800 and 1500 give the formatted 0.8 with passageiro_m, then " - " and the formatted
     * 1.5 with passageiro_km. An equal or smaller maximum shows a single value.
     */
    protected void apresentarDistancia(double mtsMin, double mtsMax) {
        if (progressBar == null && findViewById(R.id.progressBar) != null) {
            progressBar = findViewById(R.id.progressBar);
            // The bar is hidden only when it is first found here. An already cached bar keeps its
            // visibility.
            progressBar.setVisibility(View.INVISIBLE);
        }
        if (txtPrevisaoDistancia == null && findViewById(R.id.txtPrevisaoDistancia) != null) {
            txtPrevisaoDistancia = findViewById(R.id.txtPrevisaoDistancia);
        }
        String texto;
        int visibility = View.INVISIBLE;
        if (mtsMin == 0) {
            visibility = View.GONE;
        } else {
            texto = Util.formatarKilometragem(0.001 * mtsMin);
            if (mtsMin < 1000) {
                texto = texto + getResources().getString(R.string.passageiro_m);
            } else {
                texto = texto + getResources().getString(R.string.passageiro_km);
            }
            if (mtsMin < mtsMax) {
                String texto2 = Util.formatarKilometragem(0.001 * mtsMax);
                if (mtsMax < 1000) {
                    texto = texto + " - " + texto2 + getResources().getString(R.string.passageiro_m);
                } else {
                    texto = texto + " - " + texto2 + getResources().getString(R.string.passageiro_km);
                }
            }
            txtPrevisaoDistancia.setText(texto);
            visibility = View.VISIBLE;
        }
        findViewById(R.id.layDistanciaPassageiro).setVisibility(visibility);
    }

    /**
     * Returns true only when the widgets are allowed, at least one widget preference is on, GPS is
     * enabled or the status is not LIVRE, and overlay permission is held. Without the permission
     * it returns false and may schedule a single permission prompt.
     */
    protected boolean verificarExibicaoFloatingWidget() {
        PreferencesObj preferences = PreferencesObj.getInstance(this);
        if (exibirFloatingIcon && (preferences.isExibirFloatingAlert() || preferences.isExibirFloatingWidget())) {
            // When the driver is not LIVRE, the GPS state does not matter.
            if (LocationGooglePlayRetriever.getInstance(this).isGPSEnabled(this) || !taxiObj.getStatus().equals(StatusTaxiEnum.LIVRE)) {
                if (!ManagerUtil.hasSystemOverlayPermission(this)) {
                    if (!canShowAlerts()) {
                        return false;
                    }
                    if (!requestingOverlayPermission) {
                        requestingOverlayPermission = true;
                        ICallback callback = (error, response) -> {
                            // This callback tells the driver which items could not be shown, turns
                            // the floating widget preferences off and allows a later prompt.
                            if (configObj.getExibe_botao_panico()) {
                                Util.showMessageAviso(this, "Não foi possível exibir os seguintes itens:\n- Botão de pânico\n- Ícone flutuante\n\nPara habilita-los, marque no menu de personalizações.");
                            } else {
                                Util.showMessageAviso(this, "Não foi possível exibir o seguinte item:\n- Ícone flutuante\n\nPara habilitá-lo, marque no menu de personalizações.");
                            }
                            preferences.setFloatingWidgetPrefs(false);
                            requestingOverlayPermission = false;
                        };
                        // Waits 2 s and then checks again, because the screen may have paused or
                        // stopped allowing alerts meanwhile.
                        handler.postDelayed(() -> {
                            if (canShowAlerts() && !isPaused) {
                                if (configObj.getExibe_botao_panico()) {
                                    ManagerUtil.checkSystemOverlayPermission(this, "Habilite a opção \"Permitir sobreposição a outros apps\" na tela a seguir para habilitar o botão de pânico e o ícone flutuante", callback);
                                } else {
                                    ManagerUtil.checkSystemOverlayPermission(this, "Habilite a opção \"Permitir sobreposição a outros apps\" na tela a seguir para habilitar o ícone flutuante", callback);
                                }
                            }
                        }, 2000);
                    }
                    return false;
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    protected void exibirFloatingAlertNoApp() {
        // Requires the alert preference, the panic button setting and exibirFloatingIcon. It
        // starts the service only when no widget with id 11 exists, so repeated resumes do not
        // stack alerts. A tap triggers the panic toast action, a long press the panic action, and
        // there is no dismiss action.
        if (PreferencesObj.getInstance(this).isExibirFloatingAlert() && configObj.getExibe_botao_panico() && exibirFloatingIcon) {
            FloatingWidgetService.FloatingWidget instance = FloatingWidgetService.getInstanceFromId(FLOATING_ALERT_WIDGET_ID);
            if (instance == null) {
                Intent floatingAlert = new Intent(this, FloatingWidgetService.class);
                floatingAlert.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_ID, FLOATING_ALERT_WIDGET_ID);
                floatingAlert.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_FOREGROUND, R.drawable.warning_icon);
                floatingAlert.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_ON_CLICK_ACTION, FloatingWidgetService.FloatingWidgetActionEnum.TOAST_PANICO.getData());
                floatingAlert.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_ON_LONG_CLICK_ACTION, FloatingWidgetService.FloatingWidgetActionEnum.PANICO.getData());
                floatingAlert.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_SHOW_DISMISS_ACTION, false);
                startService(floatingAlert);
            }
        } else {
            removerFloatingAlert();
        }
    }

    protected void exibirFloatingIconForaDoApp() {
        final PreferencesObj preferences = PreferencesObj.getInstance(this);
        // Below API 23 (Marshmallow) the overlay permission is not checked at all.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ManagerUtil.hasSystemOverlayPermission(this)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 300 ms, the in-app alert is removed if this is no longer the
                    // controller screen or the app is in the background. The icon starts only if
                    // the app is in the background at that moment.
                    if (!isControllerActivity || isBackground) {
                        removerFloatingAlert();
                    }
                    if (preferences.isExibirFloatingWidget() && isBackground) {
                        Intent floatingWidget = new Intent(ControllerActivity.this, FloatingWidgetService.class);
                        floatingWidget.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_ID, FLOATING_ICON_WIDGET_ID);
                        floatingWidget.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_ON_CLICK_ACTION, FloatingWidgetService.FloatingWidgetActionEnum.BRING_APP_TO_FOREGROUND.getData());
                        // A long press triggers panic only when the panic button setting and the
                        // alert preference are both on. A tap always brings the app to the
                        // foreground.
                        if (configObj.getExibe_botao_panico() && preferences.isExibirFloatingAlert()) {
                            floatingWidget.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_ON_LONG_CLICK_ACTION, FloatingWidgetService.FloatingWidgetActionEnum.PANICO.getData());
                        }
                        startService(floatingWidget);
                    }
                }
            }, 300);
        }
    }

    protected void removerFloatingAlert() {
        // Stops the widget registered under the alert id. If none exists, nothing happens.
        FloatingWidgetService.FloatingWidget instance = FloatingWidgetService.getInstanceFromId(FLOATING_ALERT_WIDGET_ID);
        if (instance != null) {
            instance.doStop();
        }
    }

    protected void removerFloatingIcon() {
        // Same as removerFloatingAlert, but for the icon id.
        FloatingWidgetService.FloatingWidget instance = FloatingWidgetService.getInstanceFromId(FLOATING_ICON_WIDGET_ID);
        if (instance != null) {
            instance.doStop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused GPS resolution calls showMessageGPS. Acceptance only clears the message flag.
        if (requestCode == ManagerUtil.GPS_RESOLUTION_REQUEST_CODE) {
            if (resultCode != Activity.RESULT_OK) {
                showMessageGPS();
            } else {
                isShowingMensagemGPS = false;
            }
        } else if (requestCode == TERMOS_USO_PRIVACIDADE_REQUEST_CODE) {
            // Any result other than RESULT_OK, including a back press, counts as refusing the
            // terms.
            if (resultCode == Activity.RESULT_OK) {
                negouAceiteTermos = false;
            } else {
                negouAceiteTermos = true;
            }
        } else if (requestCode == ManagerUtil.ACTIVITY_RESULT_TELA_PERMISSAO_LOCALIZACAO || requestCode == ManagerUtil.ACTIVITY_RESULT_TELA_PERMISSAO_LOCALIZACAO_LIVRE) {
            // On refusal, mudarStatusTaxi(true) is called and the local status is set to OCUPADO.
            // On acceptance, the LIVRE request code calls mudarStatusTaxi(false), while the other
            // code asks the polling service, when present, to refresh the status now.
            solicitandoPermissaoLocalizacao = false;
            if (resultCode != Activity.RESULT_OK) {
                mudarStatusTaxi(true);
                taxiObj.setStatus(StatusTaxiEnum.OCUPADO);
            } else {
                isShowingMensagemGPS = false;
                if (requestCode == ManagerUtil.ACTIVITY_RESULT_TELA_PERMISSAO_LOCALIZACAO_LIVRE) {
                    mudarStatusTaxi(false);
                } else if (mc.getPollingService() != null) {
                    mc.getPollingService().callServiceStatusNow();
                }
                // Sends PROVIDERS_CHANGED_ACTION through LocalBroadcastManager, so only receivers
                // registered with it in this process hear it.
                Intent modeChangedIntent = new Intent(LocationManager.PROVIDERS_CHANGED_ACTION);
                LocalBroadcastManager.getInstance(this).sendBroadcast(modeChangedIntent);
            }
        }
    }

    // isShowingMensagemGPS impede que a mensagem a seguir seja exibida mais de uma vez ao mesmo tempo.
    public synchronized void showMessageGPS() {
        // Without location permission it only opens the permission screen, and only for a LIVRE
        // driver, leaving the flag unset because that screen has its own guard. Otherwise it sets
        // the flag and posts the dialog. The dialog asks for Wi-Fi scanning when GPS is already
        // on, and for enabling GPS when it is off.
        if (!canShowAlerts()) {
            return;
        }
        if (!isShowingMensagemGPS) {
            LocationGooglePlayRetriever retriever = LocationGooglePlayRetriever.getInstance(this);
            if (retriever.getGpsStatus() == LocationGooglePlayRetriever.GPS_STATUS_SEM_PERMISSAO) {
                if (taxiObj.getStatus() == StatusTaxiEnum.LIVRE) {
                    carregarTelaSolicitarPermissao(false);
                }
            } else {
                // Set before posting, so a second call arriving before the dialog appears is
                // refused.
                isShowingMensagemGPS = true;
                handler.post(()->{
                    String message;
                    String buttonText;
                    if (retriever.isGPSEnabled(this)) {
                        message = "Ative a localização com \"busca por Wi-Fi\" para melhorar a precisão e receber novas corridas.";
                        buttonText = "Ativar";
                    } else {
                        message = "O GPS precisa ficar habilitado para que o aplicativo possa receber novas corridas.";
                        buttonText = "Habilitar GPS";
                    }
                    Util.showMessage(this, "Aviso", 0, message, false, buttonText, (erro, resposta) -> {
                        // Both turnGPSOn callbacks clear the flag, so the message can return
                        // whether enabling succeeds or fails.
                        ManagerUtil.turnGPSOn(this, (erro2, resposta2) -> {
                            isShowingMensagemGPS = false;
                        }, (erro2, resposta2) -> {
                            isShowingMensagemGPS = false;
                        });
                    }, "Ficar ocupado", (erro, resposta) -> {
                        // Choosing to stay busy calls mudarStatusTaxi(true) and clears the flag.
                        mudarStatusTaxi(true);
                        isShowingMensagemGPS = false;
                    });
                });
            }
        }
    }

    /**
     * Static, so it clears the flag shared by all instances. onCreate calls it for every new
     * screen.
     */
    public static void resetShowMessage() {
        isShowingMensagemGPS = false;
    }

    /**
     * toTakeTrip selects the LIVRE request code, which makes onActivityResult call
     * mudarStatusTaxi(false) once permission is granted.
     */
    public void carregarTelaSolicitarPermissao(boolean toTakeTrip) {
        if (!isPaused && !solicitandoPermissaoLocalizacao) {
            solicitandoPermissaoLocalizacao = true;
            Intent intent = new Intent(this, SolicitarPermissaoActivity.class);
            intent.putExtra(SolicitarPermissaoActivity.INTENT_TIPO_PERMISSAO, SolicitarPermissaoActivity.PERMISSAO_LOCALIZACAO);
            startActivityForResult(intent, toTakeTrip? ManagerUtil.ACTIVITY_RESULT_TELA_PERMISSAO_LOCALIZACAO_LIVRE : ManagerUtil.ACTIVITY_RESULT_TELA_PERMISSAO_LOCALIZACAO);
        }
    }

    /**
     * Returns true at once when permission may be ignored or is held. Otherwise it opens the
     * permission screen in toTakeTrip mode and returns false, leaving the status change to
     * onActivityResult.
     */
    public boolean podeMudarStatusTaxi(boolean ignorarPermissao) {
        if (ignorarPermissao || ManagerUtil.hasLocationPermissions(this)) {
            return true;
        } else {
            carregarTelaSolicitarPermissao(true);
            return false;
        }
    }

    /**
     * Default true. Subclasses can return false to suppress the terms request, the overlay prompt
     * and the GPS message.
     */
    protected boolean canShowAlerts() {
        return true;
    }
}
