/*
 * Logs in to the video platform and keeps the session in static fields for the activities to use.
 * doInBackground calls LoginServer over HTTP; on a 0 result it logs in to the WelvorixAPIs service
 * to get mHandle, then fills the static cars map from the server's vehicle list. handelDevice uses
 * cars, apis and mHandle to look up the vehicle's id and its video forwarding address, and returns
 * a DvrNet handle. It must run after a successful login; otherwise it finds no vehicle id and
 * returns null.
 */
package com.mitator.ihw;

import android.os.AsyncTask;
import android.util.Log;

import com.mitator.ihw.util.JsonObjectReslover;
import com.welvorix.apis.WelvorixAPIs;
import com.welvorix.webservice.Carlistbean;
import com.welvorix.webservice.HttpServer;
import com.dvr.net.DvrNet;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VideoLoginTask  extends AsyncTask<Void, Void, Integer> {
    public static String authIp;
    public static String authPort; //登录端口
    public static String devicePort; //视频设备端口
    public static WelvorixAPIs apis = null;
    /**
     * A value of 0 means no API session; handelDevice then skips the address query.
     */
    public static int mHandle = 0;
    private String username;
    private String password;

    /**
     * The key is the licence text followed by the plate colour id, for example "AB123" with colour
     * 2 gives "AB1232". Entries with the same key are overwritten, and the map is never cleared
     * between logins.
     */
    public static Map<String, Carlistbean.Param.Carinfos> cars = new HashMap<>();



    public VideoLoginTask(String ip,String port,String username,String password, String vdeviceport ){
        authIp = ip;
        authPort = port;
        devicePort = vdeviceport;

        this.username = username;
        this.password = password;

    }


    @Override
    protected Integer doInBackground(Void... voids) {
        return doLoginVideoServer();
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
    }

    private Integer doLoginVideoServer() {
        //登录视频服务器
        HttpServer httpServer = new HttpServer();
        // apis is assigned before the login result is checked, so it is non-null even when login
        // fails; handelDevice also needs mHandle to be non-zero.
        apis = new WelvorixAPIs();
        int loginResult = httpServer.LoginServer(0, username, password, 4, authIp + ":" + authPort);
        Log.d("hwgj", "video login result====>" + loginResult);
        // Only a 0 result counts as success; any other code skips both the API login and the
        // vehicle list.
        if (loginResult == 0) {
            initAPI(httpServer);
            initCarMap(httpServer);
        }
        return loginResult;
    }

    /**
     * 初始化视频客户端登录参数
     *
     * @param httpServer
     */
    private void initAPI(HttpServer httpServer) {
        apis = new WelvorixAPIs();
        String[] response = new String[1];
        // response is a one-element array the call may fill; only the returned handle is kept.
        mHandle = apis.MVSPLoginServer(httpServer.getIP(), httpServer.getPort(), 1, username, password, 10, httpServer.getRegKey(), response, 2);
        Log.i("hwgj", "initAPI mHandle====>" + mHandle);
    }

    /**
     * 查询手机视频设备列表
     *
     * @param httpServer
     */
    private void initCarMap(HttpServer httpServer) {
        Carlistbean carlistbean = httpServer.GetCarlistbean(authIp + ":" + authPort, httpServer.getRegKey(), 1, 1000);
        // A null vehicle list leaves cars unchanged.
        if (carlistbean != null) {
            List<Carlistbean.Param.Carinfos> carList = carlistbean.getPARAM().getCARINFOS();
            for (Carlistbean.Param.Carinfos car : carList) {
                String key = car.getVEHICLELICENSE() + car.getPLATECOLORID();
                Log.i("hwgj", "initCarMap====>" + key);
                cars.put(key, car);
            }
        }
    }


    public static DvrNet handelDevice(final String vno, final int vCol) {
        int id = 0;
        // The key is built the same way as in initCarMap, with the int colour appended as text.
        Carlistbean.Param.Carinfos vehicle = cars.get(vno + vCol);
        if (vehicle != null) {
            id = vehicle.getVEHICLEID();
        }
        Log.i("hwgj", "parseRequest====>vehNo:" + vno + "===>vehCol:" + vCol + "===>vehId:" + id);
        // The defaults are the login host and port 6005. They are replaced only when the JSON
        // reply parses and holds both IP and PORT; a parse failure is logged and the defaults
        // stay.
        String deviceIp = authIp;
        String devicePort = "6005"; //视频转发端口
        if (apis != null && mHandle != 0 && id != 0) {
            String address = apis.MVSPGetVideoipAndPort(mHandle, String.valueOf(id));
            try {
                JSONObject udpConf = new JSONObject(address);
                deviceIp = udpConf.getString("IP");
                devicePort = udpConf.getString("PORT");
                Log.i("hwgj", "trans ip:" + deviceIp + " trans port:" + devicePort);
            } catch (Exception e) {
                Log.e("hwgj", e.getMessage());
            }
        }
        DvrNet dvrNet = null;

        // ByteBuffer.allocate zero-fills, and array() passes all 64 bytes, so any bytes
        // putGBKString leaves unwritten are zeros.
        ByteBuffer terminalNum = ByteBuffer.allocate(64);
        JsonObjectReslover.putGBKString(terminalNum, vno);

        if (id != 0) {
            dvrNet = new DvrNet();
            // authPort and devicePort go through parseInt, so a non-numeric value throws
            // NumberFormatException here.
            dvrNet.GetDeviceHandle(authIp, Integer.parseInt(authPort), deviceIp, Integer.parseInt(devicePort), 124, String.valueOf(id), terminalNum.array(), vCol);
        } else {
            // With no vehicle id no handle is created, and null is returned to the caller.
            Log.e("hwgj", "\u670d\u52a1\u5668\u672a\u53d1\u73b0\u8be5\u8bbe\u5907");
        }
        return dvrNet;
    }

}
