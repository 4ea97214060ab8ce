/*
 * Holds game flags for the config interface and keeps an error-reporting flag in step with a
 * preference. The constructor seeds that flag as the inverse of the tracking-disabled setting. It
 * then registers itself as a preference listener, so later changes to the pref_errorreporting key
 * update the flag.
 */
package com.telvorix.ginrummyandroid;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvorix.androidgamesdk.activities.GameConfig;
import com.telvorix.ginrummyandroid.activities.GameSettings;

public abstract class BaseGinRummyConfig implements GameConfig, SharedPreferences.OnSharedPreferenceChangeListener {

    private boolean enabled;
    private boolean hintsEnabled;
    private boolean errorReporting;

    public BaseGinRummyConfig(Context context) {
        setErrorReporting(!GameSettings.isTrackingDisabled(context));
        GameSettings.registerPrefListener(context, this);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getName() {
        return "market://details?id=";
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The stored value is inverted before use, and the default passed is the inverse of the
        // current flag, so an absent key leaves the flag unchanged.
        if(key.equals("pref_errorreporting")) {
            setErrorReporting(!sharedPreferences.getBoolean(key, !errorReporting));
        }
    }

    public void setErrorReporting(boolean errorReporting) {
        this.errorReporting = errorReporting;
    }

    public void setHintsEnabled(boolean hintsEnabled) {
        this.hintsEnabled = hintsEnabled;
    }

}
