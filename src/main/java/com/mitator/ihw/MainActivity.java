/*
 * Starts the Cordova activity and stores the application context in a static field. It then
 * installs CrashHandler as the default handler and loads the configured start page.
 */
package com.mitator.ihw;

import android.content.Context;
import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's activity: loads the plug-ins of res/xml/config.xml and the page they serve, and keeps
 * the application context for the location classes.
 */
public class MainActivity extends CordovaActivity {
    /**
     * Null until the first onCreate has run.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first: Cordova's onCreate reads config.xml, which sets the launchUrl loaded
        // below.
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
        loadUrl(launchUrl);
    }
}
