/*
 * Declares an enabled flag and a name for a game's configuration.
 */
package com.telvorix.androidgamesdk.activities;

public interface GameConfig {
    boolean isEnabled();

    public String getName();
}
