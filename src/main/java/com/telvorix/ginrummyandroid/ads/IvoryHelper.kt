/*
 * Loads the SDK configuration from a raw resource, registers a debug-render listener and a
 * push-notification listener, and holds module initialization until the platform consent process
 * reports back. Callers queue callbacks through requestConsentAndInitializeModules. The first call
 * starts consent, and calls made while consent is running only add to the queue. When the consent
 * result arrives, initializeModules is posted to the main looper, where it sets the flags,
 * initializes the SDK modules and runs every queued callback. Calls made after that point run
 * their callback at once. The two flags and the callback list are the state shared between these
 * steps.
 */
package com.telvorix.ginrummyandroid.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.content.ContextCompat

import c8.a_2

import com.torverel.ivorysdk.core.Ivory_Java
import com.torverel.ivorysdk.core.PlatformHelper
import com.telvorix.ginrummyandroid.R
import com.telvorix.ginrummyandroid.activities.GinRummyActivity

import ea.b_2

import x7.d

class IvoryHelper(private val adsManager: AdsManager) {

    companion object {
        /**
         * This is true only when the Performance category's status equals ConsentGiven; every
         * other status returns false.
         */
        fun isPerformanceConsentGiven(): Boolean {
            return Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) == Ivory_Java.ConsentStatus.ConsentGiven
        }
    }

    /**
     * The consent result is moved onto the main looper with this handler before any module is
     * initialized.
     */
    private val mainThread by lazy { Handler(Looper.getMainLooper()) }
    private var initialized = false
    private var consentPending = false
    /**
     * These callbacks wait for initializeModules, which runs them in the order they were added and
     * then empties the list.
     */
    private val pendingCallbacks: MutableList<() -> Unit> = mutableListOf()

    fun initialize(context: Context) {
        // A missing or unreadable config is logged and swallowed, and both listeners are still
        // registered afterwards.
        try {
            val ivoryConfig = context.resources.openRawResource(R.raw.ivory_config)
            val configString = String(ivoryConfig.readBytes())
            ivoryConfig.close()
            Ivory_Java.Instance.LoadConfig(configString)
        } catch (ex: Exception) {
            Log.e("IvoryHelper", ex.message, ex)
        }
        registerDebugListener()
        // The listener lambda keeps the application context, so an Activity passed to initialize
        // is not retained by it.
        registerNotificationListener(context.applicationContext)
    }

    fun requestConsent() {
        requestConsentAndInitializeModules()
    }

    // Callbacks wait until the consent process has finished and the modules are initialized.
    fun requestConsentAndInitializeModules(onConsentProcessCompleted: () -> Unit = {}) {
        // The callback is queued first, so the initialized branch runs it together with any others
        // still waiting.
        pendingCallbacks.add(onConsentProcessCompleted)
        if (initialized) {
            runPendingCallbacks()
            return
        }
        // For example, two calls made before consent completes start one consent process, and both
        // callbacks run once inside initializeModules.
        if (consentPending) return
        consentPending = true
        // The consent result is ignored, so modules are initialized whatever the user chose.
        PlatformHelper.Instance.StartConsentProcess { result ->
            mainThread.post { initializeModules() }
        }
    }

    private fun initializeModules() {
        initialized = true
        consentPending = false
        // Only the ads module depends on AdsManager; the other four modules are always
        // initialized.
        if (adsManager.isAdsEnabled()) {
            Ivory_Java.Instance.Ads.Initialize()
        }
        Ivory_Java.Instance.Analytics.Initialize()
        Ivory_Java.Instance.Notifications.Initialize()
        Ivory_Java.Instance.Profilers.Initialize()
        Ivory_Java.Instance.RemoteConfigs.Initialize()
        runPendingCallbacks()
    }

    private fun runPendingCallbacks() {
        pendingCallbacks.forEach { it.invoke() }
        pendingCallbacks.clear()
    }

    private fun registerDebugListener() {
        Ivory_Java.Instance.Events.SystemAddRemovableListener(
            Ivory_Java.SystemEvents.DEBUG_RenderDebug,
            ::onDebugRender
        )
    }

    private fun onDebugRender(_eventType: String, _eventData: String): Boolean {
        // ImGuiButton returns true in the frame in which the button is pressed. If no activity is
        // available, the press does nothing.
        if (Ivory_Java.Instance.Debug.ImGuiButton("Show Trumpet Debug Menu")) {
            PlatformHelper.Instance.GetActivity()?.let { activity ->
                activity.runOnUiThread {
                    openDebugMenu(activity)
                }
            }
        }
        return false
    }

    private fun openDebugMenu(activity: Activity) {
        d.l
            .b(activity)
            .O(activity)
    }

    private fun registerNotificationListener(context: Context) {
        Ivory_Java.Instance.Events.AddSystemEventListener(
            Ivory_Java.SystemEvents.NOTIFICATIONS_MESSAGE_Received
        ) { _, data ->
            showNotification(context, data)
        }
    }

    private fun showNotification(context: Context, json: String) {
        // When b_2.e returns null for the payload, no notification is shown.
        val notification = b_2.e(json) ?: return
        val channelId = notification.c().orEmpty()
        // Falls back to opening the main activity when no target intent can be resolved.
        val intent = when {
            channelId.isNotEmpty() -> a_2.b(context, channelId)
                ?: b_2.b(context, channelId)

            else -> null
        } ?: Intent(context, GinRummyActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        b_2.g(
            context,
            notification,
            R.mipmap.ic_launcher,
            ContextCompat.getColor(context, R.color.ivory_orange),
            intent
        )
    }
}
