/*
 * Shows the rating prompt as a dialog with close, rate and feedback buttons, and each button
 * reports to RateHelper before dismissing. show adds the fragment by tag. Once the dialog exists,
 * onStart sets its window to 340 dp wide with a transparent background. Close and feedback record
 * a prompt, so the next prompt has to wait; rate starts the review flow and disables this dialog.
 */
package com.telvorix.ginrummyandroid.rateprompt

import android.app.Activity
import android.app.DialogFragment
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.telvorix.ginrummyandroid.R

import extensions.dpToPx

class RateAppDialogFragment : DialogFragment() {

    companion object {

        fun show(activity: Activity) {
            // A finishing activity is skipped; commitAllowingStateLoss lets the add go through
            // even after the activity has saved its state.
            if (activity.isFinishing) return
            activity.fragmentManager.beginTransaction()
                .add(RateAppDialogFragment(), "RateAppDialogFragment")
                .commitAllowingStateLoss()
        }

    }

    /**
     * Called from onViewCreated, after inflation, so the layout must contain all three button ids.
     */
    private fun setupButtons(view: View) = with(view) {
        findViewById<View>(R.id.close_button).setOnClickListener(::onCloseClicked)
        findViewById<View>(R.id.rate_button).setOnClickListener(::onRateClicked)
        findViewById<View>(R.id.feedback_button).setOnClickListener(::onFeedbackClicked)
    }

    private fun onCloseClicked(view: View) {
        RateHelper.recordPrompt()
        dismissDialog()
    }

    private fun onRateClicked(view: View) {
        RateHelper.rateApp(activity)
        dismissDialog()
    }

    private fun onFeedbackClicked(view: View) {
        RateHelper.recordPrompt()
        RateHelper.openSupport(view.context)
        dismissDialog()
    }

    private fun dismissDialog() {
        dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_fragment_rate_app, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Returns quietly when there is no dialog or window yet, leaving the default size.
        val dialog = dialog ?: return
        val window = dialog.window ?: return
        window.setLayout(activity.dpToPx(340f), WindowManager.LayoutParams.WRAP_CONTENT)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupButtons(view)
    }

}
