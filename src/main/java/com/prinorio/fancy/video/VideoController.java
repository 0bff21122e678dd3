/*
 * Static bridge that lets native game code show a full-window video over the activity's decor
 * view. Each public call may come from any thread and posts its work to the UI thread. init must
 * run first, since every call is skipped while activity is null. Video events travel the other
 * way: they are queued onto the GL thread before the native notify methods run.
 */
package com.prinorio.fancy.video;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class VideoController
{
	/**
	 * Set by init and read by every call; both fields stay null if init got a null activity.
	 */
	static Activity activity;
	static ViewGroup group;
	
	/**
	 * The one video on screen, or null; play replaces it and a finished video clears it.
	 */
	static VideoView videoView;
	
	public static void init(Activity activity)
	{
		if(activity == null)
		{
			Log.e("", "video controller activity is null ");
		}
		else
		{
			VideoController.activity = activity;
			VideoController.group = (ViewGroup)activity.getWindow().getDecorView();
		}
	}
	
	public static void playVideo(final String name)
	{
		if(activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					play(name);
				};
			});
		}
	}
	
	public static void stopVideo()
	{
		if(activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					stop();
				};
			});
		}
	}
	
	public static void resumeVideo()
	{
		if(activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					resume();
				};
			});
		}
	}
	private static void play(String name)
	{
		Log.i("", "play video : " + name);
		
		// Drops any earlier view first, so only one video view is attached at a time.
		removePlayingVideo();
		
		videoView = new VideoView(activity);
		videoView.setOnBeganListener(new VideoView.OnBeganListener()
		{
			@Override
			public void onVideoBegan()
			{
				// VideoView calls its listeners on the UI thread, so the native notify is queued
				// to the GL thread where the game code runs.
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()
				{
					@Override
					public void run()
					{
						videoBeganNotify();
					}
				});
			}
		});
		videoView.setOnFinishedListener(new VideoView.OnFinishedListener()
		{
			@Override
			public void onVideoFinished()
			{
				// The view is detached before the game hears of the end.
				removePlayingVideo();
				
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()
				{
					@Override
					public void run()
					{
						videoFinishedNotify();
					}
				});
			}
		});
		videoView.setOnTouchedListener(new VideoView.OnTouchedListener()
		{
			@Override
			public void onVideoTouched()
			{
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()
				{
					@Override
					public void run()
					{
						videoTouchedNotify();
					}
				});
			}
		});
		// The source is set before the view is attached, because attaching creates the surface and
		// surfaceCreated prepares the player from that source.
		videoView.setVideo(name);
		group.addView(videoView);
		// Places the video surface above the game's GL surface.
		videoView.setZOrderMediaOverlay(true);
		
	}
	
	private static void stop()
	{
		// stop and resume do nothing when no video is showing, for example after one finished.
		if(videoView != null)
		{
			videoView.stop();
		}
	}
	
	private static void resume()
	{
		if(videoView != null)
		{
			videoView.resume();
		}
	}
	
	private static void removePlayingVideo()
	{
		if(videoView != null)
		{
			group.removeView(videoView);
			videoView = null;
		}
	}
	
	public static native void videoFinishedNotify();
	public static native void videoBeganNotify();
	public static native void videoTouchedNotify();
}
