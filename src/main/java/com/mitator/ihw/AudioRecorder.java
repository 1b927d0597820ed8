/*
 * Records microphone audio to, or plays audio from, a path given in the launching Intent, and
 * picks which of the two to do from its "strategy" extra. onCreate builds the path, shows a label
 * and starts recording or playback at once. The MediaRecorder or MediaPlayer it creates stays in a
 * field until onDestroy releases it, so capture or playback lasts as long as the activity does.
 */
package com.mitator.ihw;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.IOException;

public class AudioRecorder extends Activity {
    private MediaPlayer mPlayer = null;
    private MediaRecorder mRecorder = null;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_myAudio);
        setContentView(R.layout.activity_audio);
        Intent it = getIntent();
        String strategy = it.getStringExtra("strategy");
        String audioPath = it.getStringExtra("audioPath");
        TextView tv = this.findViewById(R.id.audioText);
        // record and playLocal put the given name under the hwgj folder of external storage, e.g.
        // "a.amr" becomes "<external>/hwgj/a.amr"; playRemote uses the extra unchanged. A strategy
        // that matches none of the three leaves the activity idle.
        if(strategy.equalsIgnoreCase("record")){
            audioPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/hwgj/" + audioPath;
            tv.setText(R.string.record);
            record(audioPath);
        }
        if(strategy.equalsIgnoreCase("playLocal")){
            audioPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/hwgj/" + audioPath;
            tv.setText(R.string.play);
            playLocal(audioPath);
        }
        if(strategy.equalsIgnoreCase("playRemote")){
            tv.setText(R.string.play);
            playRemote(audioPath);
        }
    }

    private void record(String audioPath){
        // MediaRecorder needs this order: audio source, then output format, then output file and
        // encoder, then prepare and start. Reordering these setters throws IllegalStateException.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(audioPath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e("hwgj", e.getMessage());
            // Releasing and nulling the recorder here keeps onDestroy from calling stop on a
            // recorder that never started.
            mRecorder.release();
            mRecorder = null;
            return;
        }
        mRecorder.start();
    }

    private void playLocal(String audioPath) {
        play("playLocal", audioPath);
    }

    private void playRemote(String audioPath){
        play("playRemote", audioPath);
    }

    private void play(String strategy, String audioPath){
        // The strategy string picks the setDataSource overload: a plain file path for playLocal,
        // otherwise a parsed Uri resolved with this activity as the Context. prepare runs
        // synchronously before start. On failure the player stays in the field, so onDestroy still
        // releases it.
        mPlayer = new MediaPlayer();
        try {
            if(strategy.equalsIgnoreCase("playLocal")){
                mPlayer.setDataSource(audioPath);
            }else{
                mPlayer.setDataSource(this, Uri.parse(audioPath));
            }
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            Log.e("hwgj", "播放失败");
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        // The recorder is stopped before it is released so that the captured file is finished; the
        // player is released without a stop.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
        super.onDestroy();
    }
}
