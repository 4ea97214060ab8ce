package com.telvorix.androidgamesdk;

/**
 * A simple utility class to help load the proper game layout.
 */
public class GameLayout {
    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * A square layout is not wide.
     */
    public boolean isWide() {
        return width > height;
    }
}
