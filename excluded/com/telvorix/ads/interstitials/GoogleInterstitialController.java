/*
 * Adapts a Google Mobile Ads interstitial to AdController.InterstitialAd and registers itself with
 * the inherited controller at construction. The Google listener keeps an ad queued: closing an ad
 * or failing to load one triggers a new request. Load results are passed on to the
 * InterstitialListener. requestAd skips the request while a() reports true.
 */
package com.telvorix.ads.interstitials;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.telvorix.ads.AdController;
import com.telvorix.ads.InterstitialListener;

public class GoogleInterstitialController extends AdController implements AdController.InterstitialAd {
    // Fully qualified: the inherited AdController.InterstitialAd shadows the simple name
    private com.google.android.gms.ads.InterstitialAd googleInterstitialAd;
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            requestAd();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Requests again before reporting the failure; a null listener simply skips the
            // report.
            requestAd();
            if(listener != null) listener.onAdFailed();
        }

        @Override
        public void onAdLoaded() {
            if(listener != null) listener.onAdReady();
        }
    };
    private InterstitialListener listener;

    public GoogleInterstitialController(Context context, String adUnitId, InterstitialListener listener) {
        this.listener = listener;
        googleInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        googleInterstitialAd.setAdUnitId(adUnitId);
        googleInterstitialAd.setAdListener(adListener);
        // Registration happens only after the ad, its unit id and its listener are fully set up.
        setInterstitialAd(this);
    }

    /**
     * After this, show, isReady and load must not be called, since googleInterstitialAd is null.
     */
    @Override
    public void destroy() {
        googleInterstitialAd.setAdListener((AdListener)null);
        googleInterstitialAd = null;
    }

    @Override
    public void show() {
        // When a() reports true, b() is called; otherwise show falls back to requesting an ad.
        if(googleInterstitialAd.a()) {
            googleInterstitialAd.b();
        }
        else {
            requestAd();
        }
    }

    @Override
    public boolean isReady() {
        return googleInterstitialAd.a();
    }

    @Override
    public void load() {
        requestAd();
    }

    /**
     * Single request path for show, load and both listener callbacks; the a() guard keeps it from
     * replacing an ad while a() reports true.
     */
    @SuppressLint("MissingPermission")
    private void requestAd() {
        if(googleInterstitialAd.a()) return;
        googleInterstitialAd.loadAd(new AdRequest.Builder().b("186282FDB2B792C95BE43F397BDDAD1A").a());
    }
}
