/*
 * Receives decoded RGB_565 frames for one DVR channel and paints them onto a SurfaceView.
 * playVideo shows a loading message, creates one AVStream, registers mRealPlayInterface as its
 * video callback and binds the stream to the channel on mDvrNet. Each frame is copied into the
 * shared mPixel buffer, and SimpleDraw draws it scaled to fit. stopVideo undoes this for the
 * channel and blanks the surface, while destroyVideo stops every channel and drops the DvrNet
 * reference; mAVStream being null or not is what both start and stop check.
 */
package com.mitator.ihw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dvr.avstream.AVStream;
import com.dvr.avstream.RealPlayInterface;
import com.dvr.net.DvrNet;

import java.nio.ByteBuffer;

public class VideoUnit  {
	
	private  DvrNet mDvrNet;	
	private  AVStream mAVStream;
	private SurfaceView surfaceView;	
	public byte[] mPixel = new byte[0];
	public ByteBuffer byteBuffer;
	public int 	mWidth= 0;
	public int	mHeight= 0;

	private Context context;
	private int channel=0;
	
	public RealPlayInterface mRealPlayInterface = new RealPlayInterface(){

		@Override
		public void RealPlayRGBFrame(int channel, byte[] rgb, int w, int h) {
			if(rgb == null || w == 0 || h == 0){
				return;
			}			
			// Two bytes per pixel, matching the RGB_565 bitmap in SimpleDraw, so a 640x480 frame
			// needs 614400 bytes.
			int size= w * h * 2;
			//初始化视频数据缓存
			if(mPixel == null){
				mPixel = new byte[size];
				byteBuffer = ByteBuffer.wrap(mPixel);				
			}else if(mPixel.length < size){
				// The buffer only grows: since mPixel starts empty, the first frame allocates
				// here, and a later smaller frame reuses the larger array. byteBuffer is rewrapped
				// so it always views the current array.
				mPixel = new byte[size];
				byteBuffer = ByteBuffer.wrap(mPixel);
			}
			//判断是否视频大小将变
			if(mWidth != w || mHeight != h){
				mWidth = w;
				mHeight = h;                                                  
			}
			//拷贝视频RGB视频数据到缓存
			if(rgb.length != 0){
				// If rgb holds fewer than size bytes the copy throws and is logged, and the frame
				// is still drawn from whatever mPixel already held.
				try{
					System.arraycopy(rgb, 0, mPixel, 0, size);
				}catch(IndexOutOfBoundsException e){
					Log.e("hwgj",VideoActivity.class.getName()+":mRealPlayInterface:"+e.getMessage());
				}
				SimpleDraw(surfaceView, mWidth, mHeight, mPixel);
			}
								
		}
		
	};
	
	public VideoUnit(Context context,DvrNet dvrNet,SurfaceView surfaceView,int channel){
		this.context=context;
		this.mDvrNet=dvrNet;
		this.surfaceView=surfaceView;
		this.channel=channel;
	}
	
	public  AVStream getAVStream(){
		return this.mAVStream;
	}
	
	/**
	 * Only the first call after construction or stopVideo paints the loading text and creates the
	 * stream; later calls just rebind the existing stream and restart the channel.
	 */
	public  void playVideo() {
		if (mDvrNet != null) {
			if(surfaceView != null&& mAVStream==null){
				SurfaceHolder mHolder=surfaceView.getHolder();
				Canvas can = mHolder.lockCanvas();
				TextPaint paint = new TextPaint();
				paint.setTextSize(40f);
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setColor(Color.WHITE);
				int location[] = new int[2];
				surfaceView.getLocationInWindow(location);

				if(can != null){
					can.drawText(context.getString(R.string.app_load),
							(surfaceView.getWidth() - paint
									.measureText(context.getString(R.string.app_load))) / 2.0f,
							surfaceView.getHeight() / 2, paint);
					mHolder.unlockCanvasAndPost(can);
				}
			}
			if (mAVStream == null) {
				mAVStream = new AVStream();
				mAVStream.GetHandle(channel);
				mAVStream.SetVideoInterface(mRealPlayInterface);
				mAVStream.StartPlay();
			}
			mDvrNet.SetAVStream(channel, mAVStream);
			mDvrNet.StartRealAv(channel, 0);			
		}
	}

