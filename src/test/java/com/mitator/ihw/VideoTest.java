/*
 * Drives the video screen and the web-service client against a local PlatformServer that reads its
 * users, vehicles and routes from platform.json. Logging in through VideoLoginTask fills the
 * static cars map and mHandle. OPEN_VIDEO, sent through Page, then starts VideoActivity, which
 * builds a DvrNet and one AVStream per played channel, and the tests inspect these private fields
 * by reflection with Page.field. Because cars is static, every test gets a fresh server on free
 * ports and an emptied map, and the server is stopped afterwards.
 */
package com.mitator.ihw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.mitator.ihw.Page.field;

import android.app.Instrumentation;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dvr.avstream.AVStream;
import com.dvr.net.DvrNet;
import com.welvorix.webservice.Cargroupbean;
import com.welvorix.webservice.Carlistbean;
import com.welvorix.webservice.HttpServer;
import com.welvorix.webservice.Routbean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private static final String CAR = "粤B10001";
    private PlatformServer platform;
    private String address;

    @Before
    public void startPlatform() throws Exception {
        // Port 0 for both servers lets the system pick free ports, so tests never clash; the data
        // path is relative to the working directory.
        platform = new PlatformServer(0, 0, Paths.get("stubs/server/platform/platform.json"));
        address = "127.0.0.1:" + platform.httpPort();
        // cars is static, so without this, entries from an earlier test would carry over.
        VideoLoginTask.cars.clear();
    }

    @After
    public void stopPlatform() throws Exception {
        platform.stop();
    }

    /**
     * The device port is 6005 here, yet the tests expect 6605, the port HttpServer reports after
     * logging in to this server.
     */
    private String config(String password) {
        return "{\"vip\":\"127.0.0.1\",\"vport\":\"" + platform.httpPort() + "\",\"vdeviceport\":\"6005\","
                + "\"vuser\":\"admin\",\"vpwd\":\"" + password + "\"}";
    }

    private VideoActivity openVideo(Page page, String vehNo, String channels) throws Exception {
        // vehChannels is a JSON array of 1-based channel numbers; "[1,3]" becomes channels 0 and 2
        // on the device.
        page.exec("OPEN_VIDEO", "{\"vehNo\":\"" + vehNo + "\",\"vehCol\":\"2\",\"vehChannels\":\"" + channels + "\"}");
        return (VideoActivity) page.open();
    }

    private static VideoUnit unit(VideoActivity screen, int i) throws Exception {
        // videoUnits is private and indexed from 0, one entry per channel.
        return ((VideoUnit[]) field(screen, "videoUnits"))[i];
    }

    @Test
    public void initVideoConfigLogsInAndListsTheCars() throws Exception {
        Page page = new Page();
        // exec answers at once; the car list then arrives in the background.
        assertEquals("16 S01 Dispatch1 {}", page.exec("initVideoConfig", config("admin888")));
        // Polls up to 100 times 0.1 s, about 10 s, until all three cars are listed; if they never
        // arrive, the assertion below fails.
        for (int i = 0; i < 100 && VideoLoginTask.cars.size() < 3; i++) {
            page.waitFor(0.1);
        }
        assertEquals(new HashSet<>(Arrays.asList("粤B100012", "粤B100022", "粤B200011")), VideoLoginTask.cars.keySet());
        assertTrue(VideoLoginTask.mHandle > 0);
    }

    @Test
    public void openVideoPlaysTheListedChannelsWithSoundFromTheFirst() throws Exception {
        // doInBackground is called directly, so login finishes before the screen opens; 0 means
        // success, and a wrong password gives 1.
        assertEquals(0, (int) new VideoLoginTask("127.0.0.1", "" + platform.httpPort(), "admin", "admin888", "6005").doInBackground());
        VideoActivity screen = openVideo(new Page(), CAR, "[1,3]");
        DvrNet dvr = (DvrNet) field(screen, "mDvrNet");
        assertEquals("127.0.0.1", dvr.deviceIp);
        assertEquals(6605, dvr.devicePort);
        assertEquals("1001", dvr.deviceId);
        assertEquals(new HashSet<>(Arrays.asList(0, 2)), dvr.playing);
        for (int i = 0; i < VideoActivity.MAX_CHANNEL_COUNT; i++) {
            // Only the listed channels get a stream; the other units must hold none.
            assertEquals("channel " + i, i == 0 || i == 2, unit(screen, i).getAVStream() != null);
        }
        assertNotNull(unit(screen, 0).getAVStream().audioInterface);
        // Sound is attached to the first listed channel only.
        assertNull(unit(screen, 2).getAVStream().audioInterface);

        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        // A full pause, stop, restart, start and resume cycle. Playback comes back only once the
        // surfaces exist again, so they are created before anything is checked.
        android.callActivityOnPause(screen);
        android.callActivityOnStop(screen);
        android.callActivityOnRestart(screen);
        android.callActivityOnStart(screen);
        android.callActivityOnResume(screen);
        Page.createSurfaces(screen.getWindow().getDecorView());
        // Read again after the cycle; the connection must be open and playing the same two
        // channels, with sound back on the first.
        DvrNet reopened = (DvrNet) field(screen, "mDvrNet");
        assertTrue(reopened.open);
        assertEquals(new HashSet<>(Arrays.asList(0, 2)), reopened.playing);
        assertNotNull(unit(screen, 0).getAVStream().audioInterface);
    }

    @Test
    public void aFrameReachesTheUnitAndTapsAndLongPressWork() throws Exception {
        new VideoLoginTask("127.0.0.1", "" + platform.httpPort(), "admin", "admin888", "6005").doInBackground();
        VideoActivity screen = openVideo(new Page(), CAR, "[1,3]");
        AVStream stream = unit(screen, 0).getAVStream();
        // Four by two pixels at two bytes each (RGB 565) is 16 bytes.
        byte[] rgb = new byte[4 * 2 * 2];
        Arrays.fill(rgb, (byte) 0x5a);
        // Calls the frame callback the unit registered, as the device library would.
        stream.videoInterface.RealPlayRGBFrame(0, rgb, 4, 2);
        assertEquals(4, unit(screen, 0).mWidth);
        assertEquals(2, unit(screen, 0).mHeight);
        // mPixel may be longer than the frame, so only its first 16 bytes are compared.
        assertArrayEquals(rgb, Arrays.copyOf(unit(screen, 0).mPixel, rgb.length));

        View third = screen.findViewById(R.id.surfaceView3);
        // One tap enlarges that cell: the other layouts are hidden and channel 0's stream is
        // released.
        third.performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.ll_fg_2).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.fg_1).getVisibility());
        assertEquals(View.VISIBLE, third.getVisibility());
        assertNull(unit(screen, 0).getAVStream());

        third.performClick();
        // The second tap restores the grid, but channel 0 gets its stream back only after its
        // surface is created again.
        Page.createSurfaces(screen.getWindow().getDecorView());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_fg_2).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fg_1).getVisibility());
        assertNotNull(unit(screen, 0).getAVStream());

        assertFalse(screen.isFinishing());
        // A long press on a cell closes the screen.
        screen.findViewById(R.id.surfaceView1).performLongClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aWrongPasswordLeavesTheCarsAndAnUnlistedCarPlaysNothing() throws Exception {
        // Seeded first, so the test can show a failed login leaves the map as it was.
        VideoLoginTask.cars.put("x1", new Carlistbean.Param.Carinfos());
        assertEquals(1, (int) new VideoLoginTask("127.0.0.1", "" + platform.httpPort(), "admin", "wrong", "6005").doInBackground());
        assertEquals(new HashSet<>(Arrays.asList("x1")), VideoLoginTask.cars.keySet());

        // A plate not in cars gets no connection and no streams.
        VideoActivity screen = openVideo(new Page(), "粤B99999", "[1]");
        assertNull(field(screen, "mDvrNet"));
        assertNull(unit(screen, 0).getAVStream());
    }

    @Test
    public void httpServerReadsGroupsPagesAndRoutesOnlyForItsRegKey() throws Exception {
        HttpServer server = new HttpServer();
        // Returns 0 on success and -1 when the address answers with no service, as the notFound
        // case below shows.
        assertEquals(0, server.LoginServer(0, "admin", "admin888", 4, address));
        assertEquals(6605, server.getPort());
        Cargroupbean groups = server.GetCarGroups();
        assertEquals("二车队", groups.getPARAM().getGROUPLIST().get(1).getGROUPNAME());
        // Page 2 of size 2 over three vehicles: the server takes indexes 2 to 3, and only index 2
        // exists, so one car comes back while the count still reports all 3.
        Carlistbean second = server.GetCarlistbean(2, 2);
        assertEquals(3, second.getPARAM().getCARINFOCOUNT());
        assertEquals("粤B20001", second.getPARAM().getCARINFOS().get(0).getVEHICLELICENSE());
        assertEquals(1, second.getPARAM().getCARINFOS().size());
        Routbean routes = server.GetRoutbean();
        assertEquals(2, routes.getPARAM().getBUSLINELIST().get(0).getSITELIST().size());
        assertEquals("市民中心", routes.getPARAM().getBUSLINELIST().get(0).getSITELIST().get(1).getSITENAME());

        String notFound = address + "/none";
        // An address with no service gives null rather than an exception.
        assertNull(server.GetCarGroups(notFound, server.getRegKey()));
        assertNull(server.GetCarlistbean(notFound, server.getRegKey(), 1, 10));
        assertNull(server.GetRoutbean(notFound, server.getRegKey()));
        assertEquals(-1, server.LoginServer(0, "admin", "admin888", 4, notFound));

        // A key the server never issued is answered with error code 0xC9, and the client turns
        // that into null.
        assertNull(server.GetCarGroups(address, "not-issued"));
        assertNull(server.GetCarlistbean(address, "not-issued", 1, 10));
    }
}
