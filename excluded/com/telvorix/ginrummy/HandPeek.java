/*
 * Custom view that shows a scaled-down preview of a hand. setHand fills a private hand with clones
 * of the given cards, and onDraw draws that hand once both it and a bitmap manager have been set;
 * until then only the white text appears.
 */
package com.telvorix.ginrummy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HandPeek extends View {

	private GinRummyHand hand;
	private AndroidBitmapManager bitmapManager;
	
	public HandPeek(Context context) {
		super(context);
	}

	public HandPeek(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HandPeek(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		canvas.drawText("test", 100, 100, paint);
		if (hand != null && bitmapManager != null) {
			hand.draw(canvas, bitmapManager);
		}
		super.onDraw(canvas);
	}

	public void setHand(final GinRummyHand peekable) {
		// draws only the scaled card images
		hand = new GinRummyHand(0, 0) {
			
			private static final long serialVersionUID = 1L;

			@Override
			public void draw(Canvas canvas, AndroidBitmapManager bitmapManager) {
				for (AndroidGameObject gameObject : objectList) {
					Bitmap bitmap = bitmapManager.get(gameObject.imageResource);
					RectF objectRect = new RectF(gameObject.objectRect);
					// scale the images down
					objectRect.inset(objectRect.width() / 4, objectRect.height() / 4);
					if (gameObject.getAngle() != 0f) {
						canvas.save();
						// The pivot uses the unscaled rectangle's left and top plus half the
						// bitmap size.
						canvas.rotate(gameObject.getAngle(), gameObject.objectRect.left + (bitmap.getWidth() / 2f), gameObject.objectRect.top
								+ (bitmap.getHeight() / 2f));
						canvas.drawBitmap(bitmap, null, objectRect, null);
						canvas.restore();
					} else {
						canvas.drawBitmap(bitmap, null, objectRect, null);
					}
				}
			}
		};
		// Clones go straight into objectList rather than through add, so add's repositioning does
		// not run on them.
		for (AndroidGameObject agoH : peekable.objectList) {
			final AndroidGameObject clone = agoH.clone();
			hand.objectList.add(clone);
		}
	}
	
	public void setBitmapManager(AndroidBitmapManager bitmapManager) {
		this.bitmapManager = bitmapManager;
	}
}