	public  void stopVideo() {
		try {
			if (mDvrNet != null) {
				// The channel is cleared of its stream before that stream is stopped and closed,
				// so the channel no longer refers to a closed stream.
				mDvrNet.SetAVStream(channel, null);
				
				if (mAVStream != null) {
					mAVStream.StopPlay();
					mAVStream.SetVideoInterface(null);
					mAVStream.CloseHandle();
					mAVStream = null;
					if(surfaceView!=null){
						SurfaceHolder mHolder=surfaceView.getHolder();
						if(mHolder!=null){
							Canvas can =mHolder.lockCanvas();
							if(can!=null){
								// Replaces the last painted frame with black.
								can.drawColor(Color.BLACK);
								mHolder.unlockCanvasAndPost(can);
							}
						}
					}
				}
				mDvrNet.StopRealAv(channel);
				mDvrNet.CloseDeviceHandle();
			}
		} catch (Exception e) {
			Log.e("hwgj",VideoUnit.class.getName()+":stopVideo:"+e.getMessage());
		}

	}


	public  void destroyVideo(){
		try {
			if (mDvrNet != null) {
				// Stops every channel index, not just this unit's, then closes the device handle;
				// once mDvrNet is null, playVideo and stopVideo do nothing.
				for(int i=0;i<VideoActivity.MAX_CHANNEL_COUNT;i++){
					mDvrNet.StopRealAv(i);
				}
				mDvrNet.CloseDeviceHandle();
				mDvrNet=null;
			}
		} catch (Exception e) {
			Log.e("hwgj",VideoUnit.class.getName()+":stopVideo:"+e.getMessage());
		}

	}	
	private void SimpleDraw(SurfaceView view,int width, int height, byte[] rgb) {
		Bitmap videoBlt = Bitmap
				.createBitmap(width,height, Bitmap.Config.RGB_565);
		if (videoBlt.getWidth() != width || videoBlt.getHeight() != height) {
			videoBlt = Bitmap.createBitmap(width, height,
					Bitmap.Config.RGB_565);
		}
		if (byteBuffer == null) {
			byteBuffer = ByteBuffer.wrap(rgb);
		}
		// If the bitmap needs more bytes than the wrapped buffer holds, the passed array is
		// wrapped instead.
		if (videoBlt.getByteCount() > byteBuffer.capacity()) {
			byteBuffer = ByteBuffer.wrap(rgb);
		}
		// copyPixelsFromBuffer reads from the current position and advances it, so without the
		// rewind the next frame would start past the data.
		byteBuffer.rewind();
		videoBlt.copyPixelsFromBuffer(byteBuffer);

		Matrix matrix = new Matrix();
		if (view != null) {
			float x;
			float y;
			// Scales uniformly to the view's shorter side and centres along the longer one. For a
			// 1920x1080 view and a 640x480 frame, x = 2.25, the drawn width is 1440 and the left
			// offset is 240; for a 1080x1920 view, x = 1.6875, the drawn height is 810 and the top
			// offset is 555.
			boolean landscape = view.getHeight() < view.getWidth();
			if (landscape) {
				x = (float) view.getHeight() / height;
				y = (view.getWidth() - width * x) / 2;
			} else {
				x = (float) view.getWidth() / width;
				y = (view.getHeight() - height * x) / 2;
			}
			matrix.postScale(x, x);
			matrix.postTranslate(landscape ? y : 0, landscape ? 0 : y);
			matrix.postScale(1, 1);
			SurfaceHolder holder = view.getHolder();
			Canvas canvas = holder.lockCanvas();
			if(canvas != null) {
				canvas.drawColor(Color.BLACK);
				canvas.drawBitmap(videoBlt, matrix, null);
				holder.unlockCanvasAndPost(canvas);
			}
		}

	}
	
}
