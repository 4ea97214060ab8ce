/*
 * On application start, records the package name statically, builds the config through the
 * subclass's createConfig and publishes it to ConfigHolder, which getConfig reads.
 */
package com.telvorix.androidgamesdk.activities;

import androidx.multidex.MultiDexApplication;

public abstract class GameApp extends MultiDexApplication {
    private GameConfig config;

    public static String packageName;

    protected abstract GameConfig createConfig();

    public final GameConfig getConfig() {
        return ConfigHolder.getConfig();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        packageName = getPackageName();
        config = createConfig();
        ConfigHolder.setConfig(config);
    }
}
