package com.telvorix.ginrummyandroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.telvorix.androidgamesdk.AndroidBitmapManager;
import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.androidgamesdk.AndroidGameObjectHolder;
import com.telvorix.androidgamesdk.BaseGameArtist;

import java.util.Collections;

/**
 * Cards are stacked at one spot. The last element in objects is the top card.
 */
public class GinRummyDeck extends AndroidGameObjectHolder {
    protected boolean faceUp;

    public class DeckArtist extends BaseGameArtist {
        public DeckArtist(AndroidGameObjectHolder holder) {
            super(holder);
        }

        @Override
        protected void drawObjects(Canvas canvas, AndroidBitmapManager manager) {
            if (GinRummyDeck.this.faceUp) {
                super.drawObjects(canvas, manager);
            } else if (GinRummyDeck.this.objects.size() > 0) {
                // Face down, a single back image is drawn at the deck's corner, and nothing is
                // drawn when the deck is empty.
                Bitmap backBmp = manager.getBitmap(54);
                canvas.drawBitmap(backBmp, GinRummyDeck.this.left, GinRummyDeck.this.top, null);
            }
        }
    }

    /**
     * @param id the holder's id
     */
    public GinRummyDeck(int id) {
        super(id);
        setArtist(new DeckArtist(this));
    }

    /**
     * if the top card in a deck was touched, return it. if another card
     * was touched or the point is not in bounds, return null.
     */
    @Override
    public AndroidGameObject objectAt(final int x, final int y) {
        if (faceUp) {
            return super.objectAt(x, y);
        }
        final int size = size();
        // Face down, only the top card can be hit, so touching anywhere else returns null.
        if (size>0) {
            AndroidGameObject obj = objects.get(size-1);
            return obj.containsPoint(x, y) ? obj : null;
        }
        return null;
    }

    /**
     * deal a card to the given hand
     *
     * @param hand the hand to be dealt to
     */
    public synchronized void dealTo(GinRummyHand hand) {
        //remove top card
        AndroidGameObject card = objects.remove(objects.size()-1);
        hand.addCard(card);
        markDirty();
    }

    /**
     * show or hide this deck
     *
     * @param faceUp up if true
     */
    public void setFaceUp(boolean faceUp) {
        this.faceUp = faceUp;
    }

    /**
     * shuffles the cards in the deck
     */
    public void shuffle() {
        Collections.shuffle(objects);
    }

    /**
     * add a card to this deck
     * @param obj card
     * @param afterObject ignored
     * @return the added card
     */
    @Override
    public AndroidGameObject addObject(AndroidGameObject obj, AndroidGameObject afterObject) {

        // Every card is moved to the deck corner and straightened, so the pile draws as one stack.
        // afterObject is ignored and the card always goes on top. A null card is not added and
        // null is returned.
        if (obj != null) {
            obj.moveTo(left, top);
            obj.setTargetAngle(0f);
            return super.addObject(obj, null);
        } else
            return null;
    }
}
