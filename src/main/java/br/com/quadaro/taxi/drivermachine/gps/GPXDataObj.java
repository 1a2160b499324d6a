package br.com.quadaro.taxi.drivermachine.gps;

import android.location.Location;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A track point read from GPX, converted into a GPSDataObj or a Location.
 */
public class GPXDataObj implements Serializable {

    private static final long serialVersionUID = -7312224246456876106L;

    private double lon;
    private double lat;
    private float accuracy;
    private Float speed;
    /**
     * Static, so the first conversion's offset is shared by every instance, including points from
     * other files, until the process restarts.
     */
    private static Long time_equivalence;
    private String time;

    /**
     * From a trkpt XML tag:
     * <ExPr>
     *      <trkpt lon="0.0" lat="0.0">
     *          <speed>0</speed>
     *          <time>2015-10-03T04:24:29Z</time>
     *          <accuracy>7</accuracy>
     *      </trkpt>
     * </ExPr>
     */
    public GPXDataObj(double lon, double lat, float accuracy, String time, Float speed){
        this.lon = lon;
        this.lat = lat;
        this.accuracy = accuracy;
        this.time = time;
        this.speed = speed;
    }

    /*
    * Returns a GPSDataObj.
    * */
    public GPSDataObj toGPSDataObj(){
        GPSDataObj gpsDataObj = new GPSDataObj();

        gpsDataObj.setLatitude(lat);
        gpsDataObj.setLongitude(lon);
        gpsDataObj.setAcuracia(accuracy);
        gpsDataObj.setVelocidade(speed);

        // original format: 2015-10-03T04:24:29Z
        java.sql.Timestamp timestamp = java.sql.Timestamp.valueOf(this.time.replace("T", " ").replace("Z", ""));
        long unix_time = timestamp.getTime();

        // compute the equivalence for this GPX
        if(time_equivalence==null){
            // Computed from the first point converted, so every later point keeps its spacing
            // relative to that one.
            time_equivalence = System.currentTimeMillis() - unix_time;
        }

        // shift the recorded time into the current time frame
        gpsDataObj.setQuando(unix_time + time_equivalence);

        return gpsDataObj;
    }

    /*
    * Returns a Location object.
    * */
    public Location toLocation(){
        Location location = new Location("GPX");

        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);

        if(speed!=null) location.setSpeed(speed);

        // format the time string to a timestamp object
        // original format: 2015-10-03T04:24:29Z
        String time_adjust = time.replace("T", " ").replace("Z", "");
        java.sql.Timestamp timestamp = java.sql.Timestamp.valueOf(time_adjust);
        long unix_time = timestamp.getTime();

        // compute the equivalence for this GPX
        if(time_equivalence==null){
            time_equivalence = System.currentTimeMillis() - unix_time;
        }

        // Unlike toGPSDataObj, this sets the original recorded time without adding the offset; it
        // only sets the offset if none exists yet.
        location.setTime(unix_time + java.util.TimeZone.getDefault().getOffset(unix_time));
        return location;
    }

    /*
    * Returns the recorded timestamp shifted by time_equivalence,
    * so it lies in the same time frame as the current GPS time.
    * */
    public long getCurrentTimeEquivalence(){

        // format the time string to a timestamp object
        // original format: 2015-10-03T04:24:29Z
        String time_adjust = time.replace("T", " ").replace("Z", "");
        java.sql.Timestamp timestamp = java.sql.Timestamp.valueOf(time_adjust);
        long unix_time = timestamp.getTime();

        // Throws NullPointerException on unboxing if neither conversion method has set the offset
        // yet.
        return unix_time + time_equivalence;
    }
}
