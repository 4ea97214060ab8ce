// Stand-in for the maker's cross-promotion SDK entry point: keeps the app's setup; there is no promotion server.
package x7

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import com.torverel.trumpet.model.App

class d private constructor(private val context: Context) {
    private var app: App? = null
    private var analytics: z7.a_2? = null
    private var adsProvider: y7.a_2? = null
    private var started = false
    private var notificationTitle: String? = null
    private var reminderTitle: String? = null

    fun D(application: Application, app: App, analytics: z7.a_2, adsProvider: y7.a_2) {
        this.app = app
        this.analytics = analytics
        this.adsProvider = adsProvider
    }

    fun m() {
        started = true
        analytics?.c("cross_promo_started", null)
    }

    fun M(title: String) {
        notificationTitle = title
    }

    fun L(title: String) {
        reminderTitle = title
    }

    /** The debug menu: what the app handed in. */
    fun O(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle("Cross-promotion debug")
            .setMessage(
                "App: $app\nStarted: $started\nAds shown: ${adsProvider?.e()}\n" +
                    "Notification titles: $notificationTitle / $reminderTitle"
            )
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    companion object l {
        private var instance: d? = null

        /** Sets up the SDK for this application (again when the application is a new one). */
        fun c(context: Context) {
            if (instance?.context !== context.applicationContext) instance = d(context.applicationContext)
        }

        fun a(): d = instance ?: throw IllegalStateException("c(context) has not been called")

        fun b(context: Context): d {
            if (instance == null) c(context)
            return a()
        }
    }
}
