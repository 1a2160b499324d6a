/*
 * Turns a Firebase RemoteMessage's data map into a PushPayloadObj and classifies the result by its
 * "pid" push-type code. createPushObj copies each known key into the payload as a raw string and
 * parses only the "vl" amount. For chat pushes it also builds a MensagemJson from the
 * message-specific keys. The is... predicates then compare the stored type against fixed codes so
 * callers can branch on the kind of push.
 */
package br.com.quadaro.taxi.drivermachine.obj.GCM;

import br.com.quadaro.taxi.drivermachine.obj.json.MensagemJson;
import br.com.quadaro.taxi.drivermachine.util.Util;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class PushObjFactory {

    /**
     * The only public type code; the others are reachable only through the predicates below.
     */
    public final static String PUSH_TYPE_NOVA_MENSAGEM_CONVERSA = "17";
    private final static String PUSH_TYPE_PONTO_APOIO = "16";
    private final static String PUSH_TYPE_TXM_MESSAGE_ALERT = "18";
    private final static String PUSH_TYPE_LOG_SOLICITACAO = "120";
    private final static String PUSH_TYPE_CORRIDA_DISPONIVEL = "19";
    private final static String PUSH_TYPE_TXM_UPDATE_CONFIGURACAO = "115";
    private final static String PUSH_TYPE_FCM_PING = "31";
    private final static String PUSH_TYPE_MCH_PAY_OPERACAO_CREDITO = "110";
    private final static String PUSH_TYPE_MCH_PAY_CREDITOS_INSUFICIENTES = "111";
    private final static String PUSH_TYPE_FORCE_LOGOUT = "14";
    private final static String PUSH_TYPE_TAXISTAS_ATIVOS = "15";

    public static PushPayloadObj createPushObj(RemoteMessage message) {
        PushPayloadObj push = new PushPayloadObj();
        // Map.get yields null for absent keys, so any field missing from the push stays null in
        // the payload.
        Map<String, String> data = message.getData();
        // "dt" also serves as GCM_FIELD_MSG_DATETIME, so a chat push's event time and message time
        // come from the same key.
        push.setDateTime(data.get(GCMConstants.GCM_FIELD_DATETIME));
        push.setId(data.get(GCMConstants.GCM_FIELD_ID));
        push.setLatitude(data.get(GCMConstants.GCM_FIELD_LATITUDE));
        push.setLongitude(data.get(GCMConstants.GCM_FIELD_LONGITUDE));
        push.setRegistroCorrida(data.get(GCMConstants.GCM_FIELD_REGISTRO_CORRIDA));
        push.setSolicitacaoId(data.get(GCMConstants.GCM_FIELD_SOLICITACAO_ID));
        push.setStatus(data.get(GCMConstants.GCM_FIELD_STATUS_SOLICITACAO));
        push.setTicketStatus(data.get(GCMConstants.GCM_FIELD_TICKET_STATUS));
        push.setTipoEvento(data.get(GCMConstants.GCM_FIELD_TIPO_EVENTO));
        push.setTipoFinalizacao(data.get(GCMConstants.GCM_FIELD_TIPO_FINALIZACAO));
        push.setDistanceKm(data.get(GCMConstants.GCM_FIELD_DISTANCE_KM));
        push.setPushExpirationDate(data.get(GCMConstants.GCM_FIELD_EXPIRATION_DATE));
        push.setMessage(data.get(GCMConstants.GCM_FIELD_MESSAGE));
        push.setPushType(data.get(GCMConstants.GCM_FIELD_TIPO_PUSH));

        String valor = data.get(GCMConstants.GCM_FIELD_VALOR);
        // An empty or absent amount leaves valor null, which PushPayloadObj.getValor reports as 0.
        if (!Util.ehVazio(valor)) {
            try {
                // For example, "12.5" becomes 12.5f, while "abc" throws NumberFormatException,
                // which is swallowed and leaves valor null.
                push.setValor(Float.parseFloat(valor));
            } catch (Throwable ignored) {
            }
        }
        push.setPontoApoio(data.get(GCMConstants.GCM_FIELD_PONTO_APOIO));
        push.setPosicaoFila(data.get(GCMConstants.GCM_FIELD_POSICAO_FILA));
        push.setTaxistaId(data.get(GCMConstants.GCM_FIELD_TAXISTA_ID));

        // Must come after setPushType, since the predicate reads the type just stored.
        if (isNovaMensagemConversaPush(push)) {
            // For pushes other than "17" these keys are ignored, and mensagemJson and conversaId
            // stay null.
            MensagemJson msg = new MensagemJson();
            msg.au = data.get(GCMConstants.GCM_FIELD_MSG_AUTOR);
            msg.eu = false;
            msg.dt = data.get(GCMConstants.GCM_FIELD_MSG_DATETIME);
            msg.sq = data.get(GCMConstants.GCM_FIELD_MSG_SEQUENCIAL);
            msg.tu = data.get(GCMConstants.GCM_FIELD_MSG_TIPO_USUARIO);
            msg.tx = data.get(GCMConstants.GCM_FIELD_MSG_TEXTO);
            push.setConversaId(data.get(GCMConstants.GCM_FIELD_MSG_CONVERSA));
            push.setMensagemWAJson(msg);
        }
        return push;
    }

    /**
     * Each predicate is null-safe: a null payload or a missing pid gives false, because the
     * constant is the receiver of equals.
     */
    public static boolean isLogSolicitacaoPush(PushPayloadObj push) {
        return push != null && PUSH_TYPE_LOG_SOLICITACAO.equals(push.getPushType());
    }

    public static boolean isPontoApoioPush(PushPayloadObj push) {
        return (push != null && PUSH_TYPE_PONTO_APOIO.equals(push.getPushType()));
    }

    public static boolean isUpdateConfiguracao(PushPayloadObj push) {
        return push != null && PUSH_TYPE_TXM_UPDATE_CONFIGURACAO.equals(push.getPushType());
    }

    public static boolean isFcmPing(PushPayloadObj push) {
        return push != null && PUSH_TYPE_FCM_PING.equals(push.getPushType());
    }

    public static boolean isMessageAlert(PushPayloadObj push) {
        return (push != null && PUSH_TYPE_TXM_MESSAGE_ALERT.equals(push.getPushType()));
    }

    public static boolean isCorridaDisponivelPush(PushPayloadObj push) {
        return (push != null && PUSH_TYPE_CORRIDA_DISPONIVEL.equals(push.getPushType()));
    }

    public static boolean isMchPayOperacaoCredito(PushPayloadObj push) {
        return (push != null && PUSH_TYPE_MCH_PAY_OPERACAO_CREDITO.equals(push.getPushType()));
    }

    public static boolean isMchPayCreditosInsuficientes(PushPayloadObj push) {
        return (push != null && PUSH_TYPE_MCH_PAY_CREDITOS_INSUFICIENTES.equals(push.getPushType()));
    }

    public static boolean isForceLogout(PushPayloadObj push) {
        return (push != null && PUSH_TYPE_FORCE_LOGOUT.equals(push.getPushType()));
    }

    public static boolean isTaxistasAtivos(PushPayloadObj push) {
        return (push != null && PUSH_TYPE_TAXISTAS_ATIVOS.equals(push.getPushType()));
    }

    public static boolean isNovaMensagemConversaPush(PushPayloadObj push) {
        return (push != null && PUSH_TYPE_NOVA_MENSAGEM_CONVERSA.equals(push.getPushType()));
    }

    /**
     * Decides expiry purely by nullness: any non-null payload counts as live, whatever
     * pushExpirationDate holds.
     */
    public static boolean pushIsExpired(PushPayloadObj obj) {
        return obj == null;
    }
}
