/*
 * Reads and writes app-wide values in the default SharedPreferences: the last crash time, and the
 * owned purchase product ids stored as one comma-joined string.
 */
package com.telvorix.ginrummyandroid.preferences

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object PrefUtils {

    private const val KEY_LAST_APP_CRASH_TIMESTAMP = "KEY_LAST_APP_CRASH_TIMESTAMP"
    private const val KEY_COMMA_SEPARATED_OWNED_PURCHASES_PRODUCTS_IDS =
        "KEY_COMMA_SEPARATED_OWNED_PURCHASES_PRODUCTS_IDS"

    private fun getPrefs(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Returns 0 when no crash time has been stored.
     */
    fun getLastCrashTimestamp(context: Context): Long =
        getPrefs(context).getLong(KEY_LAST_APP_CRASH_TIMESTAMP, 0L)

    /**
     * Returns null when nothing is stored or the stored string is empty; otherwise returns the
     * split parts, so "a,b" gives [a, b].
     */
    fun getOwnedPurchaseProductIds(context: Context): List<String>? {
        val commaSeparatedValue =
            getPrefs(context).getString(KEY_COMMA_SEPARATED_OWNED_PURCHASES_PRODUCTS_IDS, null)
        commaSeparatedValue?.let {
            if (it.isNotEmpty()) {
                return it.split(",")
            }
        }
        return null
    }

    /**
     * A null or empty set stores null, which reads back as null rather than an empty list.
     */
    fun setOwnedPurchaseProductIds(context: Context, values: Set<String>?) = getPrefs(context).edit()
        .putString(KEY_COMMA_SEPARATED_OWNED_PURCHASES_PRODUCTS_IDS,
            values?.takeIf { it.isNotEmpty() }?.joinToString(","))
        .apply()

}
