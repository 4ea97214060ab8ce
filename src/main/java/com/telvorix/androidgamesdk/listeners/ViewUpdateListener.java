package com.telvorix.androidgamesdk.listeners;

/**
 * Interface for updating the view
 */
public interface ViewUpdateListener {

    public static enum MoveSpeed {
        STANDARD_SPEED,
        MEDIUM_SPEED,
        FAST_SPEED,
        SLOW_SPEED,
        HINT_SPEED,
        NO_ANIMATION;
    }

    /**
     * Receives an int id plus the text to show for each view update.
     */
    void onViewUpdate(int id, String text);
}
