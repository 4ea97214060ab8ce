/*
 * Draws a holder's children by calling each child's own artist in list order, so higher indexes
 * paint over lower ones. draw holds the holder's lock for the whole pass, and subclasses change
 * only drawObjects.
 */
package com.telvorix.androidgamesdk;

import android.graphics.Canvas;

import java.util.ArrayList;

public class BaseGameArtist implements Artist {
    private final AndroidGameObjectHolder holder;

    public BaseGameArtist(AndroidGameObjectHolder objectHolder) {
        this.holder = objectHolder;
    }

    @Override
    public final void draw(Canvas canvas, AndroidBitmapManager bitmapManager) {
        synchronized (holder) {
            drawObjects(canvas, bitmapManager);
        }
    }

    protected void drawObjects(Canvas canvas, AndroidBitmapManager bitmapManager) {
        ArrayList<AndroidGameObject> objects = holder.getObjects();
        int size = objects.size();
        for (int i = 0; i < size; i++) {
            objects.get(i).getArtist().draw(canvas, bitmapManager);
        }
    }
}
