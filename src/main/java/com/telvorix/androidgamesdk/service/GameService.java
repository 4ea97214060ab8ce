/*
 * Android bound service that holds one game and passes it to listeners once a subclass loads it.
 * Each bind hands the intent extras to loadFromBundle and returns a binder whose getService gives
 * clients this service. setGame stores the game, notifies the registered listeners and marks the
 * service loaded, so a listener added later is called at once with the current game. Removing the
 * last listener triggers onGameReleased, and the listener list and game handoff are guarded by the
 * service lock.
 */
package com.telvorix.androidgamesdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.telvorix.androidgamesdk.AndroidGame;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base service for running a game in a background service.
 */
public abstract class GameService extends Service {


    public enum GameControl {
        NEWGAME,
        RESTART,
        UNDO,
        REDO,
        HINT;
    }

    public class LocalBinder extends Binder {
        public GameService getService() {
            return GameService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private AndroidGame game;
    private final AtomicBoolean loaded = new AtomicBoolean(false);
    private final ArrayList<GameLoadedListener> loadedListeners =
            new ArrayList<GameLoadedListener>();

    protected AndroidGame getGame() {
        return game;
    }

    protected abstract void loadFromBundle(final Bundle bundle);
    protected abstract void onGameReleased(final AndroidGame game);


    /**
     * Listeners are notified before the loaded flag is set, but under the same lock, so a listener
     * added concurrently waits and is then called once with the new game.
     */
    protected final synchronized void setGame(final AndroidGame androidGame) {
        this.game = androidGame;
        for (GameLoadedListener listener : loadedListeners) {
            listener.onGameLoaded(androidGame);
        }
        loaded.set(true);
    }

    public synchronized void addOnGameLoadedListener(final GameLoadedListener listener) {
        loadedListeners.add(listener);
        if (loaded.get()) {
            listener.onGameLoaded(game);
        }
    }

    /**
     * onGameReleased runs whenever the list is empty after removal, including when the listener
     * was never registered, and receives null if no game was ever set.
     */
    public synchronized void removeOnGameLoadedListener(final GameLoadedListener listener) {
        loadedListeners.remove(listener);
        if (loadedListeners.size() == 0) {
            onGameReleased(game);
        }
    }

    @Override
    public final IBinder onBind(final Intent intent) {
        // Called with the extras of every binding intent, which are null when the intent carries
        // none.
        loadFromBundle(intent.getExtras());
        return binder;
    }

    public abstract void onGameControl(final GameControl control);
}
