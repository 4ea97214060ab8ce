// Stand-in for Firebase Crashlytics custom keys (not served here).
package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

public final class CustomKeysAndValues {
    final Map<String, String> keysAndValues;

    private CustomKeysAndValues(Map<String, String> keysAndValues) {
        this.keysAndValues = keysAndValues;
    }

    public static final class Builder {
        private final Map<String, String> keysAndValues = new HashMap<>();

        public Builder putString(String key, String value) {
            keysAndValues.put(key, value);
            return this;
        }

        public Builder putBoolean(String key, boolean value) {
            return putString(key, Boolean.toString(value));
        }

        public Builder putFloat(String key, float value) {
            return putString(key, Float.toString(value));
        }

        public CustomKeysAndValues build() {
            return new CustomKeysAndValues(new HashMap<>(keysAndValues));
        }
    }
}
