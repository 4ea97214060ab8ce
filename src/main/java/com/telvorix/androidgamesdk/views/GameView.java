package com.telvorix.androidgamesdk.views;

import com.telvorix.androidgamesdk.AndroidGame;
import com.telvorix.androidgamesdk.GameLayout;

public interface GameView {

    public void setAndroidGame(AndroidGame game);
    public GameLayout createLayout(int width, int height);
    public boolean isReady();
    /**
     * x and y are left and top; width and height act as the right and bottom edges.
     */
    public void drawRegion(int x, int y, int width, int height);
}
