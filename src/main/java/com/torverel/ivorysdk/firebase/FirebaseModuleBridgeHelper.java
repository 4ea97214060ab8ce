/*
 * Connects native code to Firebase Analytics, Crashlytics, Messaging and Remote Config. The
 * analytics and notifications initializers push the current consent state into the Firebase SDKs.
 * They then register a CONSENTS_SdkConsentChanged listener that reruns the same update on each
 * consent change. Analytics_Initialize assigns _firebaseAnalytics, which the event, user-id and
 * user-property methods dereference, so it has to run before them. Remote config fetch and
 * activate calls are asynchronous and report back only through the native callbacks declared at
 * the top. Tracked events are renamed through two static lookup tables before they are logged.
 */
package com.torverel.ivorysdk.firebase;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.JSONHelper;
import com.torverel.ivorysdk.core.PlatformHelper;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class FirebaseModuleBridgeHelper
{
    // method declared in C++ for Notifications_GetToken
    private native void OnGetTokenNative(final String token);

    /**
     * Implemented in native code and called from Task completion listeners. Without an explicit
     * executor those listeners run on the main thread.
     */
    private native void OnRemoteConfigApplied(final boolean onlineConfigs);
    private native void OnRemoteConfigApplyFailed();
    private native void OnRemoteConfigDownloaded();
    private native void OnRemoteConfigDownloadFailed();

    public FirebaseModuleBridgeHelper()
    {
    }

    private void Analytics_Disable()
    {
    }

    /**
     * If Consents is not ready, this only warns. The flags are still applied using whatever
     * statuses Consents reports at that moment, and the method returns true in every case.
     */
    private boolean Analytics_Initialize()
    {
        _firebaseAnalytics = FirebaseAnalytics.getInstance(PlatformHelper.Instance.GetApplication());
        if (!Ivory_Java.Instance.Consents.IsReady())
        {
            Ivory_Java.Instance.Debug.AddWarning("Firebase Analytics_Initialize is called but Consents modules is not initialized.", false);
        }

        Analytics_UpdateCMPFlags();
        Ivory_Java.Instance.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, (String evt, String data) ->
        {
            Analytics_UpdateCMPFlags();
            return false;
        });
        return true;
    }

    /**
     * This grants analytics storage and enables Analytics and Crashlytics collection only when
     * forceValue is false and the Performance status is anything other than ConsentNotGiven. When
     * forceValue is true, SDK state is left untouched. It fetches its own FirebaseAnalytics
     * instance rather than using _firebaseAnalytics, so it does not depend on Analytics_Initialize
     * having run.
     */
    private boolean Analytics_LoadConfig(boolean forceValue)
    {
        if (!forceValue && (Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) != Ivory_Java.ConsentStatus.ConsentNotGiven))
        {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(PlatformHelper.Instance.GetApplication());
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            analytics.setConsent(consentMap);
            analytics.setAnalyticsCollectionEnabled(true);

            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        }

        return true;
    }

    /**
     * Performance consent drives analytics storage and both collection switches. Targeting consent
     * drives the three ad consent types and the allow_personalized_ads property. Only ConsentGiven
     * grants; any other status denies. This requires _firebaseAnalytics to be set, and it reruns
     * on every consent change.
     */
    private void Analytics_UpdateCMPFlags()
    {
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) == Ivory_Java.ConsentStatus.ConsentGiven ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting) == Ivory_Java.ConsentStatus.ConsentGiven ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting) == Ivory_Java.ConsentStatus.ConsentGiven ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting) == Ivory_Java.ConsentStatus.ConsentGiven ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        _firebaseAnalytics.setConsent(consentMap);
        _firebaseAnalytics.setUserProperty("allow_personalized_ads", Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting) == Ivory_Java.ConsentStatus.ConsentGiven ? "true" : "false");
        _firebaseAnalytics.setAnalyticsCollectionEnabled(Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) == Ivory_Java.ConsentStatus.ConsentGiven);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) == Ivory_Java.ConsentStatus.ConsentGiven);

        // The app instance id arrives asynchronously and is stored under firebase_app_instance_id.
        // A null result is stored as the text "null" and a failed task as "error", so the consent
        // record gets an entry in every outcome.
        _firebaseAnalytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>()
        {
            @Override
            public void onComplete(@NonNull Task<String> task)
            {
                if (task.isSuccessful())
                {
                    String instanceId = task.getResult();
                    Ivory_Java.Instance.Consents.SetConsentId("firebase_app_instance_id", instanceId == null ? "null" : instanceId);
                }
                else
                {
                    Ivory_Java.Instance.Consents.SetConsentId("firebase_app_instance_id", "error");
                }
            }
        });
    }

    /**
     * activate promotes the last fetched values so that the getters can read them. The task's
     * boolean result is forwarded as onlineConfigs, and a failed task reports only the apply
     * failure.
     */
    private void ApplyCachedRemoteConfig()
    {
        FirebaseRemoteConfig.getInstance().activate().addOnCompleteListener((Task<Boolean> task) ->
        {
            if (task.isSuccessful())
            {
                boolean onlineConfigs = task.getResult();
                OnRemoteConfigApplied(onlineConfigs);
            }
            else
            {
                OnRemoteConfigApplyFailed();
            }
        });
    }

    /**
     * On success, native code hears "downloaded" first and then "applied". On failure it gets both
     * failure callbacks in that same order, so every download outcome is followed by an apply
     * outcome.
     */
    private void DownloadAndApplyRemoteConfig()
    {
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener((Task<Boolean> task) ->
        {
            if (task.isSuccessful())
            {
                OnRemoteConfigDownloaded();

                boolean onlineConfigs = task.getResult();
                OnRemoteConfigApplied(onlineConfigs);
            }
            else
            {
                OnRemoteConfigDownloadFailed();
                OnRemoteConfigApplyFailed();
            }
        });
    }

    /**
     * fetch stores values without activating them, so the getters keep returning old values until
     * ApplyCachedRemoteConfig runs. The minimum fetch interval set in RemoteConfigs_Initialize
     * still applies.
     */
    private void DownloadAndCacheRemoteConfig()
    {
        FirebaseRemoteConfig.getInstance().fetch().addOnCompleteListener((Task<Void> task) ->
        {
            if (task.isSuccessful())
            {
                OnRemoteConfigDownloaded();
            }
            else
            {
                OnRemoteConfigDownloadFailed();
            }
        });
    }

    /**
     * VALUE_SOURCE_STATIC means the key is in neither the activated config nor the XML defaults,
     * so the caller's default wins. A remote string such as "abc" makes asBoolean throw, which
     * also falls back to defaultValue.
     */
    private boolean GetBooleanValue(@NonNull String key, boolean defaultValue)
    {
        FirebaseRemoteConfigValue configValue = FirebaseRemoteConfig.getInstance().getValue(key);
        if (configValue.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC)
        {
            return defaultValue;
        }
        else
        {
            try
            {
                return configValue.asBoolean();
            }
            catch (IllegalArgumentException e)
            {
                // value doesn't parse
                return defaultValue;
            }
        }
    }

    /**
     * Example: a remote "1.5" returns 1.5, while "abc" throws inside asDouble and returns
     * defaultValue.
     */
    private double GetDoubleValue(@NonNull String key, double defaultValue)
    {
        FirebaseRemoteConfigValue configValue = FirebaseRemoteConfig.getInstance().getValue(key);
        if (configValue.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC)
        {
            return defaultValue;
        }
        else
        {
            try
            {
                return configValue.asDouble();
            }
            catch (IllegalArgumentException e)
            {
                // value doesn't parse
                return defaultValue;
            }
        }
    }

    /**
     * Example: a remote "1.5" is not a valid long, so asLong throws NumberFormatException. That is
     * an IllegalArgumentException, so the catch returns defaultValue.
     */
    private long GetLongValue(@NonNull String key, long defaultValue)
    {
        FirebaseRemoteConfigValue configValue = FirebaseRemoteConfig.getInstance().getValue(key);
        if (configValue.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC)
        {
            return defaultValue;
        }
        else
        {
            try
            {
                return configValue.asLong();
            }
            catch (IllegalArgumentException e)
            {
                // value doesn't parse
                return defaultValue;
            }
        }
    }

    /**
     * Unlike the typed getters, this takes no default and does not check the value source. Callers
     * therefore cannot tell a missing key from a set one.
     */
    private @NonNull String GetStringValue(@NonNull String key)
    {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    /**
     * Only a warning is sent through the native log; no trace is created or changed. StartTrace,
     * StopTrace, SetTraceAttribute and GetTraceAttribute behave the same way.
     */
    private void IncrementTraceMetric(@NonNull String trace, @NonNull String metric, long value)
    {
        PlatformHelper.Instance.LogWarningNative("Firebase performance has been removed in 4.10.3");
    }

    private void LogEvent(@NonNull String eventName)
    {
        _firebaseAnalytics.logEvent(eventName, null);
    }

    /**
     * Names longer than 40 characters are cut to their first 40. For example, a 45-character name
     * keeps characters 0 through 39. If the data is not valid JSON, the stack trace is printed and
     * the event is dropped.
     */
    private void LogEvent(@NonNull String evt, @NonNull String data)
    {
        try
        {
            if (evt.length() > 40)
            {
                _firebaseAnalytics.logEvent(evt.substring(0, 40), JSONHelper.JsonStringToBundle(data, true));
            }
            else
            {
                _firebaseAnalytics.logEvent(evt, JSONHelper.JsonStringToBundle(data, true));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only events listed in _IvoryToFirebaseEventMap are renamed and have their parameter keys
     * remapped. For example, ADS_AD_ImpressionTracked with {"ad_value":0.5,"ad_currency":"USD"} is
     * logged as ad_impression with value=0.5 and currency=USD. Other events keep their data as
     * parsed. Unlike LogEvent, names are not truncated. A parse failure returns without logging
     * anything.
     */
    private void LogTrackedEvent(@NonNull String evt, @NonNull String data)
    {
        Bundle bundleData;
        try
        {
            // normalize event name and params
            if (_IvoryToFirebaseEventMap.containsKey(evt))
            {
                evt = _IvoryToFirebaseEventMap.get(evt);
                JSONObject jsonData = JSONHelper.JsonStringToJson(data, true);
                JSONObject jsonFirebaseData = new JSONObject();

                Iterator<String> it = jsonData.keys();
                while (it.hasNext())
                {
                    String key = it.next();

                    // rename key if necessary
                    if (_IvoryToFirebaseParametersMap.containsKey(key))
                    {
                        // put replaces any earlier entry under the same target key. If the data
                        // holds both a raw value and an ad_value key, whichever is iterated last
                        // survives.
                        jsonFirebaseData.put(_IvoryToFirebaseParametersMap.get(key), jsonData.get(key));
                    }
                    else
                    {
                        jsonFirebaseData.put(key, jsonData.get(key));
                    }
                }

                bundleData = JSONHelper.JsonToBundle(jsonFirebaseData, true);
            }
            else
            {
                bundleData = JSONHelper.JsonStringToBundle(data, true);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }

        // The hyphen replacement runs after mapping, so it applies to every event name. For
        // example, "level-up" is logged as "level_up".
        evt = evt.replace('-', '_');
        _firebaseAnalytics.logEvent(evt, bundleData);
    }

    private void Notifications_Disable()
    {

    }

    /**
     * This follows the same warn-then-apply-then-listen order as Analytics_Initialize.
     */
    private boolean Notifications_Initialize()
    {
        if (!Ivory_Java.Instance.Consents.IsReady())
        {
            Ivory_Java.Instance.Debug.AddWarning("Firebase Notifications_Initialize is called but Consents modules is not initialized.", false);
        }

        Notifications_UpdateCMPFlags();
        Ivory_Java.Instance.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, (String evt, String data) ->
        {
            Notifications_UpdateCMPFlags();
            return false;
        });
        return true;
    }

    /**
     * FCM auto-initialization is enabled only while Functional consent is ConsentGiven.
     */
    private void Notifications_UpdateCMPFlags()
    {
        FirebaseMessaging.getInstance().setAutoInitEnabled(Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Functional) == Ivory_Java.ConsentStatus.ConsentGiven);
    }

    private void Profilers_Disable()
    {

    }

    /**
     * Unlike the other initializers, this does not check whether Consents is ready.
     */
    private boolean Profilers_Initialize()
    {
        Profilers_UpdateCMPFlags();
        Ivory_Java.Instance.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, (String evt, String data) ->
        {
            Profilers_UpdateCMPFlags();
            return false;
        });

        return true;
    }

    private void Profilers_UpdateCMPFlags()
    {
    }

    private void RemoteConfigs_Disable()
    {

    }

    /**
     * id names an XML resource. getIdentifier returns 0 when no such resource exists, in which
     * case defaults are skipped and missing keys report the static source. The debug flag sets the
     * minimum fetch interval to 0, so every fetch goes to the server. The flag is read only here,
     * so changes take effect at the next initialization.
     */
    private boolean RemoteConfigs_Initialize(final String id)
    {
        Context context = PlatformHelper.Instance.GetApplication();
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        //disable cache
        if (Ivory_Java.Instance.UserProfile.IsDebugFlagActive("firebase_rc_debug_disable_cache", false))
        {
            remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0).build());
        }

        int resId = context.getResources().getIdentifier(id, "xml", context.getPackageName());
        if (resId > 0)
        {
            remoteConfig.setDefaultsAsync(resId);
        }
        return true;
    }

    /**
     * The force button fetches with a zero interval and then activates. Native code therefore
     * receives only the apply callbacks, never OnRemoteConfigDownloaded. The checkbox writes the
     * flag only when its state changes.
     */
    private void RemoteConfigs_RenderDebug()
    {
        // Remote
        if (Ivory_Java.Instance.Debug.ImGuiButton("Force fetch and activate"))
        {
            FirebaseRemoteConfig.getInstance().fetch(0).addOnCompleteListener((Task<Void> task) ->
            {
                if (task.isSuccessful())
                {
                    ApplyCachedRemoteConfig();
                }
            });
        }

        // Data
        if (Ivory_Java.Instance.Debug.ImGuiCollapsingHeader("Key-Value Pairs"))
        {
            Set<Map.Entry<String, FirebaseRemoteConfigValue>> set = FirebaseRemoteConfig.getInstance().getAll().entrySet();
            for (Map.Entry<String, FirebaseRemoteConfigValue> entry : set)
            {
                Ivory_Java.Instance.Debug.ImGuiText("Key:" + entry.getKey());
                Ivory_Java.Instance.Debug.ImGuiText("Value:" + entry.getValue().asString());
            }
        }

        // Settings
        {
            boolean current = Ivory_Java.Instance.UserProfile.IsDebugFlagActive("firebase_rc_debug_disable_cache", false);
            boolean updated = Ivory_Java.Instance.Debug.ImGuiCheckbox("Do not cache", current);
            if (updated != current)
            {
                Ivory_Java.Instance.UserProfile.SetDebugFlagActive("firebase_rc_debug_disable_cache", !current);
            }
        }
    }

    /**
     * The tag is used as the FCM topic name. The subscription task's outcome is not observed.
     */
    private void SetTag(@NonNull String tag)
    {
        FirebaseMessaging.getInstance().subscribeToTopic(tag);
    }

    private void SetTraceAttribute(@NonNull String trace, @NonNull String attribute, @NonNull String value)
    {
        PlatformHelper.Instance.LogWarningNative("Firebase performance has been removed in 4.10.3");
    }

    /**
     * Besides setting the Analytics user id, this records the same id in Consents under
     * firebase_user_id.
     */
    private void SetUserId(@NonNull String id)
    {
        _firebaseAnalytics.setUserId(id);
        Ivory_Java.Instance.Consents.SetConsentId("firebase_user_id", id);
    }

    private void SetUserProperty(@NonNull String name, @NonNull String value)
    {
        _firebaseAnalytics.setUserProperty(name, value);
    }

    private void StartTrace(@NonNull String trace)
    {
        PlatformHelper.Instance.LogWarningNative("Firebase performance has been removed in 4.10.3");
    }

    private @Nullable String GetTraceAttribute(@NonNull String trace, @NonNull String attribute)
    {
        PlatformHelper.Instance.LogWarningNative("Firebase performance has been removed in 4.10.3");
        return null;
    }

    private void StopTrace(@NonNull String trace)
    {
        PlatformHelper.Instance.LogWarningNative("Firebase performance has been removed in 4.10.3");
    }

    /**
     * The token reaches OnGetTokenNative only on success. On failure, only a warning is logged and
     * native code gets no callback.
     */
    public void Notifications_GetToken()
    {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>()
        {
            @Override
            public void onComplete(@NonNull Task<String> task)
            {
                if (!task.isSuccessful())
                {
                    PlatformHelper.Instance.LogWarningNative("Getting FCM registration token failed");
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                OnGetTokenNative(token);
            }
        });
    }

    /**
     * Null until Analytics_Initialize runs. Every method that logs events or sets properties
     * dereferences it.
     */
    private FirebaseAnalytics _firebaseAnalytics;

    /**
     * Ivory event name -> Firebase event name
     * If the name is not mapped, it will be passed on as-is
     */
    private static final Map<String, String> _IvoryToFirebaseEventMap = new HashMap<>();

    /**
     * Both tables are filled only in static initializers and are only read afterward.
     */
    static
    {
        _IvoryToFirebaseEventMap.put(Ivory_Java.SystemEvents.ADS_AD_ImpressionTracked, "ad_impression");
    }

    /**
     * Ivory event parameter key -> Firebase parameter key
     * If the key is not mapped, it will be used as-is
     */
    private static final Map<String, String> _IvoryToFirebaseParametersMap = new HashMap<>();

    static
    {
        _IvoryToFirebaseParametersMap.put("ad_mediator", "ad_platform");
        _IvoryToFirebaseParametersMap.put("adunit_id", "ad_unit_name");
        _IvoryToFirebaseParametersMap.put("ad_format", "ad_format");
        _IvoryToFirebaseParametersMap.put("ad_value", "value");
        _IvoryToFirebaseParametersMap.put("ad_currency", "currency");
        _IvoryToFirebaseParametersMap.put("ad_source", "ad_source");
    }

    /**
     * The Test Crash button throws from inside the render call, crashing the app so that
     * Crashlytics records a fatal report. The other buttons send sample keys, a log line and a
     * non-fatal exception.
     */
    private void AnalyticsRenderDebug()
    {
        Ivory_Java.Instance.Debug.ImGuiText("Crashlytics");

        // Test Crash, Custom Keys
        if (Ivory_Java.Instance.Debug.ImGuiButton("Test Crash"))
        {
            throw new RuntimeException("Test Crash");
        }

        if (Ivory_Java.Instance.Debug.ImGuiButton("Test Custom Keys"))
        {
            CustomKeysAndValues keyValues = new CustomKeysAndValues.Builder()
                    .putString("string key", "string value")
                    .putString("string key 2", "string  value 2")
                    .putBoolean("boolean key", true)
                    .putBoolean("boolean key 2", false)
                    .putFloat("float key", 1.01f)
                    .putFloat("float key 2", 2.02f)
                    .build();
            FirebaseCrashlytics.getInstance().setCustomKeys(keyValues);
        }

        if (Ivory_Java.Instance.Debug.ImGuiButton("Test Custom Log Message"))
        {
            FirebaseCrashlytics.getInstance().log("Horton Custom Log Message");
        }

        if (Ivory_Java.Instance.Debug.ImGuiButton("Report non-fatal exception"))
        {
            FirebaseCrashlytics.getInstance().recordException(new Exception("non-fatal exception"));
        }
    }
}
