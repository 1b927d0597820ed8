/*
 * Stands in for both Android and the web page in tests. Its constructor grants permissions, fakes
 * media and the device id, builds MainActivity and opens Cordova's bridge to get the secret that
 * every later exec and poll must pass. Tests then call exec for an immediate reply, poll for later
 * messages, fix and waitFor to move the device and the clock, and open to create each activity or
 * service the app started, one per call.
 */
package com.mitator.ihw;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.apache.cordova.ExposedJsApi;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The app as Android starts it under Robolectric, and the web page's side of the Cordova bridge
 * as cordova.js drives it: the bridge opened with gap_init, then exec and polling through
 * _cordovaNative. Besides, what Android and the device do: permissions, GPS fixes, the passing of
 * time, and the creation of what the app starts.
 */
public class Page {
    public final MainActivity activity;
    private final ExposedJsApi bridge;
    /**
     * Cordova issues this value at gap_init, and every later bridge call must carry it.
     */
    private final int secret;
    /**
     * Counts up from 1 per Page, giving each exec a fresh callback id: Dispatch1, Dispatch2 and so
     * on.
     */
    private int callbackId;

    public Page() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so permission checks at startup and in actions
        // succeed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        // Reports every data source, local or remote, with a 1000 ms duration, so shadow players
        // can prepare and start without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("355458061189396");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView view = activity.findViewById(100);
        JsPromptResult init = new JsPromptResult(result -> { });
        // The gap_init prompt is how cordova.js opens the bridge. Cordova answers with the secret
        // in the prompt result.
        shadowOf(view).getWebChromeClient().onJsPrompt(view, "file:///android_asset/www/index.html", "", "gap_init:0", init);
        secret = Integer.parseInt(init.getStringResult());
        bridge = (ExposedJsApi) shadowOf(view).getJavascriptInterface("_cordovaNative");
    }

    /** cordova.exec(ok, fail, "Dispatch", action, [json]): what the page receives at once. */
    public String exec(String action, String json) throws Exception {
        // The JSON becomes the single element of the args array, as cordova.exec passes it.
        return bridge.exec(secret, "Dispatch", action, "Dispatch" + (++callbackId), "[" + json + "]");
    }

    /** The messages that have come for the page since. */
    public String poll() throws Exception {
        return bridge.retrieveJsMessages(secret, false);
    }

    /** A GPS fix on the device. */
    public void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // An accuracy of 5 m and current timestamps make the fix look fresh and precise to the
        // app's listeners.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(LocationManager.class)).simulateLocation(location);
        // Idling runs the listener callbacks that the simulated location posted to the main
        // looper.
        idle();
    }

    /** Lets seconds pass, in real time and on the main looper. */
    public void waitFor(double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        // Each 50 ms round sleeps in real time for background threads and advances the looper
        // clock by the same amount. waitFor(0.2) therefore gives about four rounds of both.
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A final idle runs whatever the last round posted.
        idle();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates, as Android would, the next activity or service that the app started: returns it,
     * the intent itself when it is for another app, or null when nothing was started.
     */
    public Object open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent != null) {
            // An intent without a component names no class to build, as with one for another app,
            // so it is returned unchanged.
            if (intent.getComponent() == null) {
                return intent;
            }
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
            // Robolectric creates no surfaces itself, so a screen drawing on a SurfaceView would
            // otherwise never see surfaceCreated.
            createSurfaces(screen.getWindow().getDecorView());
            idle();
            return screen;
        }
        // Services are checked only when no activity is waiting.
        intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return null;
        }
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        // Flags 0 and start id 1, as a first start would deliver.
        Service service = Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1).get();
        idle();
        return service;
    }

    /** A private field of the app's, for a test to look at. */
    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so a field declared in a
        // superclass is not found.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** A screen's SurfaceViews get their surfaces. */
    static void createSurfaces(View view) {
        // Walks the view tree depth first, firing each SurfaceView's registered callbacks with its
        // fake holder.
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
