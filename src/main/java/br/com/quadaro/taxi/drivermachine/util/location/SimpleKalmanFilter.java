package br.com.quadaro.taxi.drivermachine.util.location;

import br.com.quadaro.taxi.drivermachine.gps.GPSDataObj;

/**
 * Smooths GPS fixes with a one-dimensional Kalman filter. Latitude and longitude share a single
 * variance, in accuracy units squared.
 */
public class SimpleKalmanFilter {
    /**
     * Lower bound for accuracy, so the measurement variance is never zero and the gain stays below
     * 1.
     */
    private final float MinAccuracy = 1;

    /** Lattitude do último estado filtrado */
    private double lat;
    /** Longitude do último estado filtrado */
    private double lng;
    /** Instante (ms) do último estado filtrado */
    private long TimeStamp_milliseconds;
    /** Velocidade do último estado filtrado */
    private float speed = 0f;
    /** Variancia do ultimo estado filtrado */
    private float variance = -1;

    public long get_TimeStamp() {
        return TimeStamp_milliseconds;
    }
    public double get_lat() {
        return lat;
    }
    public double get_lng() {
        return lng;
    }
    /**
     * Returns NaN while the filter is uninitialized, because the variance is then -1.
     */
    public float get_accuracy() {
        return (float) Math.sqrt(variance);
    }

    /**
     * Replaces the state directly. A non-negative accuracy also marks the filter as initialized.
     */
    public void setState(double lat, double lng, float accuracy, long TimeStamp_milliseconds) {
        this.lat = lat; this.lng=lng; variance = accuracy*accuracy; this.TimeStamp_milliseconds = TimeStamp_milliseconds;
    }

    /** Metodo de processamento do filtro */
    public GPSDataObj process(GPSDataObj localizacao) {
        float accuracy = localizacao.getAcuracia();
        double lat_measurement = localizacao.getLatitude();
        double lng_measurement = localizacao.getLongitude();
        long TimeStamp_measurement_milliseconds = localizacao.getQuando();
        if (accuracy < MinAccuracy) accuracy = MinAccuracy;
        // The first measurement is adopted as is and starts the state.
        if (variance < 0) {
            // if variance < 0, em seguida, ainda não inicializado
            this.TimeStamp_milliseconds = TimeStamp_measurement_milliseconds;
            this.lat = lat_measurement;
            this.lng = lng_measurement;
            this.variance = accuracy*accuracy;
            speed = localizacao.getVelocidade();
        } else {
            //obter o tempo decorrido desde a última medição
            speed = localizacao.getVelocidade();
            long TimeInc_milliseconds = TimeStamp_measurement_milliseconds - this.TimeStamp_milliseconds;
            // Uncertainty grows only when time moves forward and the speed is positive. For
            // example, 5 m/s over 2000 ms adds 25*2000/1000 = 50.
            if ( TimeInc_milliseconds > 0 & speed>0f) {
                // a variância cresce em função do tempo e da velocidade.
                variance += speed*speed*TimeInc_milliseconds/1000;
            }
            this.TimeStamp_milliseconds=TimeStamp_measurement_milliseconds;
            // aplicar a formula de Kalman
            float K = variance / (variance + accuracy*accuracy);
            this.lat += K * (lat_measurement - this.lat);
            this.lng += K * (lng_measurement - this.lng);
            // novamente calcular a variânica
            variance = (1 - K) * variance;
        }

        return getGPSDataObj();
    }

    /**
     * Returns a fresh object flagged as filtered, built from the current state.
     */
    public GPSDataObj getGPSDataObj() {
        GPSDataObj retorno = new GPSDataObj(this.lng, this.lat);
        retorno.setAcuracia(get_accuracy());
        retorno.setVelocidade(speed);
        retorno.setQuando(TimeStamp_milliseconds);
        retorno.setKalmanFilter(true);
        return retorno;
    }
}
