/*
 * Runs the game loop on its own thread. Each step waits about 1 ms, then, if the view is ready,
 * advances the game and asks the view to redraw only the region the game reports as changed. Game
 * and view must be set before startLoop, which throws otherwise, and both are dropped when the
 * loop ends.
 */
package com.telvorix.androidgamesdk;

import android.graphics.RectF;
import android.util.Log;

import com.telvorix.androidgamesdk.views.GameView;

public class AndroidGameThread extends AndroidThread {

    private AndroidGame game;
    private GameView view;

    public AndroidGameThread() {
        this.setName("AndroidGameThread");
    }

    @Override
    protected void reset() {
        game = null;
        view = null;
    }

    @Override
    public synchronized void startLoop() {
        if (game == null) {
            Log.e("AndroidGameThread", "Game is null, could not start thread.");
            throw new UnsupportedOperationException("androidGame can not be null!");
        }
        if (view == null) {
            throw new UnsupportedOperationException("gameView can not be null!");
        }
        // Stamped just before the thread starts, so the game's clock begins at loop start.
        game.startTime = System.currentTimeMillis();
        super.startLoop();
    }

    @Override
    protected void step() {

        try {
            sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (view.isReady()) {
            game.update();
            RectF bounds = game.getBounds();
            if (!bounds.isEmpty()) {
                // Rounds the region outward to whole pixels, e.g. (10.4, 5.5, 20.2, 30.0) becomes
                // (10, 5, 21, 30).
                view.drawRegion((int) bounds.left, (int) bounds.top, (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom));
            }
        }
    }

    public void setGame(AndroidGame androidGame) {
        game = androidGame;
    }

    public void setView(GameView gameView) {
        view = gameView;
    }
}
