/*
 * Gathers the owned purchase product IDs from preferences and the SDK user ID, combines them with
 * the app name through a_2.b_2, and passes the result with a fixed contact address to a_2.d.
 */
package com.telvorix.ginrummyandroid.utils

import android.content.Context
import com.torverel.ivorysdk.core.Ivory_Java
import com.telvorix.ginrummyandroid.preferences.PrefUtils
import io.torverel.commons.android.a_2

object SupportHelper {

    /**
     * JvmStatic lets Java callers write SupportHelper.contactSupport(context) without going
     * through INSTANCE.
     */
    @JvmStatic
    fun contactSupport(context: Context) {
        val ownedPurchases = PrefUtils.getOwnedPurchaseProductIds(context)
        a_2.d(
            context, "contact@publisher.example",
            a_2.b_2(
                "Gin Rummy",
                ownedPurchases,
                null,
                Ivory_Java.Instance.UserProfile.GetUserId()
            )
        )
    }

}
