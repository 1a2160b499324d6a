package br.com.quadaro.taxi.drivermachine.obj.enumerator;

import br.com.quadaro.taxi.drivermachine.obj.json.RegistroCorridaObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.quadaro.taxi.drivermachine.util.Util;

/**
 * Ride events the driver registers, sent and returned in the "registro" field. Server values:
 * "C" arrived at the pickup, "E" passenger got in, "P" stop confirmed, "S" passenger got out,
 * "A" near the pickup (sent by the app on its own).
 */
public enum RegistroCorridaEnum {

    CHEGADA_AO_LOCAL("C"),
    TAXI_MARCA_PASSAGEIRO_ENTROU("E"),
    CONFIRMAR_PARADA("P"),
    SAIDA_PASSAGEIRO("S"),
    ARREDORES_DO_LOCAL("A");

    private final String data;

    RegistroCorridaEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * The event the driver's next swipe registers, following the button label of the ride
     * screen: arrival first, then passenger in, then a stop while more than one address remains,
     * then passenger out. Returns "" when the request is not accepted or in progress.
     */
    public static String getProximoRegistroTaxista(SolicitacaoSetupObj solObj) {
        if (!solObj.isOrderAccepted()) {
            return "";
        }
        RegistroCorridaObj registro = solObj.getRegistroCorrida();
        // Without a registro, or with an empty one, nothing has been registered in this ride yet,
        // so arrival comes first.
        if (registro == null || Util.ehVazio(registro.getRegistro())) {
            return CHEGADA_AO_LOCAL.data;
        }
        if (CHEGADA_AO_LOCAL.data.equals(registro.getRegistro())) {
            return TAXI_MARCA_PASSAGEIRO_ENTROU.data;
        }
        // Only an in-progress request chooses between a stop and the exit. For example, with 3
        // addresses left the next event is a stop, and with 1 left it is the exit.
        if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
            return solObj.countEnderecosRestantes() > 1 ? CONFIRMAR_PARADA.data : SAIDA_PASSAGEIRO.data;
        }
        // Any other registro before the status reaches E keeps passenger in as the next event.
        return TAXI_MARCA_PASSAGEIRO_ENTROU.data;
    }
}
