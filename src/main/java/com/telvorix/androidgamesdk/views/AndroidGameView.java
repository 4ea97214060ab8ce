package com.telvorix.androidgamesdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telvorix.androidgamesdk.AndroidGame;

/**
 * Simple view for hosting an AndroidGame view.
 */
public abstract class AndroidGameView extends View implements GameView {

    private AndroidGame game;

    /**
     * Default constructor
     * @param context the context
     * @param attrSet the attribute set
     */
    public AndroidGameView(final Context context, final AttributeSet attrSet) {
        super(context, attrSet);
    }

    /**
     * Attempts to draw only the region that is dirty. This is done by invalidating a region
     * that is larger than the requested one by the view buffer fraction on each side.
     *
     * @param left left edge
     * @param top top edge
     * @param right right edge
     * @param bottom bottom edge
     */
    @Override
    public void drawRegion(final int left, final int top, final int right, final int bottom) {
        // With buffer 0.1, drawRegion(10, 20, 110, 70) adds 10 horizontally and 5 vertically and
        // invalidates (0, 15, 120, 75). The cast truncates, so spans under 10 px add nothing.
        final int addedHeight = (int) ((bottom - top) * getViewBuffer());
        final int addedWidth = (int) ((right - left) * getViewBuffer());
        postInvalidate(left - addedWidth, top - addedHeight, right + addedWidth, bottom + addedHeight);

    }

    public AndroidGame getAndroidGame() {
        return game;
    }

    /**
     * Fraction of the region's span added on each side; subclasses may override it.
     */
    protected float getViewBuffer() { return 0.1f;}

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final AndroidGame g = game;
        if (g != null && g.isInitialized()) {
            g.draw(canvas);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final AndroidGame g = game;
        if (g != null) {
            g.setLayout(createLayout(w, h));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch redraws the whole view, whether or not a game is set.
        invalidate();
        final AndroidGame g = game;
        if (g != null) return g.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void setAndroidGame(AndroidGame game) {
        this.game = game;
        // Before the first layout pass the width is 0, and onSizeChanged then supplies the layout.
        if (game != null && getWidth() > 0) {
            game.setLayout(createLayout(getWidth(), getHeight()));
        }
    }
}
