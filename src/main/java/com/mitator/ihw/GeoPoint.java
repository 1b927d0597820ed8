package com.mitator.ihw;

import android.graphics.Point;

/**
 * A position in degrees; toPoint gives it in millionths of a degree, x the longitude, y the latitude.
 */
public class GeoPoint {
    private final double lng;
    private final double lat;

    public GeoPoint(double lng, double lat) {
        this.lng = lng;
        this.lat = lat;
    }

    public Point toPoint() {
        return new Point((int) (lng * 1000000), (int) (lat * 1000000));
    }
}
