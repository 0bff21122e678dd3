/*
 * Base class for listeners that queue android.os.Message objects and process them only while the
 * game is active. Subclasses override processMsg; pushMsg only enqueues, and a later checkMsgQueue
 * drains the queue.
 */
package com.prinorio.fancy.activity;

import android.app.Activity;
import android.os.Message;

import java.util.LinkedList;
import java.util.Queue;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class PlatformListener {
	protected Activity activity;
	protected Queue<Message> msgQueue = new LinkedList<Message>();
	protected boolean gameActived = false;

	protected PlatformListener(Activity context) {
		this.activity = context;
	}

	public void checkMsgQueue() {
		if (gameActived) {
			// A message whose processing throws is lost alone; the rest are still processed.
			while (!msgQueue.isEmpty()) {
				try {
					Message msg = msgQueue.poll();
					processMsg(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs the drain through the Cocos2d-x GL view's event queue, so processMsg executes on its GL
	 * thread.
	 */
	protected void checkMsgQueueOnGLThread() {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			public void run() {
				checkMsgQueue();
			}
		});
	}

	/**
	 * By default each polled message is simply discarded; subclasses supply the handling.
	 */
	protected void processMsg(Message msg) {
	}

	protected void pushMsg(Message msg) {
		msgQueue.add(msg);
	}

	public void setGameActive(boolean active) {
		gameActived = active;
	}
	
}
