/*
 * Keeps a thread-safe on/off flag for sound and can follow one boolean shared preference, so that
 * when that key changes the flag takes its new value. The key must be set with setSettingKey
 * before the manager is registered as a preference listener.
 */
package com.telvorix.androidgamesdk;

import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SoundManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static enum SoundPlayer {
        MEDIAPLAYER, SOUNDPOOL, JAVASOUNDPOOL
    }

    private static class SoundData {

    }


    public final void setEnabled(boolean enabled) {
        this.enabled.set(enabled);
    }

    public boolean isEnabled() {
        return enabled.get();
    }

    /**
     * Starts false, so sound stays off until it is enabled.
     */
    private AtomicBoolean enabled = new AtomicBoolean();

    private static int instanceId = 1;

    private String settingKey;

    public void setSettingKey(String settingKey) {
        this.settingKey = settingKey;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        if (this.settingKey == null) {
            throw new UnsupportedOperationException("Sound setting string must be set before registering onSharedPreferenceChangeListener.");
        }
        if (key.equals(settingKey)) {
            // The current flag serves as the default, so a removed key leaves the flag unchanged.
            setEnabled(sharedPreferences.getBoolean(key, isEnabled()));
        }
    }
}
