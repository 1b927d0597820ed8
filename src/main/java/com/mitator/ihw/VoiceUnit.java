/*
 * Plays a DVR stream's audio. openVoice creates a streaming 8 kHz mono 16-bit PCM AudioTrack and
 * hands mAudioTrackInterface to the AVStream, whose callback writes each received chunk into the
 * track. stopVoice stops and flushes but keeps the track, while destroyVoice releases it.
 */
package com.mitator.ihw;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.dvr.avstream.AVStream;
import com.dvr.avstream.AudioTrackInterface;

public class VoiceUnit {

	private int     sampleRateInHz = 8000;
	private int     channelConfig = AudioFormat.CHANNEL_OUT_MONO;
	private int     audioFormat =  AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * The platform's minimum buffer size for these settings, computed once per instance.
	 */
	private int bufferSize=AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig,
			audioFormat);
	private AudioTrack trackPlayer = null;
	
	public VoiceUnit(){		
		
	}
	
	//接口，用于播放声音。
	public AudioTrackInterface mAudioTrackInterface = new AudioTrackInterface() {

		@Override
		public void InputAudioData(int nAudioDataId, byte[] data, int nDataLen) {

			// Chunks that arrive before openVoice, after destroyVoice, or with no data are
			// dropped.
			if (data != null && nDataLen != 0 && trackPlayer != null
					&& trackPlayer.getState() == AudioTrack.STATE_INITIALIZED) {
				trackPlayer.write(data, 0, nDataLen);
			} 
		}
	};

	
	public  void  openVoice(AVStream mAVStream){
		// Reopening releases the old track first, so only one track is alive at a time.
		if (trackPlayer != null) {
			destroyVoice();
		}
		if(mAVStream != null) {
			trackPlayer = new AudioTrack(AudioManager.STREAM_MUSIC,
					sampleRateInHz, channelConfig, audioFormat, bufferSize,
					AudioTrack.MODE_STREAM);
			mAVStream.SetAudioInterface(mAudioTrackInterface);
			if(trackPlayer != null) {
				trackPlayer.play();
			}
		}		
	}
	public  void stopVoice(){
		if (trackPlayer != null) {
			trackPlayer.stop();
			trackPlayer.flush();
		}	
	}
	
	public void destroyVoice(){
		if (trackPlayer != null) {
			trackPlayer.stop();
			trackPlayer.release();
			trackPlayer = null;
		}		
	}
}
