/*
 * Names the three coordinate systems that MapCoordTransform converts between.
 */
package com.mitator.ihw;

/**
 * Coordinate systems: BAIDU is BD-09, MARS is GCJ-02, GPS is WGS-84.
 */
public enum CSYS {
    BAIDU, MARS, GPS
}
