/*
 * An opponent's hand that hides its cards until revealed: while hidden, each card is drawn as the
 * back bitmap scaled into its bounds and turned by its current angle, and layout leaves the card
 * angles unchanged. It also curves its arc the other way from a player's hand.
 */
package com.telvorix.ginrummyandroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.telvorix.androidgamesdk.AndroidBitmapManager;
import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.androidgamesdk.AndroidGameObjectHolder;

public class OpponentGinRummyHand extends GinRummyHand {

    private boolean revealed;

    public OpponentGinRummyHand(int id) {
        super(id);
        setArtist(new OpponentRummyHandArtist(this));
        // setRevealed is final, so this constructor call cannot reach a subclass override.
        setRevealed(false);
        // From here on, arcPoints keeps the half of the circle where sin(angle)·radius is
        // positive, the half a default hand skips.
        curveDown = true;
    }

    public class OpponentRummyHandArtist extends GinRummyHandArtist {

        public OpponentRummyHandArtist(AndroidGameObjectHolder holder) {
            super(holder);
        }

        @Override
        protected void drawObjects(Canvas canvas,
                                   AndroidBitmapManager manager) {
            if(OpponentGinRummyHand.this.revealed) {
                super.drawObjects(canvas, manager);
            } else {
                //draw the back of each card
                final Bitmap backBmp = manager.getBitmap(54);
                AndroidGameObject obj;
                for (int i = 0, size = OpponentGinRummyHand.this.objects.size(); i < size; ++i) {
                    obj = OpponentGinRummyHand.this.objects.get(i);
                    float angle = obj.getAngle();
                    if (angle != 0.0f) {
                        canvas.save();
                        // The pivot is half the bitmap's size from the top-left of the bounds;
                        // drawBitmap scales the bitmap into those bounds.
                        canvas.rotate(angle, obj.bounds.left + backBmp.getWidth() / 2.0f, obj.bounds.top + backBmp.getHeight() / 2.0f);
                        canvas.drawBitmap(backBmp, null, obj.bounds, null);
                        // Restoring here stops the rotations from stacking onto the next card.
                        canvas.restore();
                    } else {
                        canvas.drawBitmap(backBmp, null, obj.bounds, null);
                    }
                }
            }
        }
    }

    @Override
    protected void rotateCard(final AndroidGameObject card, final int index) {
        // setRevealed does not re-layout, so new angles apply only at the next layoutCards.
        if (revealed) {
            super.rotateCard(card, index);
        }
    }

    public final void setRevealed(boolean visible) {
        this.revealed = visible;
    }
}
