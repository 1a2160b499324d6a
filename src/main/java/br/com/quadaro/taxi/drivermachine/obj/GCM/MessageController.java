/*
 * Routes push payloads and polling results to the screens registered as receivers, and falls back
 * to system notifications or to launching an activity when no suitable receiver is registered. It
 * is a process-wide singleton: getInstance must run first, because it loads the stored taxi and
 * request setup and keeps the application context that every other method uses. Dispatch methods
 * check which receiver interfaces are present (status, request, chat, support point) to choose
 * between calling receivers, updating stored state, notifying, or opening a screen.
 * iniciarServicos takes a partial wake lock, then starts and binds the polling service;
 * getPollingService returns null until the binding callback has run. pararServicos reverses this:
 * it unbinds and stops the service, cancels notifications and releases the lock.
 */
package br.com.quadaro.taxi.drivermachine.obj.GCM;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import br.com.quadaro.taxi.drivermachine.BaseFragmentActivity;
import br.com.quadaro.taxi.drivermachine.CreditosInsuficientesPopupActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.TipoCorridaEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.Conversa;
import br.com.quadaro.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.quadaro.taxi.drivermachine.obj.json.ListaMensagensObj;
import br.com.quadaro.taxi.drivermachine.obj.json.MensagemJson;
import br.com.quadaro.taxi.drivermachine.obj.json.StatusCorridaTaxistaObj;
import br.com.quadaro.taxi.drivermachine.obj.json.TaxiPosicaoObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.PreferencesObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.CorridasDisponiveisService;
import br.com.quadaro.taxi.drivermachine.servico.LogCorridaService;
import br.com.quadaro.taxi.drivermachine.servico.NotificarRecebimentoPushService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.servico.mensageria.ListaMensagensService;
import br.com.quadaro.taxi.drivermachine.taxista.CorridasActivity;
import br.com.quadaro.taxi.drivermachine.taxista.LoginTaxistaActivity;
import br.com.quadaro.taxi.drivermachine.taxista.MainTaxistaActivity;
import br.com.quadaro.taxi.drivermachine.taxista.msgs.MensagensActivity;
import br.com.quadaro.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;
import br.com.quadaro.taxi.drivermachine.util.location.TrajetoManager;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageController {

	/**
	 * Created lazily by getInstance and never reset by the code here, so every caller shares the
	 * first instance.
	 */
	private static MessageController instance;

	/**
	 * Stays null until the first addClientReceiver. Order matters: notificationMessageAlertArrived
	 * shows its dialog on the last element.
	 */
	private ArrayList<IMessageReceiver> clientReceiver;
	/**
	 * Set only from the binding callback, and the disconnect callback leaves it unchanged; until
	 * binding completes, getPollingService returns null and callers skip or log.
	 */
	private PollingService pollingService;

	/**
	 * Notification type passed to showNotification when no BaseFragmentActivity receiver can show
	 * the credit popup.
	 */
	private final int NOTIFICACAO_OPERACAO_CREDITO = 10;

	private static final String POWER_WAKELOCK_NAME = "br.com.quadaro.wakeLock";
	/**
	 * Static and volatile, so one lock object is shared however many times the services are
	 * started; aquireWakeLock creates it on first use.
	 */
	private static volatile PowerManager.WakeLock powerLockStatic = null;


	/**
	 * Loaded once in getInstance and not reloaded by later getInstance calls; notificarCliente
	 * updates and saves this same object.
	 */
	private SolicitacaoSetupObj solObj;
	private TaxiSetupObj taxistaObj;
	/**
	 * Application context, so the singleton never holds an activity; activities started from it
	 * need FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context context;
	private Intent intentFinalizacaoCorridasService;
	/**
	 * Built lazily by startPollingServices and reused to start, bind and stop the same service.
	 */
	private Intent intentPollingService;


    private MessageController(){}


	
	/**
	 * Synchronized so concurrent first calls cannot create two instances; only the first call's
	 * ctx is used, and later ctx arguments are ignored.
	 */
	public static synchronized MessageController getInstance(Context ctx) {
		if (instance == null) {
			instance = new MessageController();
			instance.taxistaObj = TaxiSetupObj.carregar(ctx);
			instance.solObj = SolicitacaoSetupObj.carregar(ctx);
			instance.context = ctx.getApplicationContext();
		}
		return instance;
	}
	
	
	/**
	 * Duplicates, judged by equals through contains, are ignored, so a screen registering twice is
	 * called back once.
	 */
	public void addClientReceiver(IMessageReceiver cr) {
		if (clientReceiver == null) {
			clientReceiver = new ArrayList<>();
		} 
		if (! clientReceiver.contains(cr)) {
			clientReceiver.add(cr);
		}
	}

	/**
	 * Does nothing if no receiver was ever added; removing a receiver that is not present just
	 * leaves an equal copy of the list.
	 */
	public void removeClientReceiver(IMessageReceiver cr) {
		if (clientReceiver == null) {
			return;
		} else {
			// Copies the list without cr, so a loop already walking the old list is not disturbed.
			ArrayList<IMessageReceiver> novaLista = new ArrayList<>(clientReceiver);
			novaLista.remove(cr);
			clientReceiver = novaLista;
		}
	}

	/**
	 * True as soon as one registered receiver implements IStatusChangeReceiver; with no list it
	 * returns false. Callers use false to decide to notify or open screens themselves.
	 */
	private boolean isExistStatusChangeReceiver() {
		boolean result = false;
		if (clientReceiver != null) {
			for (IMessageReceiver cr : clientReceiver) {
				try {
					if (cr instanceof IStatusChangeReceiver) {
						return true;
					}
				} catch (Exception e) {
					// Nada
				}
			}
		}
		return result;
	}
	
	/**
	 * notificarCliente launches the main screen for available rides only when this returns false.
	 */
	private boolean isExistSolicitacaoReceiver() {
		boolean result = false;
		if (clientReceiver != null) {
			for (IMessageReceiver cr : clientReceiver) {
				try {
					if (cr instanceof ISolicitacaoReceiver) {
						return true;
					}
				} catch (Exception e) {
					// Nada
				}
			}
		}
		return result;
	}

	/**
	 * When true, foreground chat pushes go only to chat receivers instead of popups or
	 * notifications.
	 */
	private boolean isExistChatReceiver() {
		boolean result = false;
		if (clientReceiver != null) {
			for (IMessageReceiver cr : clientReceiver) {
				try {
					if (cr instanceof IChatReceiver) {
						return true;
					}
				} catch (Exception e) {
					// Nada
				}
			}
		}
		return result;
	}

	/**
	 * Support-point pushes and TaxiPosicaoObj polling results reach receivers only when this is
	 * true.
	 */
	private boolean isExistPontoApoioReceiver() {
		boolean result = false;
		if (clientReceiver != null) {
			for (IMessageReceiver cr : clientReceiver) {
				try {
					if (cr instanceof IPontoApoioReceiver) {
						return true;
					}
				} catch (Exception e) {
					// Nada
				}
			}
		}
		return result;
	}

	/**
	 * True if the list has at least one element; a list emptied by removals returns false, the
	 * same as a null list.
	 */
	private boolean isExistAnyReceiver() {
		boolean result = false;
		if (clientReceiver != null) {
			for (IMessageReceiver cr : clientReceiver) {
					return true;
			}
		}
		return result;
	}

	
	/**
	 * Sent to every receiver, whatever interface it implements.
	 */
	public void newFcmTokenArrived(Object message) {
		callClient(message);
	}

    /**
     * Order of checks: in the background a notification is always shown; in the foreground, chat
     * receivers get the payload if any exist; otherwise the popup preference opens the messages
     * screen; otherwise a notification is shown if the push has text; otherwise the text is
     * fetched from the server.
     */
    public void notificationMessageFromGCMArrived(final Context context, final PushPayloadObj payLoad, final boolean isAppOnForeground) {
        PreferencesObj prefs = PreferencesObj.getInstance(context);
        if(!isAppOnForeground) {
            showChatNotification(payLoad);
        } else {
            if(isExistChatReceiver()) {
                this.callClient(payLoad, true);
            } else {
                if(prefs.isPopupMessages()) {
                    this.bringMessageActivityToFront(payLoad);
                } else {
                    if(!Util.ehVazio(payLoad.getMessage())) {
                        showChatNotification(payLoad);
                    } else {
                        // A push without text still needs both the sequence number sq and a
                        // conversation id before the message can be fetched; if either is empty,
                        // nothing is shown.
                        if(!Util.ehVazio(payLoad.getMensagemWAJson().sq) && !Util.ehVazio(payLoad.getConversaId())) {
                            this.getShowChatNotification(payLoad);
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests the conversation's messages starting after sq - 1 and notifies with the last one
     * returned. Example: sq "15" sends ultima "14". A non-numeric sq makes Integer.valueOf throw
     * NumberFormatException before anything is sent.
     */
    private void getShowChatNotification(final PushPayloadObj payLoad) {
        ICallback callBack = new ICallback() {
            @Override
            public void callback(String tag, Serializable result) {
                // A null result, a failed response or an empty array shows nothing.
                if(result != null) {
                    ListaMensagensObj conversa = (ListaMensagensObj) result;
                    if(conversa.isSuccess() && conversa.getResponse().length > 0) {
                        MensagemJson mensagem = conversa.getResponse()[conversa.getResponse().length - 1];
                        mensagem.eu = false;
                        // A fresh payload carries the conversation id, the fetched message and its
                        // tx as text, and isOpenChat true makes the tap open the chat screen.
                        PushPayloadObj payload = new PushPayloadObj();
                        payload.setConversaId(payLoad.getConversaId());
                        payload.setMensagemWAJson(mensagem);
                        payload.setMessage(mensagem.tx);
                        showChatNotification(payload, true);
                    }
                }
            }
        };
        ListaMensagensService service = new ListaMensagensService(context, callBack);
        ListaMensagensObj parametros = new ListaMensagensObj();
        parametros.setConversa_id(payLoad.getConversaId());
        parametros.setTaxista_id(taxistaObj.getTaxistaID());
        parametros.setUltima(String.valueOf(Integer.valueOf(payLoad.getMensagemWAJson().sq) - 1));
        // Progress display is turned off, since this request runs from a push handler.
        service.setShowProgress(false);
        service.enviar(parametros);

    }


    /**
     * Support-point pushes update the stored last position and return early. Status-change pushes
     * notify with type 1 only when the status is not awaiting acceptance, no status receiver is
     * registered and there is text. Any other event notifies with type 2 whenever there is text.
     */
    public void notificationFromGCMArrived(Context ctx, PushPayloadObj payload) {

		if (PushObjFactory.isPontoApoioPush(payload)) {
			UltimaPosicaoSetupObj lastPos = UltimaPosicaoSetupObj.carregar(ctx);
			// Leaving clears the support point, queue position and punishment text; entering sets
			// the point and queue position and leaves the punishment text as it was.
			if (payload.isPASaida()) {
				lastPos.setPontoApoio("");
				lastPos.setPosicaoFilaPA("");
				lastPos.setTextoPunicao("");
			} else {
				lastPos.setPontoApoio(payload.getPontoApoio());
				lastPos.setPosicaoFilaPA(payload.getPosicaoFila());
			}
			// Saved before any receiver is called, and saved even when no support-point receiver
			// exists.
			lastPos.salvarMensageriaPALogs(ctx);
			if (isExistPontoApoioReceiver()) {
				this.callClient(payload);
			}
			return;
		}

		// With no status receiver registered, the notification is the only way this push reaches
		// the user.
		boolean isExibirNotificacaoAppFechado = ! isExistStatusChangeReceiver();
		String mensageriaText = getPushNotificationText(payload);
		if (GCMConstants.GCM_TIPO_EVENTO_SOLICITACAO_MUDANCA_STATUS.equals(payload.getTipoEvento())) {
			String statusSolicitacao = payload.getStatus();
			if (! GCMConstants.GCM_STATUS_SOLICITACAO_AGUARDANDO_ACEITE.equals(statusSolicitacao) &&
					isExibirNotificacaoAppFechado &&
					! (mensageriaText == null || Util.ehVazio(mensageriaText))) {
				this.showNotification(payload.getMessage(), 1);
			}
		} else {
			if (! (mensageriaText == null || Util.ehVazio(mensageriaText))) {
				this.showNotification(mensageriaText, 2);
			}
		}
	}

	/**
	 * Returns null to suppress the text when a push says the request is awaiting acceptance while
	 * the stored request is already accepted or in progress. Example: push AGUARDANDO_ACEITE,
	 * stored EM_ANDAMENTO gives null. Any exception, such as no stored request, also returns null,
	 * which suppresses the notification.
	 */
	private String getPushNotificationText(PushPayloadObj payload) {
		try {
			String status = solObj.getSolicitacao().getStatusSolicitacao().getStatus();
			String pushStatusSolicitacao = payload.getStatus();

			if (StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData().equals(pushStatusSolicitacao)) {
				if (StatusSolicitacaoEnum.ACEITO.getData().equals(status) ||
						StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(status)) {
					return null;
				}
			}
			return payload.getMessage();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * NEW_TASK is required to start an activity from a non-activity context; NO_HISTORY keeps the
	 * messages screen out of the back stack once the user leaves it.
	 */
	private void bringMessageActivityToFront(PushPayloadObj payLoad) {
		Util.dlog("TRAZER TELA DE MENSAGENS PRA FRENTE");
		Intent newIntent = new Intent(context, MensagensActivity.class);
		Conversa conversa = new Conversa(payLoad);
		newIntent.putExtra("br.com.quadaro.drivermachine", conversa);
		newIntent.putExtra("br.com.quadaro.drivermachine.message_chat_push", true);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(newIntent);
	}

	/**
	 * The alert text travels in the message_chat_push extra; here that extra is a String, unlike
	 * the boolean used for the messages screen.
	 */
	private void bringMainTaxistaActivityToFront(PushPayloadObj payLoad) {
		Util.dlog("TRAZER APP PRA FRENTE");
		Intent newIntent = new Intent(context, MainTaxistaActivity.class);
		newIntent.putExtra("br.com.quadaro.drivermachine.MainTaxistaActivity", true);
		newIntent.putExtra("br.com.quadaro.drivermachine.message_chat_push", payLoad.getMessage());
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(newIntent);
	}

    public void showChatNotification(PushPayloadObj payload) {
        this.showChatNotification(payload, false);
    }
    /**
     * Text is "au: message" from the payload's message JSON, or a generic new-message string when
     * the message is empty.
     */
    public void showChatNotification(PushPayloadObj payload, boolean isOpenChat) {
        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final String aviso;
        if (Util.ehVazio(payload.getMessage())) {
            aviso = context.getString(R.string.novaMensagemNotif);
        } else {
            aviso = payload.getMensagemWAJson().au + ": " + payload.getMessage();
        }
        String title = context.getResources().getString(R.string.app_name);

        PendingIntent contentIntent;

        // Request code 0 with FLAG_UPDATE_CURRENT means a newer chat notification overwrites the
        // extras of an earlier pending intent, so tapping opens the latest conversation. Without
        // isOpenChat, the content intent wraps an Intent with no target activity.
        if (isOpenChat) {
            Intent newIntent = new Intent(context, MensagensActivity.class);
            Conversa conversa = new Conversa(payload);
            newIntent.putExtra("br.com.quadaro.drivermachine", conversa);
            newIntent.putExtra("br.com.quadaro.drivermachine.message_chat_push", true);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            contentIntent = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
        }

        // Executive is checked before moto taxi, so if both are true the car icon wins; otherwise
        // the taxi icon stays.
        int icone = R.drawable.ic_taxi_white_24;
        if (Util.isTaxiExecutivo(context)) {
            icone = R.drawable.ic_carro_white_24;
        } else if (Util.isMotoTaxi(context)) {
            icone = R.drawable.ic_moto_machine_white_24;
        }

        Notification notification = new NotificationCompat.Builder(context, Util.NOTIFICATION_CHANNEL_ID)
                // set title
                .setContentTitle(title)
                // set the ticker
                .setTicker(aviso)
                // set a description
                .setContentText(aviso)
                // set the priority
                .setPriority(Notification.PRIORITY_HIGH)
                // set te icone appears in the status bar
                .setSmallIcon(icone)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(aviso))
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                .setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName()
                        + "/" + R.raw.ping_protected))
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build();
        // Fixed id 2, so each chat notification replaces the previous one instead of stacking.
        notificationmanager.notify(2, notification);
    }

	/**
	 * Uses id 4, shared with hidePendentesNotification, and cancels any existing one before
	 * posting, so at most one pending-rides notification is shown.
	 */
	public void showPendentesNotification() {
		NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		final int id = 4;
		notificationmanager.cancel(id);
		
		final String aviso = Util.getDynamicString(context, R.string.notificacao_pendencia);
		String title = context.getResources().getString(R.string.app_name);
		Intent localIntent = new Intent(context, CorridasActivity.class);
		// The tap opens the rides screen on the pending tab.
		localIntent.putExtra("mostrar_aba_padrao", TipoCorridaEnum.PENDENTES.getID());
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		int icone = R.drawable.ic_taxi_white_24;
		if (Util.isTaxiExecutivo(context)) {
			icone = R.drawable.ic_carro_white_24;
		} else if (Util.isMotoTaxi(context)) {
			icone = R.drawable.ic_moto_machine_white_24;
		}

		Notification notification = new NotificationCompat.Builder(context, Util.NOTIFICATION_CHANNEL_ID)
				// set te icone appears in the status bar
				.setSmallIcon(icone)
				// set title
				.setContentTitle(title)
				// set the ticker
				.setTicker(aviso)
				// set a description
				.setContentText(aviso)
				// set the priority
				.setPriority(Notification.PRIORITY_HIGH)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(aviso))
				.setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.build();

		notificationmanager.notify(id, notification);
	}

	public void hidePendentesNotification() {
		NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		final int id = 4;
		notificationmanager.cancel(id);
	}

	public void showNotification(String aviso, int type) {
		Util.showNotification(context, aviso, type);
	}
	
	
	/**
	 * Runs for every message that gets past notificarCliente's early returns, not only status
	 * messages; SolicitacaoSetupObj decides what to take from the message.
	 */
	private void atualizarPersistenciaSolicitacao(Object message) {
		solObj.updateFromStatusCorrida(context, message);
	}

	/**
	 * Synchronized on the singleton. Available rides, when taxistaObj is free and no request
	 * receiver exists, open the main screen and stop there. Position results with no support-point
	 * receiver are dropped. Everything else updates the stored request; status results with no
	 * status receiver are handled here, and all other cases go to every receiver.
	 */
	private synchronized void notificarCliente(final Object message) {

		if (message instanceof CorridasDisponiveisObj && taxistaObj.isLivre() && ! isExistSolicitacaoReceiver()) {
			try {
				CorridasDisponiveisObj corridaNotification = (CorridasDisponiveisObj) message;

                // sem corridas disponiveis, nao redireciona
                if (corridaNotification.getResponse() == null || corridaNotification.getResponse().getDisponiveis() == null || corridaNotification.getResponse().getDisponiveis().length == 0) {
                    return;
                }

				Intent intent = new Intent(context.getApplicationContext(), MainTaxistaActivity.class);
                // Stored before the activity starts, so the main screen can pick the rides up when
                // it opens.
                CorridasDisponiveisService.setCorridasDisponiveis(corridaNotification);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// CLEAR_TASK together with NEW_TASK replaces whatever task the app had, so the
				// main screen becomes the only activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				context.getApplicationContext().startActivity(intent);

			} catch (Exception e) {
				CrashUtil.log(e.getStackTrace().toString());
				CrashUtil.logException(e);
			}
			return;
		} else if (message instanceof TaxiPosicaoObj && ! isExistPontoApoioReceiver()) {
			return;
		}
		final boolean isExibirNotificacaoAppFechado = ! isExistStatusChangeReceiver();
		
		this.atualizarPersistenciaSolicitacao(message);
		
		// A successful, non-cancelled status with no status receiver ends after the persistence
		// step above, with nothing shown.
		if (message instanceof StatusCorridaTaxistaObj && isExibirNotificacaoAppFechado) {
			StatusCorridaTaxistaObj statusCorrida = (StatusCorridaTaxistaObj) message;
			String status = null;
			if (statusCorrida.isSuccess() && statusCorrida.getResponse() != null) {
				 status = statusCorrida.getResponse().getStatusSolicitacao_status();
			}
			// Only status "C" counts as cancelled. A failed response leaves status null but still
			// reaches the block below, which returns to the main screen without the cancellation
			// steps.
			boolean isCancelado = "C".equals(status);
			
			if (! statusCorrida.isSuccess() || isCancelado) {
				
				if (isCancelado) {
					// Cancellation steps: flag the request and save it, play a sound, force a
					// configuration refresh, set taxistaObj free, ask the polling service for an
					// immediate status check if it is bound, clear the stored route for the
					// request, and turn off the authorization redirect.
					solObj.setCanceladaPeloCliente(true);
                    solObj.setShowAppReview(true);
					solObj.salvar(context);
					Util.dlog("PASSAGEIRO CANCELOU ----  BRING TO FRONT");
					ManagerUtil.callTaxiSound(context);

					ConfiguracaoTaxistaUtil.forceUpdate(context, null);

					taxistaObj.setStatus(StatusTaxiEnum.LIVRE);
					if (getPollingService() != null) {
						getPollingService().callServiceStatusNow();
					}
					TrajetoManager.getInstance(context).limparTrajeto(solObj.getSolicitacaoID());
                    MainTaxistaActivity.setRedirectAutorizacao(context, false);
				}

				// LEVA PRA TELA PRINCIPAL.
				Intent intent = new Intent(context.getApplicationContext(), MainTaxistaActivity.class);
				// Static flag set before the launch so MainTaxistaActivity can react to being
				// re-entered this way.
				MainTaxistaActivity.recontextualizacao = true;
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.getApplicationContext().startActivity(intent);
			}
		} else {
			this.callClient(message);
		}
	}

	private void callClient(Object message) {
		this.callClient(message, false);
	}

	/**
	 * With isOnlyChat true, only IChatReceiver instances are called. An exception from one
	 * receiver is printed and the loop moves on to the next. Because removeClientReceiver swaps in
	 * a new list, this loop keeps walking the list it started with.
	 */
	private void callClient(Object message, boolean isOnlyChat) {
		if (clientReceiver != null) {
			for (IMessageReceiver cr : clientReceiver) {
				try {
					if (isOnlyChat) {
						if (cr instanceof IChatReceiver) {
							cr.notificationCallback(message);
						}
					} else {
						cr.notificationCallback(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Entry point for polling results; all routing happens in notificarCliente.
	 */
	public void notificationFromPollingArrived(Object message) {
		this.notificarCliente(message);
	}
	
	public ControlPollingService getPollingService() {
		if (pollingService != null)
			return ((ControlPollingService) pollingService);
		return null;
	}

	/**
	 * Binding is asynchronous, so pollingService stays null until this callback runs. A binder of
	 * any other type is ignored.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className,
	            IBinder binder) {

	    	if (binder instanceof ControlPollingService.ControlePollingBinder) {
		    	pollingService = ((ControlPollingService.ControlePollingBinder) binder).getService();
	    	}
	    }

	    public void onServiceDisconnected(ComponentName className) {
	    }
	};
	
	
	/**
	 * ContextCompat.startForegroundService starts a foreground service on Android 8 and later, and
	 * a plain service earlier. Binding right after gives this class the service reference;
	 * BIND_AUTO_CREATE creates the service if needed.
	 */
	private void startPollingServices() {
		if (intentPollingService == null) {
			intentPollingService = new Intent(context, ControlPollingService.class);
		}
		ContextCompat.startForegroundService(context, intentPollingService);
		doBindPollingServices();
	}
	
	/**
	 * Unbinds first, then stops; each step swallows its own failure, so stopping services that
	 * were never started does not throw.
	 */
	private void stopPollingServices() {
		try {
			doUnbindPollingServices();
		} catch (Exception e) {
			
		}
		try {
			context.stopService(intentPollingService);
		} catch (Exception e) {
			
		}
		
	}

	private void doBindPollingServices() {
		context.bindService(intentPollingService, mConnection, 
	        Context.BIND_AUTO_CREATE);
	}

	private void doUnbindPollingServices() {
		try {
			context.unbindService(mConnection);
		} catch (Exception e) {
			
		}
	}
	
	
	/**
	 * The wake lock is taken before the service starts, so polling is not interrupted while the
	 * device sleeps.
	 */
	public void iniciarServicos() {
		aquireWakeLock();
		startPollingServices();
	}
	
	/**
	 * The lock is reference counted, but it is acquired only when not held, so its count stays at
	 * 1. For example, iniciarServicos called twice then pararServicos once still frees it with one
	 * release.
	 */
	@SuppressLint("InvalidWakeLockTag")
	private void aquireWakeLock() {
		//Pega o serviço de poder do device
		if (powerLockStatic == null) {
			PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			//Cria um novo lock para deixar o celular sempre ligado enquando servicosRunning
			powerLockStatic = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, POWER_WAKELOCK_NAME);
			powerLockStatic.setReferenceCounted(true);
		}
		if (powerLockStatic.isHeld() == false) {
			//Adquire o wake lock (Impedir o celular de desligar)
			powerLockStatic.acquire();
		}
	}
	
	/**
	 * Order: stop polling, clear all app notifications, then release the lock.
	 */
	public void pararServicos() {
		stopPollingServices();
		ManagerUtil.cancelAllNotification(context);
		releaseWakeLock();
	}
	private void releaseWakeLock() {
		if (powerLockStatic != null && powerLockStatic.isHeld()) {
			powerLockStatic.release();		
		}
	}
	
	/**
	 * After stopping services, opens the login screen; CLEAR_TASK with NEW_TASK drops every
	 * existing activity.
	 */
	public void sairApp() {
		pararServicos();
		Intent intent = new Intent(context, LoginTaxistaActivity.class);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

    /**
     * Uploads the GPX route and the ride log for the push's request id, with the FCM token as
     * user_id and the stored taxista id. A missing route or log is replaced by fixed placeholder
     * text; the callback ignores the result.
     */
    public void notificationLogRequestArrived(Context ctx, PushPayloadObj payload) {
	    final String solicitacaoId = payload.getSolicitacaoId();
        ICallback callBack = new ICallback() {
            @Override
            public void callback(String erro, Serializable result) {
            }
        };
        LogCorridaService service = new LogCorridaService(ctx, callBack);
        LogCorridaService.LogCorridaObj logObj = new LogCorridaService.LogCorridaObj();
        logObj.setUser_id(FcmConfigObj.carregar(ctx).getToken());
        logObj.setTaxista_id(TaxiSetupObj.carregar(ctx).getTaxistaID());
        logObj.setSolicitacao_id(solicitacaoId);
        String gpx = TrajetoManager.getInstance(ctx).getCorridaGPX(solicitacaoId);
        logObj.setTrajeto_gpx(Util.ehVazio(gpx) ? "Não foi possível obter o arquivo para o trajeto desejado" : gpx);
        String log_corrida = TrajetoManager.getInstance(ctx).getLogCorrida(solicitacaoId);
        logObj.setLogCorrida(Util.ehVazio(log_corrida) ? "Não foi possível obter o log da corrida desejada" : log_corrida);
        service.enviar(logObj);
    }

    /**
     * Any Throwable from the forced refresh is logged and not passed on to the push handler.
     */
    public void notificationUpdateConfiguracao(Context ctx, PushPayloadObj payload) {
	    try {
            ConfiguracaoTaxistaUtil.forceUpdate(ctx, null);
        } catch (Throwable t) {
            CrashUtil.log("PUSH - UPDATE CONFIGURACAO");
            CrashUtil.logException(t);
        }
    }

    /**
     * Not logged in: the text is saved under PUSH_MESSAGE_KEY and shown as an alert notification.
     * Logged in with a receiver: a dialog plus sound. Otherwise the text is saved and, depending
     * on the popup preference, either the main screen is brought forward or a notification is
     * shown.
     */
    public void notificationMessageAlertArrived(Context ctx, PushPayloadObj payLoad) {
        PreferencesObj prefs = PreferencesObj.getInstance(ctx);
        if (! (TaxiSetupObj.carregar(ctx.getApplicationContext()).getLogado())) {
            SharedPreferences preferencias = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferencias.edit();
            editor.putString("PUSH_MESSAGE_KEY", payLoad.getMessage());
            // commit writes synchronously, so the text is stored before the notification or screen
            // that may read it appears.
            editor.commit();
            Util.showNotification(ctx, ctx.getString(R.string.aviso), payLoad.getMessage(), Util.NOTIF_MENSAGEM_ALERTA);
        } else if(isExistAnyReceiver()) {
            // The most recently added receiver gets the dialog, and it must be a Context: the cast
            // throws ClassCastException otherwise.
            IMessageReceiver recebedor = clientReceiver.get(clientReceiver.size() - 1);
            Util.showMessageAviso((Context) recebedor, payLoad.getMessage());
            ManagerUtil.blimblom();
        } else {
            SharedPreferences preferencias = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferencias.edit();
            editor.putString("PUSH_MESSAGE_KEY", payLoad.getMessage());
            editor.commit();
            if(prefs.isPopupMessages()) {
                this.bringMainTaxistaActivityToFront(payLoad);
            } else {
                Util.showNotification(ctx, ctx.getString(R.string.aviso), payLoad.getMessage(), Util.NOTIF_MENSAGEM_ALERTA);
            }
        }
    }

    /**
     * The server ended this session (the driver signed in on another device): the screen in front
     * logs out with the push's message (BaseFragmentActivity's forced logout receiver).
     */
    public void notificationForceLogout(PushPayloadObj payLoad) {
        Util.sendBroadcastForceLogout(context, payLoad.getMessage());
    }

    /**
     * The server's count of drivers online, in the push's message: kept where the main screen
     * reads it, then the screen in front refreshes it (BaseFragmentActivity's receiver).
     */
    public void notificationTaxistasAtivos(PushPayloadObj payLoad) {
        TaxiSetupObj.carregar(context).setTaxistasAtivos(payLoad.getMessage());
        Util.sendBroadcastTaxistasAtivos(context);
    }

    /**
     * Reports receipt of a ping push back to the server, with force retry turned on. A response
     * whose isSuccess is false is logged along with the error text, or an empty string when there
     * is none.
     */
    public void notificationFcmPing(PushPayloadObj payLoad) {
	    NotificarRecebimentoPushService svc = new NotificarRecebimentoPushService(context, new ICallback() {
            @Override
            public void callback(String erro, Serializable result) {
                if (result != null) {
                    NotificarRecebimentoPushService.RetornarPingObj resultado = (NotificarRecebimentoPushService.RetornarPingObj) result;
                    if (! resultado.isSuccess()) {
                        CrashUtil.logException(new Exception("Registro de push retornou erro: " + (Util.ehVazio(erro) ? "" : erro)));
                    }
                }
            }
        });
	    svc.setForceRetry(true);
	    NotificarRecebimentoPushService.RetornarPingObj obj = new NotificarRecebimentoPushService.RetornarPingObj();

	    // The push's tipoEvento value is what gets sent as the push id.
	    obj.setPushId(payLoad.getTipoEvento());
	    svc.enviar(obj);
    }

    /**
     * Asks the bound service for an immediate ride-request poll; if binding has not completed,
     * only an exception is logged.
     */
    public void notificationCorridaDisponivel() {
	    if (this.getPollingService() != null) {
            try {
                this.getPollingService().callServiceSolicitacaoNow();
            } catch (Exception e) {
                CrashUtil.logException(e);
            }
        } else {
            CrashUtil.logException(new Exception("Erro ao obter pollingService para notificar corrida disponível."));
        }
    }


    /**
     * Needs a bound polling service. tipoEvento "1" to "4" select title, text, icon and whether
     * the operation is a reversal; any other value returns with nothing shown. The amount is
     * formatted with the configured currency symbol.
     */
    public void notificationOperacaoCredito(final PushPayloadObj payload) {
        if (this.getPollingService() != null) {
            final Float valor = payload.getValor();
            final String tipoEvento = payload.getTipoEvento();
            String siglaMoeda = ConfiguracaoTaxistaSetupObj.carregar(context).getSiglaMoeda();

            final String message;
            final String title;
            final boolean isEstorno;
            final int icone;
            if ("1".equals(tipoEvento)) {
                title = context.getString(R.string.mpay_push_recarga_titulo);
                message = context.getString(R.string.mpay_push_recarga_mensagem, Util.formatarMoeda(valor, siglaMoeda));
                isEstorno = false;
                icone = R.drawable.ic_creditos_depositados;
            } else if ("2".equals(tipoEvento)) {
                title = context.getString(R.string.mpay_push_saque_titulo);
                message = context.getString(R.string.mpay_push_saque_mensagem, Util.formatarMoeda(valor, siglaMoeda));
                isEstorno = false;
                icone = R.drawable.ic_creditos_sacados;
            } else if ("3".equals(tipoEvento)) {
                title = context.getString(R.string.mpay_push_estorno_titulo);
                message = context.getString(R.string.mpay_push_estorno_mensagem_retirado, Util.formatarMoeda(valor, siglaMoeda));
                isEstorno = true;
                icone = R.drawable.ic_creditos_sacados;
            } else if ("4".equals(tipoEvento)) {
                title = context.getString(R.string.mpay_push_estorno_titulo);
                message = context.getString(R.string.mpay_push_estorno_mensagem_adicionado, Util.formatarMoeda(valor, siglaMoeda));
                isEstorno = true;
                icone = R.drawable.ic_creditos_depositados;
            } else {
                return;
            }

            boolean naoExibiuPopup = true;

            // Only the first BaseFragmentActivity receiver handles the popup, because of the
            // break. If there is none, naoExibiuPopup stays true and a system notification is
            // shown instead.
            if (clientReceiver != null) {
                for (final IMessageReceiver receiver : clientReceiver) {
                    try {
                        if (receiver instanceof BaseFragmentActivity) {
                            // new Handler() needs a Looper on the calling thread; if it throws,
                            // the catch prints the error, naoExibiuPopup stays true and the next
                            // receiver is tried.
                            Handler handler = new Handler();
                            handler.postDelayed(() -> {
                                BaseFragmentActivity activity = (BaseFragmentActivity) receiver;
                                // Checked after the 1500 ms delay: a screen paused, finishing or
                                // destroyed by then gets no refresh, dialog or sound.
                                if (! activity.isPaused() && ! activity.isFinishing() && ! activity.isDestroyed()) {
                                    getPollingService().callServicePosicaoNow();
                                    getPollingService().callServiceSolicitacaoNow();
                                    Util.showMessageAvisoNovo((Context) receiver, title, icone, message, null);
                                    if (isEstorno) {
                                        ManagerUtil.playNotificacaoEstorno(context);
                                    } else {
                                        ManagerUtil.playNotificacaoCredito(context);
                                    }
                                    if (receiver instanceof MainTaxistaActivity || receiver instanceof CorridasActivity) {
                                        // Only the main and rides screens get the payload,
                                        // delivered through the polling service's post after the
                                        // dialog is shown.
                                        getPollingService().post(() -> receiver.notificationCallback(payload));
                                    }
                                }
                            }, 1500);
                            naoExibiuPopup = false;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (naoExibiuPopup) {
                showNotification(message, NOTIFICACAO_OPERACAO_CREDITO);
            }
        } else {
            CrashUtil.logException(new Exception("Erro ao obter pollingService para notificar corrida disponível."));
        }
    }

    /**
     * Reloads the request setup from storage into a local that shadows the field. Any stored
     * request id counts as a ride in progress and shows nothing. Otherwise the popup opens only
     * when the user is logged in and a minimum in-person balance is configured.
     */
    public void notificationCreditosInsuficientes(PushPayloadObj payload) {
        TaxiSetupObj pref = TaxiSetupObj.carregar(context.getApplicationContext());
        SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(context);
	    boolean isTemCorridaEmAndamento = ! Util.ehVazio(solObj.getSolicitacaoID());
	    Float minimoPresencial = ConfiguracaoTaxistaSetupObj.carregar(context).getSaldo_minimo_corrida_presencial();

	    if (isTemCorridaEmAndamento) {
	        // Com corrida em andamento o popup nao e exibido
            return;
        }

        if (pref.getLogado() && minimoPresencial != null) {
            Intent newIntent = new Intent(context, CreditosInsuficientesPopupActivity.class);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(newIntent);
        }

    }
}
