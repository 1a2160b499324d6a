/*
 * Tracks one ride's route for a given ride id and status. It filters incoming GPS fixes, smooths
 * the accepted ones through a Kalman filter, sums travelled distance and stopped time, builds an
 * encoded polyline, and times the meter from the monotonic clock. Every counter is persisted in
 * the "TRAJETO_CORRIDA" SharedPreferences under keys formatted with the ride id and status, so
 * loadFromPrefs in the constructor restores a run in progress. addPosition handles each fix: it
 * starts the clock if needed, adds stopped time, runs the filter chain in addPositionKalman, then
 * saves. After parar, filtering, saving and duration updates stop.
 */
package br.com.quadaro.taxi.drivermachine.util.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import br.com.quadaro.taxi.drivermachine.gps.GPSDataObj;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.quadaro.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TrajetoCorrida {
    /**
     * Key templates: %1$s takes the ride id and %2$s takes statusCorrida.getData(), so each status
     * of the same ride has its own set of stored values.
     */
    private String DISTANCIA_PERCORRIDA = "trajeto_%1$s_%2$s_distancia_percorrida";
    private String DURACAO_ACUMULADA = "trajeto_%1$s_%2$s_duracao_acumulada";
    private String TEMPO_PARADO = "trajeto_%1$s_%2$s_tempo_parado";
    private String INICIO_RELOGIO = "trajeto_%1$s_%2$s_inicio_relogio";
    private String ULTIMA_POSICAO = "trajeto_%1$s_%2$s_ultima_posicao";
    private String TRAJETO_FINALIZADO = "trajeto_%1$s_%2$s_finalizado";
    private String TRAJETO_CODIFICADO = "trajeto_%1$s_%2$s_codificado";
    private String TRAJETO_FINALIZADO_DURACAO = "trajeto_%1$s_%2$s_finalizado_duracao";


    /**
     * Older key templates keyed by ride id alone, without the status.
     */
    private String DISTANCIA_PERCORRIDA_OLD = "trajeto_%1$s_distancia_percorrida";
    private String TEMPO_PARADO_OLD = "trajeto_%1$s_tempo_parado";
    private String ULTIMA_POSICAO_OLD = "trajeto_%1$s_ultima_posicao";
    private String TRAJETO_FINALIZADO_OLD = "trajeto_%1$s_finalizado";

    /**
     * Raw fix last accepted into the trajectory. It is used for the duplicate check and as the
     * first polyline point.
     */
    private GPSDataObj ultimaPosicaoCalculada;
    /**
     * Last fix passed to addPosition, whether or not the filter kept it. Stopped-time counting and
     * the zero-speed acceptance rule read it. loadFromPrefs resets it to null.
     */
    private GPSDataObj ultimaPosicaoRecebida;
    boolean finalizado = false;
    /**
     * Duration in milliseconds captured by parar. Once it is above 1, getDuracao returns it for a
     * finished ride.
     */
    float finalizado_duracao = 0;
    /**
     * Set when a speedless fix follows fixes that carried speed. It makes the filter drop the
     * following fix as well.
     */
    boolean descartarProximo = false;
    boolean gpsPossuiVelocidade = false;

    float duracao_acumulada = 0;
    /**
     * elapsedRealtime in milliseconds at which the clock started. Values below 1 mean the clock
     * has not started.
     */
    float inicio_relogio = 0;
    /**
     * Set by parar to elapsedRealtime when the meter stops.
     */
    float final_relogio;

    /**
     * Holds at most 15 filtered positions. The speed estimate looks back up to 10 entries in this
     * window.
     */
    private LinkedList<GPSDataObj> trajeto_kalman = null;
    private double distancia_percorrida = 0;
    private int tempo_parado = 0;
    private String id_corrida;
    private StatusSolicitacaoEnum statusCorrida;
    private String trajetoCodificado;

    // Kalman
    private SimpleKalmanFilter kalmanFilter;
    // Context
    private Context ctx;

    /**
     * Prefix of the per-solicitation text file that parar appends its end marker to.
     */
    public static String TXM_FILE_LOG_PREFIX = "TXM_trajeto_";
    public static String TXM_FILE_LOG_DEBUG_PREFIX = "TXM_log_corrida_";

    /**
     * loadFromPrefs runs last because it needs the context, id, status, list and filter already
     * set. It may feed the saved position through addPositionKalman.
     */
    public TrajetoCorrida(String id_corrida, StatusSolicitacaoEnum status, Context ctx) {

        CrashUtil.log("public TrajetoCorrida(" + id_corrida + ", " + status.getData() + ", ctx)");
        this.ctx = ctx;
        this.id_corrida = id_corrida;
        this.statusCorrida = status;
        trajeto_kalman = new LinkedList<>();
        kalmanFilter = new SimpleKalmanFilter();
        final_relogio = 0;
        this.finalizado = false;

        loadFromPrefs();

    }

    /**
     * The filter receives a copy because addPositionKalman may write an estimated speed into it.
     * The original fix is kept as ultimaPosicaoRecebida.
     */
    public void addPosition(GPSDataObj posicao) {
        CrashUtil.log("OS " + id_corrida + " - " + this.statusCorrida.getData() + ": addPos(" + posicao.getLatitude() + "," + posicao.getLongitude() + ")");
        boolean ignorar_tempo = false;
        iniciarRelogio(false);

        // Caso o GPS possua Velocidade (apenas interessa zero), salvar esse valor
        if (posicao.hasVelocidade() && posicao.getVelocidade() <= 2f) {
            // Stopped time is counted for fixes reporting a speed of 2 or less, by adding the
            // interval since the previous received fix.
            if (ultimaPosicaoRecebida != null) {
                Integer clocktime = posicao.getElapsedClocktime(ultimaPosicaoRecebida);
                Integer realtime = posicao.getElapsedRealtime(ultimaPosicaoRecebida);
                if (realtime != null) {
                    // If the wall-clock and monotonic intervals differ by more than 1 (for example
                    // 30 against 5 after a reboot), the interval is not counted.
                    if (Math.abs(realtime - clocktime) > 1)
                        ignorar_tempo = true;
                }
                // Only intervals from 1 to 600 are added. A gap of 15 adds 15, while a gap of 700
                // adds nothing.
                if ( clocktime > 0 && clocktime <= 600 &&  !ignorar_tempo) {
                    // Ignoramos casos em que o aparelho em que o realtime não é o mesmo do clocktime para ignorar o caso do reboot
                    tempo_parado += clocktime;
                }
            }
        }
        addPositionKalman(posicao.copy());

        // The raw fix is saved as the last position even when the filter rejected it.
        salvarPrefs(posicao);

        ultimaPosicaoRecebida = posicao;


    }


    /**
     * Parar o taxímetro e supor que não processaremos mais nada
     */
    public void parar() {

        // Repeated calls do nothing, so the end marker and final duration are not rewritten by
        // this instance.
        if(finalizado) {
            CrashUtil.log("OS " + id_corrida + " - " + this.statusCorrida.getData() + ": Não foi possível parar o taxímetro pois já está finalizado.");
            return;
        }
        CrashUtil.log("OS " + this.id_corrida + " - " + this.statusCorrida.getData() + ": Parando taxímetro.");
        this.finalizado = true;
        this.final_relogio = SystemClock.elapsedRealtime();
        // The log file name comes from the current solicitation id held in SolicitacaoSetupObj,
        // not from id_corrida.
        String id_solicitacao = SolicitacaoSetupObj.carregar(this.ctx).getSolicitacaoID();

        String logFileName = TXM_FILE_LOG_PREFIX + id_solicitacao + ".txt";

        SharedPreferences sharedPreferences = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);
        boolean finalizadoSalvo = sharedPreferences.getBoolean(String.format(TRAJETO_FINALIZADO, id_corrida, statusCorrida.getData()), false);

        // The persisted flag guards the append and the save, so the end marker is written only
        // once per id and status, even across instances.
        if (!finalizadoSalvo) { // Caso essa corrida não tenha sido finalizada anteriormente

            // Adiciona ao arquivo de log indicando o fim dessa corrida
            String extradata = "<extensions><taximetro status=\"" + this.statusCorrida.getData() + "\" fim=\"" + Util.getCurrentTimeISO() + "\"/></extensions>";
            Util.appendToFile(logFileName, extradata, this.ctx);

            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putBoolean(String.format(TRAJETO_FINALIZADO, id_corrida, statusCorrida.getData()), this.finalizado);
            // finalizado is already true, but finalizado_duracao is normally not above 1 yet.
            // getDuracao therefore computes the live value, accumulated time plus now minus start,
            // and stores it as the final duration.
            this.finalizado_duracao = getDuracao();
            editor.putFloat(String.format(TRAJETO_FINALIZADO_DURACAO, id_corrida, statusCorrida.getData()), this.finalizado_duracao);
            editor.commit();
        }
    }

    /**
     * Applies a chain of rejections in order: null, finished, duplicate, speed-presence switch,
     * zero speed, estimated speed, validity. Only then does the fix reach the Kalman filter.
     */
    private void addPositionKalman(GPSDataObj posicao) {
        if (posicao == null)
            return;

        if(isFinalizado())
            return;

        if (ultimaPosicaoCalculada != null) {
            // Relies on GPSDataObj.equals to drop a repeat of the last accepted raw fix.
            if (posicao.equals(ultimaPosicaoCalculada)) {
                return;
            }
        }


        // Caso possua velocidade, seta gpsPossuiVelocidade como true
        if (posicao.hasVelocidade()) {
            this.gpsPossuiVelocidade = true;
        }
        // Caso não possua velocidade, mas gpsPossuiVelocidade indique que o GPS possui velocidade
        // Então descarta posição e sinaliza que o próximo deve ser descartado também
        else if (!posicao.hasVelocidade() && this.gpsPossuiVelocidade) {
            // Drops this fix and the next one. With speed, speed, no speed, X, both the speedless
            // fix and X are discarded. Clearing the flag lets a later run of speedless fixes pass.
            this.descartarProximo = true;
            this.gpsPossuiVelocidade = false;
            return;
        }

        // Caso seja para descartar próximo
        if (this.descartarProximo) {
            // Consumes the one-shot skip that was set after a speedless fix.
            this.descartarProximo = false;
            return;
        }

        // Se velocidade é zero
        if (posicao.getVelocidade() == 0) {
            // Descarta caso não haja posição recebida anterior ou ela não esteja parada
            if(ultimaPosicaoRecebida == null || ultimaPosicaoRecebida.getVelocidade() > 0) {
                // A zero-speed fix is kept only after a received fix that was also stopped. The
                // saved fix replayed by loadFromPrefs meets a null previous fix here, so it is
                // dropped if its speed is zero.
                return;
            }
        }

        float novaVelocidade;
        GPSDataObj lastKalmanPosition = getLastKalmanPosition();

        // Estimating speed needs at least two stored points.
        if (trajeto_kalman.size() > 1) {
            double mediaMetrosPorSegundo;
            // Compara com a posição de até 10 amostras atrás
            int de;
            // Measures from up to ten entries back. With 12 stored, de is 2. With 15 stored, de is
            // 5. With 7 stored, de is 0.
            if(trajeto_kalman.size() > 10) {
                de = trajeto_kalman.size() - 10;
            } else {
                de = 0;
            }

            GPSDataObj lastPosition = trajeto_kalman.get(de);
            double deltaMetros = SphericalUtil.computeDistanceBetween(lastPosition.getLatLng(), posicao.getLatLng());
            // getQuando is in milliseconds, so dividing by 1000 gives seconds.
            double differenceTime = Math.abs((posicao.getQuando() - lastPosition.getQuando())/1000d);

            // The division is done in floating point, so fractions of a second are kept; e.g. 30 m
            // over 6 s gives 5 m/s.
            mediaMetrosPorSegundo = deltaMetros / differenceTime;

            if (lastPosition != lastKalmanPosition) {
                float tempVelocidade = (float) mediaMetrosPorSegundo;

                // Soma a média calculada com metade da velocidade anterior
                float sugerida = (tempVelocidade + (lastKalmanPosition.getVelocidade() / 2));

                // Se for menor que 0.3 m/s, zeramos
                if(sugerida < 0.3) {
                    // For example, an average of 4 m/s plus half of a previous 3 m/s gives 5.5
                    // m/s. An average of 0.1 plus half of 0.2 gives 0.2, which becomes 0.
                    sugerida = 0;
                }
                tempVelocidade = sugerida;

                novaVelocidade = tempVelocidade;
            } else {
                novaVelocidade = (float) mediaMetrosPorSegundo;
            }

            // Com velocidade 0, a posição só passa se a anterior recebida existir e também estiver parada.
            if(novaVelocidade == 0) {
                if( (ultimaPosicaoRecebida == null) || (ultimaPosicaoRecebida.getVelocidade() > 0) ) {
                    return;
                }
            }

            // The estimate is written only when the device gave no speed, so the 43 m/s cap in
            // validarPosicao also applies to estimated speeds.
            if (!posicao.hasVelocidade()) {
                posicao.setVelocidade(novaVelocidade);
            }
        }

        if (!validarPosicao(posicao)) {
            return;
        }

        // Processa a posição corrente
        GPSDataObj result = kalmanFilter.process(posicao);
        // Verifica se possui posição anterior
        boolean incrementarValor = false;
        // Distance grows only when the smoothed move exceeds the fix's accuracy radius. A 12 m
        // move with 15 m accuracy is neither counted nor stored, so the next fix is measured from
        // the same older point and small moves add up until they pass the accuracy.
        if (result != null && lastKalmanPosition != null) {
            // Verifica a diferença de metros entre a posição anterior e a posição processada agora
            double deltaMetros = SphericalUtil.computeDistanceBetween(lastKalmanPosition.getLatLng(), result.getLatLng());
            // Verifica se a diferença é maior que a acurácia atual (range de erro)
            if (deltaMetros > posicao.getAcuracia()) {
                incrementarValor = true;
                distancia_percorrida += deltaMetros;
            }
        }

        // Caso seja o primeiro elemento ou tenha incrementado o valor
        if (incrementarValor || trajeto_kalman.size() == 0) {
            // Agora sim, atualiza a última posição
            ultimaPosicaoCalculada = posicao;
            // The list stores the filtered result, while ultimaPosicaoCalculada holds the raw
            // input fix.
            trajeto_kalman.addLast(result);

            // Sempre mantenha o limite de 15 posições
            if (trajeto_kalman.size() > 15) {
                trajeto_kalman.removeFirst();
            }

            // Only points that entered the window are added to the polyline, so the polyline keeps
            // the whole route while the list keeps the last 15.
            addToTrajetoCodificado(result);
        }
    }

    /**
     * Decodes and re-encodes the whole polyline for every new point, so each call costs more as
     * the route grows. An empty polyline starts from the raw ultimaPosicaoCalculada coordinates
     * rather than the filtered result.
     */
    private void addToTrajetoCodificado(GPSDataObj result) {
        if (Util.ehVazio(getEncodedPolyline())) {
            List<LatLng> positionsDecoded = new ArrayList<>();
            positionsDecoded.add(ultimaPosicaoCalculada.getLatLng());
            trajetoCodificado = PolyUtil.encode(positionsDecoded);
        } else {
            List<LatLng> positionsDecoded = PolyUtil.decode(trajetoCodificado);
            positionsDecoded.add(result.getLatLng());
            trajetoCodificado = PolyUtil.encode(positionsDecoded);
            // The current polyline is attached to crash reports under a key per status, only once
            // it has more than one point.
            CrashUtil.setString("trajetoCodificado_" + this.statusCorrida.getData(), trajetoCodificado);
        }
    }

    private boolean validarPosicao(GPSDataObj posicao) {
        // Ignorar posições com velocidade maior que 43 m/s (~155 km/h)
        if (posicao.getVelocidade() > 43) {
            return false;
        }

        if (Util.invalidPosition(posicao)) {
            return false;
        }

        return true;
    }

    public GPSDataObj getLastKalmanPosition() {
        // Returns null on an empty window. addPositionKalman dereferences the result only when the
        // window holds more than one entry.
        if (trajeto_kalman.size() > 0)
            return trajeto_kalman.get(trajeto_kalman.size() - 1);
        else return null;
    }

    /**
     * Builds a new list of coordinates from an array snapshot of the window.
     */
    public ArrayList<LatLng> obterTrajetoKalman() {
        if (trajeto_kalman == null) {
            return null;
        }

        ArrayList<LatLng> out = new ArrayList<>();
        for (Object data : trajeto_kalman.toArray()) {
            out.add(((GPSDataObj) data).getLatLng());
        }

        return out;
    }

    /**
     * Writes synchronously with commit on every fix. Distance is narrowed to float for storage.
     */
    private void salvarPrefs(GPSDataObj posicao) {

        if(isFinalizado()) {
            CrashUtil.log("OS " + id_corrida + " - " + this.statusCorrida.getData() + ": Não dá pra salvar prefs de corrida finalizada.");
            return;
        }
        CrashUtil.log("OS " + id_corrida + " - " + this.statusCorrida.getData() + ": salvarPrefs");
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(String.format(ULTIMA_POSICAO, id_corrida, statusCorrida.getData()), posicao.serializeToString());
        editor.putFloat(String.format(DISTANCIA_PERCORRIDA, id_corrida, statusCorrida.getData()), (float) distancia_percorrida);
        editor.putInt(String.format(TEMPO_PARADO, id_corrida, statusCorrida.getData()), tempo_parado);
        editor.putString(String.format(TRAJETO_CODIFICADO, id_corrida, statusCorrida.getData()), getEncodedPolyline());
        editor.commit();
    }

    private void loadFromPrefs() {
        CrashUtil.log("OS " + id_corrida + " - " + this.statusCorrida.getData() + ": loadFromPrefs");
        SharedPreferences sharedPreference = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);
        long agora_rlg = SystemClock.elapsedRealtime();
        distancia_percorrida = sharedPreference.getFloat(String.format(DISTANCIA_PERCORRIDA, id_corrida, statusCorrida.getData()), 0);
        tempo_parado = sharedPreference.getInt(String.format(TEMPO_PARADO, id_corrida, statusCorrida.getData()), 0);
        duracao_acumulada = sharedPreference.getFloat(String.format(DURACAO_ACUMULADA, id_corrida, statusCorrida.getData()), 0);
        inicio_relogio = sharedPreference.getFloat(String.format(INICIO_RELOGIO, id_corrida, statusCorrida.getData()), 0);
        // With no stored start time, the clock starts now, but only if this tracker's status
        // matches the current solicitation's status. That case is also reported as an exception.
        if(inicio_relogio == 0 && this.statusCorrida.getData().equals(SolicitacaoSetupObj.carregar(ctx).getSolicitacao().getStatusSolicitacao().getStatus())) {
            inicio_relogio = agora_rlg;
            salvarPrefsInicioRelogio();
            CrashUtil.logException(new Exception("Erro ao obter duração nas Preferences"));
        } else {
            // A stored start later than the current elapsedRealtime means the monotonic clock was
            // reset by a reboot. It is only reported, and the stored value is kept.
            if (inicio_relogio > agora_rlg)
                CrashUtil.logException(new Exception("Reboot detectado ao carregar duração das Preferences"));
        }
        finalizado = sharedPreference.getBoolean(String.format(TRAJETO_FINALIZADO, id_corrida, statusCorrida.getData()), false);
        finalizado_duracao = sharedPreference.getFloat(String.format(TRAJETO_FINALIZADO_DURACAO, id_corrida, statusCorrida.getData()), 0);
        String ultimaPosicaoSerializada = sharedPreference.getString(String.format(ULTIMA_POSICAO, id_corrida, statusCorrida.getData()), null);

        trajetoCodificado = sharedPreference.getString(String.format(TRAJETO_CODIFICADO, id_corrida, statusCorrida.getData()), "");

        trajetoCodificado = sharedPreference.getString(String.format(TRAJETO_CODIFICADO, id_corrida, statusCorrida.getData()), "");
        // Replays the last saved fix through the filter, which can seed the window as its first
        // entry without the distance check.
        if (ultimaPosicaoSerializada != null && ultimaPosicaoSerializada.length() > 0) {
            GPSDataObj ultimaSalva = new GPSDataObj(ultimaPosicaoSerializada);
            addPositionKalman(ultimaSalva);
        } else {
            ultimaPosicaoCalculada = null;
        }
        // Cleared so that stopped-time counting starts again from the next live fix.
        ultimaPosicaoRecebida = null;
    }

    /**
     * Zera os valores da corrida
     */
    public void clear() {
        // Removes the stored polyline, distance, stopped time and last position, and clears
        // finalizado in memory only. The duration, clock start and finished keys stay stored.
        CrashUtil.log("TrajetoCorrida.clear(): " + this.id_corrida);
        SharedPreferences sharedPreference = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.remove(String.format(TRAJETO_CODIFICADO, this.id_corrida, this.statusCorrida.getData()));
        editor.remove(String.format(DISTANCIA_PERCORRIDA, this.id_corrida, this.statusCorrida.getData()));
        editor.remove(String.format(TEMPO_PARADO, this.id_corrida, this.statusCorrida.getData()));
        editor.remove(String.format(ULTIMA_POSICAO, this.id_corrida, this.statusCorrida.getData()));
        this.finalizado = false;
        editor.commit();
    }

    public double getDistanciaPercorrida() {
        // A value of 0 is treated as not yet loaded and is reread from storage. The result is
        // rounded to whole metres, so 1234.6 becomes 1235.
        if (distancia_percorrida == 0) {
            SharedPreferences sharedPreference = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);
            distancia_percorrida = sharedPreference.getFloat(String.format(DISTANCIA_PERCORRIDA, id_corrida, statusCorrida.getData()), 0);
        }
        return Math.round(distancia_percorrida);
    }

    public int getTempoParado() {

        // A value of 1 or less is treated as possibly unloaded. Math.max keeps the larger of the
        // memory and stored values.
        if (tempo_parado <= 1) {
            SharedPreferences sharedPreference = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);
            int temp = sharedPreference.getInt(String.format(TEMPO_PARADO, id_corrida, statusCorrida.getData()), 0);
            tempo_parado = Math.max(tempo_parado, temp);
        }

        return tempo_parado;
    }


    /**
     * Starts the clock only when the ride is not finished, it has not started or forcar is set,
     * and this tracker's status equals the current solicitation's status.
     */
    public void iniciarRelogio(boolean forcar) {
        if (!this.finalizado && (inicio_relogio < 1 || forcar) && this.statusCorrida.getData().equals(SolicitacaoSetupObj.carregar(this.ctx).getSolicitacao().getStatusSolicitacao().getStatus())) {
            CrashUtil.log("OS " + id_corrida + " - " + this.statusCorrida.getData() + ": Iniciando taxímetro (reset: " + ( (forcar) ? "Sim" : "Não" ) + ")");
            inicio_relogio = SystemClock.elapsedRealtime();
            salvarPrefsInicioRelogio();
        } else {
            // Builds a reason string used only for logging why the clock was not started.
            String motivo = "";
            if(this.finalizado)
                motivo += " F.";
            if(( (inicio_relogio < 1) == false))
                motivo += " rlg >= 1";
            if(!forcar)
                motivo += ", !reset";
            if(!this.statusCorrida.getData().equals(SolicitacaoSetupObj.carregar(this.ctx).getSolicitacao().getStatusSolicitacao().getStatus()))
                motivo += " Status diferente do desejado (" + this.statusCorrida.getData() + " != "+SolicitacaoSetupObj.carregar(this.ctx).getSolicitacao().getStatusSolicitacao().getStatus()+")";
            CrashUtil.log("OS " + id_corrida + " - " + this.statusCorrida.getData() + ": Rlg não iniciado" + motivo);
        }

    }

    /**
     * Salva todos os dados da duração do taxímetro
     */
    private void salvarPrefsInicioRelogio() {
        SharedPreferences sharedPreference = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putFloat(String.format(INICIO_RELOGIO, id_corrida, statusCorrida.getData()), inicio_relogio);
        editor.commit();
    }

    /**
     * Obtem a duração total da corrida, visto que este foi carregado
     * @return A duração (float) em milissegundos.
     */
    public float getDuracao() {

        // Se a corrida estiver finalizada
        if (isFinalizado()) {
            // A finished ride with a stored duration of 1 or less falls through to the live
            // calculation.
            if (finalizado_duracao > 1) {
                CrashUtil.log("OS " + id_corrida + " - " + this.statusCorrida.getData() + ": Trajeto finalizado, tempo de " + finalizado_duracao);
                return finalizado_duracao;
            }
        }

        // Caso ainda não tenha sido definido, não iniciou ainda, inicia agora
        iniciarRelogio(false);


        float agora_rlg = SystemClock.elapsedRealtime();

        CrashUtil.log("inicio_rlg: " + inicio_relogio);
        CrashUtil.log("atual_rlg: " + agora_rlg);

        CrashUtil.log("OS " + id_corrida + " - " + this.statusCorrida.getData() + ": Tempo de " + getDuracaoAcumulada() + (agora_rlg - inicio_relogio)+"(acumulado: "+getDuracaoAcumulada()+", atual: "+(agora_rlg - inicio_relogio)+")");

        // Example: accumulated 120000 ms, start 500000 and now 530000 give 150000 ms.
        return getDuracaoAcumulada() + (agora_rlg - inicio_relogio);
    }

    /**
     * Obtem o tempo em milissegundos de duração da corrida até agora, a partir da última vez que foi setado.
     * @return Duração float em Milissegundos
     */
    public float getDuracaoAcumulada() {
        return duracao_acumulada;
    }

    /**
     * Define a duração acumulada, recebida em segundos e armazenada em milissegundos.
     */
    public void setDuracaoAcumulada(int segundos) {
        if(!isFinalizado()) {
            CrashUtil.log("OS " + id_corrida + " - " + this.statusCorrida.getData() + ": Atualizando duração acumulada para " + segundos + " segundos.");
            // The multiplication is done in int arithmetic, so 90 seconds becomes 90000 ms.
            this.duracao_acumulada = (segundos) * 1000;
            // Restarting the clock makes the live part count from now, so time already included in
            // the accumulated value is not added twice.
            iniciarRelogio(true); // Forçará a reinciar o relogio
            // Runs after the restart so that the saved start time matches the new accumulated
            // value.
            salvarPrefsDuracaoAcumulada();
        } else {
            CrashUtil.log("OS " + id_corrida + " - " + this.statusCorrida.getData() + ": Descartando duracao acumulada de ("+segundos+") pois a corrida já finalizou.");
        }
    }

    /**
     * Salva todos os dados da duração do taxímetro acumulada
     */
    private void salvarPrefsDuracaoAcumulada() {
        SharedPreferences sharedPreference = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putFloat(String.format(DURACAO_ACUMULADA, id_corrida, statusCorrida.getData()),  getDuracaoAcumulada());
        editor.putFloat(String.format(INICIO_RELOGIO, id_corrida, statusCorrida.getData()), inicio_relogio);
        editor.commit();
    }

    public float getInicioRelogio() {
        return this.inicio_relogio;
    }

    public float getFinalRelogio() {
        return this.final_relogio;
    }

    /**
     * Obtem o milissegundo da primeira posição da corrida
     */
    public long getInicioTrajetoMillis() {
        // Returns the time of the oldest entry still in the 15-entry window, or 0 when there is
        // none.
        if (trajeto_kalman != null) {
            if (trajeto_kalman.size() > 0){
                return trajeto_kalman.get(0).getQuando();
            }
        }
        return 0;
    }

    public String getId_corrida() {
        return id_corrida;
    }

    /**
     * Keys are formatted from the id at each access, so later reads and writes use the new id's
     * entries.
     */
    public void setId_corrida(String id_corrida) {
        this.id_corrida = id_corrida;
    }


    /**
     * Obtem a PolyLine até o momento, codificada
     */
    public String getEncodedPolyline() {
        // An empty value triggers a reread from storage, so a polyline saved by an earlier
        // instance is picked up.
        if(Util.ehVazio(this.trajetoCodificado)) {
            SharedPreferences sharedPreference = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);
            this.trajetoCodificado = sharedPreference.getString(String.format(TRAJETO_CODIFICADO, id_corrida, statusCorrida.getData()), "");
        }
        return this.trajetoCodificado;
    }

    public boolean isFinalizado() {
        return this.finalizado;
    }
}
