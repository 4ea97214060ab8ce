package com.telvorix.androidgamesdk;

/**
 * A null implementation of a {@link TouchHandler}
 * always return null
 */
public class NullTouchHandler implements TouchHandler {

    /**
     * Always returns null, so callers must accept a null action.
     */
    @Override
    public AndroidGameAction handleTouch(AndroidGame androidGame, AndroidTouchEvent event, GameLayout layout) {
        return null;
    }

}
