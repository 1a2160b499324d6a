package br.com.quadaro.taxi.drivermachine.gps;

import android.location.Location;
import android.os.Build;

import br.com.quadaro.taxi.drivermachine.util.CrashUtil;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * One GPS fix. Equality compares only E6 coordinates, and hashCode is not overridden, so equal
 * fixes may hash differently.
 */
public class GPSDataObj implements Serializable {
    private static final long serialVersionUID = -7312224246456876106L;

    private double longitude;
    private double latitude;
    private float acuracia;
    private int leiturasEfetuadas;

    private Float velocidade;

    private long quando;
    private long nanoquando;
    private boolean fromPrefs;
    private boolean kalmanFilter;
    private long nanotimeInitMillis;
    private boolean isMock;
    private String fluxo;


    public GPSDataObj() {

    }

    // quick deserializer
    /**
     * Deserializa objetos tipo: [lat,lng,acuracia,quando,velocidade,nanoquando,nanotimeInitMillis]
     * @param gps_deserialize objeto GPS em formato String serializado
     */
    public GPSDataObj(String gps_deserialize) {
        // Null or empty input leaves every field at its default, so latitude and longitude stay 0.
        if(gps_deserialize==null || gps_deserialize.length()==0) return;
        // remove os colchetes [ ]
        String[] pedacos = gps_deserialize.substring(1, gps_deserialize.length() - 1).split(",");
        // split always returns at least one element, so this check never stops a short input.
        // Fewer than four parts then fail below.
        if(pedacos.length==0) return;

        // Fields 0 to 3 are required; a missing or non-numeric value here throws out of the
        // constructor.
        latitude = Double.parseDouble(pedacos[0]);
        longitude = Double.parseDouble(pedacos[1]);
        acuracia = Float.parseFloat(pedacos[2]);
        quando = Long.parseLong(pedacos[3]);

        // na 4, 5 e 6 deve ser verificado caso o valor seja nulo ou ausente
        try{
            // serializeToString writes a missing speed as the text "null", which fails to parse
            // and lands in the catch.
            velocidade = Float.parseFloat(pedacos[4]);
        }
        catch (Throwable e){
            setVelocidade(null);
        }

        // If field 5 fails, field 6 is not read either, and both stay 0.
        try{
            nanoquando = Long.parseLong(pedacos[5]);
            nanotimeInitMillis = Long.parseLong(pedacos[6]);
        }
        catch (Throwable e){
            // ignora
        }
    }

    public GPSDataObj(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();

        // isFromMockProvider exists only from API 18; on older devices isMock stays false.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2)
            isMock = location.isFromMockProvider();

        acuracia = location.getAccuracy();
        quando = location.getTime();


        // pega o elapsedRealtime, ou System.nanoTime como fallback
        try{
            nanoquando = location.getElapsedRealtimeNanos();
        }
        // fallback 1 (System.nanoTime)
        catch (NoSuchMethodError e){
            nanoquando = System.nanoTime();
        }
        // fallback 2 (sem NANO)
        catch (Throwable e){
            // For any other failure nanoquando stays 0, and nanoValido then returns false.
            CrashUtil.logException(e);
        }

        // A missing speed is kept as null, not 0, so hasVelocidade can tell the two apart.
        velocidade = (location.hasSpeed()?location.getSpeed():null);
    }

    /**
     * Verifica se duas coordenadas são a mesma em GPSDataObj
     * (checa apenas longitude E6 e latitude E6)
     * @param o
     * @return
     */
    @Override
    public boolean equals(Object o) {
        // Coordinates are truncated to E6, so two fixes whose difference is below one millionth of
        // a degree compare equal.
        if(o instanceof GPSDataObj){
            GPSDataObj oo = (GPSDataObj) o;
            return (oo.getLatitudeE6()==getLatitudeE6() && oo.getLongitudeE6()==getLongitudeE6());
        }
        return false;
    }

    public GPSDataObj(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }


