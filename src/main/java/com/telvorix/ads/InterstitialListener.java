/*
 * Told by MoPubInterstitialController when a load starts, an ad becomes ready, or loading fails.
 */
package com.telvorix.ads;

public interface InterstitialListener {

    void onAdLoading();

    void onAdReady();

    void onAdFailed();
}
