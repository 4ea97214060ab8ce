/*
 * Surface view that hosts a game, draws it into the surface on request and forwards touches and
 * size changes to it. setAndroidGame and onSizeChanged both give the game a layout from the
 * subclass createLayout, so the game receives one whichever happens first once the view has a
 * width. The surface callbacks maintain a readiness flag that isReady reports.
 */
package com.telvorix.androidgamesdk.views;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telvorix.androidgamesdk.AndroidGame;

/**
 * Simple surface view for hosting an AndroidGame view.
 */
public abstract class AndroidGameSurfaceView
        extends SurfaceView
        implements GameView, SurfaceHolder.Callback {

    protected AndroidGame game;

    @SuppressWarnings("unused")
    protected AndroidGameSurfaceView() {
        super(null);
    }

    private Rect dirtyRect;
    private boolean surfaceReady;

    /**
     * Reuses one lazily created Rect so repeated redraws allocate no new rectangle.
     */
    private Rect getDirtyRect() {
        if (dirtyRect == null) {
            dirtyRect = new Rect();
        }
        return dirtyRect;
    }

    /**
     * Draws a region of the surface.
     * @param left left edge
     * @param top top edge
     * @param right right edge
     * @param bottom bottom edge
     */
    @Override
    public void drawRegion(final int left, final int top, final int right, final int bottom) {
        SurfaceHolder surfaceHolder = getHolder();
        // Skips drawing entirely while the surface is not valid, such as before it is created or
        // after it is destroyed.
        if (surfaceHolder.getSurface().isValid()) {
            Rect dirty = getDirtyRect();
            dirty.set(left, top, right, bottom);
            // Locking with the dirty rectangle limits the update to that region; the canvas is
            // posted whether or not the game draws, so the lock taken here is released.
            Canvas canvas = surfaceHolder.lockCanvas(dirty);

            // Reading the field once into a local keeps the null check and draw call on the same
            // game even if setAndroidGame runs meanwhile.
            final AndroidGame g = game;
            if (g != null && g.isInitialized()) {
                g.draw(canvas);
            }

            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    final public AndroidGame getAndroidGame() {
        return game;
    }

    @Override
    public boolean isReady() {
        return surfaceReady;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("Diagnostics", "onSizeChanged " + w + "X" + h);
        final AndroidGame g = game;
        if (g != null) {
            g.setLayout(createLayout(w, h));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final AndroidGame g = game;
        // Without a game, touches are reported as not handled.
        if (g != null) return g.onTouchEvent(event);
        return false;
    }

    @Override
    final public void setAndroidGame(AndroidGame game) {
        this.game = game;
        // Before the view is measured its width is 0, so the layout is left to onSizeChanged.
        if (game != null && getWidth() > 0) {
            game.setLayout(createLayout(getWidth(), getHeight()));
        }
    }

    public void setFormat(int format) {
        SurfaceHolder h = getHolder();
        synchronized (h) {
            h.setFormat(format);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Readiness follows the actual surface validity on each change rather than assuming true.
        surfaceReady = holder.getSurface().isValid();
    }

    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
