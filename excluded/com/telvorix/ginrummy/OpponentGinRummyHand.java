/*
 * Opponent's hand: its arc curves the other way, and until setShowHand(true) it draws card backs
 * and leaves card angles untouched.
 */
package com.telvorix.ginrummy;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class OpponentGinRummyHand extends GinRummyHand {

	private static final long serialVersionUID = -7833666451902261670L;
	private boolean showHand;

	public OpponentGinRummyHand(int x, int y) {
		super(x,y);
		setShowHand(false);
		// Takes effect because the point lists are built lazily, after this constructor has run.
		this.handCurveDown = true;
	}

	@Override
	public void draw(Canvas canvas, AndroidBitmapManager bitmapManager) {
		if (showHand) {
			super.draw(canvas, bitmapManager);
		} else {
			// card back image
			Bitmap bitmap = bitmapManager.get(54);
			for (AndroidGameObject gameObject : objectList) {
				if (gameObject.getAngle() != 0f) {
					canvas.save();
					canvas.rotate(gameObject.getAngle(), gameObject.objectRect.left + (bitmap.getWidth() / 2f), gameObject.objectRect.top
							+ (bitmap.getHeight() / 2f));

					canvas.drawBitmap(bitmap, null, gameObject.objectRect, null);
					canvas.restore();
				} else {
					canvas.drawBitmap(bitmap, null, gameObject.objectRect, null);
				}
			}
		}
	}

	@Override
	protected void setAngle(AndroidGameObject androidGameObject, int index) {
		// setShowHand does not reposition, so angles appear only at the next positioning.
		if (showHand) {
			super.setAngle(androidGameObject, index);
		}
	}

	public final void setShowHand(boolean showHand) {
		this.showHand = showHand;
	}
}
