package com.telvorix.ginrummyandroid.utils

import android.content.Context
import android.content.pm.PackageManager

object DeviceUtils {

    /**
     * A device without the Play Store can't rate the app, so it gets no rate prompt.
     */
    fun isRatingExcludedDevice(context: Context): Boolean = try {
        context.packageManager.getPackageInfo("com.android.vending", 0)
        false
    } catch (e: PackageManager.NameNotFoundException) {
        true
    }
}
