/*
 * SurfaceView that plays one video with MediaPlayer and reports began, finished and touched events
 * to the listeners set on it. The caller sets a source with setVideo and then attaches the view;
 * surfaceCreated prepares the player and starts it, and onPrepared sizes the surface and reports
 * the start. Losing the surface pauses playback and saves the position, and a new surface resumes
 * from there. Completion, stop or a failed prepare all end in finish, which releases the player,
 * so the view cannot play again after that.
 */
package com.prinorio.fancy.video;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

public class VideoView extends SurfaceView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, View.OnTouchListener
{
	private static final String ASSETS_PREFIX = "assets/";
	private static final String TAG = "VideoView";
	
	private Activity gameActivity;
	/**
	 * Created once in the constructor; dispose releases it and sets it to null.
	 */
	private MediaPlayer mPlayer;
	
	private OnFinishedListener onFinishedListener;
	private OnBeganListener onBeganListener;
	private OnTouchedListener onTouchedListener;
	
	/**
	 * Path of a file-system source, or empty when the source is an asset; resume uses it to set
	 * the source again.
	 */
	private String playingAbsPath = "";
	/**
	 * Open descriptor of an asset source, kept while playing and closed by clearPlayingFd.
	 */
	private AssetFileDescriptor playingFd;
	
	/**
	 * True between surfaceCreated and surfaceDestroyed; resume only starts playback while it
	 * holds.
	 */
	private boolean surfaceCreated;
	
	public interface OnFinishedListener
	{
		public void onVideoFinished();
	}
	
	public interface OnBeganListener
	{
		public void onVideoBegan();
	}
	
	public interface OnTouchedListener
	{
		public void onVideoTouched();
	}
	
	public VideoView(Activity context)
	{
		super(context);
		gameActivity = context;
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		setOnTouchListener(this);
		mPlayer = new MediaPlayer();
		mPlayer.setScreenOnWhilePlaying(true);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnInfoListener(this);
	}
	
	public VideoView setOnFinishedListener(OnFinishedListener finishListener)
	{
		onFinishedListener = finishListener;
		return this;
	}
	
	public VideoView setOnBeganListener(OnBeganListener beganListener)
	{
		onBeganListener = beganListener;
		return this;
	}
	
	public VideoView setOnTouchedListener(OnTouchedListener touchedListener)
	{
		onTouchedListener = touchedListener;
		return this;
	}
	
	private void clearPlayingFd()
	{
		if(playingFd != null)
		{
			try
			{
				playingFd.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			
			// Set to null even if close failed, so the same descriptor is never closed twice.
			playingFd = null;
		}
	}
	
	public void setVideo(String path)
	{
		// Clears the old source first; a null or empty path leaves no source, so the prepare in
		// surfaceCreated throws and the video finishes.
		playingAbsPath = "";
		clearPlayingFd();
		
		if(path != null && !path.isEmpty()) {
			// a leading slash means a file system path, anything else is read from the assets
			if(path.charAt(0) == '/') {
				setVideoWithAbsPath(path);
			} else {
				setVideoWithRelaPath(path);
			}
		}
	}
	
	private void setVideoWithAbsPath(String absPath) {
		playingAbsPath = absPath;
		
		try {
			mPlayer.setDataSource(absPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void setVideoWithRelaPath(String relaPath) {
		String path = relaPath;
		
		try {
			boolean withAssets = relaPath.startsWith(ASSETS_PREFIX);
			if(withAssets) {
				// For "assets/movies/intro.mp4" this gives "movies/intro.mp4", since AssetManager
				// paths are relative to the assets folder.
				path = relaPath.substring(ASSETS_PREFIX.length(), relaPath.length());
			}
			AssetFileDescriptor fd = gameActivity.getAssets().openFd(path);
			// Stored before setDataSource, so the descriptor can still be closed if that call
			// throws.
			playingFd = fd;
		    mPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		} catch(IOException e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
			
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
        Log.i(TAG, "surfaceCreated"); 
        surfaceCreated = true;
        // The player draws to this surface, so it is set before any start.
        mPlayer.setDisplay(holder);
        
        try
        {
        	// A zero position is taken to mean nothing has played yet, so the player still needs
        	// prepare; otherwise resume seeks back to the saved position.
        	if(position == 0)
        	{
	            mPlayer.prepare();
	            // surfaceCreated is already true here, so resume seeks to 0 and starts.
	            resume();
        	}
        	else
        	{
        		resume();
        	}
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	// A source that could not be set or read cannot play: the video ends as if finished.
        	finish();
        }
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
        Log.i(TAG, "surfaceDestroyed");
        surfaceCreated = false;
        
        if(mPlayer != null){
        	// pause saves the position first, so the next surfaceCreated resumes from it.
        	pause();
        }
	}

	@Override
	public void onPrepared(MediaPlayer player)
	{
	    Log.i(TAG, "onPrepared");
	    
	    int wWidth = getWidth();
	    int wHeight = getHeight();
		int vWidth = mPlayer.getVideoWidth();
		int vHeight = mPlayer.getVideoHeight();
		
		// scale the video to fit inside the view while keeping its aspect ratio
		float wRatio = (float)vWidth / (float)wWidth;
		float hRatio = (float)vHeight / (float)wHeight;
		// The larger ratio picks the side that limits the fit: a 640x480 video in a 1920x1080 view
		// gives ratios 0.333 and 0.444, so both sides are divided by 0.444, which comes to about
		// 1440 by 1080.
		float ratio = Math.max(wRatio, hRatio);
		
		vWidth = (int)Math.ceil(vWidth / ratio);
		vHeight = (int)Math.ceil(vHeight / ratio);
		
		if(onBeganListener != null)
		{
			onBeganListener.onVideoBegan();
		}
		
		// Fixing the buffer at the scaled size is what applies the fit.
		getHolder().setFixedSize(vWidth, vHeight);
	}

	/**
	 * Saved play position in milliseconds, written by pause and reset to 0 by dispose.
	 */
	int position = 0;
	private void dispose()
	{
		position = 0;
		mPlayer.reset();
		// After release the player cannot be used again, which is why mPlayer becomes null.
		mPlayer.release();
		mPlayer = null;
		playingAbsPath = "";
		clearPlayingFd();
	}
	
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		finish();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		return true;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// Returning true marks the error as handled, so MediaPlayer does not follow it with
		// onCompletion.
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int action = event.getAction();
		if(action == MotionEvent.ACTION_DOWN)
		{
			if(onTouchedListener != null)
			{
				onTouchedListener.onVideoTouched();
			}
		}
		// Every touch is consumed; only ACTION_DOWN reports, so one tap is reported once.
		return true;
	}
	
	public void stop()
	{
		mPlayer.stop();
		finish();
	}
	
	private void finish()
	{
		// The player is released before the listener runs, so the listener sees playback already
		// ended.
		dispose();
		if(onFinishedListener != null)
		{
			onFinishedListener.onVideoFinished();
		}
	}
	
	public void pause()
	{
		position = mPlayer.getCurrentPosition();
		mPlayer.pause();
	}
	
	public void resume()
	{
		// With a surface this continues from the saved position; without one it only sets the
		// saved source again, and playback starts later in surfaceCreated.
		if(surfaceCreated)
		{
			mPlayer.seekTo(position);
			mPlayer.start();
		}
		else
		{
			try
			{
				if(!playingAbsPath.isEmpty()) {
					mPlayer.setDataSource(playingAbsPath);
				} else if(playingFd != null) {
				    mPlayer.setDataSource(playingFd.getFileDescriptor(), playingFd.getStartOffset(), playingFd.getLength());
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
