/*
 * A reusable worker: run waits until setRun(true) wakes it, executes the current PayTask once,
 * marks itself idle and waits again.
 */
package com.lanveria.payment.util;

import com.lanveria.payment.model.PayTask;

class TaskThread extends Thread {

	private PayTask task;
	public int flag;
	private boolean isRunning;

	public TaskThread(int flag) {
		this.flag = flag;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setArgument(PayTask newTask) {
		task = newTask;
	}

	public synchronized void setRun(boolean run) {
		isRunning = run;
		if (isRunning) {
			notify();// 唤醒
		}
	}

	@Override
	public synchronized void run() {
		while (true) {
			if (!isRunning) {
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				if (task != null) {
					task.execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clearing the flag makes the next pass through the loop wait for another
			// setRun(true).
			setRun(false);
		}
	}
}
