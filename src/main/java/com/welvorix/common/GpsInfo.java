/*
 * Holds one vehicle position report and moves it between three forms: the fixed binary record read
 * by fillGps, the newer record read by parse, and the 64-byte little-endian block built by data().
 * fillGps and data() place each field at a fixed offset. parse reads a short base block through
 * baseParse, then a run of id/length records: known ids go into fields, and records with an id of
 * 160 or more are returned as bytes. update and the copy constructor copy every field from another
 * instance. parse never reads vehicleId, so it must be set beforehand for the returned header to
 * carry it.
 */
package com.welvorix.common;

import com.streamax.common.util.MVSP_MACROS;
import com.streamax.common.util.MVSP_UTIL;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class GpsInfo {
    /**
     * Byte length of the part fillGps always reads: six 4-byte values, three 2-byte values, two
     * 1-byte values and a 4-byte miles count, 24+6+2+4 = 36. A longer buffer adds 15 extension
     * bytes.
     */
    public static final int GPS_BASE_DATA_LEN = 36;
    /**
     * Length of every array data() returns, whatever the field values.
     */
    public static final int GPS_DATA_LEN = 64;
    
    /**
     * Keeps MVSP_MACROS.INVALID_ID until a constructor, setter, update or fillGps sets it; parse
     * and baseParse never change it.
     */
    private int vehicleId = MVSP_MACROS.INVALID_ID;
    /**
     * Either the raw 32-bit value read by fillGps or the seconds value derived in baseParse.
     */
    private int gpsTime = 0;
    private int gpsLong = 0;
    private int gpsLat = 0;
    private int speed = 0;
    private int angle = 0;
    private int height = 0;

    private int status = 0;
    private int alarm = 0;
	
    private int miles = 0;
    private int satelite = 0;
    
	private int speedLimit = 0;
	private int signalForce = 0;
	private int fuel = 0;
    private int recSpeed = 0;
    private int IOStatus = 0;
    /**
     * signalEx and analog are held as long so an unsigned 32-bit value keeps its range; data()
     * writes only their low 32 bits.
     */
    private long signalEx = 0;
	private long analog = 0;
	
	private int localType = 0;
	private int zoneId = 0;
	private int direct = 0;

	/**
	 * Changed only through the array getReserve hands out or by update; data() does not write it.
	 */
	private byte[] reserve = new byte[7];
	
	public GpsInfo() {
        
    }
    
    public GpsInfo(int vid) {
        this.vehicleId = vid;
    }
    
    public GpsInfo(GpsInfo gps) {
        // The field initializers run first, then update overwrites every field from gps; a null
        // gps throws NullPointerException at the first getter call.
        update(gps);
    }
	
	/**
	 * Returns the internal array itself, so writes to it change this object.
	 */
	public byte[] getReserve() {        
        return reserve;
    }
    
    public void update(GpsInfo gps) {
        vehicleId = gps.getVehicleId();
        gpsTime = gps.getGpsTime();
        status = gps.getStatus();
        alarm = gps.getAlarm();
        gpsLong = gps.getGpsLong();
        gpsLat = gps.getGpsLat();
        speed = gps.getSpeed();
        angle = gps.getAngle();
        height = gps.getHeight();
        
        miles = gps.getMiles();
        satelite = gps.getSatelite();
        speedLimit = gps.getSpeedLimit();
        
        signalForce = gps.getSignalForce();
        fuel = gps.getFuel();
        recSpeed = gps.getRecSpeed();
        IOStatus = gps.getIOStatus();
        signalEx = gps.getSignalEx();
        analog = gps.getAnalog();
        
        localType = gps.getLocalType();
        zoneId = gps.getZoneId();
        direct = gps.getDirect();
		
		// Arrays.copyOf gives this object its own 7-byte array, zero-padded or cut to 7 if the
		// source differs in length, so later writes to the source array do not show here.
		reserve = Arrays.copyOf(gps.getReserve(), reserve.length);
    }
    
    public int getVehicleId() {
        return vehicleId;
    }
    
    public int getGpsTime() {
        return gpsTime;
    }
    
    public int getStatus() {
        return status;
    }
    
    public int getAlarm() {
        return alarm;
    }
    
    public int getGpsLong() {
        return gpsLong;
    }
    
    public int getGpsLat() {
        return gpsLat;
    }
    
    public int getSpeed() {
        return speed;
    }
    
    public int getAngle() {
        return angle;
    }
    
    public int getHeight() {
        return height;
    }
	
	public int getMiles() {
        return miles;
    }
	
	public int getSatelite() {
        return satelite;
    }
    
    public int getSpeedLimit() {
        return speedLimit;
    }
    
    public int getSignalForce() {
        return signalForce;
    }
    
    public int getFuel() {
        return fuel;
    }
    
    public int getRecSpeed() {
        return recSpeed;
    }
    
    public int getIOStatus() {
        return IOStatus;
    }
    
    public long getSignalEx() {
        return signalEx;
    }
    
    public long getAnalog() {
        return analog;
    }
    
    public int getLocalType() {
        return localType;
    }
    
    public int getZoneId() {
        return zoneId;
    }
    
    public int getDirect() {
        return direct;
    }
    
    public void setVehicleId(int value) {
        this.vehicleId = value;
    }
    
    public void setGpsTime(int value) {
        this.gpsTime = value;
    }
    
    public void setStatus(int value) {
        this.status = value;
    }
    
    public void setAlarm(int value) {
        this.alarm = value;
    }
    
    public void setGpsLong(int value) {
        this.gpsLong = value;
    }
    
    public void setGpsLat(int value) {
        this.gpsLat = value;
    }
    
    public void setSpeed(int value) {
        this.speed = value;
    }
    
    public void setAngle(int value) {
        this.angle = value;
    }
    
    public void setHeight(int value) {
        this.height = value;
    }
	
	public void setMiles(int value) {
        this.miles = value;
    }
	
	public void setSatelite(int value) {
        this.satelite = value;
    }
    
    public void setSpeedLimit(int value) {
        this.speedLimit = value;
    }
 	
	public void setSignalForce(int value) {
        this.signalForce = value;
    }
	
	public void setFuel(int value) {
        this.fuel = value;
    }
    
    public void setRecSpeed(int value) {
        this.recSpeed = value;
    }

	public void setIOStatus(int value) {
        this.IOStatus = value;
    }
    
    public void setSignalEx(long value) {
        this.signalEx = value;
    }
    
    public void setAnalog(long value) {
        this.analog = value;
    }
    
    public void setLocalType(int value) {
        this.localType = value;
    }
    
    public void setZoneId(int value) {
        this.zoneId = value;
    }
    
    public void setDirect(int value) {
        this.direct = value;
    }
    
    /**
     * Reads from the buffer's current position, in the order the fields are assigned. Each uint32
     * result is cast to int, so 0xFFFFFFFF becomes -1. localType, zoneId and direct are never read
     * here and keep their old values.
     */
    public void fillGps(ByteBuffer buf) {
        this.vehicleId = (int) MVSP_UTIL.uint32(buf);
        this.gpsTime = (int) MVSP_UTIL.uint32(buf);
        this.alarm = (int) MVSP_UTIL.uint32(buf);
        this.status = (int) MVSP_UTIL.uint32(buf);
        this.gpsLong = (int) MVSP_UTIL.uint32(buf);
        this.gpsLat = (int) MVSP_UTIL.uint32(buf);
        // height, speed and angle take 2 bytes each and end at offset 30. speedLimit and satelite
        // follow at 30 and 31, and miles at 32.
        this.height = MVSP_UTIL.uint16(buf);
        this.speed = MVSP_UTIL.uint16(buf);
        this.angle = MVSP_UTIL.uint16(buf);

		this.speedLimit = MVSP_UTIL.uint8(buf);
		this.satelite = MVSP_UTIL.uint8(buf);
		
		this.miles = (int) MVSP_UTIL.uint32(buf);
		
		// The test is on buf.limit(), not on what remains, so it matches the record size only when
		// the record starts at position 0. For a 36-byte buffer the six extension fields keep
		// their old values; above 36 bytes, 15 more bytes are read.
		if (buf.limit() > GPS_BASE_DATA_LEN) {
		    this.signalForce = MVSP_UTIL.uint8(buf);
	        this.fuel = MVSP_UTIL.uint16(buf);
	        this.recSpeed = MVSP_UTIL.uint16(buf);
	        this.IOStatus = MVSP_UTIL.uint16(buf);
	        this.signalEx = MVSP_UTIL.uint32(buf);
	        this.analog = MVSP_UTIL.uint32(buf);
		}
    }
	
	/**
	 * Reads the newer base block: alarm, status, latitude before longitude (the reverse of
	 * fillGps), three 2-byte values and a BCD-coded date. gpsTime is that date's getTime() divided
	 * by 1000, truncated and cast to int. vehicleId and the extension fields are left unchanged.
	 */
	public void baseParse(ByteBuffer buf) {
		this.alarm = (int) MVSP_UTIL.uint32(buf);
        this.status = (int) MVSP_UTIL.uint32(buf);
        this.gpsLat = (int) MVSP_UTIL.uint32(buf);
        this.gpsLong = (int) MVSP_UTIL.uint32(buf);
		
        this.height = MVSP_UTIL.uint16(buf);
        this.speed = MVSP_UTIL.uint16(buf);
        this.angle = MVSP_UTIL.uint16(buf);
        this.gpsTime = (int) (MVSP_UTIL.bcdDate(buf).getTime() / 1000);
	}
	
	public byte[] parse(ByteBuffer buf) {
		baseParse(buf);
		
		// The header takes 8 bytes, and each copied record takes exactly the 2+len bytes it
		// consumes, so 8 + remaining always fits. For example, 20 bytes left still gives a
		// capacity of 1024.
		ByteBuffer gdsData = ByteBuffer.allocate(Math.max(1024, 8 + buf.remaining()));
		gdsData.order(ByteOrder.BIG_ENDIAN);
		
		// vehicleId and gpsTime are written one byte at a time, lowest byte first, so vehicleId
		// 0x00000102 becomes 02 01 00 00.
		gdsData.put((byte) ((vehicleId) & 0xFF));
		gdsData.put((byte) ((vehicleId >> 8) & 0xFF));
		gdsData.put((byte) ((vehicleId >> 16) & 0xFF));
		gdsData.put((byte) ((vehicleId >> 24) & 0xFF));
		
		gdsData.put((byte) ((gpsTime) & 0xFF));
		gdsData.put((byte) ((gpsTime >> 8) & 0xFF));
		gdsData.put((byte) ((gpsTime >> 16) & 0xFF));
		gdsData.put((byte) ((gpsTime >> 24) & 0xFF));

		// id/length/value records follow the base block
		while (buf.remaining() > 2) {
            // The loop needs at least 3 bytes left, so a final 2-byte record with len 0 is never
            // read.
            int id = MVSP_UTIL.uint8(buf);
            int len = MVSP_UTIL.uint8(buf);
            // A record whose len runs past the end stops the loop. Fields set by earlier records
            // keep their new values, and records already copied stay in the result.
            if (buf.remaining() < len) {
                break;
            }
            
            // Known ids read a fixed width, not len bytes: 1 for ids 48 to 50, 2 for ids 2, 3 and
            // 42, 4 for ids 1, 37 and 43, and 6 for id 18. The stream stays aligned only when len
            // equals that width.
            switch (id) {
            case 50:
                this.speedLimit = MVSP_UTIL.uint8(buf);
                break;
            case 49:
                this.satelite = MVSP_UTIL.uint8(buf);
                break;
            case 48:
                this.signalForce = MVSP_UTIL.uint8(buf);
                break;
            case 2:
                this.fuel = MVSP_UTIL.uint16(buf);
                break;
			case 3:
                this.recSpeed = MVSP_UTIL.uint16(buf);
                break;
            case 1:
                this.miles = (int)MVSP_UTIL.uint32(buf);
                break;
            case 43:
                this.analog = MVSP_UTIL.uint32(buf);
                break;
            case 42:
                this.IOStatus = MVSP_UTIL.uint16(buf);
                break;
			case 18:
                this.localType = MVSP_UTIL.uint8(buf);
				this.zoneId = (int)MVSP_UTIL.uint32(buf);
				this.direct = MVSP_UTIL.uint8(buf);
                break;
			case 37:
                this.signalEx = MVSP_UTIL.uint32(buf);
                break;
            default:
				// Ids 160 to 255 are copied as id, len and data. For example, A0 02 11 22 adds
				// those 4 bytes to the result.
				if (id >= 160) {
					gdsData.put((byte)id);
					gdsData.put((byte)len);
					byte[] data = new byte[len];
					buf.get(data);
					gdsData.put(data);
				} else {
					// 跳过buf指针到下一个数据段
					MVSP_UTIL.skip(buf, len);
				}
                break;
            }
		}

		byte[] gds = null;
		// The 8-byte header is always written, so the array holds at least 8 bytes. A block with
		// no records of id 160 or more returns exactly the header.
		if (gdsData.position() > 0) {
			gds = new byte[gdsData.position()];
			gdsData.flip();
			gdsData.get(gds);
		}
        
        return gds;
	}
    
    /**
     * Writes every field at a fixed position regardless of its value. localType, zoneId and direct
     * follow analog at offsets 51, 52 and 56, and fillGps does not read them back.
     */
    public byte[] data() {
        // The fields take 57 bytes and the last 7 of the 64 stay zero. speedLimit sits at offset
        // 30, miles at 32 and signalForce at 36, where fillGps reads them. Each cast keeps only the
        // low 16 or 8 bits.
        ByteBuffer buf = ByteBuffer.allocate(GPS_DATA_LEN);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(this.vehicleId);
        buf.putInt(this.gpsTime);
        buf.putInt(this.alarm);
        buf.putInt(this.status);
        buf.putInt(this.gpsLong);
        buf.putInt(this.gpsLat);
        buf.putShort((short)this.height);
        buf.putShort((short)this.speed);
        buf.putShort((short)this.angle);
		buf.put((byte)this.speedLimit);
		buf.put((byte)this.satelite);
		buf.putInt(this.miles);
		buf.put((byte)this.signalForce);

		buf.putShort((short)this.fuel);
		buf.putShort((short)this.recSpeed);
		buf.putShort((short)this.IOStatus);
		// Any bits above 32 are dropped by the cast.
		buf.putInt((int)this.signalEx);
		buf.putInt((int)this.analog);

		buf.put((byte)this.localType);
		buf.putInt(this.zoneId);
		buf.put((byte)this.direct);

        return buf.array();
    }
    
    @Override
    public String toString() {
        // %08X prints alarm and status as 8 hex digits, and a negative value shows in two's
        // complement, so -1 prints as FFFFFFFF.
        return String.format("gps info: vid[%d] time[%d] alarm[%08X] status[%08X] long[%d] lat[%d] speed[%d] height[%d] angle[%d] miles[%d]",
            this.vehicleId, this.gpsTime, this.alarm, this.status, this.gpsLong, this.gpsLat, this.speed, this.height, this.angle, this.miles);
    }
}
