/*
 * A worker thread that sleeps on its own monitor until setRun(true) wakes it. It then runs the
 * assigned AdTask once, either offline or normally, and goes back to waiting. Callers set the task
 * with setArgument before calling setRun(true).
 */
package com.lanveria.admobile.util;

import android.content.Context;

import com.lanveria.admobile.entity.AdTask;

class TaskThread extends Thread {

	public int index;
	private boolean isRunning;
	private AdTask task;
	public Context context;

	public TaskThread(int index, Context context) {
		this.index = index;
		this.context = context;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setArgument(AdTask task) {
		this.task = task;
	}

	public synchronized void setRun(boolean flag) {
		isRunning = flag;
		if (isRunning) {
			this.notify();
		}
	}

	@Override
	public synchronized void run() {

		while (true) {
			// run holds this monitor except while inside wait, so a caller's setRun blocks while a
			// task is executing.
			if (!isRunning) {
				try {
					this.wait();
				} catch (InterruptedException e) {
					// An interrupt is only logged, and control falls through to run the current
					// task.
					e.printStackTrace();
				}
			}
			try {
				if (task != null) {
					task.context = context;
					if (task.offLineFlag) {
						task.offLineTask();
					} else {
						task.execute();						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Clearing the flag makes the next loop wait again. The task reference is kept, so the
			// same task reruns if woken without a new argument.
			setRun(false);
		}
	}
}
