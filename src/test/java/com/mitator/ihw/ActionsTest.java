/*
 * Drives Dispatch actions through Page exactly as the web page would and checks their effects on
 * Android. It covers the audio recorder and players, file deletion confined to the app folder, the
 * APK install intent, car navigation handed to AMap, and image sharing from a URL or a base64 data
 * URI. After an exec, page.open() creates whatever the action started, so a test can inspect the
 * new screen or the outgoing intent.
 */
package com.mitator.ihw;

import static com.mitator.ihw.Page.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Base64;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    /**
     * Creates an empty file under Dispatch.baseFolder, making missing parent folders first so that
     * nested paths such as voice/a.amr work.
     */
    private static File file(String path) throws Exception {
        File file = new File(Dispatch.baseFolder + path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /**
     * Builds real PNG bytes from a solid 120 by 80 bitmap for the image-sharing test.
     */
    private static byte[] png() {
        Bitmap bmp = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff1e6fd9);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void audioRecordsAndPlaysLocalAndRemote() throws Exception {
        Page page = new Page();
        page.exec("audio", "{\"strategy\":\"record\",\"filePath\":\"a.amr\"}");
        // Recording starts an AudioRecorder screen, which open creates and returns.
        AudioRecorder recorder = (AudioRecorder) page.open();
        assertEquals(recorder.getString(R.string.record), ((TextView) recorder.findViewById(R.id.audioText)).getText().toString());
        // mRecorder is private, so it is read by reflection.
        ShadowMediaRecorder mic = shadowOf((MediaRecorder) field(recorder, "mRecorder"));
        assertEquals(Dispatch.baseFolder + "a.amr", mic.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());

        page.exec("audio", "{\"strategy\":\"playLocal\",\"filePath\":\"a.amr\"}");
        ShadowMediaPlayer local = shadowOf((MediaPlayer) field(page.open(), "mPlayer"));
        // A relative filePath resolves against Dispatch.baseFolder for playback as well as
        // recording.
        assertEquals(DataSource.toDataSource(Dispatch.baseFolder + "a.amr"), local.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, local.getState());

        // A remote URL needs no server: the media info provider set in Page gives every source a
        // duration, so the shadow player still reaches STARTED.
        page.exec("audio", "{\"strategy\":\"playRemote\",\"filePath\":\"http://127.0.0.1/a.amr\"}");
        ShadowMediaPlayer remote = shadowOf((MediaPlayer) field(page.open(), "mPlayer"));
        assertEquals(ShadowMediaPlayer.State.STARTED, remote.getState());
    }

    @Test
    public void filesAreDeletedOnlyInsideTheAppFolder() throws Exception {
        Page page = new Page();
        File inside = file("voice/a.amr");
        File other = file("b.amr");
        // A sibling of the app folder, which the ../ path below tries to reach.
        File outside = new File(new File(Dispatch.baseFolder).getParentFile(), "keep.txt");
        outside.createNewFile();
        page.exec("delFile", "{\"filePath\":\"voice/a.amr\"}");
        page.exec("audio", "{\"strategy\":\"delFile\",\"filePath\":\"b.amr\"}");
        // Deletion must refuse this path because it climbs out of baseFolder.
        page.exec("delFile", "{\"filePath\":\"../keep.txt\"}");
        assertFalse(inside.exists());
        assertFalse(other.exists());
        assertTrue(outside.exists());

        // clearUserInfo removes the whole base folder, yet the sibling file must survive.
        page.exec("clearUserInfo", "{}");
        assertFalse(new File(Dispatch.baseFolder).exists());
        assertTrue(outside.exists());
    }

    @Test
    public void installApkHandsTheFileToTheInstaller() throws Exception {
        Page page = new Page();
        page.exec("INSTALL_APK", "{\"fileUrl\":\"file:///sdcard/hwgj/app.apk\"}");
        // The intent has no component, so open returns it as an intent for another app.
        Intent install = (Intent) page.open();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("file:///sdcard/hwgj/app.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void goCarNaviHandsTheGcjPointToAMap() throws Exception {
        Page page = new Page();
        page.exec("goCarNavi", "{\"lat\":22.543,\"lng\":114.059}");
        // The first open builds GPSNaviActivity, whose onCreate has already started AMap and
        // finished. The second open returns AMap's intent.
        GPSNaviActivity navi = (GPSNaviActivity) page.open();
        assertTrue(navi.isFinishing());
        Intent amap = (Intent) page.open();
        SpherePoint gcj = MapCoordTransform.GPS2GCJ(114.059, 22.543);
        assertEquals("com.autonavi.minimap", amap.getPackage());
        assertEquals("androidamap", amap.getData().getScheme());
        assertEquals("navi", amap.getData().getHost());
        // A delta of 0 works because the query value is the same double written by string
        // concatenation, which parses back exactly.
        assertEquals(gcj.getDoubleLat(), Double.parseDouble(amap.getData().getQueryParameter("lat")), 0);
        assertEquals(gcj.getDoubleLng(), Double.parseDouble(amap.getData().getQueryParameter("lon")), 0);
        assertEquals("0", amap.getData().getQueryParameter("dev"));
    }

    @Test
    public void shareImageToWXReadsAUrlOrElseBase64() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] png = png();
        images.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        images.start();
        try {
            Page page = new Page();
            String url = "http://127.0.0.1:" + images.getAddress().getPort() + "/a.png";
            // Callback ids count up per Page, so the three shares reply as Dispatch1, Dispatch2
            // and Dispatch3. The leading number is the length of the rest of the message.
            assertEquals("17 S01 Dispatch1 sOK", page.exec("shareImageToWX", "{\"imageUrl\":\"" + url + "\"}"));
            String data = "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP);
            assertTrue(page.exec("shareImageToWX", "{\"imageUrl\":\"" + data + "\"}").equals("17 S01 Dispatch2 sOK"));
            // Bytes that do not form an image fail. Only the prefix is compared, because the error
            // text follows it.
            assertTrue(page.exec("shareImageToWX", "{\"imageUrl\":\"data:image/png;base64,AAAA\"}").contains(" F09 Dispatch3 s"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            images.stop(0);
        }
    }
}
