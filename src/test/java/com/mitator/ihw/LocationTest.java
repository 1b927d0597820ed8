/*
 * Exercises location collection and reporting against a stub platform started fresh for each test
 * and stopped after it. It covers the GPS service uploading points over HTTP and being restarted
 * and cancelled, an upload whose points stay queued, the TCP task that reports the last fix, the
 * byte layout of Protocol18 frames, and coordinate round trips. Fixes come from Page.fix and time
 * from Page.waitFor, so the loops poll the stub with bounded retries.
 */
package com.mitator.ihw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;

import com.amap.api.location.AMapLocationClient;

import com.mitator.ihw.gps.GPSVO;
import com.mitator.ihw.gps.GrabLocationPointsByService;
import com.mitator.ihw.gps.PostLocationTaskByAmap;
import com.mitator.ihw.util.Protocol18;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.Date;
import java.util.concurrent.Executors;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * Twelve digits, expected back as the terminal id in uploads and frames.
     */
    private static final String TERMINAL = "013912345678";
    private PlatformServer platform;

    @Before
    public void startPlatform() throws Exception {
        platform = new PlatformServer(0, 0, Paths.get("stubs/server/platform/platform.json"));
        // The points list is static and outlives a test, so it is emptied before each one.
        GrabLocationPointsByService.points.clear();
    }

    @After
    public void stopPlatform() throws Exception {
        platform.stop();
    }

    /**
     * Converts millionths to degrees with three decimals: 22543000 gives "22.543".
     */
    private static String degrees(JSONObject point, String key) throws Exception {
        return String.format("%.3f", point.getDouble(key) / 1e6);
    }

    @Test
    public void gpsPointsAreCollectedUploadedAndCancelled() throws Exception {
        Page page = new Page();
        // Points uploads at the stub's HTTP port. The open below then creates the
        // GrabLocationPointsByService this started.
        page.exec("initGPSConfig", "{\"vip\":\"127.0.0.1\",\"vport\":\"" + platform.httpPort() + "\",\"temId\":\""
                + TERMINAL + "\",\"token\":\"secret\",\"collectInt\":100,\"sendInt\":300,\"isLog\":true}");
        GrabLocationPointsByService service = (GrabLocationPointsByService) page.open();
        // Feeds a fix every 0.1 s until the stub holds two points, giving up after 100 rounds.
        for (int i = 0; i < 100 && platform.points.size() < 2; i++) {
            page.fix(22.543, 114.059);
            page.waitFor(0.1);
        }
        // The first upload carries the terminal, a number and the fix in degrees. Trailing digits
        // are left free for conversion loss.
        assertTrue(platform.points.get(0), platform.points.get(0).matches(TERMINAL + " \\d+ 22\\.54\\d* 114\\.05\\d*"));

        // lastedPoint replies with the newest point in millionths and a positive time.
        String reply = page.exec("lastedPoint", "{}");
        JSONObject point = new JSONObject(reply.substring(reply.indexOf('{')));
        assertEquals("22.543", degrees(point, "lat"));
        assertEquals("114.059", degrees(point, "lng"));
        assertTrue(point.getLong("gpsTime") > 0);

        // mLocationClient is private, so it is read by reflection.
        AMapLocationClient first = (AMapLocationClient) Page.field(service, "mLocationClient");
        assertTrue(first.isStarted());
        // A second start with new extras and start id 2 must stop the client that the first start
        // created.
        service.onStartCommand(new Intent().putExtra("temId", TERMINAL).putExtra("collectInt", 100)
                .putExtra("delay", 300).putExtra("sendInt", 300), 0, 2);
        page.waitFor(0.2);
        assertFalse(first.isStarted());

        // Cancelling must stop the service itself, which shows up as the next stopped service.
        page.exec("cancelGPSTask", "{}");
        page.waitFor(0.2);
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(GrabLocationPointsByService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void anUploadThatIsNotAcceptedKeepsItsPoints() throws Exception {
        // A point is queued by hand in the static list before the task runs.
        GPSVO vo = new GPSVO();
        vo.setGpsTime(new Date());
        vo.setLat(22543000);
        vo.setLng(114059000);
        GrabLocationPointsByService.points.add(vo);
        Page page = new Page();
        PostLocationTaskByAmap task = new PostLocationTaskByAmap(page.activity, "127.0.0.1", "" + platform.httpPort(),
                TERMINAL, "device", "", 100, 100, false);
        // The task runs on its own single-thread executor and is cancelled after half a second.
        task.executeOnExecutor(Executors.newSingleThreadExecutor());
        page.waitFor(0.5);
        task.cancel(true);
        // Nothing reached the stub, so the one point must still be in the list.
        assertTrue(platform.points.isEmpty());
        assertEquals(1, GrabLocationPointsByService.points.size());
    }

    @Test
    public void postLocationTaskSendsTheLastFixOverTcp() throws Exception {
        Page page = new Page();
        // The task starts before the fix arrives. refreshLocal then updates the static last
        // position.
        new PostLocationTask("127.0.0.1", "" + platform.tcpPort(), TERMINAL).execute();
        page.fix(39.908, 116.397);
        PostLocationTask.refreshLocal();
        assertEquals(39.908, PostLocationTask.lastedLat, 0);
        assertEquals(116.397, PostLocationTask.lastedLng, 0);
        // Waits up to about 7 s for the stub to report a frame.
        for (int i = 0; i < 70 && platform.frames.isEmpty(); i++) {
            page.waitFor(0.1);
        }
        // The digit classes accept either neighbouring last digit, because coordinates pass
        // through integer millionths.
        assertTrue(platform.frames.get(0), platform.frames.get(0).matches(
                "frame 0x0200 terminal " + TERMINAL + " lat 39\\.90[78]\\d* lng 116\\.39[67]\\d* time 2612\\d{8}"));

        PostLocationTask cancelled = new PostLocationTask("127.0.0.1", "" + platform.tcpPort(), TERMINAL);
        cancelled.execute();
        // Cancelled right after execute. Once the looper has run, the task must no longer be a
        // location listener.
        cancelled.cancel(true);
        page.waitFor(0.2);
        assertFalse(shadowOf(page.activity.getSystemService(LocationManager.class)).getLocationUpdateListeners().contains(cancelled));
    }

    @Test
    public void protocol18FramesAreBigEndianBcdCheckedAndEscaped() {
        Protocol18 p18 = new Protocol18();
        p18.setTemId("13912345678");
        // 22500000 is 0x015752A0, so it encodes as 01 57 52 a0.
        p18.setLat(22500000);
        // Its last two bytes are 7e and 7d, which forces both escapes.
        p18.setLng(0x06C87E7D);
        // The deprecated Date constructor counts years from 1900 and months from 0, so the
        // arguments 126 and 11 come out as BCD 26 and 12 below.
        p18.setGpsTime(new Date(126, 11, 16, 9, 30, 5).getTime());
        byte[] frame = p18.getAllInfo();
        // The expected start is flag 7e, then 02 00, the byte 1c, and the BCD terminal 01 39 12 34
        // 56 78 with its added leading 0. After the fixed fields come latitude 01 57 52 a0 and
        // longitude 06 c8 7e 7d, escaped to 06 c8 7d 02 7d 01.
        byte[] head = { 0x7e, 0x02, 0x00, 0x00, 0x1c, 0x01, 0x39, 0x12, 0x34, 0x56, 0x78, 0x00, 0x00,
                0, 0, 0, 0, 0x00, 0x04, 0x00, 0x02, 0x01, 0x57, 0x52, (byte) 0xa0, 0x06, (byte) 0xc8, 0x7d, 0x02, 0x7d, 0x01 };
        assertArrayEquals(head, java.util.Arrays.copyOf(frame, head.length));
        byte[] time = { 0x26, 0x12, 0x16, 0x09, 0x30, 0x05 };
        // The six time bytes sit just before the check byte and the closing 7e.
        assertArrayEquals(time, java.util.Arrays.copyOfRange(frame, frame.length - 8, frame.length - 2));
        byte check = 0;
        for (int i = 1; i < frame.length - 2; i++) {
            check ^= frame[i];
        }
        // The loop XORs the escaped bytes, while the check covers the unescaped ones. XORing in
        // the original 7e and 7d, and the four escape bytes 7d 02 7d 01, cancels the difference.
        check ^= 0x7e ^ 0x7d ^ 0x02 ^ 0x7d ^ 0x01 ^ 0x7d;
        assertEquals(check, frame[frame.length - 2]);
        // The last byte is the unescaped 7e flag.
        assertEquals(0x7e, frame[frame.length - 1]);
    }

    @Test
    public void coordinatesGoRoundWithinAFewMetres() {
        SpherePoint gcj = MapCoordTransform.GPS2GCJ(114.059, 22.543);
        // The GCJ-02 point must differ from the input, which shows that a shift was applied.
        assertFalse(gcj.equals(new SpherePoint(114059000, 22543000)));
        SpherePoint back = MapCoordTransform.parseSpherePointToGPS(CSYS.MARS, gcj);
        // 30 millionths of a degree is roughly 3 m of latitude.
        assertEquals(114059000, back.getLng(), 30);
        assertEquals(22543000, back.getLat(), 30);

        SpherePoint bd = MapCoordTransform.GPS2BD(114.059, 22.543);
        // The Baidu point goes back to GPS three ways: as BAIDU, with a null system handled the
        // same way, and by chaining GPS2BD with BD2GPS. Each must land within 60 millionths.
        for (SpherePoint gps : new SpherePoint[] { MapCoordTransform.parseSpherePointToGPS(CSYS.BAIDU, bd),
                MapCoordTransform.parseSpherePointToGPS(null, bd), MapCoordTransform.BD2GPS(MapCoordTransform.GPS2BD(back)) }) {
            assertEquals(114059000, gps.getLng(), 60);
            assertEquals(22543000, gps.getLat(), 60);
        }
        // With CSYS.GPS the point comes back unchanged, so equals holds even for a BD-09 input.
        assertEquals(bd, MapCoordTransform.parseSpherePointToGPS(CSYS.GPS, bd));
    }
}
