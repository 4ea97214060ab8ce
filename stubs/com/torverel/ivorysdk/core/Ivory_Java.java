// Stand-in for the maker's platform SDK (Ivory): events, metrics, config values, consents and user profile kept on the device; no ad network, no server.
package com.torverel.ivorysdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Ivory_Java {
    private static final String TAG = "Ivory";
    private static final String PREFS = "ivory_sdk";

    public static final Ivory_Java Instance = new Ivory_Java();

    public enum ConsentCategory { Performance, Targeting, Functional }

    public enum ConsentStatus { ConsentGiven, ConsentNotGiven }

    public static final class SystemEvents {
        public static final String ADS_AD_ImpressionTracked = "ADS_AD_ImpressionTracked";
        public static final String ADS_BANNER_Loaded = "ADS_BANNER_Loaded";
        public static final String ADS_INTERSTITIAL_Loaded = "ADS_INTERSTITIAL_Loaded";
        public static final String ADS_INTERSTITIAL_Shown = "ADS_INTERSTITIAL_Shown";
        public static final String CONSENTS_SdkConsentChanged = "CONSENTS_SdkConsentChanged";
        public static final String DEBUG_RenderDebug = "DEBUG_RenderDebug";
        public static final String NOTIFICATIONS_MESSAGE_Received = "NOTIFICATIONS_MESSAGE_Received";
        public static final String REMOTE_CONFIGS_Applied = "REMOTE_CONFIGS_Applied";
        public static final String REMOTE_CONFIGS_Initialized = "REMOTE_CONFIGS_Initialized";
    }

    public static final class SystemMetrics {
        public static final String APPLICATION_LaunchCount = "APPLICATION_LaunchCount";
        public static final String APPLICATION_FirstLaunchSTimestamp = "APPLICATION_FirstLaunchSTimestamp";
    }

    /** Stays registered until it returns true. */
    public interface RemovableEventListener {
        boolean invoke(String eventName, String eventData);
    }

    public interface EventListener {
        void invoke(String eventName, String eventData);
    }

    public final Ads Ads = new Ads();
    public final Analytics Analytics = new Analytics();
    public final Consents Consents = new Consents();
    public final Debug Debug = new Debug();
    public final Events Events = new Events();
    public final Metrics Metrics = new Metrics();
    public final Notifications Notifications = new Notifications();
    public final Profilers Profilers = new Profilers();
    public final RemoteConfigs RemoteConfigs = new RemoteConfigs();
    public final SURUS SURUS = new SURUS();
    public final UserProfile UserProfile = new UserProfile();

    private JSONObject config = new JSONObject();
    private Application startedFor;

    private Ivory_Java() {
    }

    /**
     * Called once per app start: the first call for an application counts the launch and starts
     * with no listeners, banners or consent answer left from an earlier start.
     */
    public void LoadConfig(String json) throws JSONException {
        Application app = PlatformHelper.Instance.GetApplication();
        if (app != null && app != startedFor) {
            startedFor = app;
            Events.registrations.clear();
            Ads.reset();
            Ads.disabled = false;
            Consents.ready = false;
            Metrics.countLaunch(app);
        }
        config = new JSONObject(json);
    }

    private static SharedPreferences prefs() {
        Context app = PlatformHelper.Instance.GetApplication();
        return app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException e) {
                Log.w(TAG, "Skipped parameter " + key, e);
            }
        }
        return json.toString();
    }

    public final class Ads {
        private final Map<String, View> banners = new HashMap<>();
        private boolean initialized;
        private boolean disabled;

        /** Every banner named in the config's "ads.banners" list loads as a placeholder. */
        public void Initialize() {
            if (disabled) return;
            initialized = true;
            JSONObject ads = config.optJSONObject("ads");
            JSONArray names = ads == null ? null : ads.optJSONArray("banners");
            for (int i = 0; names != null && i < names.length(); i++) {
                String name = names.optString(i);
                JSONObject data = new JSONObject();
                try {
                    data.put("name", name);
                } catch (JSONException e) {
                    continue;
                }
                Events.send(SystemEvents.ADS_BANNER_Loaded, data.toString());
            }
        }

        public void Disable() {
            disabled = true;
            reset();
        }

        public void ShowBanner(String name) {
            View view = GetBannerView(name);
            if (view != null) view.setVisibility(View.VISIBLE);
        }

        /** There is no ad network, so no interstitial ever loads. */
        public boolean IsInterstitialLoaded(String name) {
            return false;
        }

        /** Null until the ads are initialized, and after they are disabled. */
        public View GetBannerView(String name) {
            Context app = PlatformHelper.Instance.GetApplication();
            if (!initialized || disabled || name == null || app == null) return null;
            View view = banners.get(name);
            if (view == null) {
                TextView box = new TextView(app);
                box.setText("Ad");
                box.setGravity(Gravity.CENTER);
                box.setTextColor(Color.parseColor("#333333"));
                box.setBackgroundColor(Color.parseColor("#D8D8D8"));
                float dp = app.getResources().getDisplayMetrics().density;
                box.setMinHeight((int) (("mrec".equals(name) ? 250 : 50) * dp));
                banners.put(name, box);
                view = box;
            }
            return view;
        }

        private void reset() {
            for (View view : banners.values()) view.setVisibility(View.GONE);
            banners.clear();
            initialized = false;
        }
    }

    public final class Analytics {
        public void Initialize() {
        }

        public void LogEvent(String eventName) {
            Log.i(TAG, "event " + eventName);
        }

        public void LogEvent(String eventName, String json) {
            Log.i(TAG, "event " + eventName + " " + json);
        }
    }

    public static class AnalyticsHelper {
        public static void LogEvent(String eventName) {
            Instance.Analytics.LogEvent(eventName);
        }

        public static void LogEvent(String eventName, Bundle params) {
            Instance.Analytics.LogEvent(eventName, bundleToJson(params));
        }
    }

    /** There is no consent form: the answers are the config's "consents" values, given once the consent process has run. */
    public final class Consents {
        private final Map<String, String> consentIds = new HashMap<>();
        private boolean ready;

        void completeConsentProcess() {
            ready = true;
            Events.send(SystemEvents.CONSENTS_SdkConsentChanged, "");
        }

        public boolean IsReady() {
            return ready;
        }

        public ConsentStatus GetUserConsentStatus(ConsentCategory category) {
            JSONObject consents = config.optJSONObject("consents");
            boolean given = ready && consents != null && consents.optBoolean(category.name(), false);
            return given ? ConsentStatus.ConsentGiven : ConsentStatus.ConsentNotGiven;
        }

        /** A script that gives a web view the same answers, as window.ivoryConsents. */
        public String GetConsentJSForWebView() {
            JSONObject answers = new JSONObject();
            for (ConsentCategory category : ConsentCategory.values()) {
                try {
                    answers.put(category.name(), GetUserConsentStatus(category) == ConsentStatus.ConsentGiven);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            return "window.ivoryConsents = " + answers + ";";
        }

        public void SetConsentId(String key, String id) {
            consentIds.put(key, id);
        }
    }

    public static class ConsentHelper {
        public static String GetPrivacyPolicyURL() {
            return Instance.config.optString("privacy_policy_url", "");
        }

        public static String GetPrivacyCenterText() {
            return Instance.config.optString("privacy_center_text", "Privacy Center");
        }

        public static void ShowPrivacyPolicyWebView() {
            final Activity activity = PlatformHelper.Instance.GetActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                    .setTitle("Privacy Policy")
                    .setMessage("Our privacy policy is at:\n" + GetPrivacyPolicyURL())
                    .setPositiveButton(android.R.string.ok, null)
                    .show());
        }
    }

    /** No debug overlay is drawn, so no button is pressed and no control changes. */
    public final class Debug {
        public void AddWarning(String message, boolean fatal) {
            Log.w(TAG, message);
        }

        public boolean ImGuiButton(String label) {
            return false;
        }

        public boolean ImGuiCheckbox(String label, boolean value) {
            return value;
        }

        public boolean ImGuiCollapsingHeader(String label) {
            return false;
        }

        public void ImGuiText(String text) {
        }
    }

    public final class Events {
        private final List<Registration> registrations = new CopyOnWriteArrayList<>();

        public void AddOneTimeListener(String eventName, EventListener listener) {
            registrations.add(new Registration(eventName, listener, null, true));
        }

        public void AddSystemEventListener(String eventName, EventListener listener) {
            registrations.add(new Registration(eventName, listener, null, false));
        }

        public void SystemAddRemovableListener(String eventName, RemovableEventListener listener) {
            registrations.add(new Registration(eventName, null, listener, false));
        }

        public void Emit(String eventName) {
            send(eventName, "");
        }

        public void Emit(String eventName, EventListener onDone) {
            send(eventName, "");
            onDone.invoke(eventName, "");
        }

        void send(String eventName, String data) {
            for (Registration r : registrations) {
                if (!r.eventName.equals(eventName)) continue;
                if (r.removable != null) {
                    if (registrations.contains(r) && r.removable.invoke(eventName, data)) registrations.remove(r);
                } else if (!r.once) {
                    if (registrations.contains(r)) r.listener.invoke(eventName, data);
                } else if (registrations.remove(r)) {
                    r.listener.invoke(eventName, data);
                }
            }
        }
    }

    private static final class Registration {
        final String eventName;
        final EventListener listener;
        final RemovableEventListener removable;
        final boolean once;

        Registration(String eventName, EventListener listener, RemovableEventListener removable, boolean once) {
            this.eventName = eventName;
            this.listener = listener;
            this.removable = removable;
            this.once = once;
        }
    }

    public final class Metrics {
        /** Null for a metric that has no value yet. */
        public Long GetValueLong(String metric) {
            SharedPreferences prefs = prefs();
            return prefs == null || !prefs.contains(metric) ? null : prefs.getLong(metric, 0L);
        }

        void countLaunch(Context app) {
            SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit()
                    .putLong(SystemMetrics.APPLICATION_LaunchCount, prefs.getLong(SystemMetrics.APPLICATION_LaunchCount, 0L) + 1);
            if (!prefs.contains(SystemMetrics.APPLICATION_FirstLaunchSTimestamp)) {
                editor.putLong(SystemMetrics.APPLICATION_FirstLaunchSTimestamp, System.currentTimeMillis() / 1000L);
            }
            editor.apply();
        }
    }

    public final class Notifications {
        public void Initialize() {
        }
    }

    public final class Profilers {
        public void Initialize() {
        }
    }

    /** Values are the config's "remote_configs"; there is no server, so a download applies those. */
    public final class RemoteConfigs {
        public void Initialize() {
            Events.send(SystemEvents.REMOTE_CONFIGS_Initialized, "");
        }

        public void DownloadAndApplyRemoteConfig() {
            Events.send(SystemEvents.REMOTE_CONFIGS_Applied, "");
        }

        public boolean GetBooleanValue(String key, boolean defaultValue) {
            return values().optBoolean(key, defaultValue);
        }

        public long GetLongValue(String key, long defaultValue) {
            return values().optLong(key, defaultValue);
        }

        private JSONObject values() {
            JSONObject values = config.optJSONObject("remote_configs");
            return values == null ? new JSONObject() : values;
        }
    }

    /** The user-information service has no server here; a refresh is only logged. */
    public final class SURUS {
        public void RefreshUserInformation() {
            Log.i(TAG, "user information refreshed for " + UserProfile.GetUserId());
        }
    }

    public final class UserProfile {
        /** Made once per install. */
        public String GetUserId() {
            SharedPreferences prefs = prefs();
            if (prefs == null) return "";
            String id = prefs.getString("user_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("user_id", id).apply();
            }
            return id;
        }

        public boolean IsDebugFlagActive(String flag, boolean defaultValue) {
            SharedPreferences prefs = prefs();
            return prefs == null ? defaultValue : prefs.getBoolean("debug_flag_" + flag, defaultValue);
        }

        public void SetDebugFlagActive(String flag, boolean active) {
            put("debug_flag_" + flag, active);
        }

        public void SetUserEmail(String email) {
            SharedPreferences prefs = prefs();
            if (prefs != null) prefs.edit().putString("user_email", email).apply();
        }

        public void SetUserEmailConsent(boolean consent) {
            put("user_email_consent", consent);
        }

        public void SetUserEmailSendConsent(boolean consent) {
            put("user_email_send_consent", consent);
        }

        private void put(String key, boolean value) {
            SharedPreferences prefs = prefs();
            if (prefs != null) prefs.edit().putBoolean(key, value).apply();
        }
    }
}
