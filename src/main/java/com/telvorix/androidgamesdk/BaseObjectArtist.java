/*
 * Draws one game object's bitmap, looked up by id in the bitmap manager and scaled into the
 * object's bounds, plus an outline when the object asks for one. Rotated objects are drawn on a
 * canvas turned about the center of the bounds with a smoothing paint, and the canvas is then
 * restored.
 */
package com.telvorix.androidgamesdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The default artist for game objects. Just draws a bitmap to the canvas
 */
public class BaseObjectArtist implements Artist {
    /**
     * Transient and built lazily, so they are recreated after deserialization.
     */
    private transient Paint bitmapPaint;
    private transient Paint outlinePaint;
    protected final GameObject gameObject;

    public BaseObjectArtist(GameObject object) {
        this.gameObject = object;
    }

    private Paint getBitmapPaint() {
        if (bitmapPaint == null) {
            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setFilterBitmap(true);
        }
        return bitmapPaint;
    }

    private Paint getOutlinePaint() {
        if (outlinePaint == null) {
            outlinePaint = new Paint();
            outlinePaint.setColor(Color.BLACK);
            // Alpha 100 of 255 with the default fill style, so the outline is a translucent dark
            // overlay across the whole bounds rather than a border.
            outlinePaint.setAlpha(100);
        }
        return outlinePaint;
    }

    @Override
    public void draw(Canvas canvas, AndroidBitmapManager bitmapManager) {
        Bitmap bitmap = bitmapManager.getBitmap(gameObject.getBitmapId());
        // Only rotated sprites get the anti-aliased, filtered paint; unrotated ones use a null
        // paint. Save and restore keep the rotation from carrying into later drawing.
        if (gameObject.getAngle() != 0) {
            canvas.save();
            canvas.rotate(gameObject.getAngle(), gameObject.getBounds().centerX(), gameObject.getBounds().centerY());
            drawSprite(canvas, bitmap, getBitmapPaint());
            canvas.restore();
        } else {
            drawSprite(canvas, bitmap, null);
        }
    }

    protected void drawSprite(Canvas canvas, Bitmap bitmap, Paint paint) {
        canvas.drawBitmap(bitmap, null, gameObject.getBounds(), paint);
        if (gameObject.isOutlined()) {
            canvas.drawRect(gameObject.getBounds(), getOutlinePaint());
        }
    }
}