    public LatLng getLatLng() {
        return new LatLng(latitude,longitude);
    }

    /*
    // versão String da longitude, arredondada a 6 casas decimais
    */
    public String getLongitudeString() {
        // Rounds to 6 decimals, e.g. -46.3337119 becomes "-46.333712".
        double longitude_tratado = Math.round(longitude * 1E6) / 1E6;
        return String.valueOf(longitude_tratado);
    }


    public double getLongitude() {
        return longitude;
    }

    public int getLongitudeE6() {
        // A cast truncates toward zero instead of rounding, e.g. 1.9999999 gives 1999999.
        return (int) (longitude * 1E6);
    }


    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /*
    // versão String da latitude, arredondada a 6 casas decimais
    */
    public String getLatitudeString() {
        double latitude_tratado = Math.round(latitude * 1E6) / 1E6;
        return String.valueOf(latitude_tratado);
    }

    public int getLatitudeE6() {
        return (int) (latitude * 1E6);
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public float getAcuracia() {
        return acuracia;
    }

    public void setAcuracia(float acuracia) {
        this.acuracia = acuracia;
    }

    public int getLeiturasEfetuadas() {
        return leiturasEfetuadas;
    }

    public void setLeiturasEfetuadas(int leiturasEfetuadas) {
        this.leiturasEfetuadas = leiturasEfetuadas;
    }

    public void addLeiturasEfetuadas(){
        this.leiturasEfetuadas++;
    }

    public long getQuando() {
        return quando;
    }

    public void setQuando(long quando) {
        this.quando = quando;
    }





    /**
     * Moves the camera with animation. The return value is the center of the bounds, or null when
     * there are no positions.
     */
    public static LatLng zoomSpan(LatLng[] positions, GoogleMap map) throws Exception {
        return zoomSpan(positions,map,true);
    }

    public static LatLng zoomSpan(LatLng[] positions, GoogleMap map, boolean animated) throws Exception {
        if(positions==null || positions.length==0) return null;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();


        for(LatLng position: positions) {
            builder.include(position);
        }

        if(animated) {
            // 40 is the padding in pixels around the bounds.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 40));
        }
        else{
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 40));
        }

