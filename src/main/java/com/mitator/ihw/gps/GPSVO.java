/*
 * Carries one collected fix as a serializable bean: a timestamp plus latitude and longitude as
 * boxed integers in millionths of a degree, reached only through getters and setters.
 */
package com.mitator.ihw.gps;

import java.io.Serializable;
import java.util.Date;

/**
 * One collected point: its time, and GPS latitude and longitude in millionths of a degree.
 */
public class GPSVO implements Serializable {

    /**
     * Fixed, so serialized points keep matching this class as long as its fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private Date gpsTime;

    /**
     * Boxed, so an unset value is null. 22543000 stands for 22.543 degrees.
     */
    private Integer lat;

    private Integer lng;

    public Date getGpsTime() {
        return gpsTime;
    }

    public void setGpsTime(Date gpsTime) {
        this.gpsTime = gpsTime;
    }

    public Integer getLat() {
        return lat;
    }

    public void setLat(Integer lat) {
        this.lat = lat;
    }

    public Integer getLng() {
        return lng;
    }

    public void setLng(Integer lng) {
        this.lng = lng;
    }
}
