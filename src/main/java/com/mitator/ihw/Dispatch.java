/*
 * Bridges JavaScript calls from a Cordova web view to native features. execute matches the action
 * name case-insensitively and reads its arguments from the first JSON object in args. Some actions
 * launch an activity and keep the callback open with NO_RESULT; others start background tasks or
 * touch files under baseFolder and answer OK at once. State shared across calls lives in static
 * fields: the single running location task, the lazily registered WX API handle and the device id.
 * Any action that throws is logged, passed to CrashHandler and reported through
 * callbackContext.error.
 */
package com.mitator.ihw;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.mitator.ihw.gps.GrabLocationPointsByService;
import com.mitator.ihw.gps.PostLocationTaskByAmap;
import com.mitator.ihw.util.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.apache.cordova.device.Device;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dispatch extends CordovaPlugin {
    /**
     * Computed once when the class loads. deleteFile and deleteDirectory treat it as the root they
     * work under, and AudioRecorder builds the same hwgj path on its own.
     */
    public static final String  baseFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hwgj/";
    /**
     * Holds Device.uuid until initialize replaces it with the telephony device id. getIMEI actions
     * return whatever value is here at the time of the call.
     */
    public static String imei = Device.uuid;
    private static final String gpsPermissions[] = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Static, so it outlives any one plugin instance. initGPSConfig and cancelGPSTask cancel the
     * previous task before dropping it, so at most one task is referenced at a time.
     */
    private static PostLocationTaskByAmap gpsTask = null;
    /**
     * Created and registered once by regToWX, then reused for every share.
     */
    private static IWXAPI wxapi = null;

    private String appId = "YOUR_WX_APP_ID";


    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Runs after super.initialize so that the cordova field used by getIMEI is already set.
        imei = getIMEI();
    }

    public String getIMEI(){
        TelephonyManager telephonyManager = (TelephonyManager)cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    private void regToWX(){
        // The null check means registration happens only on the first share; later calls reuse the
        // same handle and appId.
        if (wxapi == null) {
            wxapi = WXAPIFactory.createWXAPI(this.cordova.getActivity().getApplicationContext(), appId,true);
            wxapi.registerApp(appId);
        }
    }
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        try {
            if("OPEN_VIDEO".equalsIgnoreCase(action)){
                Intent intent = new Intent().setClass(this.cordova.getActivity(), VideoActivity.class);
                intent.putExtra("vehNo", args.getJSONObject(0).getString("vehNo"));
                intent.putExtra("vehCol", args.getJSONObject(0).getString("vehCol"));
                intent.putExtra("vehChannels", args.getJSONObject(0).getString("vehChannels"));
                // This plugin is passed as the result target. The NO_RESULT reply with
                // keepCallback leaves the JavaScript callback open instead of finishing it.
                this.cordova.startActivityForResult(this, intent, 1);
                PluginResult pr = new PluginResult(PluginResult.Status.NO_RESULT);
                pr.setKeepCallback(true);
                callbackContext.sendPluginResult(pr);
            }else if("INSTALL_APK".equalsIgnoreCase(action)){
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                String filePath = args.getJSONObject(0).getString("fileUrl");
                filePath = filePath.substring(7);
                Uri uri = Uri.fromFile(new File(filePath));
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                this.cordova.startActivityForResult(this, intent, 1);
                PluginResult pr = new PluginResult(PluginResult.Status.NO_RESULT);
                pr.setKeepCallback(true);
                callbackContext.sendPluginResult(pr);
            }else if("goCarNavi".equalsIgnoreCase(action)){
                Intent intent = new Intent().setClass(this.cordova.getActivity(), GPSNaviActivity.class);
                intent.putExtra("lat", args.getJSONObject(0).getDouble("lat"));
                intent.putExtra("lng", args.getJSONObject(0).getDouble("lng"));
                this.cordova.startActivityForResult(this, intent, 1);
                PluginResult pr = new PluginResult(PluginResult.Status.NO_RESULT);
                pr.setKeepCallback(true);
                callbackContext.sendPluginResult(pr);
            }else if("initGPSConfig".equalsIgnoreCase(action)){
                JSONObject obj = new JSONObject();
                String vip = args.getJSONObject(0).getString("vip");
                String vport = args.getJSONObject(0).getString("vport");
                String temId = args.getJSONObject(0).getString("temId");
                String token = args.getJSONObject(0).getString("token");
                int collectInt = args.getJSONObject(0).getInt("collectInt");
                int sendInt = args.getJSONObject(0).getInt("sendInt");
                boolean isLog = args.getJSONObject(0).getBoolean("isLog");
                String devId = Settings.Secure.getString(this.cordova.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                // Any earlier task is cancelled and dropped first, so calling initGPSConfig again
                // replaces the running task instead of adding a second one.
                if(gpsTask != null){
                    gpsTask.cancel(true);
                    gpsTask = null;
                }
                LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>();
                // One worker thread with an unbounded queue runs the single task. Calling shutdown
                // right after submitting it lets the submitted work finish but refuses any more,
                // so the thread ends when the task does.
                ExecutorService exec = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, blockingQueue);
                gpsTask = new PostLocationTaskByAmap(cordova.getActivity(), vip, vport, temId, devId, token, collectInt, sendInt, isLog);
                gpsTask.executeOnExecutor(exec);
                exec.shutdown();
                // Answers OK with an empty object without waiting for the task to run.
                PluginResult pr = new PluginResult(PluginResult.Status.OK, obj);
                callbackContext.sendPluginResult(pr);
            }else if("cancelGPSTask".equalsIgnoreCase(action)){
                // The field is cleared even when no task exists, so repeated cancels all succeed
                // with an empty result.
                if(gpsTask != null){
                    gpsTask.cancel(true);
                }
                gpsTask = null;
                JSONObject obj = new JSONObject();
                PluginResult pr = new PluginResult(PluginResult.Status.OK, obj);
                callbackContext.sendPluginResult(pr);
            }else if("audio".equalsIgnoreCase(action)){
                String strategy = args.getJSONObject(0).getString("strategy");
                String filePath = args.getJSONObject(0).getString("filePath");
                // delFile deletes through deleteFile and launches nothing. Every other strategy
                // opens AudioRecorder, which either acts on it or ignores it.
                if("delFile".equalsIgnoreCase(strategy)){
                    deleteFile(filePath);
                }else{
                    Intent intent = new Intent().setClass(this.cordova.getActivity(), AudioRecorder.class);
                    intent.putExtra("strategy", strategy);
                    // AudioRecorder reads the path from the "audioPath" extra
                    intent.putExtra("audioPath", args.getJSONObject(0).getString("filePath"));
                    this.cordova.startActivityForResult(this, intent, 1);
                    PluginResult pr = new PluginResult(PluginResult.Status.NO_RESULT);
                    pr.setKeepCallback(true);
                    callbackContext.sendPluginResult(pr);
                }
            }else if("getIMEI".equalsIgnoreCase(action)){
                JSONObject obj = new JSONObject();
                obj.put("imei", imei);
                PluginResult pr = new PluginResult(PluginResult.Status.OK, obj);
                callbackContext.sendPluginResult(pr);
            }else if("initVideoConfig".equalsIgnoreCase(action)){
                String vip = args.getJSONObject(0).getString("vip");
                String vport = args.getJSONObject(0).getString("vport");
                String vdeviceport = args.getJSONObject(0).getString("vdeviceport");
                String vuser = args.getJSONObject(0).getString("vuser");
                String vpwd = args.getJSONObject(0).getString("vpwd");
                // log the config without the password
                JSONObject loggedConfig = new JSONObject(args.getJSONObject(0).toString());
                loggedConfig.remove("vpwd");
                Log.i("hwgj", loggedConfig.toString());
                LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>();
                ExecutorService exec = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, blockingQueue);
                // Uses the same single-use executor as initGPSConfig: the login runs on its own
                // thread, and OK is returned before it finishes.
                new VideoLoginTask(vip, vport, vuser, vpwd, vdeviceport).executeOnExecutor(exec);
                exec.shutdown();
                JSONObject obj = new JSONObject();
                PluginResult pr = new PluginResult(PluginResult.Status.OK, obj);
                callbackContext.sendPluginResult(pr);
            }else if("lastedPoint".equalsIgnoreCase(action)){
                JSONObject obj = new JSONObject();
                // Reads the latest values the location service keeps in its static fields. The
                // three values are read one after another, so each reflects what was current at
                // its own read.
                long gpsTime = GrabLocationPointsByService.gpsTime;
                double lat = GrabLocationPointsByService.gps.getLat();
                double lng = GrabLocationPointsByService.gps.getLng();
                obj.put("lng", lng );
                obj.put("lat", lat);
                obj.put("gpsTime", gpsTime);
                PluginResult pr = new PluginResult(PluginResult.Status.OK, obj);
                callbackContext.sendPluginResult(pr);
            }else if("delFile".equalsIgnoreCase(action)){
                JSONObject obj = new JSONObject();
                String localFilePath = args.getJSONObject(0).getString("filePath");
                // The path is relative to baseFolder. The result of deleteFile is ignored, so a
                // missing file or a path outside the folder still answers OK.
                deleteFile(localFilePath);
                PluginResult pr = new PluginResult(PluginResult.Status.OK, obj);
                callbackContext.sendPluginResult(pr);
            }else if("crashInfo".equalsIgnoreCase(action)){
                JSONObject obj = new JSONObject();
                // A relative name, resolved against the process working directory; if the file is
                // absent, crashData is left out of the reply.
                File crashFile = new File("bfcrash.log");
                if(crashFile.exists()){
                    BufferedReader br = new BufferedReader(new FileReader("bfcrash.log"));
                    StringBuffer sb = new StringBuffer();
                    String crashData = null;
                    // readLine strips line ends and nothing adds them back, so lines "a" and "b"
                    // come back as "ab".
                    while ((crashData = br.readLine()) != null) {
                        sb.append(crashData);
                    }
                    obj.put("crashData", sb.toString());
                    br.close();
                }
                PluginResult pr = new PluginResult(PluginResult.Status.OK, obj);
                callbackContext.sendPluginResult(pr);
            }else if("clearUserInfo".equalsIgnoreCase(action)){
                JSONObject obj = new JSONObject();
                // The empty argument makes deleteDirectory fall back to baseFolder, which removes
                // every file and folder under it and then the folder itself. The boolean result is
                // ignored.
                deleteDirectory("");
                PluginResult pr = new PluginResult(PluginResult.Status.OK, obj);
                callbackContext.sendPluginResult(pr);
            }else if("shareImageToWX".equalsIgnoreCase(action)){
                regToWX();
                String imageUrl = args.getJSONObject(0).getString("imageUrl");
                Bitmap bmp = getBitmapFromURL(imageUrl);
                // When the URL cannot be fetched or decoded, the string is treated as a data URI:
                // everything after "base64," is Base64-decoded, e.g.
                // "data:image/png;base64,<data>" yields the bytes of "<data>".
                if(bmp == null){
                    String base64 = "base64,";
                    int startIndex = imageUrl.indexOf(base64);
                    String string64 = imageUrl.substring(startIndex+base64.length());
                    byte[] decodedString = Base64.decode(string64, Base64.DEFAULT);
                    bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                }
                WXImageObject imgObj = new WXImageObject(bmp);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                // The thumbnail must be scaled before bmp is recycled, because createScaledBitmap
                // reads its pixels. imgObj was built from bmp before the recycle, and thumbData
                // carries the 50 by 50 copy.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 50, 50, true);
                bmp.recycle();
                msg.thumbData = Utils.bmpToByteArray(thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The millisecond timestamp gives each request its own transaction tag; scene is
                // set to the session scene.
                req.transaction = "img" + System.currentTimeMillis();
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;

                wxapi.sendReq(req);
            }
            // Reached by every branch that did not throw, including unknown action names, so those
            // also report success. For the activity branches, this comes after the kept-open
            // NO_RESULT.
            callbackContext.success();
        } catch (Exception e) {
            Log.i("hwgj", e.toString());
            // CrashHandler gets a null thread because the exception was caught here instead of
            // escaping a thread. Returning true below tells Cordova the action was handled, even
            // on error.
            CrashHandler.getInstance().uncaughtException(null, e);
            callbackContext.error(e.toString());
        }
        return true;
    }



    /**
     * Fetches src over HTTP and decodes the body into a bitmap. Any IOException, including a
     * malformed URL, and any body that cannot be decoded yield null; execute then falls back to
     * data-URI decoding.
     */
    private static Bitmap getBitmapFromURL(String src) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
        }
        return bitmap;
    }

    private boolean hasGPSPerm(){
        // Returns false at the first permission in gpsPermissions that is not granted, and true
        // only when both location permissions are held.
        for(String p : gpsPermissions){
            if(!PermissionHelper.hasPermission(this, p)){
                return false;
            }
        }
        return true;
    }

    private boolean deleteFile(String filePath){
        // Both paths are made canonical, so "..", "." and symlinks are resolved before the
        // comparison; e.g. "../x" resolves outside baseFolder and is refused. Appending the
        // separator stops a sibling folder such as hwgjx from matching the hwgj prefix.
        File file = new File(baseFolder+filePath);
        try {
            String basePath = new File(baseFolder).getCanonicalPath();
            if(!file.getCanonicalPath().startsWith(basePath + File.separator)){
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        // Only regular files are deleted; a directory or a missing path returns false without
        // touching anything.
        if(file.isFile() && file.exists()){
            return file.delete();
        }
        return false;
    }

    private boolean deleteDirectory(String filePath){
        // A null or empty argument means baseFolder itself. The trailing separator is added so
        // that the path names the directory.
        if(filePath == null || filePath == ""){
            filePath = baseFolder;
        }
        if (!filePath.endsWith(File.separator)){
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        // A missing path or a path that is not a directory returns false at once.
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        File[] files = dirFile.listFiles();
        // Depth-first: files are deleted and subdirectories recurse. The first failure stops the
        // loop and the directory is kept; it is deleted only after everything inside it is gone,
        // because a non-empty directory cannot be deleted.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                // absolute path, so delete directly rather than relative to baseFolder
                flag = files[i].delete();
                if (!flag) break;
            } else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        return dirFile.delete();
    }

}
