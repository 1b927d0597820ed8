/*
 * Holds an immutable longitude and latitude in degrees, built directly or from a SpherePoint's
 * degree values. toInt converts it back to whole millionths.
 */
package com.mitator.ihw;

/**
 * A position in degrees, as MapCoordTransform computes with it.
 */
public class DoublePoint {
    private final double lng;
    private final double lat;

    public DoublePoint(double lng, double lat) {
        this.lng = lng;
        this.lat = lat;
    }

    public DoublePoint(SpherePoint sp) {
        this(sp.getDoubleLng(), sp.getDoubleLat());
    }

    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }

    /**
     * Back to millionths of a degree.
     */
    public SpherePoint toInt() {
        // The cast truncates toward zero, so a product such as 22542999.9999 gives 22542999.
        // Values up to about ±2147 degrees fit in an int.
        return new SpherePoint((int) (lng * 1000000), (int) (lat * 1000000));
    }
}
