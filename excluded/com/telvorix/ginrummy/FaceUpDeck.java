/*
 * A face-up pile that, outside exainationMode, draws only its top two cards, each in its own
 * rectangle, or a placeholder image when it is empty. add clears the angle and hands off to
 * Deck.add, which also moves the card onto the pile position.
 */
package com.telvorix.ginrummy;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class FaceUpDeck extends Deck {

	private static final long serialVersionUID = 3237917298124457616L;

	private int emptyImage;

	public FaceUpDeck(final int XPos, final int YPos) {
		super(XPos, YPos);
		setEmptyImage(55);
	}

	@Override
	public void draw(final Canvas canvas, final AndroidBitmapManager bManager) {
		if (exainationMode) {
			super.draw(canvas, bManager);
		} else {
			int size;
			size = size();
			switch (size) {
			case 0:
				Bitmap bitmap = bManager.get(emptyImage);
				canvas.drawBitmap(bitmap, xPos, yPos, null);
				break;
			case 1:
				bitmap = bManager.get(objectList.get(size() - 1).imageResource);
				canvas.drawBitmap(bitmap, null,
				        objectList.get(size() - 1).objectRect, null);
				break;
			default:
				// The card under the top is drawn first so that the top card, drawn next, lies
				// over it.
				bitmap = bManager
				        .get(objectList.get(size() - 2).imageResource);
				canvas.drawBitmap(bitmap, null,
				        objectList.get(size() - 2).objectRect, null);
				bitmap = bManager.get(objectList.get(size() - 1).imageResource);
				canvas.drawBitmap(bitmap, null,
				        objectList.get(size() - 1).objectRect, null);
			}
		}
	}

	@Override
	public AndroidGameObject add(final AndroidGameObject object,
	        final AndroidGameObject tObject) {
		if (object != null) {
			object.dstAngle = 0.0f;
		}

		return super.add(object, tObject);
	}

	/**
	 * Final because the constructor calls it, so no subclass override can run before the subclass
	 * is set up.
	 */
	public final void setEmptyImage(final int emptyImage) {
		this.emptyImage = emptyImage;
	}

	public int getEmptyImage() {
		return emptyImage;
	}

}
