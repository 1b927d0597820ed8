/*
 * Converts points between the GPS, GCJ and BD coordinate forms named in the method names. GPS to
 * GCJ adds an offset that depends on position; GCJ to BD applies a fixed shift and a small polar
 * nudge; the reverse paths undo these. Public methods take a SpherePoint or raw lng/lat values,
 * turn them into DoublePoint for the double math, chain the private steps and return the result
 * through toInt().
 */
package com.mitator.ihw;

public final class MapCoordTransform {
    private final static double pi = 3.14159265358979324;
    private final static double x_pi = pi * 3000.0 / 180.0;
    private final static double semiMajorAxis = 6378245.0;
    private final static double eccentricitySquared = 0.00669342162296594323;
    public static SpherePoint parseSpherePointToGPS(CSYS src, SpherePoint sp){
        SpherePoint result = sp;
        // A null src is converted as BD input. A GPS src returns sp itself, not a copy.
        if(src == null || CSYS.BAIDU == src){
            result = BD2GPS(sp);
        }
        if(CSYS.MARS == src){
            result = GCJ2GPS(sp);
        }
        if(CSYS.GPS == src){
            // none
        }
        return result;
    }
    public static SpherePoint BD2GPS(SpherePoint sp){
        DoublePoint p1 = new DoublePoint(sp);
        DoublePoint p2 = BD2GCJ(p1);
        DoublePoint p3 = GCJ2GPS(p2);
        return p3.toInt();
    }
    public static SpherePoint GPS2BD(SpherePoint sp){
        DoublePoint p1 = new DoublePoint(sp);
        DoublePoint p2 = GPS2GCJ(p1);
        DoublePoint p3 = GCJ2BD(p2);
        return p3.toInt();
    }
    public static SpherePoint GPS2BD(double lng, double lat){
        DoublePoint p1 = new DoublePoint(lng, lat);
        DoublePoint p2 = GPS2GCJ(p1);
        DoublePoint p3 = GCJ2BD(p2);
        return p3.toInt();
    }
    public static SpherePoint GCJ2GPS(SpherePoint gcj){
        DoublePoint p1 = new DoublePoint(gcj);
        return GCJ2GPS(p1).toInt();
    }
    private static DoublePoint BD2GCJ(DoublePoint ll){
        double x = ll.getLng() - 0.0065, y = ll.getLat() - 0.006;
        // The shift is removed first, then the radius and the angle of the point are each nudged
        // by a term that depends on the other coordinate. GCJ2BD adds the same terms before
        // applying the shift, so a round trip is only approximate because the terms are evaluated
        // at different points.
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new DoublePoint(gg_lng, gg_lat);
    }
    private static DoublePoint GCJ2BD(DoublePoint gg){
        double x = gg.getLng(), y = gg.getLat();
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double bd_lng = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new DoublePoint(bd_lng, bd_lat);
    }
    private static DoublePoint GCJ2GPS(DoublePoint gcj){
        // Undoes the forward offset with one correction step: if GPS2GCJ moves gcj by d, the
        // result is gcj minus d, e.g. a lng shift of +0.005 gives lng - 0.005. The remaining error
        // is how much the offset differs between the two points.
        DoublePoint p1 = GPS2GCJ(gcj);
        double lng = gcj.getLng() * 2.0 - p1.getLng();
        double lat = gcj.getLat() * 2.0 - p1.getLat();
        return new DoublePoint(lng, lat);
    }
    public static SpherePoint GPS2GCJ(double lng, double lat){
        DoublePoint p = new DoublePoint(lng, lat);
        DoublePoint gcjPoint = GPS2GCJ(p);
        return gcjPoint.toInt();
    }
    private static DoublePoint GPS2GCJ(DoublePoint gps){
        // The offsets are computed from the input shifted by 105 in lng and 35 in lat. At exactly
        // (105, 35), transformLat gives -100 and transformLng gives 300, because every other term
        // is zero.
        double dLat = transformLat(gps.getLng() - 105.0, gps.getLat() - 35.0);
        double dLng = transformLng(gps.getLng() - 105.0, gps.getLat() - 35.0);
        double radLat = gps.getLat() / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // The offsets are turned into degrees by multiplying by 180 and dividing by a radius times
        // pi. Latitude uses the meridian radius a(1-e²)/(1-e²sin²φ)^1.5, and longitude uses
        // a·cosφ/√(1-e²sin²φ), where magic holds 1-e²sin²φ.
        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
        dLng = (dLng * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
        double lng = gps.getLng() + dLng;
        double lat = gps.getLat() + dLat;
        return new DoublePoint(lng, lat);
    }
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math
                .abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }
    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math
                .abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }
}
