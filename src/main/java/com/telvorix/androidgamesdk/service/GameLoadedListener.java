package com.telvorix.androidgamesdk.service;

import com.telvorix.androidgamesdk.AndroidGame;

/**
 * Listener to notify when a new game has been loaded.
 */
public interface GameLoadedListener {
    /**
     * Called on every setGame, and at once on registration if a game is already loaded.
     */
    public void onGameLoaded(final AndroidGame game);
}
