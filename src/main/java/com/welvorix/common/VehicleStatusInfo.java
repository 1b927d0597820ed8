/*
 * Holds the registration and online state of one vehicle's device and fills it from two binary
 * layouts. fillInfo reads a record with a length-prefixed device id, and parse reads a fixed
 * 48-byte record in another field order. All fields are public.
 */
package com.welvorix.common;

import com.streamax.common.util.MVSP_MACROS;
import com.streamax.common.util.MVSP_UTIL;

import java.nio.ByteBuffer;

public class VehicleStatusInfo {
    public int vehicleId;
    public String deviceId;
    public byte onlineStatus;
    public MVSP_MACROS.DEVICE_TYPE deviceType;
    public int groupId;
    public int regTime;
    public byte channelNum;
    
    public VehicleStatusInfo() {
        
    }
    
    public VehicleStatusInfo(int vid) {
        vehicleId = vid;
    }
    
    public void update(VehicleStatusInfo info) {
        this.vehicleId = info.vehicleId;
        // new String throws NullPointerException when info.deviceId is null.
        this.deviceId = new String(info.deviceId);
        this.onlineStatus = info.onlineStatus;
        this.deviceType = info.deviceType;
        this.groupId = info.groupId;
        this.regTime = info.regTime;
        this.channelNum = info.channelNum;
    }
    
    public void fillInfo(ByteBuffer buf) {
        vehicleId = (int)MVSP_UTIL.uint32(buf);
        int length = MVSP_UTIL.uint8(buf);
        byte[] tmpDevice = MVSP_UTIL.bytes(buf, length);
        // The record takes 17 bytes plus the id length. trim also strips NUL padding, since it
        // removes every leading and trailing char up to space.
        deviceId = new String(tmpDevice).trim();
        channelNum = buf.get();
        deviceType = MVSP_MACROS.DEVICE_TYPE.getType(MVSP_UTIL.uint16(buf));
        groupId = (int)MVSP_UTIL.uint32(buf);
        onlineStatus = buf.get();
        regTime = buf.getInt();
    }

    public void parse(ByteBuffer buf) {
        vehicleId = buf.getInt();
        
        byte[] tmpDevice = MVSP_UTIL.bytes(buf, 16);
        deviceId = new String(tmpDevice).trim();
        // The second 16-byte field is read and discarded to reach deviceType.
        MVSP_UTIL.bytes(buf, 16);
        
        deviceType = MVSP_MACROS.DEVICE_TYPE.getType(MVSP_UTIL.uint16(buf));

        regTime = buf.getInt();
        
        groupId = buf.getInt();

        // Both bytes are signed, so a raw value of 200 is stored as -56.
        channelNum = buf.get();
        onlineStatus = buf.get();
    }
}
