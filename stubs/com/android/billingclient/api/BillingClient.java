// Stand-in for Google Play Billing: connects, finds the products asked for, owns nothing and never sells; only a test's own call to deliverPurchase sets a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public interface AcknowledgePurchaseResponseListener {
        void onAcknowledgePurchaseResponse(BillingResult billingResult);
    }

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
    }

    private static final int ITEM_NOT_OWNED = 8;
    private static final List<Purchase> owned = new CopyOnWriteArrayList<>();
    private static final List<BillingClient> connected = new CopyOnWriteArrayList<>();
    private static Context store;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** The store's state belongs to the application: a new application starts with none. */
    public static Builder newBuilder(Context context) {
        Context app = context.getApplicationContext();
        if (app != store) {
            store = app;
            owned.clear();
            connected.clear();
        }
        return new Builder();
    }

    /**
     * For tests only: the store reports a bought purchase with this JSON and signature to every
     * connected client's listener, and lists it as owned from then on. Throws for invalid JSON.
     */
    public static void deliverPurchase(String originalJson, String signature) throws org.json.JSONException {
        Purchase purchase = new Purchase(originalJson, signature);
        owned.add(purchase);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        for (BillingClient client : connected) {
            client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
        }
    }

    /**
     * Setup finishes at once on the caller's thread, and onBillingServiceDisconnected is never
     * called; the library connects to the Play service asynchronously.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connected.add(this);
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
        connected.remove(this);
    }

    /**
     * Every requested ID gets a details object, even one with no product behind it, and the
     * product type is ignored; the library returns details only for products that exist in the
     * Play Console.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId));
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (params.productType.equals(purchase.getProductType())) purchases.add(purchase);
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = ITEM_NOT_OWNED;
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                code = BillingResponseCode.OK;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(code));
    }

    /** The flow opens, and the user leaves it without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Pending purchases need no setup here: none are ever made. */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * A null listener is accepted here; the library's build throws IllegalArgumentException
         * when no purchases listener is set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
