package com.telvorix.ginrummyandroid.activities;

import com.telvorix.androidgamesdk.activities.GameApp;
import com.telvorix.ginrummyandroid.GinRummyBitmapManager;
import com.telvorix.ginrummyandroid.SoundManager;

/**
 * Manage the life cycle of the gin rummy game
 * Initialize game assets here
 */
public abstract class GinRummyGameApp extends GameApp {

        /**
         * Bitmaps and sounds are initialized once per process, after the base application setup.
         */
        @Override
        public void onCreate() {
                super.onCreate();
                GinRummyBitmapManager.initialize(this);
                SoundManager.init(this);
        }
}
