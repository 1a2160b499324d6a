/*
 * Keys and codes of the Firebase push data map. The GCM_FIELD_ names are the short keys
 * PushObjFactory reads from a RemoteMessage. The GCM_TIPO_EVENTO_ values are event-type codes, and
 * the GCM_STATUS_SOLICITACAO_ values mirror StatusSolicitacaoEnum codes.
 */
package br.com.quadaro.taxi.drivermachine.obj.GCM;

import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;

public class GCMConstants {

    /**
     * Payload identifier key, kept apart from "sid" for the solicitação id and "pid" for the push
     * type.
     */
    public static final String GCM_FIELD_ID = "id";
    public static final String GCM_FIELD_SOLICITACAO_ID = "sid";
    public static final String GCM_FIELD_REGISTRO_CORRIDA = "re";
    public static final String GCM_FIELD_STATUS_SOLICITACAO = "st";
    public static final String GCM_FIELD_DATETIME = "dt";
    public static final String GCM_FIELD_TICKET_STATUS = "stk";
    public static final String GCM_FIELD_TIPO_EVENTO = "tp";
    public static final String GCM_FIELD_LATITUDE = "lat";
    public static final String GCM_FIELD_LONGITUDE = "lng";
    public static final String GCM_FIELD_TIPO_FINALIZACAO = "tf";
    public static final String GCM_FIELD_PONTO_APOIO = "pa";
    public static final String GCM_FIELD_POSICAO_FILA = "pf";
    public static final String GCM_FIELD_TAXISTA_ID = "tid";
    public static final String GCM_FIELD_DISTANCE_KM = "dkm";
    public static final String GCM_FIELD_EXPIRATION_DATE = "expiration";
    public static final String GCM_FIELD_VALOR = "vl";

    public static final String GCM_FIELD_MESSAGE = "message";
    /**
     * Its value is matched by PushObjFactory against its PUSH_TYPE_ codes to classify each push.
     */
    public static final String GCM_FIELD_TIPO_PUSH = "pid";

    /**
     * Read only for chat pushes. GCM_FIELD_MSG_DATETIME repeats "dt", so it resolves to the same
     * map entry as GCM_FIELD_DATETIME.
     */
    public static final String GCM_FIELD_MSG_SEQUENCIAL = "sq";
    public static final String GCM_FIELD_MSG_TEXTO = "tx";
    public static final String GCM_FIELD_MSG_AUTOR = "au";
    public static final String GCM_FIELD_MSG_DATETIME = "dt";
    public static final String GCM_FIELD_MSG_TIPO_USUARIO = "tu";
    public static final String GCM_FIELD_MSG_CONVERSA = "cid";

    /**
     * Codes carried under the "tp" key, kept as strings so they compare directly with the map's
     * string values.
     */
    public static final String GCM_TIPO_EVENTO_SOLICITACAO_MUDANCA_STATUS = "1";
    public static final String GCM_TIPO_EVENTO_SOLICITACAO_REGISTRO_CORRIDA = "2";
    public static final String GCM_TIPO_EVENTO_SOLICITACAO_POSICAO_TAXI = "3";

    /**
     * Taken from StatusSolicitacaoEnum.getData when this class initialises, so they always match
     * the enum's codes.
     */
    public static final String GCM_STATUS_SOLICITACAO_PENDENTE = StatusSolicitacaoEnum.PENDENTE.getData();
    public static final String GCM_STATUS_SOLICITACAO_AGUARDANDO_ACEITE = StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData();
    public static final String GCM_STATUS_SOLICITACAO_ACEITO = StatusSolicitacaoEnum.ACEITO.getData();
    public static final String GCM_STATUS_SOLICITACAO_EM_ANDAMENTO = StatusSolicitacaoEnum.EM_ANDAMENTO.getData();
    public static final String GCM_STATUS_SOLICITACAO_FINALIZADO = StatusSolicitacaoEnum.FINALIZADO.getData();
    public static final String GCM_STATUS_SOLICITACAO_NAO_ATENDIDO = StatusSolicitacaoEnum.NAO_ATENDIDO.getData();
    public static final String GCM_STATUS_SOLICITACAO_CANCELADO = StatusSolicitacaoEnum.CANCELADO.getData();
}
