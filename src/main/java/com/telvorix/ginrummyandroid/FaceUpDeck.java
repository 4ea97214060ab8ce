/*
 * A card pile that lays each added card flat at angle zero and draws itself with its own artist.
 * When faceUp is set, the base drawing runs. Otherwise only the last one or two cards are drawn,
 * or the empty-pile image when there are none. That image index defaults to 55, which the bitmap
 * manager builds from the emptyspace drawable.
 */
package com.telvorix.ginrummyandroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.telvorix.androidgamesdk.AndroidBitmapManager;
import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.androidgamesdk.AndroidGameObjectHolder;

public class FaceUpDeck extends GinRummyDeck {

    private int emptyPileImage;

    public FaceUpDeck(int id) {
        super(id);
        setArtist(new FaceUpDeckArtist(this));
        setEmptyPileImage(55);
    }

    public final void setEmptyPileImage(int index){
        emptyPileImage = index;
    }

    @Override
    public AndroidGameObject addObject(AndroidGameObject card, AndroidGameObject afterObject) {
        // A null card skips the angle reset but is still passed to the base method.
        if (card != null) {
            card.setTargetAngle(0f);
        }
        return super.addObject(card, afterObject);
    }

    public class FaceUpDeckArtist extends DeckArtist {

        public FaceUpDeckArtist(AndroidGameObjectHolder deck) {
            super(deck);
        }
        @Override
        protected void drawObjects(Canvas canvas, AndroidBitmapManager abm) {
            if (faceUp){
                super.drawObjects(canvas, abm);
            }else{
                int size = size();
                // With two or more cards, the second-to-last is drawn before the last so the last
                // lands on top; each card is scaled into its own bounds, while the empty image is
                // drawn unscaled at the pile's left and top.
                switch(size){
                case 0:
                    Bitmap b = abm.getBitmap(emptyPileImage);
                    canvas.drawBitmap(b, left, top,null);
                    break;
                case 1:
                    canvas.drawBitmap(abm.getBitmap(objects.get(size - 1).getBitmapId()), null, objects.get(size - 1).bounds, null);
                    break;
                default:
                    canvas.drawBitmap(abm.getBitmap(objects.get(size - 2).getBitmapId()), null, objects.get(size - 2).bounds, null);
                    canvas.drawBitmap(abm.getBitmap(objects.get(size - 1).getBitmapId()), null, objects.get(size - 1).bounds, null);
                    break;
                }
            }
        }        
    }
}
