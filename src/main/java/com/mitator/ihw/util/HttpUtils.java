/*
 * Sends JSON by POST over a blocking HttpURLConnection and returns the reply text. Because it does
 * network I/O on the calling thread, Android callers must run it off the main thread.
 */
package com.mitator.ihw.util;

import android.util.Log;

import com.welvorix.webservice.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * POSTs json to url with the token in the "token" header and returns the reply's body, or
     * null when the request fails.
     */
    public static String submitPostData(String url, String json, String token, boolean isLog) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Allows up to 6 s to connect and up to 30 s of read silence. Either timeout throws,
            // which ends the call with null.
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("token", token);
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            // A status of 400 or above reads the error stream, so an error reply's body is
            // returned as text too, not null.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            // The whole body is read, decoded as UTF-8 and trimmed.
            String reply = new String(HttpServer.readInputStream(in), "UTF-8").trim();
            if (isLog) {
                Log.i("hwgj", url + " " + json + " -> " + reply);
            }
            return reply;
        } catch (Exception e) {
            Log.e("hwgj", HttpUtils.class.getName() + ":submitPostData:" + e.getMessage());
            return null;
        } finally {
            // Disconnecting in finally releases the connection on both success and failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
