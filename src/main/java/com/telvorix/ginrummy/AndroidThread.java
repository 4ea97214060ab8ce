/*
 * Repeats work() for as long as the volatile stop marker points at this thread. startThread sets
 * the marker and starts the thread once. stopThread clears the marker so the loop ends after the
 * current pass. After the loop ends, saveState and then clearMemory run.
 */
package com.telvorix.ginrummy;

public class AndroidThread extends Thread {
	private volatile Thread blinker;

	public AndroidThread() {
	}

	public void run() {
		Thread thisThread = Thread.currentThread();
		while (blinker == thisThread) {
			work();
		}
		saveState();
		clearMemory();
	}
	
	protected void clearMemory() {
		
	}

	protected void saveState() {
		
	}

	protected void work() {
		
	}

	public synchronized void startThread() {
		if (blinker == null) {
			blinker = this;
			try {
				// Any exception from start() is discarded.
				blinker.start();
			} catch (Exception e) {
			}
		}
	}
	
	public void stopThread() {
		blinker = null;
	}
}
