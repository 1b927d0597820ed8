/*
 * AsyncTask that drives the upload side of tracking. onPreExecute starts
 * GrabLocationPointsByService with the collection and server settings as extras. doInBackground
 * loops until the task is cancelled and calls sendMsg once per send period, and onCancelled stops
 * the service again. sendMsg posts a JSON snapshot of the shared point list and removes those
 * points only when the reply is "0".
 */
package com.mitator.ihw.gps;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.mitator.ihw.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class PostLocationTaskByAmap extends AsyncTask<Void, Void, String> {
    private Context context;
    private String gip = "data.example";
    private String gport = "888";
    //temId是临时车牌
    private String temId = null;
    private String devId = null;
    private String token = null;
    private int collectInt = 15000;
    private int sendInt = 60000;
    private boolean isLog = false;
    private int delay = 300;
    /**
     * Static timers, reset by every constructor call.
     */
    private static long currentCollectTime = System.currentTimeMillis();
    private static long currentSendTime = System.currentTimeMillis();
    /**
     * Kept so onCancelled stops the service with the same intent that started it.
     */
    private Intent it;

    public PostLocationTaskByAmap(Context context, String gip, String gport, String temId, String devId, String token, int collectInt, int sendInt, boolean isLog) {
        this.context = context;
        this.gip = gip;
        this.gport = gport;
        this.temId = temId;
        this.devId = devId;
        this.token = token;
        this.collectInt = collectInt;
        this.sendInt = sendInt;
        this.isLog = isLog;
        currentCollectTime = System.currentTimeMillis();
        currentSendTime = System.currentTimeMillis();
    }

    @Override
    protected void onCancelled() {
        context.stopService(it);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        Log.wtf("BFHL OnPreExecute pgs", "started");
        it = new Intent(context, GrabLocationPointsByService.class);
        it.putExtra("temId", temId);
        it.putExtra("collectInt", collectInt);
        it.putExtra("delay", delay);
        it.putExtra("gip", gip);
        it.putExtra("gport", gport);
        it.putExtra("devId", devId);
        it.putExtra("token", token);
        it.putExtra("sendInt", sendInt);
        context.startService(it);
    }

    @Override
    protected String doInBackground(Void... voids) {
        while (!isCancelled()) {
            // Same slack as in collection: with sendInt 60000 and delay 300, a send happens once
            // 59700 ms have passed.
            if (System.currentTimeMillis() - currentSendTime + delay >= sendInt) {
                sendMsg();
                currentSendTime = System.currentTimeMillis();
            }
        }
        return "ok";
    }

    private void sendMsg() {
        if (temId != null && !temId.isEmpty() && !GrabLocationPointsByService.points.isEmpty()) {
            // Copying first lets the service keep adding points while the request runs; only the
            // copied entries are removed afterwards, so points added meanwhile wait for the next
            // send.
            List<GPSVO> tmps = new ArrayList<>(GrabLocationPointsByService.points);
            String strUrlPath = "http://" + gip + ":" + gport + "/track/uploads";
            GPSTransVO trans = new GPSTransVO();
            trans.setGpss(tmps);
            trans.setTemId(temId);
            trans.setDeviceId(devId);
            String reqJson = JSONObject.toJSONString(trans);
            // Posts the JSON with the token to the track/uploads path on gip and gport; any reply
            // other than "0" leaves the points in place for the next send.
            String rtv = HttpUtils.submitPostData(strUrlPath, reqJson, token, false);
            if ("0".equals(rtv)) {
                GrabLocationPointsByService.points.removeAll(tmps);
            }
        }
    }
}
