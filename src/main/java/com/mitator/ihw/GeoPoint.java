/*
 * Extends DoublePoint with a conversion to android.graphics.Point through the truncating toInt.
 */
package com.mitator.ihw;

import android.graphics.Point;

/**
 * A position in degrees; toPoint gives it in millionths of a degree, x the longitude, y the latitude.
 */
public class GeoPoint extends DoublePoint {

    public GeoPoint(double lng, double lat) {
        super(lng, lat);
    }

    public Point toPoint() {
        // Example: (114.059, 22.543) gives about x 114059000, y 22543000, within one unit of
        // truncation.
        SpherePoint millionths = toInt();
        return new Point(millionths.getLng(), millionths.getLat());
    }
}
