/*
 * Reads remote-config values through the SDK's typed getters, each called with a key and a literal
 * fallback argument, and tracks whether remote configs have been applied. initialize queues its
 * listener, registers one-time handlers for the SDK's initialized and applied events, then starts
 * SDK initialization. The initialized handler requests a download-and-apply, and the applied
 * handler marks this instance initialized and flushes the queued listeners. whenInitialized either
 * runs a listener at once or queues it for that flush.
 */
package com.telvorix.ginrummyandroid.remoteconfig

import com.torverel.ivorysdk.core.Ivory_Java

class RemoteConfig {

    fun getEmailCollectionAppSessions() =
        Ivory_Java.Instance.RemoteConfigs.GetLongValue("email_collection_app_sessions", 5)

    fun isSessionEmailEnabled() =
        Ivory_Java.Instance.RemoteConfigs.GetBooleanValue("session_email_enabled", true)
    fun isSessionEmailKeyboardOpen() =
        Ivory_Java.Instance.RemoteConfigs.GetBooleanValue("session_email_keyboard_open", false)
    fun isSessionPopupUi() =
        Ivory_Java.Instance.RemoteConfigs.GetBooleanValue("session_popup_ui", false)
    fun isFtueInterstitialEnabled() =
        Ivory_Java.Instance.RemoteConfigs.GetBooleanValue("ftue_interstitial_enabled", false)
    fun isPrestitialEnabled() =
        Ivory_Java.Instance.RemoteConfigs.GetBooleanValue("prestitial_enabled", false)

    /* Trumpet settings */
    fun isTrumpetPlacement1Enabled() = Ivory_Java.Instance.RemoteConfigs.GetBooleanValue("trumpet_placement_1_enabled", true)
    fun isTrumpetPlacement2Enabled() = Ivory_Java.Instance.RemoteConfigs.GetBooleanValue("trumpet_placement_2_enabled", true)
    /**
     * toInt narrows the Long, so a remote value outside the Int range wraps rather than failing.
     */
    fun getTrumpetNativeAdsFrequency() = Ivory_Java.Instance.RemoteConfigs.GetLongValue("trumpet_native_ads_frequency", 5).toInt()


    /**
     * Set only in onRemoteConfigApplied and never reset, so once true, every later whenInitialized
     * call runs its listener immediately.
     */
    private var initialized = false
    /**
     * Holds listeners waiting for the applied event, and is emptied after each flush so no
     * listener runs twice from the queue.
     */
    private val pendingListeners = mutableListOf<InitializationListener>()

    fun initialize(listener: InitializationListener) {
        pendingListeners.add(listener)
        // Both handlers are registered before Initialize is called, so an event raised during that
        // call still reaches them.
        Ivory_Java.Instance.Events.AddOneTimeListener(
            Ivory_Java.SystemEvents.REMOTE_CONFIGS_Initialized) { eventType, eventData -> downloadRemoteConfig(eventType, eventData) }
        Ivory_Java.Instance.Events.AddOneTimeListener(
            Ivory_Java.SystemEvents.REMOTE_CONFIGS_Applied) { eventType, eventData -> onRemoteConfigApplied(this, eventType, eventData) }
        Ivory_Java.Instance.RemoteConfigs.Initialize()
    }

    private fun downloadRemoteConfig(eventType: String?, eventData: String?) {
        // The event arguments are ignored, and this only chains initialization into the
        // download-and-apply step.
        Ivory_Java.Instance.RemoteConfigs.DownloadAndApplyRemoteConfig()
    }

    private fun onRemoteConfigApplied(remoteConfig: RemoteConfig, eventType: String?, eventData: String?) {
        // The flag is set before notifying, so a listener that calls whenInitialized runs at once
        // instead of adding to the list being iterated.
        remoteConfig.initialized = true
        remoteConfig.notifyListeners()
    }

    private fun notifyListeners() {
        pendingListeners.forEach {
            it.onInitialized()
        }
        pendingListeners.clear()
    }

    fun isInitialized() = initialized

    fun whenInitialized(listener: InitializationListener) {
        if (initialized) {
            listener.onInitialized()
        } else {
            pendingListeners.add(listener)
        }
    }

    fun interface InitializationListener {
        fun onInitialized()
    }

}
