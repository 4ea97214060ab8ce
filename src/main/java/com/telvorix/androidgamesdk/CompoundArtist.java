/*
 * Draws every artist in its list in order, holding the list's lock for the whole pass so any code
 * that locks the same list cannot change it mid-draw.
 */
package com.telvorix.androidgamesdk;

import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * ties together multiple artists
 */
public abstract class CompoundArtist implements Artist {
    private final ArrayList<Artist> artists = new ArrayList<>();

    @Override
    public void draw(Canvas canvas, AndroidBitmapManager bitmapManager) {
        synchronized (artists) {
            for (Artist artist : artists) {
                artist.draw(canvas, bitmapManager);
            }
        }
    }
}
