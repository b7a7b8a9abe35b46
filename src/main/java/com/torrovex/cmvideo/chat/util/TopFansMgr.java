/*
 * Hands queued objects to the listener one at a time on the given Handler's thread. enqueue adds
 * an item and posts a dispatch, which polls the next item only while busy is false and then sets
 * it. The caller must call resume() after handling each item, or later items stay queued.
 */
package com.torrovex.cmvideo.chat.util;

import android.os.Handler;

import java.util.concurrent.LinkedBlockingQueue;

public class TopFansMgr {
	
	private LinkedBlockingQueue<Object> queue;
	private boolean busy = false;
	private Object lock = new Object();
	private Handler handler;
	public OnTriggerAnimListener listener;
	
	public TopFansMgr(Handler handler) {
		queue = new LinkedBlockingQueue<Object>();
		this.handler = handler;
	}
	
	public final void enqueue(Object gift) {
		synchronized (lock) {
			queue.offer(gift);
		}
		dispatchNext();
	}
	
	private void dispatchNext() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Object gift = null;
				synchronized (lock) {
					if (busy) {
						return;
					} 
					gift = queue.poll();
					if (null == gift) {
						return;
					}
					busy = true;
				}
				
				if (gift != null && listener != null) {
					listener.onTrigger(gift);
				}
			}
		});
		
	}
	
	public final void resume() {
		busy = false;
		dispatchNext();
	}
	
	/**
	 * Drops pending items only; an item already handed out still needs resume().
	 */
	public final void clear() {
		synchronized (lock) {
			if (null != queue) {
				queue.clear();
			}
		}
	}
	
	public interface OnTriggerAnimListener {
		public void onTrigger(Object gift);
	}

}
