/*
 * Checks for, requests and reports on the notification permission. Analytics events are logged
 * when the prompt is shown and when results for request code 1003 come back. Because the request
 * and the result handler share that code, the hosting activity must forward its permission results
 * here, or the allow and deny events are never logged.
 */
package com.telvorix.ginrummyandroid.ads

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.telvorix.ginrummyandroid.analytics.Analytics

class PermissionsHelper(
    private val analytics: Analytics
) {
    companion object

    fun hasNotificationPermission(context: Context): Boolean {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (Tiramisu); below that it is
        // treated as granted.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    fun onRequestPermissionsResult(context: Context, requestCode: Int) {
        // Other request codes are ignored. The outcome is read from the current permission state,
        // not from the grant results.
        if (requestCode == 1003) {
            if (hasNotificationPermission(context)) {
                analytics.logPushPromptAllow()
            } else {
                analytics.logPushPromptNotAllowed()
            }
        }
    }

    fun requestNotificationPermission(activity: Activity) {
        // The rationale flag is false on a first request and after a permanent denial, so
        // logPushPrompt fires in those cases but not after a single earlier denial.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                Manifest.permission.POST_NOTIFICATIONS
            )
        ) {
            analytics.logPushPrompt()
        }
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            1003
        )
    }
}
