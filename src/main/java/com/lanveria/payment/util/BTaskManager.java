package com.lanveria.payment.util;

import com.lanveria.payment.model.PayTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 线程池管理
 * 多线程调用接口
 */
public class BTaskManager {
	private static byte[] syn = new byte[0];
	
	private static BTaskManager mBTaskManager;
	
	/**
	 * The pool is fixed at three threads, all started when the singleton is built.
	 */
	private static int threadCount = 3;
	

	/**
	 * The looper sleeps 10 s after every pass, so it hands out at most one task per 10 s.
	 */
	private int sleepTime = 10000;
	
	private LooperThread mLooperThread;
	
	/**
	 * 消息队列
	 */
	private Queue<PayTask> taskQueue = new LinkedList<PayTask>();
	
	/**
	 * 添加到消息池的子线程
	 */
	private List<TaskThread> threadPool = new ArrayList<TaskThread>();
	
	public static BTaskManager getInstance() {
		synchronized (syn) {
			if (mBTaskManager == null) {
				mBTaskManager = new BTaskManager();
			}
		}
		return mBTaskManager;
	}
	
	
	private BTaskManager(){
		for (int i = 0; i < threadCount; i++) {
			TaskThread thread = new TaskThread(i);
			threadPool.add(thread);
			thread.start();
		}
	}
	
	public synchronized void addPayTask(PayTask task){
		if(task != null ){
			// The looper is created on the first task and finds it in the queue. setRun(true) wakes
			// it after it has gone idle.
			if(mLooperThread == null){
				mLooperThread = new LooperThread();
				mLooperThread.start();
			}
			taskQueue.add(task);
			if(!mLooperThread.isRunning()){
				mLooperThread.setRun(true);
			}
			BDebug.d("addPayTask", "addPayTask "+taskQueue.size());
		}
	}
	
	
	
	/**
	 * 执行任务线程
	 */
	class LooperThread extends Thread{
		// A new looper counts as running: it polls the queue before it ever waits.
		private boolean isRunning = true;
		
		
		public boolean isRunning() {
			return isRunning;
		}
		
		public synchronized void setRun(boolean isRunning){
			this.isRunning=isRunning;
			if(this.isRunning){
				notify();
			}
			
		}

		@Override
		public synchronized void run() {
			
			while(true){
				PayTask task;
				// The queue is read under the manager's lock, as addPayTask writes it. An empty queue
				// marks the looper idle under that lock too, so the next added task sees it, calls
				// setRun(true) and notifies it once it waits.
				synchronized (BTaskManager.this) {
					task = taskQueue.poll();
					if(task == null){
						setRun(false);
					}
				}
				if(task == null){
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					executeTask(task);
				}
				BDebug.d("LooperThread", "running... "+taskQueue.size());
				
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}	
		}
	}
	
	/**
	 * The first idle thread takes the task. If all three are busy, the task goes back to the queue
	 * tail and is retried on a later pass.
	 */
	private synchronized void executeTask(PayTask task){
		TaskThread thread = null;
		for (int i = 0; i < threadCount; i++) {
			thread = threadPool.get(i);
			if(!thread.isRunning()){
				break;
			}
			thread=null;
		}
		if(thread==null){
			BDebug.d("executeTask", "线程池满了...");
			//线程池满了，把当前任务重新添加到消息队列里
			addPayTask(task);
		}else{
			BDebug.d("executeTask", "thread flag  "+thread.flag);
			thread.setArgument(task);
			// Counts how many times this task has been handed to a thread.
			task.count++;
			thread.setRun(true);
		}
	}
}
