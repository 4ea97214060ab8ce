/*
 * Sends game events to the Ivory SDK's analytics and error messages to Crashlytics. The typed log
 * methods all go through logEvent, which turns Parameter keys into a JSON string and falls back to
 * a name-only event when there are no extras. c and f pass Bundles straight to
 * Ivory_Java.AnalyticsHelper instead of the Instance.Analytics path that logEvent uses. j reports
 * errors only when performance consent has been given.
 */
package com.telvorix.ginrummyandroid.analytics

import android.os.Bundle
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torverel.ivorysdk.core.Ivory_Java
import com.telvorix.ginrummyandroid.ads.IvoryHelper
import org.json.JSONObject

internal class GinAnalytics: Analytics {
    /**
     * Keys are replaced by Parameter.value before the JSON is built. For example,
     * logNewHand("Don", SIMPLE) sends an object with "opponent" set to "Don" and "game_type" set
     * to "simple". Any exception while serializing is caught and becomes null.
     */
    private fun logEvent(event: Event, extras: Map<Parameter, String>?) {
        val json = try {
            extras?.let { JSONObject(it.mapKeys { (key, _) -> key.value }).toString() }
        } catch (e: Exception) {
            null
        }
        // This covers three cases: null extras, a serialization failure and an empty string. In
        // each case the event is still logged, but without parameters.
        if (json.isNullOrEmpty()) {
            Ivory_Java.Instance.Analytics.LogEvent(event.value)
        } else {
            Ivory_Java.Instance.Analytics.LogEvent(event.value, json)
        }
    }

    override fun logPushPrompt() {
        logEvent(Event.PUSH_PROMPT, null)
    }

    /**
     * A null bundle logs the bare event name. Otherwise the bundle is passed through unchanged.
     */
    override fun c(event: String, bundle: Bundle?) {
        if (bundle != null) {
            Ivory_Java.AnalyticsHelper.LogEvent(event, bundle)
        } else {
            Ivory_Java.AnalyticsHelper.LogEvent(event)
        }
    }

    override fun logPushPromptAllow() {
        logEvent(Event.PUSH_PROMPT_ALLOW, null)
    }

    override fun logNewHand(opponent: String, type: GameType) {
        logEvent(
            Event.NEW_HAND,
            mapOf(
                Parameter.OPPONENT to opponent,
                Parameter.GAME_TYPE to type.value,
            )
        )
    }

    override fun f(event: String, params: Bundle) {
        Ivory_Java.AnalyticsHelper.LogEvent(event, params)
    }

    /**
     * The time is sent as a string, so 5000 ms is logged as "5000", not as a number. The same
     * applies in logEndHand.
     */
    override fun logEndGame(opponent: String, type: GameType, timeMillis: Long) {
        logEvent(
            Event.END_GAME,
            mapOf(
                Parameter.TIME to timeMillis.toString(),
                Parameter.OPPONENT to opponent,
                Parameter.GAME_TYPE to type.value,
            )
        )
    }

    override fun logEndHand(opponent: String, type: GameType, timeMillis: Long) {
        logEvent(
            Event.END_HAND,
            mapOf(
                Parameter.TIME to timeMillis.toString(),
                Parameter.OPPONENT to opponent,
                Parameter.GAME_TYPE to type.value,
            )
        )
    }

    override fun logNewGame(opponent: String, type: GameType) {
        logEvent(
            Event.NEW_GAME,
            mapOf(
                Parameter.OPPONENT to opponent,
                Parameter.GAME_TYPE to type.value,
            )
        )
    }

    override fun logSettingsOpen() {
        logEvent(Event.SETTINGS_OPEN, null)
    }

    override fun logPushPromptNotAllowed() {
        logEvent(Event.PUSH_PROMPT_NOT_ALLOWED, null)
    }

    /**
     * The message is wrapped in a new Exception before it is recorded. Without performance
     * consent, the message is dropped.
     */
    override fun j(errorMessage: String) {
        if(IvoryHelper.isPerformanceConsentGiven()) {
            FirebaseCrashlytics.getInstance().recordException(Exception(errorMessage))
        }
    }
}
