/*
 * Checks, under Robolectric, that the app's record classes read and write the byte and JSON
 * layouts exactly, and that command callbacks reach registered listeners. Each test builds its
 * input by hand in a ByteBuffer and hands it to a reader such as parse, fillGps, fillInfo or
 * filljsonGps. It then asserts the fields or bytes that come out. The helpers le and base give
 * little-endian buffers, and base also writes the fixed 28-byte head that GPS parsing reads before
 * its tagged items. Tests share no state.
 */
package com.mitator.ihw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mitator.ihw.util.JsonObjectReslover;
import com.streamax.common.util.MVSP_MACROS;
import com.welvorix.apis.IRegisterIOTCListener;
import com.welvorix.apis.WelvorixAPIs;
import com.welvorix.common.GpsInfo;
import com.welvorix.common.GpsInfo2;
import com.welvorix.common.VehicleStatusInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    private static ByteBuffer le(int capacity) {
        // A fresh ByteBuffer is big-endian, so without this order call every putInt and putShort
        // below would be written high byte first.
        return ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** alarm, status, lat, lng, height, speed, angle, then 2026-12-16 09:30:05 in BCD. */
    private static ByteBuffer base(int extra) {
        // 28 is the head: four ints (16 bytes), three shorts (6) and six time bytes (6); extra is
        // room for the tagged items the caller appends.
        ByteBuffer buf = le(28 + extra);
        buf.putInt(1).putInt(2).putInt(22543000).putInt(114059000).putShort((short) 30).putShort((short) 60).putShort((short) 90);
        // Each nibble is one decimal digit, so 0x30 reads back as 30, not 48.
        buf.put(new byte[] { 0x26, 0x12, 0x16, 0x09, 0x30, 0x05 });
        // Returned unflipped and positioned past the head, so callers keep appending items and
        // must flip before parsing.
        return buf;
    }

    @Test
    public void listenersReceiveEachCommandOnceUntilRemoved() {
        WelvorixAPIs apis = new WelvorixAPIs();
        List<String> got = new ArrayList<>();
        // Records only the command and length, so a second delivery of the same call would show up
        // as a second identical entry.
        IRegisterIOTCListener listener = (cmd, buffer, length) -> got.add(cmd + ":" + length);
        apis.registerIOListener(listener);
        // Registering the same listener twice must still give one delivery: the expected list
        // holds a single entry for the GPS message.
        apis.registerIOListener(listener);
        apis.CommandCallback(WelvorixAPIs.MVSP_MSG_GPS_MSG, new byte[3], 3);
        // One unregister must be enough; if the duplicate registration had been kept, the alarm
        // below would still be recorded.
        apis.unregisterIOListener(listener);
        apis.CommandCallback(WelvorixAPIs.MVSP_MSG_GPS_ALARM, new byte[1], 1);
        assertEquals(Arrays.asList(WelvorixAPIs.MVSP_MSG_GPS_MSG + ":3"), got);
    }

    @Test
    public void gpsInfoReadsItsImageAndTheExtensionOnlyPast36Bytes() {
        GpsInfo gps = new GpsInfo(7);
        gps.setGpsTime(1797392712);
        gps.setGpsLong(114059000);
        gps.setGpsLat(22543000);
        gps.setSpeed(60);
        gps.setMiles(1234);
        gps.setFuel(55);
        // All 32 bits set, which as a signed int would be -1; the getter must give the unsigned
        // value back as a long.
        gps.setAnalog(0xFFFFFFFFL);
        gps.setSpeedLimit(80);
        gps.setSignalForce(25);
        GpsInfo read = new GpsInfo();
        // Round trip: the image from data() is read into a blank object; toString equality covers
        // the printed state, and the getters pin the extension fields one by one.
        read.fillGps(ByteBuffer.wrap(gps.data()));
        assertEquals(gps.toString(), read.toString());
        assertEquals(80, read.getSpeedLimit());
        assertEquals(25, read.getSignalForce());
        assertEquals(55, read.getFuel());
        assertEquals(0xFFFFFFFFL, read.getAnalog());

        // Copy of a copy, so the copy constructor must carry every field through twice.
        GpsInfo shortRecord = new GpsInfo(new GpsInfo(read));
        shortRecord.setFuel(9);
        // A buffer cut at GPS_BASE_DATA_LEN has no extension part, so fillGps must leave the fuel
        // set just above at 9 instead of clearing it.
        shortRecord.fillGps(ByteBuffer.wrap(Arrays.copyOf(gps.data(), GpsInfo.GPS_BASE_DATA_LEN)));
        assertEquals(9, shortRecord.getFuel());
        // GpsInfo2's image length is fixed at 64 bytes here.
        assertEquals(64, new GpsInfo2(3).data().length);
    }

    @Test
    public void parseKeepsHighIdsSkipsUnknownLowOnesAndStopsAtAShortRecord() {
        // The capacity has spare room; flip sets the limit at what was actually written, 28 + 3 +
        // 4 + 3 + 5 + 4 = 47 bytes.
        ByteBuffer buf = base(3 + 3 + 4 + 6 + 5 + 3);
        // Each item is id, length, value. 130 is stored as the signed byte -126, so the expected
        // 130 shows the value is read unsigned.
        buf.put((byte) 50).put((byte) 1).put((byte) 130)              // speed limit, above 127
                .put((byte) 2).put((byte) 2).putShort((short) 77)       // fuel
                .put((byte) 99).put((byte) 1).put((byte) 0x11)          // unknown low id: skipped
                .put((byte) 200).put((byte) 3).put(new byte[] { 4, 5, 6 }) // kept
                .put((byte) 1).put((byte) 4).putShort((short) 1)        // miles, 4 bytes long, runs past the end
                .flip();
        // The constructor argument comes back in the first four bytes of the kept array low byte
        // first (4, 3, 2, 1).
        GpsInfo gps = new GpsInfo(0x01020304);
        byte[] kept = gps.parse(buf);
        Calendar time = Calendar.getInstance();
        // Widened to long before multiplying, since seconds times 1000 overflow an int for times
        // like these.
        time.setTimeInMillis(gps.getGpsTime() * 1000L);
        assertEquals(2026, time.get(Calendar.YEAR));
        assertEquals(9, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, time.get(Calendar.SECOND));
        assertEquals(22543000, gps.getGpsLat());
        assertEquals(114059000, gps.getGpsLong());
        assertEquals(77, gps.getFuel());
        assertEquals(130, gps.getSpeedLimit());
        // The miles item claims 4 bytes with only 2 left, so parsing stops there and miles keeps
        // its initial 0.
        assertEquals(0, gps.getMiles());
        assertArrayEquals(new byte[] { 4, 3, 2, 1 }, Arrays.copyOf(kept, 4));
        // From byte 8 on, only the id-200 item is kept, copied verbatim with its id and length;
        // the id-99 item never appears, and bytes 4 to 7 go unchecked.
        assertArrayEquals(new byte[] { (byte) 200, 3, 4, 5, 6 }, Arrays.copyOfRange(kept, 8, kept.length));

        GpsInfo2 gps2 = new GpsInfo2(5);
        ByteBuffer two = base(6);
        // Two 3-byte items: id 49 sets the satellite count to 12, and id 50 sets the speed limit,
        // read unsigned as above.
        two.put((byte) 49).put((byte) 1).put((byte) 12).put((byte) 50).put((byte) 1).put((byte) 130).flip();
        gps2.parse(two);
        assertEquals(12, gps2.getSatelite());
        assertEquals(130, gps2.getSpeedLimit());
        assertEquals(22543000, gps2.getGpsLat());
    }

    @Test
    public void gpsInfo2FillsFromJson() throws Exception {
        GpsInfo2 gps = new GpsInfo2();
        // MAXSPEED lands in the speed limit and ALTITUDE in height; the JSON has no satellite key,
        // so that field stays 0.
        gps.filljsonGps(JsonObjectReslover.getJSON("{\"VEHICLEID\":1001,\"GPSTIME\":1797392712,\"ALARM\":0,\"STATUSMARK\":3,"
                + "\"GPSLNG\":114059000,\"GPSLAT\":22543000,\"GPSSPEED\":40,\"ANGLE\":180,\"MAXSPEED\":80,\"ALTITUDE\":9}"));
        // Alarm and status print as eight hex digits, and miles is 0 because the JSON gives none.
        assertEquals("gps info: vid[1001] time[1797392712] alarm[00000000] status[00000003] long[114059000] lat[22543000]"
                + " speed[40] height[9] angle[180] miles[0]", gps.toString());
        assertEquals(80, gps.getSpeedLimit());
        assertEquals(0, gps.getSatelite());
    }

    @Test
    public void vehicleStatusParsesIts48ByteLayout() {
        // Left big-endian: 4 (id) + 16 (device id) + 16 + 2 (type) + 4 (regTime) + 4 (groupId) + 1
        // + 1 fills exactly 48 bytes.
        ByteBuffer buf = ByteBuffer.allocate(48);
        // The device id is zero-padded to 16 bytes; the expected "D1001" shows the padding is
        // dropped when read.
        buf.putInt(1001).put(Arrays.copyOf("D1001".getBytes(), 16)).put(new byte[16])
                .put(new byte[] { 2, 0 }).putInt(1797392712).putInt(7).put((byte) 4).put((byte) 1).flip();
        VehicleStatusInfo info = new VehicleStatusInfo();
        info.parse(buf);
        VehicleStatusInfo copy = new VehicleStatusInfo(1);
        // update must copy every parsed field into a second object, so the assertions below check
        // the copy, not the original.
        copy.update(info);
        assertEquals(1001, copy.vehicleId);
        assertEquals("D1001", copy.deviceId);
        assertEquals(MVSP_MACROS.DEVICE_TYPE.MDVR, copy.deviceType);
        assertEquals(1797392712, copy.regTime);
        assertEquals(7, copy.groupId);
        assertEquals(4, copy.channelNum);
        assertEquals(1, copy.onlineStatus);
        // parse must consume all 48 bytes, no more and no less.
        assertEquals(0, buf.remaining());

        ByteBuffer record = le(32);
        // The second layout is mostly little-endian: the id, a length byte of 5 and then the five
        // id characters, channel 6, and the short 9 for the type. 9 is no DEVICE_TYPE code, hence
        // UNKNOWN. Then come groupId 2 and a zero byte.
        record.putInt(2001).put((byte) 5).put("D2001".getBytes()).put((byte) 6).putShort((short) 9).putInt(2)
                .put((byte) 0).order(ByteOrder.BIG_ENDIAN).putInt(1797392712).flip();
        info.fillInfo(record);
        assertEquals(2001, info.vehicleId);
        assertEquals("D2001", info.deviceId);
        assertEquals(6, info.channelNum);
        assertEquals(MVSP_MACROS.DEVICE_TYPE.UNKNOWN, info.deviceType);
        assertEquals(2, info.groupId);
        assertEquals(1797392712, info.regTime);
    }

    @Test
    public void putGBKStringEndsWithOneZero() {
        ByteBuffer buf = ByteBuffer.allocate(16);
        JsonObjectReslover.putGBKString(buf, "粤B1");
        // Only bytes up to position are compared, so an extra zero written past the end would
        // show; the first character takes two GBK bytes and the ASCII ones take one each.
        assertArrayEquals(new byte[] { (byte) 0xd4, (byte) 0xc1, 'B', '1', 0 }, Arrays.copyOf(buf.array(), buf.position()));
    }
}
