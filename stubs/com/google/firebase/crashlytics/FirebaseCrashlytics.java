// Stand-in for Firebase Crashlytics (not served here): writes reports to the log while collection is on; nothing is uploaded.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new HashMap<>();
    private boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Kept in memory only for this run, unlike Crashlytics, which saves this setting across app
     * starts.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setCustomKeys(CustomKeysAndValues keysAndValues) {
        customKeys.putAll(keysAndValues.keysAndValues);
    }

    public void log(String message) {
        if (collectionEnabled) Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        if (collectionEnabled) Log.e(TAG, "non-fatal, keys " + customKeys, throwable);
    }
}
