/*
 * Runs a worker at most once per period each time doTask is polled; the period is given in seconds
 * (60 by default) and kept in milliseconds.
 */
package com.braroza.utils;

import java.util.Date;

public class TimingTask {
	protected int mTime = 1 * 60 * 1000;
	private long mLastWorkTime = 0;
	private ITaskWorker mWorker;

	public TimingTask(ITaskWorker worker) {
		this(worker, 60);
	}

	public TimingTask(ITaskWorker worker, int time) {
		mTime = time * 1000;
		mWorker = worker;
	}

	public int getTime() {
		return mTime;
	}

	public void doTask() {
		long curTime = new Date().getTime();
		this.doTask(curTime);
	}

	public void doTask(long curTime) {

		// Since mLastWorkTime starts at 0, the first poll always runs. A poll exactly one period
		// later does not, because the test is strict.
		long span = curTime - mLastWorkTime;
		if (span > mTime) {
			mLastWorkTime = curTime;
			mWorker.doTask();
		}
	}

	public interface ITaskWorker {
		public void doTask();
	}

}
