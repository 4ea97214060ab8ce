package com.telvorix.ginrummyandroid.service;

import android.os.Bundle;
import android.util.Log;

import com.telvorix.androidgamesdk.AndroidGame;
import com.telvorix.androidgamesdk.service.GameService;
import com.telvorix.ginrummyandroid.GinRummyGame;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Owns the game that the game screen shows. Binding creates the game, or restores the one saved
 * when the screen last let go of it; NEWGAME replaces it with a new one.
 */
public class GinRummyGameService extends GameService {

    private static final String SAVED_GAME = "savedgingame";

    private boolean aiMatch;

    @Override
    protected void loadFromBundle(final Bundle bundle) {
        aiMatch = bundle != null && bundle.getBoolean("aimatch", false);
        // An AI match is never saved, so it always starts afresh.
        GinRummyGame game = aiMatch ? null : restoreGame();
        if (game == null) {
            game = createGame();
        }
        setGame(game);
    }

    private GinRummyGame createGame() {
        final GinRummyGame game = new GinRummyGame();
        if (aiMatch) {
            // Mode 0 lets a second AI play the player's hand.
            game.setGameMode(0);
        }
        return game;
    }

    /**
     * Returns null when there is no saved game or it can't be read.
     */
    private GinRummyGame restoreGame() {
        try (ObjectInputStream in = new ObjectInputStream(openFileInput(SAVED_GAME))) {
            return (GinRummyGame) in.readObject();
        } catch (Exception | StackOverflowError e) {
            return null;
        }
    }

    @Override
    protected void onGameReleased(final AndroidGame game) {
        if (game == null || aiMatch) {
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput(SAVED_GAME, MODE_PRIVATE))) {
            out.writeObject(game);
        } catch (IOException | StackOverflowError e) {
            Log.e("GinRummyGameService", "The game could not be saved", e);
        }
    }

    @Override
    public void onGameControl(final GameControl control) {
        if (control == GameControl.NEWGAME) {
            final AndroidGame old = getGame();
            if (old != null) {
                // Stops the old game's opponent threads.
                old.resetInput();
            }
            setGame(createGame());
        }
    }
}
