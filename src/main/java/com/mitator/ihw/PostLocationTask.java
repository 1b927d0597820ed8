/*
 * Sends the phone's position to a server for as long as the task runs. onPreExecute registers this
 * object for location updates and starts a Timer that, after a 5-second delay and then every 5
 * seconds, reads the last known fix and sends it as a Protocol18 message over a new TCP socket to
 * gip:gport. Location callbacks only update the static lastedLat/lastedLng pair, which
 * refreshLocal can also set. The LocationManager is held in a static field, so refreshLocal needs
 * some instance to have run onPreExecute first. onCancelled is where the Timer and the location
 * updates are stopped.
 */
package com.mitator.ihw;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import com.mitator.ihw.util.Protocol18;
import com.mitator.ihw.util.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class PostLocationTask extends AsyncTask<Void, Void, Location> implements LocationListener {
    private static LocationManager locationManager ;
    private String gip;//gps地址
    private String gport; //gps端口
    private String temId;
    private Context context;

    /**
     * Last known coordinates in degrees, shared by every instance and by static callers. They stay
     * 0 until a fix arrives or refreshLocal finds one.
     */
    public static double lastedLng = 0;
    public static double lastedLat = 0;

    public PostLocationTask(String ip, String port, String temServiceId){
        this.gip = ip;
        this.gport = port;
        temId = temServiceId;
        // The Context is taken from MainActivity when the task is built, so MainActivity must be
        // set up first. onPreExecute uses it to get the location service.
        context  = MainActivity.getContext();
    }

    @Override
    protected void onPreExecute() {
        //获取定位管理者
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            //获取最合适的位置提供者
            String provider = Utils.getProvider(locationManager);
            Log.e("hwgj", "GPS Provider:-->" + provider);
            //监听地理位置改变
            locationManager.requestLocationUpdates(provider, 0, 0, this);
            //定时发送定位信息到设备
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendMsg();
                }
            }, DateUtils.SECOND_IN_MILLIS * 5, DateUtils.SECOND_IN_MILLIS * 5);
        } catch (SecurityException e) {
            Log.e("hwgj", PostLocationTask.class.getName() + ":onPreExecute:" + e.getMessage());
        }
        super.onPreExecute();
    }

    @Override
    protected Location doInBackground(Void... voids) {
        Location location = null;
        try {
            // onPreExecute has already assigned the static locationManager by the time this runs.
            // The fix returned here goes to onPostExecute, which only calls super.
            location = locationManager.getLastKnownLocation(Utils.getProvider(locationManager));
        } catch (SecurityException e) {
            Log.e("hwgj", PostLocationTask.class.getName() + ":doInBackground:" + e.getMessage());
        }
        return location;
    }

    @Override
    public void onLocationChanged(Location location) {
        //更新定位数据
        updateLocalChange(location);

    }

    @Override
    protected void onPostExecute(Location location) {
        super.onPostExecute(location);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // cancel stops future runs only; a send that is already under way finishes. Both the Timer
        // and the listener are released here.
        mTimer.cancel();
        locationManager.removeUpdates(this);

    }

    /**
     * GPS状态监听
     *
     * @param provider
     * @param status
     * @param extras
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Provider被enable时触发此函数，比如GPS被打开
     *
     * @param provider
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * Provider被disable时触发此函数，比如GPS被关闭
     *
     * @param provider
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    private void updateLocalChange(Location location) {
        // A null fix leaves the previous coordinates in place.
        if(location != null){
            double tLat = location.getLatitude();
            double tLng = location.getLongitude();
            if(lastedLat != tLat || lastedLng != tLng){
                lastedLat = tLat;
                lastedLng = tLng;
            }
        }
    }


    public static void refreshLocal(){
        // Uses the static manager, so it throws if no task has reached onPreExecute. A null last
        // fix keeps the old values.
        Location location = locationManager.getLastKnownLocation(Utils.getProvider(locationManager));
        if(location != null){
            lastedLat = location.getLatitude();
            lastedLng = location.getLongitude();
        }
    }
    private Timer mTimer = new Timer();
    private void sendMsg(){
        // No message is sent when the terminal id is null, empty or the literal text "null" in any
        // case. The Timer keeps firing regardless.
        if(temId == null || "null".equalsIgnoreCase(temId) || temId.length() <1){
        }else{
            try {
                // 开启定时器后，如果没有公编ID则不发定位信息
                Location location = locationManager.getLastKnownLocation(Utils.getProvider(locationManager));
                if(location != null){
                    Protocol18 p18 = new Protocol18();

                    // Direction, height and speed are always sent as 0; only the position, fix
                    // time and terminal id vary.
                    p18.setDirection(0);
                    p18.setHeight(0);
                    // Degrees are scaled by 100*10000, that is to millionths of a degree. For
                    // example, 31.2345 becomes 31,234,500, the same scale that SpherePoint uses
                    // for its int fields.
                    p18.setLat(location.getLatitude()*100*10000);
                    p18.setLng(location.getLongitude()*100*10000);
                    p18.setSpeed(0);
                    // Location.getTime is the fix time in UTC milliseconds since the epoch.
                    p18.setGpsTime(location.getTime());
                    p18.setTemId(temId);

                    //获取组合的位置信息
                    byte[] msg = p18.getAllInfo();

                    //与服务器通信，发送定位信息
                    Socket socket = null;
                    try {
                        // A non-numeric gport makes Integer.valueOf throw NumberFormatException.
                        // The RuntimeException branch catches it, so that tick is skipped and the
                        // Timer keeps running. A failed connect is handled the same way through
                        // IOException.
                        socket = new Socket(gip, Integer.valueOf(gport));
                        socket.setKeepAlive(true);
                        socket.setSoTimeout(30 * 1000);
                        OutputStream os = socket.getOutputStream();
                        os.write(msg);
                    } catch (IOException e) {
                        Log.e("hwgj", e.getMessage());
                    } catch (RuntimeException e) {
                        Log.e("hwgj", e.getMessage());
                    } finally {
                        // Each tick opens, writes and closes its own connection; the finally block
                        // closes the socket even when the write fails.
                        if (socket != null) {
                            try {
                                socket.close();
                            } catch (IOException e) {
                                Log.e("hwgj", e.getMessage());
                            }
                        }
                    }
                }
            } catch (SecurityException e) {
                Log.e("hwgj", PostLocationTask.class.getName() + ":doInBackground:" + e.getMessage());
            }
        }
    }
}
