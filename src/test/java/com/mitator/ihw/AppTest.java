/*
 * Checks the startup chain that Page reproduces: the static context, the Dispatch plug-in loaded
 * from config, the start URL and the installed crash handler. It then checks the IMEI reply, and
 * the trace that a throwing action leaves for crashInfo.
 */
package com.mitator.ihw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void theStartLoadsDispatchThroughConfigAndServesTheContext() throws Exception {
        Page page = new Page();
        assertSame(page.activity.getApplicationContext(), MainActivity.getContext());
        // The same view Page drives gives access to Cordova's plug-in manager and the loaded URL.
        CordovaWebView web = ((org.apache.cordova.CordovaWebViewEngine.EngineView) page.activity.findViewById(100)).getCordovaWebView();
        assertTrue(web.getPluginManager().getPlugin("Dispatch") instanceof Dispatch);
        assertEquals("file:///android_asset/www/index.html", web.getUrl());
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void getIMEIReturnsTheDeviceId() throws Exception {
        // The IMEI is the device id that Page sets on the shadow TelephonyManager.
        assertEquals("40 S01 Dispatch1 {\"imei\":\"355458061189396\"}", new Page().exec("getIMEI", "{}"));
    }

    @Test
    public void anActionThatThrowsLeavesItsTraceForCrashInfo() throws Exception {
        File log = new File("bfcrash.log");
        // bfcrash.log sits in the working directory and is only appended to. It is deleted before
        // and after the test so traces from other runs cannot leak in.
        log.delete();
        try {
            Page page = new Page();
            // OPEN_VIDEO without vehNo throws. The reply is a failure carrying the exception text,
            // and the trace reaches the log, which crashInfo returns as crashData.
            assertEquals("57 F09 Dispatch1 sorg.json.JSONException: No value for vehNo", page.exec("OPEN_VIDEO", "{}"));
            String reply = page.exec("crashInfo", "{}");
            String crash = new JSONObject(reply.substring(reply.indexOf('{'))).getString("crashData");
            assertTrue(crash, crash.startsWith("org.json.JSONException: No value for vehNo"));
            assertTrue(crash, crash.contains("at com.mitator.ihw.Dispatch.execute("));
        } finally {
            log.delete();
        }
    }
}
