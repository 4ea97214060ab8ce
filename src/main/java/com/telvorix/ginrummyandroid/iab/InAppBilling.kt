/*
 * Decides whether ads stay shown by checking Google Play Billing, then reports that state to
 * AdsManager and to a single listener. setListener either replays the last known state or opens a
 * connection. Once setup succeeds, queryProductsAndPurchases caches the premium product's details
 * and passes owned purchases to processPurchases, which stores the owned product ids and turns ads
 * off or on. Purchases made later arrive in onPurchasesUpdated, where they are signature-checked
 * and acknowledged, then processed with a relaunch of GinRummyActivity. If the Play billing
 * service is absent or disconnects, AdsManager's current setting decides the state.
 */
package com.telvorix.ginrummyandroid.iab

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.telvorix.ginrummyandroid.activities.GinRummyActivity
import com.telvorix.ginrummyandroid.ads.AdsManager
import com.telvorix.ginrummyandroid.preferences.PrefUtils
import java.io.IOException

/**
 * Manages In-App Billing through Google Play for removing ads.
 */
class InAppBilling(
    private val context: Context,
    private val adsManager : AdsManager,
) : PurchasesUpdatedListener {

    /**
     * Kinds of failure passed to Listener.onError.
     */
    enum class ErrorType {
        PRODUCT_NOT_FOUND,
        PURCHASE_ERROR,
        INVALID_SIGNATURE,
        ALREADY_OWNED,
        CONNECTION_ERROR,
    }

    /**
     * Receives ad-state changes and errors; callbacks sent through postToMainThread run on the
     * main looper.
     */
    interface Listener {
        fun onAdsRemoved()
        fun onAdsEnabled()
        fun onError(errorType: ErrorType)
    }

    /**
     * Created lazily on the first post and bound to the main looper.
     */
    private var handler: Handler? = null
    private var listener: Listener? = null
    /**
     * Built only when the Play billing service resolves; while null, every billingClient?. call
     * does nothing.
     */
    private var billingClient: BillingClient? = null
    /**
     * Replayed to any listener set later. Null means no billing result or fallback has been
     * recorded yet, so setListener opens a connection.
     */
    private var adsEnabled: Boolean? = null // null = unknown, true = enabled, false = removed

    // Cache of product details
    private val productDetailsMap = HashMap<String, ProductDetails>()

    /**
     * Passing null still runs the when, so it can also start a connection; a known state is
     * replayed by re-running onAdsEnabled/onAdsRemoved, which also writes AdsManager again.
     */
    fun setListener(listener: Listener?) {
        this.listener = listener
        // If we already know the state, notify immediately
        when (adsEnabled) {
            true -> onAdsEnabled()
            // Replays without relaunch, so attaching a listener never restarts the activity.
            false -> onAdsRemoved(false)
            null -> startBillingConnection(context)
        }
    }

    /**
     * Keeps billingClient and adsEnabled, so a later setListener replays a known state instead of
     * reconnecting.
     */
    fun disconnect() {
        billingClient?.endConnection()
        listener = null
    }

    /**
     * Called by the BillingClient when purchases are updated.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?,
    ) {
        val responseCode: Int = billingResult.responseCode
        // OK with a null list is also treated as failure; USER_CANCELED ends silently with no
        // error.
        if (responseCode != BillingClient.BillingResponseCode.OK || purchases == null) {
            if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                sendError(ErrorType.ALREADY_OWNED)
            }
            else if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
                sendError(ErrorType.PURCHASE_ERROR)
            }
            return
        }

        // The first bad signature ends the method, so remaining purchases are neither acknowledged
        // nor processed, and no error is sent.
        for (purchase in purchases) {
            val originalJson: String = purchase.originalJson
            val signature: String = purchase.signature
            if (!isValidSignature(originalJson, signature)) {
                Log.i("InAppBillingViewModel", "Purchase signature is bad: $purchase")
                return
            }
            acknowledgePurchase(purchase)
        }

        // Passing true means a confirmed premium purchase relaunches GinRummyActivity;
        // processPurchases checks each signature again.
        processPurchases(purchases, true)
    }

    private fun sendError(errorType: ErrorType) {
        postToMainThread {
            listener?.onError(errorType)
        }
    }

    /**
     * An IOException from key loading or verification counts as invalid; other exceptions
     * propagate.
     */
    private fun isValidSignature(signedData: String, signature: String): Boolean {
        try {

            return Security.verifyPurchase(KeyProvider.getKey(), signedData, signature)

        } catch (e: IOException) {
            Log.e("InAppBillingViewModel", "Got an exception trying to validate a purchase: $e")
            return false
        }
    }

    /**
     * Already-acknowledged purchases are skipped; the acknowledgement result is only logged.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        if (!purchase.isAcknowledged) {
            val acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            billingClient?.acknowledgePurchase(acknowledgePurchaseParams) {
                Log.d(LOG_TAG, "Purchase acknowledged $purchase result: $it")
            }
        }
    }

    /**
     * Example: [valid premium purchase] stores {premium id} and calls onAdsRemoved(removeAds); an
     * empty list stores an empty set and calls onAdsEnabled. An invalid purchase sends
     * INVALID_SIGNATURE and is not counted. Only each purchase's first product id is compared.
     */
    private fun processPurchases(purchases: List<Purchase>, removeAds: Boolean) {
        val productIds = mutableSetOf<String>()

        var adsConfirmedRemoved = false
        for (purchase in purchases) {
            val originalJson = purchase.originalJson
            val signature = purchase.signature
            if (!isValidSignature(originalJson, signature)) {
                sendError(ErrorType.INVALID_SIGNATURE)
                continue
            }
            productIds.addAll(purchase.products)
            if (purchase.products[0] == PREMIUM_PRODUCT_ID) {
                adsConfirmedRemoved = true
                onAdsRemoved(removeAds)
            }
        }
        // Written on every call, including when the set is empty.
        PrefUtils.setOwnedPurchaseProductIds(context, productIds)
        if (!adsConfirmedRemoved) {
            onAdsEnabled()
        }
    }

    private fun startBillingConnection(context: Context?) {
        // Without the Play billing service, AdsManager's current setting is republished, so
        // listeners still get a state.
        if (!isBillingAvailable(context)) {
            if (adsManager.isAdsEnabled()) {
                onAdsEnabled()
            } else {
                onAdsRemoved(false)
            }
            return
        }

        if (context == null) return

        // The library requires enablePendingPurchases before build(); this instance receives
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build()

        (billingClient as BillingClient).startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    listener?.onError(ErrorType.CONNECTION_ERROR)
                } else {
                    queryProductsAndPurchases()
                }
            }

            // Falls back to AdsManager's setting; no reconnect is attempted here.
            override fun onBillingServiceDisconnected() {
                Log.d(LOG_TAG, "disconnected")
                listener?.onError(ErrorType.CONNECTION_ERROR)
                if (adsManager.isAdsEnabled()) {
                    onAdsEnabled()
                } else {
                    onAdsRemoved(false)
                }
            }
        })
    }

    private fun createServiceIntent(): Intent {
        val serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        serviceIntent.setPackage("com.android.vending")
        return serviceIntent
    }

    /**
     * True only if some installed service answers the Play Store's billing bind intent.
     */
    private fun isBillingAvailable(context: Context?): Boolean {
        if (context == null) return false
        val packageManager = context.packageManager
        val list = packageManager.queryIntentServices(createServiceIntent(), 0)
        return list.isNotEmpty()
    }

    /**
     * The two queries run independently: product details only fill the cache for
     * launchPurchaseFlow, while the purchase result sets the ad state without a relaunch.
     */
    private fun queryProductsAndPurchases() {
        val productsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(PREMIUM_PRODUCT_ID)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
                    )
                )
                .build()

        billingClient?.queryProductDetailsAsync(productsParams) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                cacheProductDetails(productDetailsList)
            }
        }

        // Check purchases
        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()

        billingClient?.queryPurchasesAsync(queryPurchasesParams) { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Don't relaunch on startup if purchased, just update state
                processPurchases(purchases, false)
            }
        }
    }

    /**
     * Records the state for setListener to replay, persists it through AdsManager, then notifies
     * the listener.
     */
    private fun onAdsEnabled() {
        adsEnabled = true
        adsManager.setAdsEnabled(true)
        postToMainThread {
            listener?.onAdsEnabled()
        }
    }

    /**
     * With relaunch, GinRummyActivity starts as a new task that clears the old one;
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-Activity context.
     */
    private fun onAdsRemoved(relaunch: Boolean) {
        adsEnabled = false
        adsManager.setAdsEnabled(false)
        postToMainThread {
            listener?.onAdsRemoved()
            if (relaunch) {
                context.startActivity(
                    Intent(context, GinRummyActivity::class.java).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                )
            }
        }
    }

    /**
     * Keyed by product id; a later result overwrites an earlier entry for the same id.
     */
    private fun cacheProductDetails(detailsList: List<ProductDetails>) {
        for (details in detailsList) {
            productDetailsMap[details.productId] = details
        }
    }

    /**
     * Fails with PRODUCT_NOT_FOUND until a successful connection has cached the premium details;
     * the purchase outcome arrives later in onPurchasesUpdated.
     */
    fun launchPurchaseFlow(activity: Activity) {
        val productDetails = productDetailsMap[PREMIUM_PRODUCT_ID]

        if (productDetails == null) {
            sendError(ErrorType.PRODUCT_NOT_FOUND)
            return
        }

        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .build()

        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productParams))
            .build()

        val billingResult = billingClient?.launchBillingFlow(activity, flowParams)
        // A null billingClient yields null, which is not OK, so it also reports PURCHASE_ERROR.
        if (billingResult?.responseCode != BillingClient.BillingResponseCode.OK) {
            sendError(ErrorType.PURCHASE_ERROR)
        }
    }

    /**
     * Posts even when already on the main thread, so the block runs only after the current call
     * returns.
     */
    private fun postToMainThread(run: () -> Unit) {
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        handler?.post {
            run()
        }
    }

    companion object {

        private const val LOG_TAG = "InAppBilling"

        /**
         * The one product queried, bought and matched against in processPurchases.
         */
        private const val PREMIUM_PRODUCT_ID = "com.tesseract.ginrummyremoveads"
    }
}
