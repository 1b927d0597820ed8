/*
 * Shows up to six live video channels of one vehicle from a DVR, in a layout with two rows of
 * three. onCreate reads the vehicle number, plate colour and channel list from the Intent, opens a
 * DvrNet handle through VideoLoginTask.handelDevice, then inflates the layout and builds one
 * VideoUnit per surface. A surface starts playing only when it is created and its index is in the
 * channel list; channel 0 also feeds the VoiceUnit. A tap toggles a channel between full screen
 * and the grid, and a long press closes the activity. Playback stops on pause, the handle is
 * closed on stop and reopened on restart, and the units are destroyed on destroy.
 */
package com.mitator.ihw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dvr.net.DvrNet;

public class VideoActivity extends AppCompatActivity {

    private DvrNet mDvrNet = null;

    /**
     * Sizes every per-channel array. Index i is tied to the views numbered i+1 in the layout, as
     * the getView, getChannelLayout and getTxtLayout switches show.
     */
    public static final int MAX_CHANNEL_COUNT = 6;

    private VideoUnit[] videoUnits = new VideoUnit[MAX_CHANNEL_COUNT];

    private VoiceUnit voiceUnit = new VoiceUnit();

    private FrameLayout[] surfaceViewLayouts = new FrameLayout[MAX_CHANNEL_COUNT];

    private SurfaceView[] surfaceViews = new SurfaceView[MAX_CHANNEL_COUNT];

    private FrameLayout[] surfaceViewTxtBGs = new FrameLayout[MAX_CHANNEL_COUNT];

    /**
     * Per-channel full-screen flag. focusChannel reads it to choose between enlarging the channel
     * and restoring the grid.
     */
    private boolean[] surfaceFullScreens = new boolean[MAX_CHANNEL_COUNT];

    private VideoActivity currActivity = null;


    private String vehNo = "";
    private int vehCol = -1;
    /**
     * Zero-based channel indexes parsed from the Intent. While this is empty, no surface starts
     * playback.
     */
    private int[] channels = new int[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 长按关闭视频
        Toast.makeText(getApplicationContext(), "\u957f\u6309\u5173\u95ed\u89c6\u9891", Toast.LENGTH_SHORT).show();

        super.onCreate(savedInstanceState);

        // initDevice must run before initView, because initView builds each VideoUnit around
        // mDvrNet.
        initDevice();

        initView();
    }

    /**
     * 初始化设备句柄
     */
    private void initDevice(){
        Intent intent = this.getIntent();
        vehNo = intent.getStringExtra("vehNo");
        // A missing or non-numeric vehCol extra makes parseInt throw NumberFormatException, which
        // aborts onCreate.
        vehCol = Integer.parseInt(intent.getStringExtra("vehCol"));
        channels = parseStringToIntArray(intent.getStringExtra("vehChannels"));

        // The lookup key is vehNo plus vehCol. For a vehicle missing from VideoLoginTask.cars the
        // result is null, and that null is what the VideoUnits receive.
        mDvrNet = VideoLoginTask.handelDevice(vehNo, vehCol);
        currActivity = this;
    }

