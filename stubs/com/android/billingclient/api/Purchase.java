// Stand-in for Google Play Billing: a purchase read from its JSON ("productId" or "productIds", "purchaseToken", "acknowledged", optional "type").
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;
    /**
     * The stub client's acknowledgePurchase sets this on the stored object; the library's Purchase
     * only reads its JSON, so acknowledging changes no object already held.
     */
    boolean acknowledged;

    Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
        this.acknowledged = json.optBoolean("acknowledged", false);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken", json.optString("token"));
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) products.add(ids.optString(i));
        if (json.has("productId")) products.add(json.optString("productId"));
        return products;
    }

    String getProductType() {
        return json.optString("type", BillingClient.ProductType.INAPP);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
