/*
 * Foreground service that polls the AMap location client and buffers converted coordinates for
 * upload. onStartCommand reads collection and server settings from the starting intent and
 * (re)creates the client. Each fix that reaches onLocationChanged goes through
 * MapCoordTransform.GCJ2GPS, is stored as the latest gps and gpsTime, and is appended to the
 * static points list at most once per collection period. PostLocationTaskByAmap sends snapshots of
 * that list and removes what the server accepted, and stopTracking, called from onDestroy, tears
 * the client down.
 */
package com.mitator.ihw.gps;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.mitator.ihw.GeoPoint;
import com.mitator.ihw.MainActivity;
import com.mitator.ihw.MapCoordTransform;
import com.mitator.ihw.R;
import com.mitator.ihw.SpherePoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GrabLocationPointsByService extends Service implements AMapLocationListener {

    private Context context;
    /**
     * Static so the upload task reads and trims the same list; capped at 3000 entries, with the
     * oldest dropped first.
     */
    public static List<GPSVO> points = new ArrayList<GPSVO>();

    //临时车牌
    private String temId = null;

    //HWG上传数据的控制参数
    private int collectInt = 15000;
    private int collectInterval = 7500;
    private int sendInt = 60000;

    //服务器相关参数
    private int delay = 300;
    private String gip = "data.example";
    private String gport = "888";
    private String devId = null;
    private String token = null;

    private static long currentCollectTime = System.currentTimeMillis();
    private static long currentSendTime = System.currentTimeMillis();

    /**
     * Latest converted fix and its timestamp, updated on every fix whether or not it is collected.
     */
    public static SpherePoint gps = null;
    public static long gpsTime = 0;

    private AMapLocationClient mLocationClient;

    private boolean isCancelled = false;

    @Override
    public void onCreate() {
        currentCollectTime = System.currentTimeMillis();

        Intent notificationIntent = new Intent(this, MainActivity.class);

        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification notification = new Notification.Builder(this)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()).toString())
                .setContentText("正在读取地理位置")
                .setSmallIcon(R.drawable.icon)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();

        // Runs the service in the foreground with an ongoing notification; tapping it opens
        // MainActivity.
        startForeground(101, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.wtf("onStartCommand", "service on started command");
        this.temId = intent.getStringExtra("temId");
        // Numeric extras are turned into their JSON text and parsed back, so an Integer extra
        // 15000 becomes "15000" and then 15000.
        collectInt = Integer.valueOf(JSON.toJSONString(intent.getExtras().get("collectInt")));
        // The client is polled twice per collection period: a collectInt of 15000 gives a location
        // interval of 7500 ms.
        collectInterval = collectInt / 2;
        delay = Integer.valueOf(JSON.toJSONString(intent.getExtras().get("delay")));
        gip = intent.getStringExtra("gip");
        gport = intent.getStringExtra("gport");
        devId = intent.getStringExtra("devId");
        token = intent.getStringExtra("token");
        sendInt = Integer.valueOf(JSON.toJSONString(intent.getExtras().get("sendInt")));
        initAmapLocation();
        // The system redelivers this same intent if the service is killed, so the extras are read
        // again on restart.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopTracking();
    }


    private void initAmapLocation() {
        // A previous client is stopped and destroyed first, so a repeated start command leaves
        // only one client delivering fixes.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(MainActivity.getContext());
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationClient.setLocationListener(this);
        mLocationOption.setNeedAddress(false);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(collectInterval);
        mLocationOption.setLocationCacheEnable(false);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            GeoPoint p = new GeoPoint(amapLocation.getLongitude(), amapLocation.getLatitude());
            Log.wtf("geoPoints.lng", Double.toString(amapLocation.getLongitude()));
            Log.wtf("geoPoints.lat", Double.toString(amapLocation.getLatitude()));
            Point scaled = p.toPoint();
            SpherePoint stationPoint = new SpherePoint(scaled.x, scaled.y);
            gps = MapCoordTransform.GCJ2GPS(stationPoint);
            gpsTime = amapLocation.getTime();
            GPSVO vo = new GPSVO();
            vo.setGpsTime(new Date(gpsTime));
            vo.setLat(gps.getLat());
            vo.setLng(gps.getLng());
            //检查是否需要收集点信息了
            if (temId != null && !temId.isEmpty() && (System.currentTimeMillis() - currentCollectTime + delay >= collectInt)) {
                //检查是否点超过最大值
                if (points.size() >= 3000) {
                    // Reached only with a non-empty temId and once elapsed time plus delay reaches
                    // collectInt; with 15000 and 300 that is after 14700 ms.
                    points.remove(0);
                }
                // intValue truncates, so a latitude or longitude below 1, such as 0.5 or any
                // negative value, is not stored.
                if (vo.getLat().intValue() > 0 && vo.getLng().intValue() > 0) {
                    points.add(vo);
                    Log.wtf("points are: ", JSON.toJSONString(points));
                }
                // The timer restarts even when the point was rejected, so the next attempt waits a
                // full period.
                currentCollectTime = System.currentTimeMillis();
            }
        } else {
            Log.wtf("GrabLocation:", "amaplocation is null");
        }

    }

    public void stopTracking() {
        isCancelled = false;
        // Drops the foreground state and its notification before the client is released.
        stopForeground(true);
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
            mLocationClient = null;
        }
    }

}
