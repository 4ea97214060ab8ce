// Stand-in for the maker's contact-support helper: opens the user's mail app with the app, purchases and user id filled in.
package io.torverel.commons.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

object a_2 {

    class b_2(val appName: String, val ownedPurchases: List<String>?, val extraInfo: String?, val userId: String)

    /** Does nothing when no app on the device handles mailto. */
    fun d(context: Context, email: String, info: b_2) {
        val body = buildString {
            append("\n\n---\nApp: ").append(info.appName)
            append("\nUser id: ").append(info.userId)
            append("\nPurchases: ").append(info.ownedPurchases?.joinToString().orEmpty().ifEmpty { "none" })
            append("\nDevice: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
            append(", Android ").append(Build.VERSION.RELEASE)
            info.extraInfo?.let { append('\n').append(it) }
        }
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            .putExtra(Intent.EXTRA_SUBJECT, "${info.appName} support")
            .putExtra(Intent.EXTRA_TEXT, body)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) != null) context.startActivity(intent)
    }
}
