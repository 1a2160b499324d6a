/*
 * Handles Firebase Cloud Messaging token refreshes and incoming pushes. onNewToken saves the token
 * and app version code in FcmConfigObj and, for a logged-in driver with a polling service,
 * triggers an immediate position call. onMessageReceived parses the RemoteMessage into a
 * PushPayloadObj and filters it by expiry, type, login state and the shared rejected-request list.
 * It then posts the payload to the main thread, where the first matching type check picks the
 * MessageController handler.
 */
package br.com.quadaro.taxi.drivermachine;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import br.com.quadaro.taxi.drivermachine.obj.GCM.MessageController;
import br.com.quadaro.taxi.drivermachine.obj.GCM.PushObjFactory;
import br.com.quadaro.taxi.drivermachine.obj.GCM.PushPayloadObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class TxmFirebaseMessagingService extends FirebaseMessagingService {

    public static final int NOTIFICATION_ID = 1;

    /**
     * Holds only the latest token seen by this service instance; the copy kept across restarts is
     * the one saved in FcmConfigObj.
     */
    public String push_token;
    private RejeitarListSetupObj listaIdsRejeitados;

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        this.push_token = token;
        CrashUtil.log("FCMDBG - New token: " + token);

        // Armazena o token e a versão do app no celular
        FcmConfigObj obj = FcmConfigObj.carregar(TxmFirebaseMessagingService.this);
        obj.setToken(token);
        obj.setVersion(ManagerUtil.getAppVersionCode(TxmFirebaseMessagingService.this));
        obj.salvar(TxmFirebaseMessagingService.this);

        /** Com um taxista logado, chama o service de polling, que atualizará o token.
         *
         */
        if (TaxiSetupObj.carregar(this).getLogado() && MessageController.getInstance(this).getPollingService() != null) {
            MessageController.getInstance(this).getPollingService().callServicePosicaoNow();
        }


    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FCMDBG", "From: " + remoteMessage.getFrom());

        PushPayloadObj pobj = PushObjFactory.createPushObj(remoteMessage);
        TaxiSetupObj obj = TaxiSetupObj.carregar(getApplicationContext());
        // Shared list of request ids the driver rejected, used below to drop pushes for those
        // requests.
        listaIdsRejeitados = RejeitarListSetupObj.getInstance();
        boolean exibirNotificacao = false;
        // Expired pushes are never handled. Chat message pushes pass regardless of login state.
        if (!PushObjFactory.pushIsExpired(pobj)) {
            if (PushObjFactory.isNovaMensagemConversaPush(pobj)) {
                exibirNotificacao = true;

            } else {
                if (obj.getLogado()) {
                    // Pushes que não são de ponto de apoio só são exibidos se a solicitação não foi rejeitada
                    if (PushObjFactory.isPontoApoioPush(pobj)) {
                        exibirNotificacao = true;
                    } else if (!listaIdsRejeitados.isSolicitacaoIDRejected(pobj.getId())) {
                        exibirNotificacao = true;
                    }

                } else {
                    // With no driver logged in, only alert and log-request pushes get through;
                    // every other type is dropped.
                    if (PushObjFactory.isMessageAlert(pobj) || PushObjFactory.isLogSolicitacaoPush(pobj)) {
                        exibirNotificacao = true;
                    }

                }
            }
        }

        if (exibirNotificacao) {
            // Firebase calls onMessageReceived off the main thread, so the handlers run via the
            // main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Order matters, since the first matching check wins; any type not listed
                    // falls through to notificationFromGCMArrived. After logging out, only chat,
                    // alert and log-request pushes reach this point.
                    if (PushObjFactory.isNovaMensagemConversaPush(pobj)) {
                        // The login state read when the push arrived is passed along, so the
                        // handler can treat chat messages differently for a logged-out user.
                        MessageController.getInstance(getApplicationContext()).notificationMessageFromGCMArrived(getApplicationContext(), pobj, obj.getLogado());
                    } else if (PushObjFactory.isMessageAlert(pobj)) {
                        MessageController.getInstance(getApplicationContext()).notificationMessageAlertArrived(getApplicationContext(), pobj);
                    } else if (PushObjFactory.isLogSolicitacaoPush(pobj)) {
                        MessageController.getInstance(getApplicationContext()).notificationLogRequestArrived(getApplicationContext(), pobj);
                    } else if (PushObjFactory.isUpdateConfiguracao(pobj)) {
                        MessageController.getInstance(getApplicationContext()).notificationUpdateConfiguracao(getApplicationContext(), pobj);
                    } else if (PushObjFactory.isFcmPing(pobj)) {
                        MessageController.getInstance(getApplicationContext()).notificationFcmPing(pobj);
                    } else if (PushObjFactory.isCorridaDisponivelPush(pobj)) {
                        MessageController.getInstance(getApplicationContext()).notificationCorridaDisponivel();
                    } else if (PushObjFactory.isMchPayOperacaoCredito(pobj)) {
                        MessageController.getInstance(getApplicationContext()).notificationOperacaoCredito(pobj);
                    } else if (PushObjFactory.isMchPayCreditosInsuficientes(pobj)) {
                        MessageController.getInstance(getApplicationContext()).notificationCreditosInsuficientes(pobj);
                    } else if (PushObjFactory.isForceLogout(pobj)) {
                        MessageController.getInstance(getApplicationContext()).notificationForceLogout(pobj);
                    } else if (PushObjFactory.isTaxistasAtivos(pobj)) {
                        MessageController.getInstance(getApplicationContext()).notificationTaxistasAtivos(pobj);
                    } else {
                        MessageController.getInstance(getApplicationContext()).notificationFromGCMArrived(getApplicationContext(), pobj);

                    }
                }
            });
        }
    }

    /**
     * Wraps a single token string in a package-visible field.
     */
    public static class FcmToken {
        String token;

        public FcmToken(String token) {
            this.token = token;
        }
    }
}