    public void initView(){

        // initView also runs from fixedScreen, so it stops the voice first. setContentView then
        // inflates fresh views, and every array slot, including the VideoUnits, is replaced by
        // objects bound to the new views.
        voiceUnit.stopVoice();
        setTheme(R.style.AppTheme_myVideo);
        setContentView(R.layout.activity_video);
        for(int i = 0; i < MAX_CHANNEL_COUNT; i++){
            surfaceViewLayouts[i] = getChannelLayout(i);
            surfaceViews[i] = getView(i);
            surfaceViewTxtBGs[i] = getTxtLayout(i);
            videoUnits[i] = new VideoUnit(getApplicationContext(), mDvrNet, surfaceViews[i], i);
            // The loop index is copied to a final local so the anonymous callbacks can capture the
            // channel number.
            final int c = i;
            surfaceViews[i].getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // surfaceCreated fires again each time a surface is recreated, so playback
                    // restarts only for channels listed in the Intent.
                    if(!hasChannel(c)){
                        return ;
                    }
                    //启动视频播放
                    videoUnits[c].playVideo();

                    //第一通道打开音频
                    if(c == 0){
                        // Only channel 0's stream feeds audio; the other channels play without
                        // sound.
                        voiceUnit.openVoice(videoUnits[c].getAVStream());
                    }

                }
                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {}
            });
            // 短按全屏播放
            surfaceViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    focusChannel(c);
                }
            });
            surfaceViews[i].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    currActivity.finish();
                    return true;
                }
            });
        }


    }


    private void focusChannel(int c){
        if(surfaceFullScreens[c]){
            fixedScreen(c);
        }else{
            fullScreen(c);
        }
    }


    private void fullScreen(int c){
        // 隐藏状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //获取手机的屏幕大小
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 校正同级layout
        LinearLayout topL1 = findViewById(R.id.ll_fg_1);

        LinearLayout bottomL1= findViewById(R.id.ll_fg_2);

        // Channels 0 to 2 sit in the top row (ll_fg_1) and channels 3 to 5 in the bottom row
        // (ll_fg_2). For a top channel, the bottom row is stopped and hidden, the top row is sized
        // to the screen, and the other two top channels are stopped and hidden.
        if(c < 3){
            videoUnits[3].stopVideo();
            videoUnits[4].stopVideo();
            videoUnits[5].stopVideo();

            bottomL1.setVisibility(View.GONE);
            ViewGroup.LayoutParams rowParams = topL1.getLayoutParams();
            rowParams.width = dm.widthPixels;
            rowParams.height = dm.heightPixels;

            //隐藏其他channel
            for (int i = 0; i < 3; i++){
                if(i != c){
                    videoUnits[i].stopVideo();

                    surfaceViewLayouts[i].setVisibility(View.GONE);
                    surfaceViewTxtBGs[i].setVisibility(View.GONE);
                    surfaceViews[i].setVisibility(View.GONE);
                }
            }
        }

        if(c >= 3){
            videoUnits[0].stopVideo();
            videoUnits[1].stopVideo();
            videoUnits[2].stopVideo();

            topL1.setVisibility(View.GONE);
            ViewGroup.LayoutParams rowParams = bottomL1.getLayoutParams();
            rowParams.width = dm.widthPixels;
            rowParams.height = dm.heightPixels;

            //隐藏其他channel
            for (int i = 0; i < MAX_CHANNEL_COUNT; i++){
                if(i != c){
                    videoUnits[i].stopVideo();

                    surfaceViewLayouts[i].setVisibility(View.GONE);
                    surfaceViewTxtBGs[i].setVisibility(View.GONE);
                    surfaceViews[i].setVisibility(View.GONE);
                }
            }
        }

        ViewGroup.LayoutParams videoLayoutParams = surfaceViewLayouts[c].getLayoutParams();
        videoLayoutParams.width = dm.widthPixels;
        videoLayoutParams.height = dm.heightPixels;
        surfaceViewLayouts[c].setLayoutParams(videoLayoutParams);

        // 调整大小
        ViewGroup.LayoutParams videoParams = surfaceViews[c].getLayoutParams();
        videoParams.width = dm.widthPixels;
        videoParams.height = dm.heightPixels;

        surfaceViews[c].setLayoutParams(videoParams);
        // setSizeFromLayout makes the surface buffer follow the new view size, so the picture
        // fills the whole screen.
        surfaceViews[c].getHolder().setSizeFromLayout();

        surfaceFullScreens[c] = true;
    }

    /**
     * Returns a channel from full screen to the grid. The visibility changes below apply to the
     * old views; initView then inflates a new default layout, and the new surfaces restart
     * playback for the listed channels through surfaceCreated.
     */
    private void fixedScreen(int c){
        // 校正同级layout
        LinearLayout topL1 = findViewById(R.id.ll_fg_1);

        LinearLayout bottomL1= findViewById(R.id.ll_fg_2);

        if(c < 3){
            topL1.setVisibility(View.GONE);
        }

        if(c >= 3){
            bottomL1.setVisibility(View.GONE);
        }

        videoUnits[c].stopVideo();

        surfaceViewLayouts[c].setVisibility(View.GONE);
        surfaceViewTxtBGs[c].setVisibility(View.GONE);
        surfaceViews[c].setVisibility(View.GONE);

        // 在首次加载之后恢复默认播放效果
        // 通道默认播放
        initView();

        onStart();

        // Only this channel's flag is cleared, so the next tap on it calls fullScreen again.
        surfaceFullScreens[c] = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item, including the home or up button, closes the activity.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * 页面启动
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Back from onStop, which closed the device handle: it is opened again, and the units that the
     * recreated surfaces start are built on it.
     */
    @Override
    protected void onRestart() {
        // The handle is opened again with the vehNo and vehCol saved by initDevice, because onStop
        // closed it.
        super.onRestart();
        mDvrNet = VideoLoginTask.handelDevice(vehNo, vehCol);
        for(int i = 0; i < MAX_CHANNEL_COUNT; i++){
            videoUnits[i] = new VideoUnit(getApplicationContext(), mDvrNet, surfaceViews[i], i);
        }
    }

    /**
     * 页面停止
     */
    @Override
    public void onStop() {
        // mDvrNet is closed here and opened again in onRestart.
        if(voiceUnit != null){
            voiceUnit.stopVoice();
        }
        for(int i = 0; i < MAX_CHANNEL_COUNT; i++){
            if(videoUnits[i] != null){
                videoUnits[i].stopVideo();
            }
        }
        // Clearing the field after closing means a repeated onStop does not close the handle
        // twice.
        if(mDvrNet != null){
            mDvrNet.CloseDeviceHandle();
            mDvrNet = null;
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Pause stops playback and audio but keeps the device handle open; only onStop closes it.
        if(voiceUnit != null){
            voiceUnit.stopVoice();
        }
        for(int i = 0; i < MAX_CHANNEL_COUNT; i++){
            if(videoUnits[i] != null){
                videoUnits[i].stopVideo();
            }
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(voiceUnit != null){
            voiceUnit.destroyVoice();
        }
        for(int i = 0; i < MAX_CHANNEL_COUNT; i++){
            if(videoUnits[i] != null){
                // Nulling each unit lets the null checks in onPause and onStop skip units that are
                // already destroyed.
                videoUnits[i].destroyVideo();
                videoUnits[i] = null;
            }
        }

        super.onDestroy();
    }

    /**
     * Linear scan of the parsed list; c is zero-based, like the entries produced by
     * parseStringToIntArray.
     */
    private boolean hasChannel(int c){
        boolean found = false;
        for(int i = 0; i < channels.length; i++){
            if(c == channels[i]){
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Maps indexes 0 to 5 to surfaceView1 to surfaceView6. Any other index returns null.
     */
    private SurfaceView getView(int c){
        SurfaceView sv = null;
        switch (c){
            case 0:
                sv = findViewById(R.id.surfaceView1);
                break;
            case 1:
                sv = findViewById(R.id.surfaceView2);
                break;
            case 2:
                sv = findViewById(R.id.surfaceView3);
                break;
            case 3:
                sv = findViewById(R.id.surfaceView4);
                break;
            case 4:
                sv = findViewById(R.id.surfaceView5);
                break;
            case 5:
                sv = findViewById(R.id.surfaceView6);
                break;
            default:
                break;
        }
        return sv;
    }


    private FrameLayout getChannelLayout(int c){
        FrameLayout fl = null;
        switch (c){
            case 0:
                fl = findViewById(R.id.fg_1);
                break;
            case 1:
                fl = findViewById(R.id.fg_2);
                break;
            case 2:
                fl = findViewById(R.id.fg_3);
                break;
            case 3:
                fl = findViewById(R.id.fg_4);
                break;
            case 4:
                fl = findViewById(R.id.fg_5);
                break;
            case 5:
                fl = findViewById(R.id.fg_6);
                break;
            default:
                break;
        }
        return fl;
    }

    /**
     * Maps indexes 0 to 5 to the bg_surf1 to bg_surf6 frames, and returns null for any other
     * index.
     */
    private FrameLayout getFocusLayout(int c){
        FrameLayout fl = null;
        switch (c){
            case 0:
                fl = findViewById(R.id.bg_surf1);
                break;
            case 1:
                fl = findViewById(R.id.bg_surf2);
                break;
            case 2:
                fl = findViewById(R.id.bg_surf3);
                break;
            case 3:
                fl = findViewById(R.id.bg_surf4);
                break;
            case 4:
                fl = findViewById(R.id.bg_surf5);
                break;
            case 5:
                fl = findViewById(R.id.bg_surf6);
                break;
            default:
                break;
        }
        return fl;
    }

    private FrameLayout getTxtLayout(int c){
        FrameLayout fl = null;
        switch (c){
            case 0:
                fl = findViewById(R.id.txt_fg_1);
                break;
            case 1:
                fl = findViewById(R.id.txt_fg_2);
                break;
            case 2:
                fl = findViewById(R.id.txt_fg_3);
                break;
            case 3:
                fl = findViewById(R.id.txt_fg_4);
                break;
            case 4:
                fl = findViewById(R.id.txt_fg_5);
                break;
            case 5:
                fl = findViewById(R.id.txt_fg_6);
                break;
            default:
                break;
        }
        return fl;
    }


    /**
     * Expects a bracketed, comma-separated list of one-based channel numbers. The first and last
     * characters are dropped and 1 is subtracted from each number, so "[1,3]" becomes {0, 2}. Null
     * or empty input gives an empty array. Items must be plain integers: a space after a comma
     * makes Integer.valueOf throw.
     */
    private int[] parseStringToIntArray(final String channels){
        int[] result;
        if(channels!=null && channels.length()>0){
            String tempStr = channels.substring(1, channels.length()-1);
            String[] items= tempStr.split(",");

            result = new int[items.length];
            for(int i =0;i<items.length;i++){
                result[i] = Integer.valueOf(items[i])-1;
            }
        }else{
            result = new int[0];
        }
        return result;
    }
}
