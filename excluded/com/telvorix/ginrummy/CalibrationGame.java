/*
 * Calibrates touch input with four targets near the screen corners, which the user touches in
 * turn. Game states 1 to 4 each select one target. Each down or move records the position for the
 * current state, and each lift advances the state. State 5 saves the offset between the first
 * recorded touch and the first target, then finishes the activity. Setup waits for the first size
 * report so the targets can be placed from the screen size.
 */
package com.telvorix.ginrummy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.ArrayList;

public class CalibrationGame extends AndroidGame {

	private static final long serialVersionUID = 408660943135088348L;
	/**
	 * Distance in pixels from the screen edges to each target's centre.
	 */
	private static final int SPACE = 75;
	private CalibrationTarget ct1;
	private CalibrationTarget ct2;
	private CalibrationTarget ct3;
	private CalibrationTarget ct4;
	private ArrayList<Integer> xList;
	private ArrayList<Integer> yList;
	
	/**
	 * Blinking circle the user touches during calibration.
	 */
	private class CalibrationTarget extends AndroidGameObjectHolder {
		private static final long serialVersionUID = 8345362487533276301L;
		private Paint targetPaint;
		private long timeSinceChange;
		private boolean showTarget = true;
		private boolean selected;
		/**
		 * Milliseconds between visibility toggles; only the selected target blinks.
		 */
		private static final int BLINK_RATE = 250;

		public CalibrationTarget(int x, int y) {
			super(x, y);
		}

		@Override
		public void draw(Canvas canvas, AndroidBitmapManager bitmapManager) {
			// Draws a circle of radius 20 centred on the anchor point.
			if (showTarget) {
				canvas.drawCircle(xPos, yPos, 20f, getPaint());
			}
		}

		private Paint getPaint() {
			if (targetPaint == null) {
				targetPaint = new Paint();
			}
			return targetPaint;
		}

		@Override
		public void update(long elapsedTime) {
			if (selected) {
				timeSinceChange += elapsedTime;
				if (timeSinceChange > BLINK_RATE) {
					timeSinceChange = 0;
					showTarget = !showTarget;
				}
			}
		}

		/**
		 * @param selected
		 *            the selected to set
		 */
		public void setSelected(boolean selected) {
			// Showing the target on every change means a deselected target stays visible.
			this.selected = selected;
			this.showTarget = true;
		}

		/**
		 * @return the selected
		 */
		public boolean isSelected() {
			return selected;
		}
	}

	public CalibrationGame() {
	}

	@Override
	protected void doDraw() {
		Canvas canvas = null;
		try {
			// Draws only if a canvas is obtained; any exception while drawing is dropped, and a
			// locked canvas is still posted back in finally.
			canvas = surfaceHolder.lockCanvas();
			synchronized (surfaceHolder) {
				canvas.drawColor(GinRummyGame.BACKGROUND_COLOR);
				ct1.draw(canvas, bitmapManager);
				ct2.draw(canvas, bitmapManager);
				ct3.draw(canvas, bitmapManager);
				ct4.draw(canvas, bitmapManager);
			}
		} catch (Exception e){
		} finally {
			if (canvas != null) {
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	protected void doTouch() {
		super.doTouch();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event != null){
			Integer X = (int)event.getX();
			Integer Y = (int)event.getY();
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// States 1 to 4 map to slots 0 to 3, so state 2 writes slot 1, and later states
				// fall outside the list and are ignored.
				int pos = getGameState() - 1;
				if(pos < xList.size()){
					xList.set(pos, X);
					yList.set(pos, Y);
				}
				break;
			case MotionEvent.ACTION_UP:
				// The fourth lift reaches state 5, which triggers calibrateAndExit inside
				// setGameState.
				setGameState(getGameState() + 1);
				break;
			}
		}
		// Also queues the event through the base class.
		return super.onTouchEvent(event);
	}

	@Override
	protected void doUpdate(long elapsedTime) {
		ct1.update(elapsedTime);
		ct2.update(elapsedTime);
		ct3.update(elapsedTime);
		ct4.update(elapsedTime);
		super.doUpdate(elapsedTime);
	}
	
	public void setGameState(int gameState){
		// Clearing all four before selecting one keeps at most one target blinking.
		ct1.setSelected(false);
		ct2.setSelected(false);
		ct3.setSelected(false);
		ct4.setSelected(false);
		switch(gameState){
		case 1:
			ct1.setSelected(true);
			break;
		case 2:
			ct2.setSelected(true);
			break;
		case 3:
			ct3.setSelected(true);
			break;
		case 4:
			ct4.setSelected(true);
			break;
		case 5:
			calibrateAndExit();
			break;
		}
		super.setGameState(gameState);
	}
	
	private void calibrateAndExit(){
		// The offset is the recorded touch minus the first target's centre; a touch at (80,73)
		// with the target at (75,75) stores 5 and -2.
		GameSettings.setXcalibration(getContext(), xList.get(0) - ct1.xPos);
		GameSettings.setYcalibration(getContext(), yList.get(0) - ct1.yPos);
		((Activity)getContext()).finish();
	}
	
	protected void doSetup(){
		ct1 = new CalibrationTarget(SPACE, SPACE);
		ct2 = new CalibrationTarget(screenWidth - SPACE, SPACE);
		ct3 = new CalibrationTarget(SPACE, screenHeight - SPACE);
		ct4 = new CalibrationTarget(screenWidth - SPACE, screenHeight - SPACE);
		// Filled with four zeros so that set() by slot index works.
		xList = new ArrayList<Integer>(4);
		yList = new ArrayList<Integer>(4);
		for(int i=0; i < 4; i++){
			xList.add(0);
			yList.add(0);
		}
		setGameState(1);
	}
	
	public void setContext(Context context){
		super.setContext(context);
		// Must run before onResume, which pushes the screen size into this manager.
		bitmapManager = new AndroidBitmapManager(context);
	}
}
