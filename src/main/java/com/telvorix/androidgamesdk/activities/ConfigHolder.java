/*
 * Holds one GameConfig in a static field; getConfig returns null until setConfig runs.
 */
package com.telvorix.androidgamesdk.activities;

public class ConfigHolder {
    private static GameConfig config;

    public static GameConfig getConfig() {
        return config;
    }

    public static void setConfig(GameConfig config) {
        ConfigHolder.config = config;
    }

}
