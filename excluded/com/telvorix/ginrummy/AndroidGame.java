/*
 * Runs the base game loop on its own thread, driven by overridable hooks. Nothing happens per
 * frame until the first size report has run doSetup, and nothing happens while gameState is 0.
 * After that, each work() pass calls doTouch, measures elapsed milliseconds, then calls doUpdate
 * and doDraw. Touches arrive from the UI side into a queue guarded by its own lock. Serialization
 * keeps the size, the state and the setup flag, while the transient Android objects come back
 * null.
 */
package com.telvorix.ginrummy;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.Serializable;
import java.util.LinkedList;

public class AndroidGame extends AndroidThread implements Serializable {

	private static final long serialVersionUID = 2179227427794381586L;
	protected transient AndroidBitmapManager bitmapManager;
	protected transient SurfaceHolder surfaceHolder;
	private transient Context context;
	/**
	 * Current phase, where 0 makes work() skip every frame step; lastGameState holds the value
	 * replaced by the latest setGameState.
	 */
	protected int gameState;
	protected int lastGameState;
	private transient Handler handler;
	protected int screenHeight;
	protected int screenWidth;
	/**
	 * Clock reading in milliseconds at the start of the previous frame; it is set when the thread
	 * starts and moved forward each frame.
	 */
	protected long startTime;
	/**
	 * Set to true after the first onSizeChanged has stored the size and run doSetup; until then
	 * work() returns at once.
	 */
	private boolean isSetup;
	/**
	 * Created in onResume, and onTouchEvent locks on it, so it must exist before any touch
	 * arrives.
	 */
	protected transient LinkedList<AndroidTouchEvent> touchQueue;

	public AndroidGame() {
	}

	public void startThread() {
		startTime = System.currentTimeMillis();
		super.startThread();
	}

	/**
	 * work is called each loop of the thread
	 */
	protected void work() {
		if(isSetup == false || getGameState() == 0){
			return;
		}
		doTouch();
		// Elapsed time since the previous frame, after which startTime moves to now; for example,
		// startTime 1000 and clock 1016 give elapsedTime 16 and startTime 1016.
		long elapsedTime = System.currentTimeMillis() - startTime;
		startTime = elapsedTime + startTime;
		doUpdate(elapsedTime);
		doDraw();
	}

	protected void doTouch() {
	}

	protected void doUpdate(long elapsedTime) {
	}

	protected void doDraw() {
	}

	protected void doSetup() {
	}

	protected void screenSizeChanged(int w, int h, int oldw, int oldh) {
	}

	protected void saveState() {

	}

	public boolean onTouchEvent(MotionEvent event) {
		// Touches come in on the UI thread while the game thread runs, so each one is added under
		// the queue's own lock; code that drains the queue must lock the same object.
		synchronized (touchQueue) {
			AndroidTouchEvent touch = new AndroidTouchEvent(event.getAction(),
					event.getX(), event.getY());
			return touchQueue.add(touch);
		}
	}

	public void onPause() {
	}

	public void onResume() {
		bitmapManager.setScreenHeight(screenHeight);
		bitmapManager.setScreenWidth(screenWidth);
		// Replacing the queue drops any touches left over from before the pause.
		touchQueue = new LinkedList<AndroidTouchEvent>();
	}

	public final void onSizeChanged(int width, int hieght, int oldWidth,
			int oldHieght) {
		// compare against the stored size before it is overwritten
		boolean sizeChanged = width != screenWidth || hieght != screenHeight;
		setScreenHeight(hieght);
		setScreenWidth(width);
		// The first size report runs doSetup exactly once, after the size is stored, so setup can
		// lay out against the real screen; later reports notify subclasses only when the size
		// really differs.
		if(isSetup == false){
			doSetup();
			isSetup = true;
		}else{
			if(sizeChanged){
				screenSizeChanged(width, hieght, oldWidth, oldHieght);
			}
		}
	}

	protected void showToast(final String text, final int length) {
		// Posting to the handler runs the Toast on the handler's thread rather than the game
		// thread, so setHandler must have been called first.
		getHandler().post(new Runnable() {
			public void run() {
				Toast t = Toast.makeText(getContext(), text, length);
				t.show();
			}
		});
	}

	protected void showToast(int text, int length) {
		showToast(getContext().getResources().getString(text), length);
	}

	/**
	 * @param thread
	 */
	public void endThread(AndroidThread thread) {
		// Clears the loop marker, then waits for the last work() pass plus saveState and
		// clearMemory to finish; if the wait is interrupted, the trace is printed and the method
		// returns.
		if (thread != null) {
			thread.stopThread();
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	protected void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
		// The bitmap manager may not exist yet; onResume later pushes the stored size to it.
		if (bitmapManager != null) {
			bitmapManager.setScreenWidth(screenWidth);
		}
	}

	protected void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
		if (bitmapManager != null) {
			bitmapManager.setScreenHeight(screenHeight);
		}
	}

	public void setGameState(int gameState) {
		this.lastGameState = this.gameState;
		this.gameState = gameState;
	}

	public int getGameState() {
		return gameState;
	}
	
	/**
	 * @param handler the handler to set
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * @return the handler
	 */
	public Handler getHandler() {
		return handler;
	}
	
	/**
	 * @param context
	 *            the context to set
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * @return the surfaceHolder
	 */
	public SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	/**
	 * @param surfaceHolder
	 *            the surfaceHolder to set
	 */
	public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
	}
}
