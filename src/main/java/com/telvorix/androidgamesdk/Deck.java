/*
 * A holder for a stack of cards that snaps every added card to its top-left corner with a target
 * angle of zero, drawn through DeckArtist. Each position or size setter discards the cached
 * integer rect, so getRect rebuilds it from the current values.
 */
package com.telvorix.androidgamesdk;

import android.graphics.Rect;

public class Deck extends AndroidGameObjectHolder {
    protected boolean collapsed;

    /**
     * Whether the number of cards is drawn on the deck
     */
    boolean showCount;

    private transient Rect cachedRect;

    public Deck(int deckId) {
        super(deckId);
        setArtist(new DeckArtist(this));
    }

    @Override
    public void setHeight(int height) {
        super.setHeight(height);
        cachedRect = null;
    }

    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        cachedRect = null;
    }

    @Override
    public void setLeft(int left) {
        super.setLeft(left);
        cachedRect = null;
    }

    @Override
    public void setTop(int top) {
        super.setTop(top);
        cachedRect = null;
    }

    public Rect getRect() {
        if (cachedRect == null) {
            // Uses getWidth and getHeight, so an unset size gives a 100 by 100 rect.
            cachedRect = new Rect(left, top, left + getWidth(), top + getHeight());
        }
        return cachedRect;
    }

    @Override
    public AndroidGameObject addObject(AndroidGameObject object, AndroidGameObject parent) {
        // A null object is ignored and nothing is marked dirty.
        if (object != null) {
            object.moveTo(left, top);
            object.setTargetAngle(0);
            return super.addObject(object, null);
        }
        return null;
    }
}
