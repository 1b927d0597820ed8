/*
 * Holds one GPS fix and an identifier, and serializes them into a framed binary message. getBody
 * packs two constant status words, latitude, longitude, altitude, speed, direction and a BCD
 * timestamp. getAllInfo builds a header from the fixed bytes 0x02 0x00, a length attribute, the
 * BCD-encoded temId and a zero serial, then adds the check code, escaping and flags through
 * ProtocolTool helpers. All fields, including temId and gpsTime, are read when getAllInfo runs, so
 * set them first.
 */
package com.mitator.ihw.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Protocol18 {

	private double lng;// 获取的经度;
	private double lat;// 获取的纬度度;
	private int height;// 获取的海拔;
	private int speed;// 获取的速度;
	private int direction;// 方向
	/**
	 * Milliseconds since the epoch, as taken by the Date constructor in getBody.
	 */
	private long gpsTime;// 获取定位时间
	/**
	 * Converted by str2Bcd into the header bytes that follow the length attribute.
	 */
	private String temId;

	public String getTemId() {
		return temId;
	}

	public void setTemId(String temId) {
		this.temId = temId;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public long getGpsTime() {
		return gpsTime;
	}

	public void setGpsTime(long gpsTime) {
		this.gpsTime = gpsTime;
	}

	/**
	 * Frame layout: 0x7e, then header, body and check code escaped, then 0x7e. The check code
	 * covers the header and body only, and the flags are added after escaping so they are not
	 * escaped themselves.
	 */
	public byte[] getAllInfo() {
		byte[] body = getBody();
		byte msgHead1[] = new byte[] { 0x02, 0x00 };
		// 消息体长度补足10位二进制
		String bodylen = Integer.toBinaryString(body.length);
		while (bodylen.length() < 10) {
			bodylen = "0" + bodylen;
		}
		int bodyAttr = Integer.valueOf("000000" + bodylen, 2);
		byte msgHead2[] = ProtocolTool.intToByte2(bodyAttr);
		byte[] msgheadtemp = ProtocolTool.byteMerger(msgHead1, msgHead2);
		byte cellphone[] = ProtocolTool.str2Bcd(getTemId());
		// The serial number is always zero, so every frame carries the same two bytes here.
		byte counts[] = new byte[] { 0x00, 0x00 };
		byte msgHead[] = ProtocolTool.byteMerger(
				ProtocolTool.byteMerger(msgheadtemp, cellphone), counts);
		byte preMsg[] = ProtocolTool.byteMerger(msgHead, body);
		byte codes[] = new byte[1];
		codes[0] = ProtocolTool.getCheckcode(preMsg);
		byte msg[] = ProtocolTool.escape(ProtocolTool.byteMerger(preMsg, codes));
		byte flag[] = new byte[1];
		flag[0] = 0x7e;

		return ProtocolTool.byteMerger(
				ProtocolTool.byteMerger(flag, msg), flag);

	}

	public byte[] getBody() {
		byte zeroBytes[] = new byte[] { 0x00, 0x00, 0x00, 0x00 };
		// Only the integer part, rounded down, is sent: 39912345.7 becomes 39912345 and -0.5
		// becomes -1, so any scaling to integer units has to happen before setLat or setLng.
		byte latbytes[] = ProtocolTool.intToByte4((int) Math.floor(lat));
		byte lngbytes[] = ProtocolTool.intToByte4((int) Math.floor(lng));
		// Altitude, speed and direction are each cut to two bytes by intToByte2.
		byte altitude[] = ProtocolTool.intToByte2(height);
		byte speedbytes[] = ProtocolTool.intToByte2(speed);
		byte directionbytes[] = ProtocolTool.intToByte2(direction);
		// The time is formatted in the JVM's default time zone before BCD conversion, so the same
		// gpsTime can yield different bytes on hosts with different zones.
		byte time[] = ProtocolTool.str2Bcd(dateToStr(new Date(getGpsTime())));

		// These eight leading bytes are constant, so every frame reports the same status
		// regardless of the fields; with the fixed-size fields after them, the body is 22 bytes
		// before the time.
		byte body[] = ProtocolTool
				.byteMerger(zeroBytes, new byte[] { 0x00, 0x04, 0x00, 0x02 });// 前面4个字节全部0x0,定位和acc开关状态
		body = ProtocolTool.byteMerger(body, latbytes);
		body = ProtocolTool.byteMerger(body, lngbytes);
		body = ProtocolTool.byteMerger(body, altitude);
		body = ProtocolTool.byteMerger(body, speedbytes);
		body = ProtocolTool.byteMerger(body, directionbytes);
		body = ProtocolTool.byteMerger(body, time);

		return body;
	}

	private static String dateToStr(Date date) {
		// A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe,
		// across concurrent getBody calls.
		SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
		return formatter.format(date);
	}
}
