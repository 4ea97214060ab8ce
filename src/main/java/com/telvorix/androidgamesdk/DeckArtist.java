/*
 * Paints a Deck in one of two ways. When collapsed, a BaseGameArtist draws every card. Otherwise
 * it draws only the cards away from the deck's corner, then the deck's background bitmap, then an
 * optional card count on top. The loops and the count use the deck's cached count, so they reflect
 * the last update, markDirty or size call.
 */
package com.telvorix.androidgamesdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

public class DeckArtist implements Artist {
    private final Deck deck;
    private final Artist baseArtist;
    private transient Paint textPaint;

    public DeckArtist(Deck deck) {
        this.deck = deck;
        baseArtist = new BaseGameArtist(deck);
    }

    @Override
    public void draw(Canvas canvas, AndroidBitmapManager bitmapManager) {
        if (deck.collapsed) {
            drawBase(canvas, bitmapManager);
        } else {
            drawCards(canvas, bitmapManager, deck);
            drawBackground(canvas, bitmapManager, deck);
            drawCount(canvas, deck);
        }
    }

    /**
     * Draw the cards
     *
     * @param canvas
     * @param bitmapManager
     * @param deckObject
     */
    protected void drawCards(Canvas canvas, AndroidBitmapManager bitmapManager, Deck deckObject) {
        // Walks from the last index to the first, so the first card is painted last. Cards whose
        // bounds start exactly at the deck's left and top are skipped, since the background drawn
        // next covers that spot; cards elsewhere, such as ones travelling to the deck, are still
        // drawn.
        for (int i = deckObject.count - 1; i >= 0; i--) {
            AndroidGameObject object = deckObject.getObjects().get(i);
            RectF b = object.bounds;
            if (b.top != deckObject.top || b.left != deckObject.left) {
                object.getArtist().draw(canvas, bitmapManager);
            }
        }
    }

    protected void drawCount(Canvas canvas, Deck deckObject) {
        if (deckObject.showCount) {
            // The paint's CENTER alignment centers the text horizontally, and y is the baseline,
            // so the digits sit above the deck's vertical middle. The halves use integer division:
            // a width of 71 places the text at left + 35.
            canvas.drawText(Integer.toString(deckObject.count), deckObject.left + deckObject.getWidth() / 2, deckObject.top + deckObject.getHeight() / 2, getTextPaint());
        }
    }

    /**
     * If a deck is collapsed draw the deck.
     *
     * @param canvas
     * @param bitmapManager
     */
    protected void drawBase(Canvas canvas, AndroidBitmapManager bitmapManager) {
        baseArtist.draw(canvas, bitmapManager);
    }

    protected void drawBackground(Canvas canvas, AndroidBitmapManager bitmapManager, Deck holder) {
        // Nothing is drawn for an empty deck; otherwise the bitmap with id 54 is stretched over
        // the deck rect, after the cards.
        if (holder.count > 0) {
            Bitmap bitmap = bitmapManager.getBitmap(54);
            canvas.drawBitmap(bitmap, null, holder.getRect(), null);
        }
    }

    public Paint getTextPaint() {
        if (textPaint == null) {
            // Half the deck width at first use, by integer division, so a width of 71 gives 35.
            // The paint is cached, so later width changes do not resize the text.
            float textSize = deck.getWidth() / 2;
            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(textSize);
            textPaint.setShadowLayer(2, 1, 1, Color.BLACK);
            textPaint.setTypeface(Typeface.create("Arial", Typeface.BOLD_ITALIC));
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
        return textPaint;
    }
}
