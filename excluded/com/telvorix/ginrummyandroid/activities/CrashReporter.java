/*
 * Starts Fabric with Crashlytics only when the game settings do not disable tracking; otherwise
 * init does nothing.
 */
package com.telvorix.ginrummyandroid.activities;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class CrashReporter {
    public static void init(Context context) {
        if(!GameSettings.isTrackingDisabled(context)) {
            Fabric.with(
                    context,
                    new Crashlytics()
            );
        }
    }
}
