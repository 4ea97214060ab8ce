/*
 * Shows a stack of objects with a translucent rounded shadow offset from the first one. Setting
 * the width makes the shadow offset a tenth of the width and the redraw margin five times that
 * offset. Each update adds the shadow's rect to the returned region, so the shadow is redrawn as
 * it moves. Removing an object moves the pile's corner to where that object was.
 */
package com.telvorix.androidgamesdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class FloatingPile extends Deck {
    private transient Paint fillPaint;
    private final SerializableRectF stackBounds;
    private int offset;

    public FloatingPile(int pileId) {
        super(pileId);
        setArtist(new FloatingPileArtist(this));
        stackBounds = new SerializableRectF(0, 0, 0, 0);
    }

    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        // Example: width 75 gives offset (int) 7.5 = 7 and margin 35; until setWidth is called the
        // offset stays 0.
        offset = (int) (width * 0.1f);
        setMargin(offset * 5);
    }

    @Override
    public RectF update(long msElapsed) {
        RectF updates = super.update(msElapsed);

        // size() also refreshes count for the artist's loop. The shadow copies object 0's bounds
        // shifted right and down by the offset, and that rect, truncated to int and padded by one
        // pixel, joins the update region.
        if (size() > 0) {
            AndroidGameObject object = objects.get(0);
            RectF objectBounds = object.getBounds();
            stackBounds.set(objectBounds.left, objectBounds.top, objectBounds.right, objectBounds.bottom);
            stackBounds.offset(offset, offset);

            updates.union((int) stackBounds.left - 1, (int) stackBounds.top - 1, (int) stackBounds.right + 1, (int) stackBounds.bottom + 1);
        }

        return updates;
    }

    protected Paint getFillPaint() {
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setAlpha(150);
        }
        return fillPaint;
    }

    @Override
    public AndroidGameObject removeObject(AndroidGameObject object) {
        // The corner is taken from the removed object's bounds, truncated to int, and assigned
        // directly rather than through setLeft and setTop, so no change listeners are called.
        left = (int) object.getBounds().left;
        top = (int) object.getBounds().top;
        return super.removeObject(object);
    }

    /**
     * An simple artist for this collection.
     */
    public class FloatingPileArtist extends BaseGameArtist {

        public FloatingPileArtist(AndroidGameObjectHolder holder) {
            super(holder);
        }

        @Override
        protected void drawObjects(Canvas canvas, AndroidBitmapManager bitmapManager) {
            // The shadow is drawn first so the objects cover it, then bitmaps from the last index
            // to the first, so object 0 ends up on top; object artists, angles and outlines are
            // not used here.
            if (size() > 0) {
                canvas.drawRoundRect(stackBounds, 5f, 5f, getFillPaint());

                for (int i = count - 1; i >= 0; i--) {
                    AndroidGameObject object = objects.get(i);
                    Bitmap bitmap = bitmapManager.getBitmap(object.getBitmapId());
                    canvas.drawBitmap(bitmap, null, object.bounds, null);
                }
            }
        }
    }
}
