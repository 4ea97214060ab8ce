// Stand-in for the maker's e-mail prompt: a plain dialog with an e-mail field, a marketing checkbox, Submit and Close.
package ga

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.text.util.Linkify
import android.util.Patterns
import android.view.Gravity
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import ea.h_2

class d private constructor(private val context: Context) {

    interface b_2 {
        fun a(email: String, marketingConsent: Boolean, requestConsent: Boolean)
        fun onClosed()
    }

    private val prefs = context.getSharedPreferences("email_prompt", Context.MODE_PRIVATE)
    private val listeners = mutableListOf<b_2>()
    private var analytics: ha.a_2? = null

    fun l(analytics: ha.a_2) {
        this.analytics = analytics
    }

    /** Eligible on exactly the required launch, under the same rule as g. */
    fun f(requiredSessions: Long, currentSession: Long, adsDisabled: Boolean): Boolean =
        currentSession == requiredSessions && g(adsDisabled)

    /** Not for users who removed ads, nor once an address was submitted. */
    fun g(adsDisabled: Boolean): Boolean = !adsDisabled && !prefs.getBoolean(KEY_SUBMITTED, false)

    fun o(listener: b_2) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun t(listener: b_2) {
        listeners.remove(listener)
    }

    /** The session prompt: a centred popup, or a sheet at the bottom. */
    fun r(activity: FragmentActivity, style: ja.a_2, popupUi: Boolean) = show(activity, style, popupUi)

    fun s(activity: FragmentActivity, style: ja.a_2) = show(activity, style, false)

    private fun show(activity: FragmentActivity, style: ja.a_2, popupUi: Boolean) {
        val colors = style.style
        val pad = h_2.a(activity, 16f)
        val email = EditText(activity).apply {
            hint = "E-mail address"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            setTextColor(colors.emailTextColor)
            setHintTextColor(Color.LTGRAY)
            setBackgroundColor(colors.boxStrokeEmailPromptBackgroundColor)
            setPadding(pad, pad, pad, pad)
        }
        val marketing = CheckBox(activity).apply {
            text = "Send me news and offers"
            setTextColor(colors.marketingTextColor)
        }
        val links = TextView(activity).apply {
            text = "Terms of service: ${style.consent.termsOfServiceUrl}\nPrivacy policy: ${style.consent.privacyPolicyUrl}"
            setTextColor(colors.consentTextColor)
            autoLinkMask = Linkify.WEB_URLS
        }
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(colors.backgroundColor)
            setPadding(pad, pad, pad, pad)
            addView(email)
            addView(marketing)
            addView(links)
        }
        val dialog = AlertDialog.Builder(activity)
            .setTitle("Stay in touch")
            .setView(content)
            .setPositiveButton("Submit", null)
            .setNegativeButton("Close", null)
            .setOnDismissListener { listeners.toList().forEach { it.onClosed() } }
            .create()
        dialog.setCanceledOnTouchOutside(!colors.isSwipeToCloseDisabled)
        dialog.window?.setGravity(if (popupUi) Gravity.CENTER else Gravity.BOTTOM)
        dialog.show()
        analytics?.f("email_prompt_shown", Bundle())
        // Set after show() so an invalid address keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val address = email.text.toString().trim()
            if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                email.error = "Enter a valid e-mail address"
                return@setOnClickListener
            }
            prefs.edit().putBoolean(KEY_SUBMITTED, true).apply()
            analytics?.f("email_prompt_submitted", Bundle())
            listeners.toList().forEach { it.a(address, marketing.isChecked, style.consent.requestConsent) }
            dialog.dismiss()
        }
    }

    companion object f {
        private const val KEY_SUBMITTED = "submitted"
        private var instance: d? = null

        /** Sets up the prompt for this application (again when the application is a new one). */
        fun b(context: Context) {
            if (instance?.context !== context.applicationContext) instance = d(context.applicationContext)
        }

        fun a(): d = instance ?: throw IllegalStateException("b(context) has not been called")
    }
}
