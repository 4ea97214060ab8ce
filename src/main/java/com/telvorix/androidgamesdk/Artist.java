package com.telvorix.androidgamesdk;

import android.graphics.Canvas;

import java.io.Serializable;

/**
 * Artists are serializable, so implementations keep their Paint objects transient.
 */
public interface Artist extends Serializable {
    /**
     * Draws the subject of this artist on the canvas
     * @param canvas
     */
    void draw(Canvas canvas, AndroidBitmapManager bitmapManager);
}
