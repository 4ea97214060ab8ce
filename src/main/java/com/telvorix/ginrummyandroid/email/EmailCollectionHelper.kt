/*
 * Decides when to show an email prompt and saves the submitted address and consent flags to the
 * Ivory user profile. initialize passes the context and analytics to d.f before any prompt is
 * shown. Each show method first builds a new listener object and passes it to o, then opens the
 * prompt with a style from buildConsentStyle. Because onClosed gives t that same instance, each
 * prompt's o and t calls refer to one listener. showEmailPromptIfEligible is gated by remote
 * config and launch count; showEmailPrompt is not.
 */
package com.telvorix.ginrummyandroid.email

import android.content.Context
import android.graphics.Color
import androidx.core.graphics.toColorInt
import androidx.fragment.app.FragmentActivity
import com.torverel.ivorysdk.core.Ivory_Java
import com.telvorix.ginrummyandroid.R
import com.telvorix.ginrummyandroid.ads.AdsManager
import com.telvorix.ginrummyandroid.analytics.Analytics
import com.telvorix.ginrummyandroid.remoteconfig.RemoteConfig
import ga.d
import ja.a_2

class EmailCollectionHelper(
    private val analytics: Analytics,
    private val adsManager: AdsManager,
    private val remoteConfig: RemoteConfig
) {
    /**
     * Only the swipe-to-close flag changes between calls. The eligible path passes the
     * remote-config keyboard flag here, while showEmailPrompt always passes true.
     */
    private fun buildConsentStyle(isSwipeToCloseDisabled: Boolean) = a_2.b_2(
        swipeControlResId = R.drawable.email_dragable_handle,
        boxStrokeEmailPromptBackgroundColor = "#271518".toColorInt(),
        backgroundColor = Color.WHITE,
        backgroundIllustrationResId = R.drawable.email_prompt_background,
        buttonTextColor = "#BC942F".toColorInt(),
        buttonBackgroundTint = "#C2982D".toColorInt(),
        emailTextColor = Color.WHITE,
        marketingTextColor = "#545454".toColorInt(),
        marketingTextTitleColor = Color.WHITE,
        isSwipeToCloseDisabled = isSwipeToCloseDisabled,
        consentTextColor = "#9A9A9A".toColorInt()
    ).let {
        // Create consent style configuration
        val privacyPolicyUrl = Ivory_Java.ConsentHelper.GetPrivacyPolicyURL()
        // The terms link is fixed, but the privacy policy URL is read from the consent helper each
        // time a style is built.
        val consentStyle = a_2.a_3(
            "https://publisher.example/terms-of-service",
            privacyPolicyUrl,
            false
        )
        // Combine the style configuration with the consent style
        a_2(it, consentStyle)
    }

    /**
     * Marketing consent comes from the user's choice, but send consent is always set to true.
     * RefreshUserInformation runs last, after all three setters. The requestConsent argument of
     * the callback is not passed here.
     */
    private fun updateUserEmail(email: String, marketing: Boolean) {
        // Update the user email in Ivory Java SDK
        val ivory = Ivory_Java.Instance
        ivory.UserProfile.SetUserEmail(email)
        ivory.UserProfile.SetUserEmailConsent(marketing)
        ivory.UserProfile.SetUserEmailSendConsent(true)
        ivory.SURUS.RefreshUserInformation()
    }

    fun initialize(context: Context) {
        // Initialize the email prompt with the given context and analytics
        d.f.b(context)
        d.f.a().l(analytics)
    }

    fun showEmailPromptIfEligible(activity: FragmentActivity) {
        // These checks return before any listener is built. A disabled remote switch or a
        // destroyed or finishing activity leaves nothing passed to o.
        if(!remoteConfig.isSessionEmailEnabled()) return
        if(activity.isDestroyed || activity.isFinishing) return
        // Check if the email prompt is eligible to be shown
        val requiredSession = remoteConfig.getEmailCollectionAppSessions()
        val currentSession = Ivory_Java.Instance.Metrics.GetValueLong(Ivory_Java.SystemMetrics.APPLICATION_LaunchCount)
        // The check is given the required session count from remote config, the app launch count
        // and the ads-disabled flag. For example, it receives 3, 2 and false when 3 sessions are
        // required and the app has launched twice.
        val isEligible = d.f.a().f(requiredSession,
            currentSession!!, adsManager.isAdsDisabled())

        if (!isEligible) return

        // Register the listener for the email prompt
        val emailPromptBehavior = object : d.b_2 {
            override fun a(
                email: String,
                marketingConsent: Boolean,
                requestConsent: Boolean
            ) {
                updateUserEmail(email, marketingConsent)
                // On Email Submission
            }

            override fun onClosed() {
                // On Popup Closed
                d.f.a().t(this)
            }
        }
        d.f.a().o(emailPromptBehavior)

        // The third argument is the remote-config popup-UI flag; showEmailPrompt calls s, which
        // takes no such flag.
        d.f.a().r(
            activity,
            buildConsentStyle(remoteConfig.isSessionEmailKeyboardOpen()),
            remoteConfig.isSessionPopupUi()
        )
    }

    /**
     * This path skips the remote-config switch and the launch count. Only g with the ads-disabled
     * flag, then the activity state, decides whether to show the prompt. g is evaluated even when
     * the activity is finishing.
     */
    fun showEmailPrompt(activity: FragmentActivity) {
        // Show the email prompt if it may be shown
        if(d.f.a().g(adsManager.isAdsDisabled())) {
            if(activity.isDestroyed || activity.isFinishing) return
            // Register the listener for the email prompt
            val emailPromptBehavior = object : d.b_2 {
                override fun a(
                    email: String,
                    marketingConsent: Boolean,
                    requestConsent: Boolean
                ) {
                    updateUserEmail(email, marketingConsent)
                    // On Email Submission
                }

                override fun onClosed() {
                    // On Popup Closed
                    d.f.a().t(this)
                }
            }
            d.f.a().o(emailPromptBehavior)
            d.f.a().s(
                activity,
                buildConsentStyle(true)
            )
        }
    }
}
