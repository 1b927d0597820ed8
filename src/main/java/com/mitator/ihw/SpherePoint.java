/*
 * Holds a point as longitude and latitude in millionths of a degree, stored as ints, with value
 * equality on both fields and getters that convert back to degrees.
 */
package com.mitator.ihw;

public class SpherePoint {
    private static final long serialVersionUID = 1L;

    public SpherePoint(){}
    public SpherePoint(int lng, int lat){
        this.lng = lng;
        this.lat = lat;
    }

    /**
     * intValue truncates toward zero, so callers must pass values that are already scaled. An
     * unscaled 121.5 would be stored as 121.
     */
    private SpherePoint(Double lng,Double lat){
        this.lng = lng.intValue();
        this.lat = lat.intValue();
    }

    //*1000000
    private int lng;
    private int lat;

    public int getLng() {
        return lng;
    }

    public void setLng(int lng) {
        this.lng = lng;
    }

    public int getLat() {
        return lat;
    }

    public void setLat(int lat) {
        this.lat = lat;
    }

    public Double getDoubleLng(){
        // Dividing by a double literal keeps the fraction, so a stored value of 121500000 returns
        // 121.5.
        return this.lng / 1000000.0;
    }
    public Double getDoubleLat(){
        return this.lat / 1000000.0;
    }

    @Override
    public String toString() {
        return "x"+ lng+",y:"+ lat;
    }

    @Override
    public int hashCode() {
        // hashCode and equals use the same two fields, so equal points hash alike in hash-based
        // collections.
        final int prime = 31;
        int result = 1;
        result = prime * result + lat;
        result = prime * result + lng;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SpherePoint other = (SpherePoint) obj;
        if (lat != other.lat)
            return false;
        if (lng != other.lng)
            return false;
        return true;
    }
}
