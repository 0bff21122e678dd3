/*
 * Polls TimingTasks keyed by id on a Handler. After start, each tick calls doTask on every task,
 * which applies its own period, then reposts itself, so the interval in seconds sets the polling
 * granularity.
 */
package com.braroza.utils;

import android.os.Handler;
import android.util.SparseArray;

public class TimingTaskManager {

	private SparseArray<TimingTask> taskArray;
	private int mInterval;
	private Handler mHandler;
	private Runnable mRunnable;

	public TimingTaskManager(int interval) {
		mInterval = interval * 1000;
		this.taskArray = new SparseArray<TimingTask>();
		// The no-argument Handler binds to the constructing thread's Looper, so every task runs on
		// that thread.
		this.mHandler = new Handler();
		initRunnable();
	}

	private void initRunnable() {
		mRunnable = new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < taskArray.size(); i++) {
					TimingTask task = taskArray.valueAt(i);
					task.doTask();
				}

				start();
			}

		};
	}

	public void addTask(int taskId, TimingTask task) {
		taskArray.append(taskId, task);
	}

	public void deleteTask(int taskId) {
		taskArray.delete(taskId);
	}

	public void start() {
		if (mHandler != null) {
			mHandler.postDelayed(mRunnable, mInterval);
		}
	}

	public void stop() {
		// removeCallbacks drops every pending post of the runnable, which ends the repost chain.
		mHandler.removeCallbacks(mRunnable);
	}

}
