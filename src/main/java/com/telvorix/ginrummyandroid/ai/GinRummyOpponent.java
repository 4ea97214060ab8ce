/*
 * Base for opponents: a thread that holds the game, the hand it plays and the Opponent record that
 * supplies name, avatar, id and rating. startLoop names the thread after the opponent before the
 * loop starts. Subclasses handle the four round and turn callbacks. setHand replaces the hand
 * under the object's own lock.
 */
package com.telvorix.ginrummyandroid.ai;

import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.androidgamesdk.AndroidThread;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.GinRummyHand;
import com.telvorix.ginrummyandroid.opponents.repository.Opponent;

import java.io.Serializable;

public abstract class GinRummyOpponent extends AndroidThread implements Serializable {

    protected GinRummyGame game;
    protected GinRummyHand hand;
    protected Opponent opponent;

    public GinRummyOpponent(GinRummyGame game, Opponent opponent) {
        this.game = game;
        this.opponent = opponent;
    }

    @Override
    public void startLoop() {
        setName(opponent.getName());
        super.startLoop();
    }

    public int getPortraitId() {
        return opponent.getAvatar();
    }
    public GinRummyHand getHand() {
        return hand;
    }
    public String getIdText() {
        return Integer.toString(opponent.getId());
    }
    public final String getOpponentName() {
        if (opponent != null) {
            return opponent.getName();
        } else {
            // Without an Opponent record the thread's own name is used.
            return getName();
        }
    }
    public final int getStrength() { return opponent.getRating(); }
    public final void setHand(GinRummyHand newHand) {
        synchronized (this) {
            hand = newHand;
        }
    }

    public abstract void onNewRound();
    public abstract void onTurnStart();
    public abstract void onDiscardOffered(AndroidGameObject discardCard);
    public abstract void onTurnEnd();
}
