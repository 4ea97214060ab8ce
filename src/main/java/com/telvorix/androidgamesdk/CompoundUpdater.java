/*
 * Runs each child updater on the same holder in list order and merges their changed regions into
 * one rect from getBounds, which is cleared first. It returns null when no child reported a
 * change, the same null that callers such as the holder's update skip as nothing to redraw.
 */
package com.telvorix.androidgamesdk;

import android.graphics.RectF;

import java.util.ArrayList;

public class CompoundUpdater extends ObjectUpdater {

    private final ArrayList<ObjectUpdater> updaters = new ArrayList<>();

    @Override
    public RectF update(long msElapsed, AndroidGameObjectHolder holder) {
        RectF updateBounds = getBounds();
        updateBounds.setEmpty();
        final int size = updaters.size();
        for (int i = 0; i < size; i++) {
            RectF bounds = updaters.get(i).update(msElapsed, holder);
            if (bounds != null) {
                updateBounds.union(bounds);
            }
        }
        if (updateBounds.isEmpty()) {
            return null;
        }

        return updateBounds;
    }
}
