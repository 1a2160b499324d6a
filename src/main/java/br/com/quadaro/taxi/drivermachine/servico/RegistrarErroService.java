/*
 * Sends an app error report to marcaAplicativo/registrarErro, and the static registrar methods
 * build and send it. registrar first checks the driver configuration and returns at once when
 * error logging is off. Otherwise it fills a RegistroErroObj from stored setup objects, the GPS
 * fix, device data and the message, then creates a service with its own callback and sends the
 * report. enviar stores that object for prepareToSend, which maps each field to a form key, and
 * prepareToReceive parses the reply into a new RegistroErroObj. The callback handles a failed
 * report only by writing to the crash log.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import br.com.quadaro.taxi.drivermachine.gps.GPSDataObj;
import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;
import br.com.quadaro.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RegistrarErroService extends CoreCommOkHttp {

    private static final String URL = "marcaAplicativo/registrarErro";

    /**
     * These are the form keys used by prepareToSend. The constant STATUS_TAXI maps to the key
     * status, and the error text goes under error_msg even though the object's own field is
     * error_message.
     */
    private static final String USER_ID = "user_id";
    private static final String TAXISTA_ID = "taxista_id";
    private static final String SERVICO = "servico";
    private static final String STATUS_TAXI = "status";
    private static final String LATITUDE  = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String SOLICITACAO_ID = "solicitacao_id";
    private static final String ERROR_MSG = "error_msg";
    private static final String STATUS_GPS = "status_gps";
    private static final String DATA_HORA_POSICAO = "data_hora_posicao";
    private static final String VERSAO = "versao";
    private static final String IMEI = "imei";
    private static final String MODELO = "modelo";
    private static final String VERSAO_SO = "versao_so";
    private static final String OPERADORA = "operadora";

    /*
     |
     |  Dados da classe
     |
     */

    private RegistroErroObj objeto;


    //###################### Métodos de acesso ####################################################

    public RegistrarErroService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, false);
        // Both error messages and progress are off, so a report is sent with no visible feedback.
        super.setShowErrorMessage(false);
        setShowProgress(false);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resp) {
        Gson g = new Gson();
        // The reply is parsed into the same private type, and the callback in registrar uses only
        // its inherited isSuccess flag.
        objeto = g.fromJson(resp, RegistroErroObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson g = new Gson();
        Map<String, Object> sendData = new HashMap<>();

        // Every field is passed to addParam, including ones registrar leaves unset when no GPS fix
        // was given, such as the coordinates and the position time.
        addParam(sendData, USER_ID,               objeto.getUser_id());
        addParam(sendData, TAXISTA_ID,            objeto.getTaxista_id());
        addParam(sendData, SERVICO,               objeto.getServico());
        addParam(sendData, STATUS_TAXI,           objeto.getStatus_taxi());
        addParam(sendData, LATITUDE,              objeto.getLatitude());
        addParam(sendData, LONGITUDE,             objeto.getLongitude());
        addParam(sendData, SOLICITACAO_ID,        objeto.getSolicitacao_id());
        addParam(sendData, ERROR_MSG,             objeto.getErrorMessage());
        addParam(sendData, STATUS_GPS,            objeto.getStatus_gps());
        // data_hora_posicao is taken from the GPS fix, not from the moment registrar runs.
        addParam(sendData, DATA_HORA_POSICAO,     objeto.getData_hora_posicao());
        addParam(sendData, VERSAO,                objeto.getVersao());
        addParam(sendData, VERSAO_SO,             objeto.getVersao_so());
        addParam(sendData, IMEI,                  objeto.getImei());
        addParam(sendData, MODELO,                objeto.getModelo());
        addParam(sendData, OPERADORA,             objeto.getOperadora());

        return sendData;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        objeto = (RegistroErroObj) o;
        return super.enviar();
    }

    //################################# Métodos especificos da classe ####################################

    public static void registrar(Context ctx, String servico, String msg) {
        // Takes the current fix from LocationGooglePlayRetriever. That fix may be null, and the
        // four-argument form then leaves the position fields unset.
        GPSDataObj currentGPSData = LocationGooglePlayRetriever.getInstance(ctx).getCurrentGPSData();
        registrar(ctx, servico, msg, currentGPSData);
    }

    public static void registrar(Context ctx, String servico, String msg, GPSDataObj currentGPSData) {

        // The configuration is loaded on every call, so the setting is checked afresh for each
        // report.
        ConfiguracaoTaxistaSetupObj configuracaoTaxista = ConfiguracaoTaxistaSetupObj.carregar(ctx);

        if (!configuracaoTaxista.getGravarLogErroApp()) {
            // Gravação de log de erros desativada na configuração do taxista
            return;
        }

        TaxiSetupObj taxiSetup = TaxiSetupObj.carregar(ctx);
        FcmConfigObj fcmObj = FcmConfigObj.carregar(ctx);
        SolicitacaoSetupObj solicitacaoObj = SolicitacaoSetupObj.carregar(ctx);


        RegistroErroObj erroObj = new RegistroErroObj();
        erroObj.setUser_id(fcmObj.getToken());
        erroObj.setTaxista_id(taxiSetup.getTaxistaID());
        erroObj.setServico(servico);
        erroObj.setStatus_taxi(taxiSetup.getStatus().getData());

        // Latitude, longitude and the position time are set only from a non-null fix, with its
        // getQuando() value formatted by Util.formataDataHoraTimestamp.
        if (currentGPSData != null) {
            erroObj.setLatitude(currentGPSData.getLatitude());
            erroObj.setLongitude(currentGPSData.getLongitude());
            erroObj.setData_hora_posicao(Util.formataDataHoraTimestamp(currentGPSData.getQuando()));
        }
        // The ride id is taken from the saved SolicitacaoSetupObj as it is, without any check.
        erroObj.setSolicitacao_id(solicitacaoObj.getSolicitacaoID());
        erroObj.setError_message(msg);
        // Concatenating with an empty string turns the GPS status into text, whatever its type.
        erroObj.setStatus_gps("" + LocationGooglePlayRetriever.getInstance(ctx).getGpsStatus());

        // Device details come from ManagerUtil and are collected again on every report.
        erroObj.setImei(ManagerUtil.getIMEI(ctx));
        erroObj.setVersao(ManagerUtil.getAppVersion(ctx));
        erroObj.setModelo(ManagerUtil.getDeviceName());
        erroObj.setVersao_so(ManagerUtil.getSOVersion());
        TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // When the telephony service is unavailable, a fixed message is stored in place of an
        // operator name, so the field is never left null.
        erroObj.setOperadora(manager != null ? manager.getNetworkOperatorName() : "Erro ao obter operadora");

        // The callback's msg parameter shadows registrar's msg, and only the response is examined.
        // erroObj is never reassigned, which lets the anonymous class read it for the log.
        RegistrarErroService peticao = new RegistrarErroService(ctx, new ICallback() {
            @Override
            public void callback(String msg, Serializable resposta) {
                boolean error = true;

                // A missing reply counts as a failure, as does one whose isSuccess is false. In
                // both cases the report is logged as JSON and an exception is recorded with
                // CrashUtil.
                if ((resposta != null) && (((RegistroErroObj) resposta).isSuccess())) {
                    error = false;
                }

                if (error) {
                    CrashUtil.log("ErroObj: " + erroObj.toString());
                    CrashUtil.logException(new Exception("Erro ao registrar error_message no servidor"));
                }
            }
        });

        // The boolean from enviar is not used here; the outcome is judged in the callback.
        peticao.enviar(erroObj);
    }

    //##################################### Classe do OBJETO da comunicação ##############################

    private static class RegistroErroObj extends DefaultObj {

        /**
         * Gson writes these fields by their field names in toString, so the JSON logged on failure
         * uses keys such as error_message and status_taxi rather than the form keys.
         */
        private String user_id;
        private String taxista_id;
        private String servico;
        private String status_taxi;
        private Double latitude;
        private Double longitude;
        private String solicitacao_id;
        private String error_message;
        private String status_gps;
        private String data_hora_posicao;
        private String versao;
        private String imei;
        private String modelo;
        private String versao_so;
        private String operadora;

        public RegistroErroObj() {
        }

        public String getTaxista_id() {
            return taxista_id;
        }

        public void setTaxista_id(String taxista_id) {
            this.taxista_id = taxista_id;
        }

        public String getServico() {
            return servico;
        }

        public void setServico(String servico) {
            this.servico = servico;
        }

        public String getStatus_taxi() {
            return status_taxi;
        }

        public void setStatus_taxi(String status_taxi) {
            this.status_taxi = status_taxi;
        }

        public Double getLatitude() {
            return latitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

        public String getSolicitacao_id() {
            return solicitacao_id;
        }

        public void setSolicitacao_id(String solicitacao_id) {
            this.solicitacao_id = solicitacao_id;
        }

        public String getStatus_gps() {
            return status_gps;
        }

        public void setStatus_gps(String status_gps) {
            this.status_gps = status_gps;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        /**
         * The getter and setter names differ, getErrorMessage and setError_message, though both
         * use the error_message field.
         */
        public String getErrorMessage() {
            return error_message;
        }

        public void setError_message(String error_message) {
            this.error_message = error_message;
        }

        @Override
        @NonNull
        public String toString() {
            // Builds the JSON of all fields with Gson; registrar's callback uses it when a report
            // fails.
            Gson g = new Gson();
            return g.toJson(this);
        }

        public String getData_hora_posicao() {
            return data_hora_posicao;
        }

        public void setData_hora_posicao(String data_hora_posicao) {
            this.data_hora_posicao = data_hora_posicao;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public String getImei() {
            return imei;
        }

        public void setVersao(String versao) {
            this.versao = versao;
        }

        public String getVersao() {
            return versao;
        }

        public void setModelo(String modelo) {
            this.modelo = modelo;
        }

        public String getModelo() {
            return modelo;
        }

        public void setVersao_so(String versao_so) {
            this.versao_so = versao_so;
        }

        public String getVersao_so() {
            return versao_so;
        }

        public void setOperadora(String operadora) {
            this.operadora = operadora;
        }

        public String getOperadora() {
            return operadora;
        }
    }
}
