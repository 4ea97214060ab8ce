/*
 * A face-up pile that, when it is non-empty, first paints a translucent rounded shadow offset 15
 * pixels right and down from its bottom card and then draws as FaceUpDeck; an empty pile draws
 * nothing.
 */
package com.telvorix.ginrummy;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class FloatingPile extends FaceUpDeck {

	private static final long serialVersionUID = -4845575243204130477L;
	private transient Paint shadowPaint;

	public FloatingPile(final int XPos, final int YPos) {
		super(XPos, YPos);
	}

	@Override
	public void draw(final Canvas canvas, final AndroidBitmapManager bManager) {
		if (size() > 0) {
			final RectF rectShadow = new RectF(objectList.get(0).objectRect);
			rectShadow.offset(15.0f, 15.0f);
			canvas.drawRoundRect(rectShadow, 5.0f, 5.0f, getShadowPaint());
			super.draw(canvas, bManager);
		}
	}

	/**
	 * Built lazily because the field is transient and is null again after deserialization.
	 */
	private Paint getShadowPaint() {
		if (shadowPaint == null) {
			shadowPaint = new Paint();
			shadowPaint.setAlpha(150);
		}
		return shadowPaint;
	}
}
