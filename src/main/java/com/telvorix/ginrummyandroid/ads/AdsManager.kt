/*
 * Wraps the Ivory SDK for ads. The ads-enabled flag and the last interstitial time are kept in
 * SharedPreferences. Banner and mrec views are fetched from the SDK or delivered later through its
 * banner-loaded event. Named game events are emitted so the SDK can react to them, and a
 * prestitial and a first-launch interstitial are each triggered at most once per instance.
 * Callbacks to UI listeners go through a lazily created main-looper Handler. `refreshAds` and the
 * one-time interstitial-loaded listener from `registerListeners` both retry the two interstitial
 * checks, so whichever of config or ad readiness comes last still gets a chance to fire them.
 */
package com.telvorix.ginrummyandroid.ads

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.view.View
import com.torverel.ivorysdk.core.Ivory_Java
import com.telvorix.ginrummyandroid.remoteconfig.RemoteConfig
import org.json.JSONException
import org.json.JSONObject

class AdsManager(
    private val remoteConfig: RemoteConfig,
    private val sharedPreferences: SharedPreferences
) {

    private var listenersRegistered = false
    /**
     * These two flags live only in memory, so a new `AdsManager` instance starts with both false
     * again.
     */
    private var prestitialShown = false
    private var ftueInterstitialShown = false
    private var bannerRequested = false
    private var handler: Handler? = null

    interface OnCompletionListener {
        fun onCompletion()
    }

    interface OnBannerLoadedListener {
        fun onBannerLoaded(bannerView: View?)
    }

    companion object

    fun setAdsEnabled(enabled: Boolean) {
        sharedPreferences.edit().putBoolean("ads_enabled", enabled).apply()
    }

    fun setLastInterstitialTimestamp(timestamp: Long) {
        sharedPreferences.edit().putLong("last_interstitial_timestamp", timestamp).apply()
    }

    /**
     * The default is true, so ads count as enabled until `setAdsEnabled(false)` is stored.
     */
    fun isAdsEnabled() = sharedPreferences.getBoolean("ads_enabled", true)

    fun isAdsDisabled() = !isAdsEnabled()

    /**
     * Returns 0 when no interstitial has ever been recorded as shown.
     */
    fun getLastInterstitialTimestamp() =
        sharedPreferences.getLong("last_interstitial_timestamp", 0L)

    fun getLaunchCount(): Long =
        Ivory_Java.Instance.Metrics.GetValueLong(Ivory_Java.SystemMetrics.APPLICATION_LaunchCount)

    fun refreshAds() {
        maybeShowFtueInterstitial()
        maybeShowPrestitial()
    }

    fun loadBanner(listener: OnBannerLoadedListener) {
        loadBannerForced(listener, false)
    }

    fun showBanner() {
        Ivory_Java.Instance.Ads.ShowBanner("banner")
    }

    fun loadBannerForced(listener: OnBannerLoadedListener, force: Boolean) {
        // Passing `force` as true skips the `bannerRequested` check.
        if (bannerRequested && !force) {
            return
        }
        val view: View? = getBannerView("banner")
        // There is no return after delivering an existing view, so the loaded-event listener below
        // is still added and can call `listener` again when a banner named "banner" loads.
        if (view != null) {
            postToMainThread { listener.onBannerLoaded(view) }
        }
        // The lambda returns true only when the loaded banner is named "banner". It returns false
        // for any other name, including null from unparsable data.
        Ivory_Java.Instance.Events.SystemAddRemovableListener(
            Ivory_Java.SystemEvents.ADS_BANNER_Loaded,
            { _, data ->
                val name = extractBannerName(data)
                if ("banner" == name) {
                    postToMainThread { listener.onBannerLoaded(getAdView(name)) }
                    true
                } else {
                    false
                }
            }
        )
    }

    fun showMrec() {
        Ivory_Java.Instance.Ads.ShowBanner("mrec")
    }

    fun disableAds() {
        Ivory_Java.Instance.Ads.Disable()
    }

    fun loadTopBannerOnLoad(onBannerLoaded: OnBannerLoadedListener) {
        loadMrec(onBannerLoaded)
    }

    fun loadMrecOnLoad(onBannerLoaded: OnBannerLoadedListener) {
        loadMrec(onBannerLoaded)
    }

    fun loadMrecWithListener(onBannerLoaded: OnBannerLoadedListener) {
        loadMrec(onBannerLoaded)
    }

    fun notifyMainMenuStats(listener: OnCompletionListener) {
        // When ads are disabled, the listener still completes (posted to the main thread) and no
        // event is emitted. Otherwise completion waits for the SDK to invoke the emit callback.
        if (isAdsDisabled()) {
            postToMainThread { listener.onCompletion() }
            return
        }
        logEvent("main_menu_stats_clicked")
        Ivory_Java.Instance.Events.Emit("main_menu_stats_clicked") { _, _ ->
            postToMainThread { listener.onCompletion() }
        }
    }

    fun notifyStatsTabClicked() {
        if (isAdsDisabled()) return
        logEvent("stats_tab_clicked")
        Ivory_Java.Instance.Events.Emit("stats_tab_clicked")
    }

    fun notifyOnHandRecorded(listener: OnCompletionListener) {
        if (isAdsDisabled()) {
            postToMainThread { listener.onCompletion() }
            return
        }
        logEvent("on_hand_recorded")
        Ivory_Java.Instance.Events.Emit("on_hand_recorded") { _, _ ->
            postToMainThread { listener.onCompletion() }
        }
    }

    fun notifyEndGameExit(listener: OnCompletionListener) {
        if (isAdsDisabled()) {
            // Unlike the stats, play and opponent variants, the disabled path here calls
            // `onCompletion` directly on the caller's thread instead of posting it.
            listener.onCompletion()
            return
        }
        logEvent("end_game_action_exit")
        Ivory_Java.Instance.Events.Emit("end_game_action_exit") { _, _ ->
            postToMainThread { listener.onCompletion() }
        }
    }

    fun notifyEndGameNewGame(listener: OnCompletionListener) {
        if (isAdsDisabled()) {
            listener.onCompletion()
            return
        }
        logEvent("end_game_action_new_game")
        Ivory_Java.Instance.Events.Emit("end_game_action_new_game") { _, _ ->
            postToMainThread { listener.onCompletion() }
        }
    }

    fun notifyOpponentSelected(listener: OnCompletionListener) {
        if (isAdsDisabled()) {
            postToMainThread { listener.onCompletion() }
            return
        }
        logEvent("opponent_selected")
        Ivory_Java.Instance.Events.Emit("opponent_selected") { _, _ ->
            postToMainThread { listener.onCompletion() }
        }
    }

    fun notifyMainMenuPlay(listener: OnCompletionListener) {
        if (isAdsDisabled()) {
            postToMainThread { listener.onCompletion() }
            return
        }
        logEvent("main_menu_play_clicked")
        Ivory_Java.Instance.Events.Emit("main_menu_play_clicked") { _, _ ->
            postToMainThread { listener.onCompletion() }
        }
    }

    fun notifyScreenChanged(listener: OnCompletionListener) {
        if (isAdsDisabled()) {
            postToMainThread { listener.onCompletion() }
            return
        }
        logEvent("on_screen_changed")
        // The emit itself is posted to the main thread, and its completion is posted once more
        // from there.
        postToMainThread { Ivory_Java.Instance.Events.Emit("on_screen_changed") { _, _ -> postToMainThread { listener.onCompletion() } } }
    }

    fun onResumeNewGameClicked() {
        if (isAdsDisabled()) return
        logEvent("resume_game_dialog_new_game_clicked")
        Ivory_Java.Instance.Events.Emit("resume_game_dialog_new_game_clicked")
    }

    fun onResumeContinueClicked() {
        if (isAdsDisabled()) return
        logEvent("resume_game_dialog_continue_clicked")
        Ivory_Java.Instance.Events.Emit("resume_game_dialog_continue_clicked")
    }

    fun onStatsTimeFilterClicked() {
        if (isAdsDisabled()) return
        logEvent("stats_time_filter_clicked")
        Ivory_Java.Instance.Events.Emit("stats_time_filter_clicked")
    }

    fun onGameCardsSortClicked() {
        if (isAdsDisabled()) return
        logEvent("game_cards_sort_clicked")
        Ivory_Java.Instance.Events.Emit("game_cards_sort_clicked")
    }

    fun registerListeners() {
        // Guards against double registration, which would add a second set of SDK listeners.
        if (listenersRegistered) return
        listenersRegistered = true
        val ivory = Ivory_Java.Instance
        // The first interstitial load retries both interstitial checks. This covers the case where
        // `refreshAds` ran before any interstitial was ready.
        ivory.Events.AddOneTimeListener(
            Ivory_Java.SystemEvents.ADS_INTERSTITIAL_Loaded
        ) { _, _ ->
            maybeShowFtueInterstitial()
            maybeShowPrestitial()
        }
        ivory.Events.SystemAddRemovableListener(
            Ivory_Java.SystemEvents.ADS_INTERSTITIAL_Shown
        ) { _, _ ->
            setLastInterstitialTimestamp(System.currentTimeMillis())
            false
        }
    }

    private fun logEvent(event: String) {
    }

    private fun postToMainThread(r: Runnable) {
        // The Handler is created on first use and bound to the main looper, so a post from the
        // main thread still runs after the current message.
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        handler?.post(r)
    }

    fun loadMrec(listener: OnBannerLoadedListener) {
        val view: View? = getAdView("mrec")
        // An mrec view that already exists is delivered and no listener is added.
        if (view != null) {
            postToMainThread { listener.onBannerLoaded(view) }
            return
        }
        Ivory_Java.Instance.Events.SystemAddRemovableListener(
            Ivory_Java.SystemEvents.ADS_BANNER_Loaded
        ) { _, data ->
            val name = extractBannerName(data)
            if ("mrec" == name) {
                postToMainThread { listener.onBannerLoaded(getAdView(name)) }
                true
            } else {
                false
            }
        }
    }

    private fun maybeShowPrestitial() {
        if (isAdsDisabled()) return
        // Showing the prestitial requires that it has not yet been shown, that remote config is
        // initialized, and that the prestitial is enabled in remote config.
        if (prestitialShown || !remoteConfig.isInitialized() || !remoteConfig.isPrestitialEnabled()) {
            return
        }
        val ivory = Ivory_Java.Instance
        if (ivory.Ads.IsInterstitialLoaded("interstitial")) {
            // The flag is set before emitting, so later calls never emit "show_prestitial" again.
            prestitialShown = true
            ivory.Events.Emit("show_prestitial")
        }
    }

    private fun maybeShowFtueInterstitial() {
        if (isAdsDisabled()) return
        val ivory = Ivory_Java.Instance
        val launchCount =
            ivory.Metrics.GetValueLong(Ivory_Java.SystemMetrics.APPLICATION_LaunchCount) ?: return
        // Runs only on the first launch. For example, a `launchCount` of 2 returns here, as does
        // any count after the interstitial has already been triggered.
        if (launchCount != 1L || ftueInterstitialShown) return
        if (!remoteConfig.isInitialized() || !remoteConfig.isFtueInterstitialEnabled()) {
            return
        }
        if (ivory.Ads.IsInterstitialLoaded("interstitial")) {
            ftueInterstitialShown = true
            ivory.Events.Emit("show_ftue_interstitial")
        }
    }

    fun getFirstLaunchTimestamp(): Long =
        Ivory_Java.Instance.Metrics.GetValueLong(Ivory_Java.SystemMetrics.APPLICATION_FirstLaunchSTimestamp)

    /**
     * For example, `{"name":"mrec"}` gives "mrec", `{}` gives null, and malformed JSON is printed
     * and gives null.
     */
    private fun extractBannerName(json: String): String? {
        return try {
            val jsonObject = JSONObject(json)
            if (jsonObject.has("name")) {
                jsonObject.getString("name")
            } else {
                null
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
    }

    private fun getBannerView(name: String?): View? = Ivory_Java.Instance.Ads.GetBannerView(name)

    /**
     * Makes the same SDK call as `getBannerView`.
     */
    private fun getAdView(name: String?) = Ivory_Java.Instance.Ads.GetBannerView(name)

}
