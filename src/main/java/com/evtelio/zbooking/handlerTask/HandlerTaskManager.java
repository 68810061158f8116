/*
 * A singleton that runs MessageTaskBase tasks through an Android Handler, optionally after a
 * delay. addTask stamps a message code on the task and posts it. handleMessage then calls the
 * listener's onExecute, runs executeTask, and calls onSeccuss. Only the SubThredTask type moves
 * executeTask and onSeccuss onto a new thread; every other type runs on the handler's thread.
 */
package com.evtelio.zbooking.handlerTask;

import android.os.Handler;
import android.os.Message;

import java.util.Random;

public class HandlerTaskManager {
	/**
	 * The no-argument Handler binds to the looper of the thread that first calls getInstance, so
	 * that thread must have a looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				final MessageTaskBase task = (MessageTaskBase) msg.obj;
				final ExecuteListener listner = task.getListener();
				switch (task.getTaskType()) {
				case TaskDefualt:
					if (listner != null) {
						listner.onExecute();
					}
	
					task.executeTask();
					
					if (listner != null) {
						listner.onSeccuss();
					}
					break;
				case MainTask:
					if (listner != null) {
						listner.onExecute();
					}
					task.executeTask();
	
					if (listner != null) {
						listner.onSeccuss();
					}
					break;
				case SubThredTask:
					if (listner != null) {
						listner.onExecute();
					}
					// onExecute has already run on the handler thread; the task and onSeccuss run
					// on this new thread, outside the catch below.
					new Thread() {
						public void run() {
							task.executeTask();
	
							if (listner != null) {
								listner.onSeccuss();
							}
						};
					}.start();
					break;
				default:
					if (listner != null) {
						listner.onExecute();
					}
					task.executeTask();
					
					if (listner != null) {
						listner.onSeccuss();
					}
					break;
				}
			} catch (Exception e) {
				// An exception from a task or listener on the handler thread is printed and
				// swallowed, and onSeccuss is skipped.
				e.printStackTrace();
			}
		}
	};

	private static HandlerTaskManager manager;

	private HandlerTaskManager() {
	}

	public void addTask(MessageTaskBase task) {
		// The what code only labels the message; handleMessage reads the task from msg.obj.
		task.setWhat(new Long(System.currentTimeMillis() & (0xffff) + new Random().nextInt(255)).intValue());
		Message msg = handler.obtainMessage(task.getWhat(), task);
		// A delay of 0 posts at once; any other value is a delay in milliseconds.
		if (task.getDelay() == 0) {
			handler.sendMessage(msg);
		} else {
			handler.sendMessageDelayed(msg, task.getDelay());
		}
	}

	/**
	 * Synchronized so that concurrent first calls get the same instance.
	 */
	public synchronized static HandlerTaskManager getInstance() {
		if (manager == null)
			manager = new HandlerTaskManager();
		return manager;
	}

	public static final int TaskDefualt = 1;
	public static final int MainTask = 2;
	public static final int SubThredTask = 3;

}
