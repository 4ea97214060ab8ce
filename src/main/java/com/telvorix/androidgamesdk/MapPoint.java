package com.telvorix.androidgamesdk;

/**
 * Where a layout puts one game object holder: its position and size.
 */
public class MapPoint {

    private final int left;
    private final int top;
    private final int width;
    private final int height;

    public MapPoint(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * The size is set before the position, so a holder that lays its objects out when it moves
     * does so with its new size.
     */
    public void applyTo(AndroidGameObjectHolder holder) {
        holder.setWidth(width);
        holder.setHeight(height);
        holder.setLeft(left);
        holder.setTop(top);
    }
}
