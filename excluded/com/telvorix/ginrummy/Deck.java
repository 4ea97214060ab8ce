/*
 * Keeps a stack of game objects at one screen position, with the last list element as the top. add
 * pins each object to the deck position with zero angle, deal moves the top into a hand, and
 * exainationMode switches drawing and touch testing between the holder's full behaviour and a
 * top-only view.
 */
package com.telvorix.ginrummy;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Collections;

public class Deck extends AndroidGameObjectHolder {

	private static final long serialVersionUID = -3509899477482946899L;
	protected boolean exainationMode;

	public Deck(final int XPos, final int YPos) {
		super(XPos, YPos);
	}

	@Override
	public AndroidGameObject add(final AndroidGameObject object,
	        final AndroidGameObject tObject) {
		AndroidGameObject aObject = null;
		if (object != null) {
			object.move(xPos, yPos);
			object.dstAngle = 0.0f;
			aObject = super.add(object, null);
		}
		return aObject;
	}

	@Override
	public void draw(final Canvas canvas, final AndroidBitmapManager bManager) {
		if (exainationMode) {
			super.draw(canvas, bManager);
		} else if (objectList.size() > 0) {
			// Outside exainationMode one fixed bitmap stands for the whole non-empty stack, and
			// nothing is drawn when it is empty.
			final Bitmap bitmap = bManager.get(54);
			canvas.drawBitmap(bitmap, xPos, yPos, null);
		}
	}

	public void shuffle() {
		Collections.shuffle(objectList);
	}

	public void deal(final GinRummyHand hand) {
		// The deck must not be empty: with size 0 the index is -1 and List.remove throws.
		hand.add(objectList.remove(objectList.size() - 1));
	}

	public void setExainationMode(final boolean exainationMode) {
		this.exainationMode = exainationMode;
	}

	@Override
	public AndroidGameObject touchedObject(final int x, final int y) {
		AndroidGameObject touchedObject = null;
		if (exainationMode) {
			touchedObject = super.touchedObject(x, y);
		} else {
			final int size = size();
			if (size > 0) {
				touchedObject = objectList.get(size - 1);
			}
			if (touchedObject != null && !touchedObject.contains(x, y)) {
				touchedObject = null;
			}
		}
		return touchedObject;
	}
}
