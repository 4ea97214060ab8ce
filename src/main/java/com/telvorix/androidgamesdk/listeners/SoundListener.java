/*
 * Callback that receives a flag saying whether sound is enabled.
 */
package com.telvorix.androidgamesdk.listeners;

public interface SoundListener {
    void onSoundChanged(boolean enabled);
}
