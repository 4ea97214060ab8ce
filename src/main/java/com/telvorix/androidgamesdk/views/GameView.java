/*
 * Host for a game: gives it layouts sized to the view, reports readiness and redraws requested
 * rectangles.
 */
package com.telvorix.androidgamesdk.views;

import com.telvorix.androidgamesdk.AndroidGame;
import com.telvorix.androidgamesdk.GameLayout;

public interface GameView {

    public void setAndroidGame(AndroidGame game);
    public GameLayout createLayout(int width, int height);
    public boolean isReady();
    public void drawRegion(int left, int top, int right, int bottom);
}
