package com.telvorix.ginrummyandroid.activities;

import android.app.Activity;
import android.content.Context;

import com.telvorix.ads.AdController;
import com.telvorix.ads.InterstitialListener;
import com.telvorix.ads.MoPubInterstitialController;
import com.telvorix.ads.banners.SessionDurationTracker;
import com.telvorix.ads.interstitials.GoogleInterstitialController;

/**
 * Starts on MoPub and may switch once to Google; either way, callbacks come back through this
 * wrapper.
 */
public class InterstitialControllerWrapper implements InterstitialListener {
    private AdListener listener;
    private AdController controller;
    private String adUnitId;
    private Context context;
    // Set when an ad was ready; the controllers load again only once a ready ad is used up
    private boolean adReady;

    public InterstitialControllerWrapper(Activity context, String moPubAdUnitId, AdListener listener, String amazonAppId, String amazonSlotId, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;
        this.controller = new MoPubInterstitialController(context, moPubAdUnitId, this, amazonAppId, amazonSlotId);
    }

    public static InterstitialControllerWrapper create(Activity context, String moPubAdUnitId, AdListener listener, String amazonAppId, String amazonSlotId, String adUnitId) {
        return new InterstitialControllerWrapper(context, moPubAdUnitId, listener, amazonAppId, amazonSlotId, adUnitId);
    }

    public void setRefreshInterval(int interval) {
        controller.setRetryCount(interval);
    }

    public void loadAd() {
        controller.showAd();
    }

    public void release() {
        controller.destroy();
    }

    @Override
    public void onAdLoading() {
        // A load that follows a ready ad means that ad was shown and closed; any other load is
        // no dismissal
        if(adReady && listener != null) listener.onAdDismissed();
        adReady = false;
    }

    @Override
    public void onAdReady() {
        adReady = true;
        if(listener != null)  listener.onAdLoaded();
    }

    @Override
    public void onAdFailed() {
        // The activity hears of the failure before the controller is swapped.
        if(listener != null)  listener.onAdFailed();
        // After five minutes of session time, fall back from MoPub to Google interstitials
        if(controller instanceof MoPubInterstitialController) {
            if (SessionDurationTracker.getInstance().getElapsedMillis() >= 5 * 60 * 1000) {
                controller.destroy();
                // The replacement is only constructed here; nothing is loaded until it is asked
                // to.
                controller = new GoogleInterstitialController(context, adUnitId, this);
            }
        }
    }
}
