// Stand-in for Firebase Remote Config (not served here): in-app defaults from a res/xml defaults map; with no server, fetching fails and nothing new activates.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.torverel.ivorysdk.core.PlatformHelper;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    private static final int VALUE_SOURCE_DEFAULT = 1;
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Reads <defaultsMap><entry><key/><value/></entry>...</defaultsMap>. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Context app = PlatformHelper.Instance.GetApplication();
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser parser = app.getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (type == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (type == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (type == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    read.put(key, parser.getText());
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        defaults.putAll(read);
        return Tasks.forResult(null);
    }

    public Task<Void> fetch() {
        return fetch(settings.minimumFetchIntervalInSeconds);
    }

    /**
     * The interval is ignored and every call fails with IOException, where the library returns
     * cached values fetched within the interval.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forException(new IOException("No Remote Config server"));
    }

    /** Nothing was fetched, so nothing new is made active. */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forException(new IOException("No Remote Config server"));
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        String value = defaults.get(key);
        return value == null
                ? new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC)
                : new FirebaseRemoteConfigValue(value, VALUE_SOURCE_DEFAULT);
    }

    public String getString(String key) {
        return getValue(key).asString();
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (String key : defaults.keySet()) all.put(key, getValue(key));
        return all;
    }
}