        return builder.build().getCenter();
    }


    // retorna a velocidade, ou 0 se ela não existir.
    public float getVelocidade() {
        if(velocidade==null) return 0;
        return velocidade;
    }

    public void setVelocidade(Float velocidade) {
        this.velocidade = velocidade;
    }

    public boolean hasVelocidade(){
        return this.velocidade!=null;
    }


    @Override
    public String toString() {
        // Speed prints as "null" when it was not read.
        String toReturn = "";
        toReturn += "Lat: "+this.latitude;
        toReturn += " - Lng: "+this.longitude;
        toReturn += " - Acuracia: "+this.acuracia;
        toReturn += " - Vel.: "+this.velocidade;
        return toReturn;
    }

    public boolean isFromPrefs() {
        return fromPrefs;
    }

    public void setFromPrefs(boolean fromPrefs) {
        this.fromPrefs = fromPrefs;
    }

    /**
     * The field order must match the parsing constructor: lat, lng, accuracy, time, speed,
     * nanoquando, nanotimeInitMillis.
     */
    public String serializeToString() {
        // a velocidade pode vir como null (significa que não foi lida)

        return "["+ latitude
                +"," + longitude
                +"," + acuracia
                +"," + quando
                +"," + velocidade
                + "," + nanoquando
                + "," + nanotimeInitMillis
                +"]";
    }

    public String toGPX() {

        TimeZone tz = TimeZone.getTimeZone("UTC");
        // The formatter is set to UTC below, so the literal Z matches the output.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"); // Quoted "Z" to indicate UTC, no timezone offset
        df.setTimeZone(tz);

        String nowAsGMT = df.format(new Date(getQuando()));
        // nanozero is the boot time as a clock date, derived from nanotimeInitMillis.
        String zeroGMT = df.format(new Date(getNanotimeInitMillis()));

        return  ("\t\t\t<trkpt lat=\""+ getLatitude()
                + "\" lon=\"" + getLongitude()
                + "\"><speed>" + (hasVelocidade()?getVelocidade():"null")
                + "</speed><time>" + nowAsGMT
                + "</time><accuracy>"+getAcuracia()
                + "</accuracy><extensions><nanotime>"+ getNanoquando()
                + "</nanotime><nanozero>" + zeroGMT
                + "</nanozero></extensions></trkpt>");


    }

    public boolean isMock() {
        return isMock;
    }

    public void setMock(boolean mock) {
        isMock = mock;
    }

    public void addFluxo(String fluxo) {
        // Starts from empty on the first call so the first piece is not prefixed with "null".
        if(this.fluxo==null) this.fluxo = "";
        this.fluxo += fluxo;

    }

    public String getFluxo() {
        return fluxo;
    }

    public GPSDataObj copy() {
        // Only position, accuracy, speed and times are copied. The reading count, mock, Kalman,
        // fromPrefs and fluxo flags return to their defaults.
        GPSDataObj copy = new GPSDataObj(this.longitude,this.latitude);
        copy.setAcuracia(this.acuracia);
        if(this.hasVelocidade()) copy.setVelocidade(this.velocidade);
        copy.setQuando(this.quando);
        // This setter recomputes nanotimeInitMillis from the current clock, and the next line then
        // overwrites it with the source value.
        copy.setNanoquando(this.nanoquando);
        copy.setNanotimeInitMillis(this.getNanotimeInitMillis());
        return copy;
    }

    public boolean isKalmanFilter() {
        return kalmanFilter;
    }

    public void setKalmanFilter(boolean kalmanFilter) {
        this.kalmanFilter = kalmanFilter;
    }

    public long getNanoquando() {
        return nanoquando;
    }

    public void setNanoquando(long nanoquando) {
        this.nanoquando = nanoquando;

        // re-computa o nanotimeInitMillis (que representa o
        // tempo em milissegundos desde o epoch até que o aparelho
        // acabe de ser ligado, de fato)

        // tiro da diferença entre agora e a idade do nanoquando,
        // representando, portanto, o TEMPO EM QUE O APARELHO LIGOU
        this.nanotimeInitMillis = System.currentTimeMillis() - TimeUnit.NANOSECONDS.toMillis(nanoquando);
    }

    public long getNanotimeInitMillis() {
        return nanotimeInitMillis;
    }

    public void setNanotimeInitMillis(long nanotimeInitMillis) {
        this.nanotimeInitMillis = nanotimeInitMillis;
    }

    public boolean nanoValido() {
        return nanoquando>0;
    }

    /*
    * Retorna o tempo em segundos transcorrido entre este e o último GPSDataObj.
    * Usa o Current Clock Time como base de cálculo.
    * */
    public Integer getElapsedClocktime(GPSDataObj last) {
        // A time of 0 is treated as unknown. A negative result is possible when last is newer.
        if(last==null || last.getQuando()==0 || this.getQuando()==0) return null;

        // toSeconds truncates before rounding, so 1,999 ms gives 1. The round has no effect.
        return (int)Math.round(TimeUnit.MILLISECONDS.toSeconds(getQuando()- last.getQuando()));
    }

    /*
     * Retorna o tempo em segundos transcorrido entre este e o último GPSDataObj.
     * Usa o Elapsed Time From Boot (quando o SO foi iniciado) nanoTime como base de cálculo.
     *
     * Retorna null se não houver NanoTime
     * */
    public Integer getElapsedRealtime(GPSDataObj last) {
        // A value of 0 means no nano time was read.
        if(last==null || last.getNanoquando()==0 || this.getNanoquando()==0) return null;

        // Truncates to whole seconds; values are comparable only when both come from the same
        // clock source.
        return (int)Math.round(TimeUnit.NANOSECONDS.toSeconds(getNanoquando()-last.getNanoquando()));
    }
}
