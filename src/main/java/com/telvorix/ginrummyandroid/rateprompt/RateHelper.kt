/*
 * Decides when to ask the player for a rating, then shows either the in-app dialog or the Play
 * in-app review flow. init must run first: it opens the private "ratingPrefs" store and keeps the
 * AdsManager, and until then promptIfEligible does nothing. Eligibility combines the crash time
 * from PrefUtils, a device exclusion check, launch data from AdsManager and the last two prompt
 * times. Each prompt moves the old last timestamp into the second-last slot. After the player taps
 * rate, a disable flag sends later eligible prompts straight to the review flow instead of the
 * dialog.
 */
package com.telvorix.ginrummyandroid.rateprompt

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.VisibleForTesting

import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.telvorix.ginrummyandroid.ads.AdsManager
import com.telvorix.ginrummyandroid.preferences.PrefUtils
import com.telvorix.ginrummyandroid.utils.DeviceUtils
import com.telvorix.ginrummyandroid.utils.SupportHelper

import java.util.concurrent.TimeUnit

private const val KEY_LAST_PROMPT_TIMESTAMP = "lastPromptTimestamp"
private const val KEY_SECOND_LAST_PROMPT_TIMESTAMP = "secondLastPromptTimestamp"
private const val KEY_DISABLE_RATING = "disable"

object RateHelper {

    /**
     * Guards the lateinit fields below, because reading them before init would throw.
     */
    private var initialized = false
    private lateinit var ratingPrefs: SharedPreferences
    private lateinit var adsManager: AdsManager

    /**
     * Both prompt timestamps read as 0 when never set, which passes every time-gap check.
     */
    private val lastPromptTimestamp: Long
        get() = ratingPrefs.getLong(
            KEY_LAST_PROMPT_TIMESTAMP, 0L
        )

    private val secondLastPromptTimestamp: Long
        get() = ratingPrefs.getLong(
            KEY_SECOND_LAST_PROMPT_TIMESTAMP, 0L
        )

    /**
     * Set to true only by rateApp.
     */
    private val isRatingDisabled: Boolean
        get() = ratingPrefs.getBoolean(KEY_DISABLE_RATING, false)

    private val isRatingEnabled: Boolean
        get() = !isRatingDisabled

    fun init(context: Context, adsManager: AdsManager) {
        ratingPrefs = context.getSharedPreferences("ratingPrefs", Context.MODE_PRIVATE)
        this.adsManager = adsManager
        initialized = true
    }

    @JvmStatic
    fun promptIfEligible(activity: Activity) {
        // A destroyed or finishing activity is skipped, so no dialog or review flow is attached to
        // it.
        if (initialized && !(activity.isDestroyed || activity.isFinishing)) {
            if (canShowPrompt(activity)) {
                if (isRatingEnabled) {
                    RateAppDialogFragment.show(activity)
                } else {
                    requestReview(activity)
                }
            }
        }
    }

    private fun canShowPrompt(context: Context): Boolean {
        val lastCrashTimestamp = PrefUtils.getLastCrashTimestamp(context)
        val isExcludedDevice = DeviceUtils.isRatingExcludedDevice(context)
        // The first launch time is converted from seconds to milliseconds, so every value compared
        // in meetsPromptConditions is in milliseconds.
        val firstLaunchTimestamp = TimeUnit.SECONDS.toMillis(adsManager.getFirstLaunchTimestamp())
        val launchCount = adsManager.getLaunchCount()
        val lastInterstitialTimestamp = adsManager.getLastInterstitialTimestamp()
        return meetsPromptConditions(
            lastCrashTimestamp, isExcludedDevice, firstLaunchTimestamp, launchCount,
            lastPromptTimestamp, secondLastPromptTimestamp, lastInterstitialTimestamp
        )
    }

    // The prompt is shown only when enough time has passed since the last crash, first launch,
    // prompts and interstitial, and the app has been launched often enough.
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun meetsPromptConditions(
        lastCrashTimestamp: Long,
        isExcludedDevice: Boolean,
        firstLaunchTimestamp: Long,
        launchCount: Long,
        lastPromptTimestamp: Long,
        secondLastPromptTimestamp: Long,
        lastInterstitialTimestamp: Long,
    ): Boolean {
        // Missing timestamps read as 0, so those gaps count as long elapsed. At least 10 launches
        // and 72 hours since the first launch are also required.
        val now = System.currentTimeMillis()
        if (now - lastCrashTimestamp < TimeUnit.HOURS.toMillis(48L)) {
            return false
        }
        if (isExcludedDevice) {
            return false
        }
        if (launchCount < 10L) {
            return false
        }
        if (now - firstLaunchTimestamp < TimeUnit.HOURS.toMillis(72L)) {
            return false
        }
        if (now - lastPromptTimestamp < TimeUnit.DAYS.toMillis(7L)) {
            return false
        }
        // Limits prompts to two in any 180 days. Example: with prompts on day 0 and day 10, on day
        // 20 the 7-day gap passes but 0 > day -160 blocks; from day 180 on, 0 is no longer later
        // than now minus 180 days.
        if (secondLastPromptTimestamp > now - TimeUnit.DAYS.toMillis(180L)) {
            return false
        }
        if (now - lastInterstitialTimestamp < TimeUnit.MINUTES.toMillis(30L)) {
            return false
        }
        return true
    }

    private fun requestReview(activity: Activity) {
        if (activity.isDestroyed || activity.isFinishing) return
        val manager = ReviewManagerFactory.create(activity)
        val task = manager.requestReviewFlow()
        // The listener runs later, while the timestamps below are written at once, whether or not
        // the review request succeeds.
        task.addOnCompleteListener { onReviewFlowComplete(manager, activity, it) }
        // The old last value must be copied before it is overwritten, or the second-last slot
        // would get the new time.
        setSecondLastPromptTimestamp(lastPromptTimestamp)
        setLastPromptTimestamp(System.currentTimeMillis())
    }

    private fun onReviewFlowComplete(
        manager: ReviewManager, activity: Activity, task: Task<ReviewInfo>
    ) {
        // A failed request is dropped without retry, because launchReviewFlow needs the ReviewInfo
        // from a successful task.
        if (task.isSuccessful) manager.launchReviewFlow(activity, task.result)
    }

    fun openSupport(context: Context) = SupportHelper.contactSupport(context)

    /**
     * A dialog closed without rating counts as a prompt too; the old last value becomes the
     * second-last.
     */
    fun recordPrompt() {
        setSecondLastPromptTimestamp(lastPromptTimestamp)
        setLastPromptTimestamp(System.currentTimeMillis())
    }

    /**
     * requestReview already records the prompt times; the flag then stops the dialog from being
     * chosen again.
     */
    fun rateApp(activity: Activity) {
        requestReview(activity)
        setRatingDisabled(true)
    }

    /**
     * apply commits to disk in the background, but later reads through ratingPrefs see the new
     * value at once.
     */
    private fun setLastPromptTimestamp(value: Long) =
        ratingPrefs.edit().putLong(KEY_LAST_PROMPT_TIMESTAMP, value).apply()

    private fun setRatingDisabled(value: Boolean) =
        ratingPrefs.edit().putBoolean(KEY_DISABLE_RATING, value).apply()

    private fun setSecondLastPromptTimestamp(value: Long) =
        ratingPrefs.edit().putLong(KEY_SECOND_LAST_PROMPT_TIMESTAMP, value).apply()

}
