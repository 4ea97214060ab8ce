/*
 * Runs a MoPub interstitial through a retry loop with growing delays, with a com.amazon.device.ads
 * request before each load. The requestObservable chain sleeps for retryDelayMs and then calls
 * requestAmazonBids; either outcome ends in loadAdWithKeywords, which loads the interstitial
 * unless the previous load was too recent. MoPub callbacks maintain adReady, which isReady returns
 * to AdController.showAd, and a dismissal or failure calls requestObservable.b() again.
 * retryDelayMs doubles with each load and drops back to 500 once a loaded interstitial reports
 * ready.
 */
package com.telvorix.ads;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.device.ads.d;
import com.amazon.device.ads.f;
import com.amazon.device.ads.g;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Acts as its own InterstitialAd, so AdController.showAd calls back into show, isReady and load
 * on this same object.
 */
public class MoPubInterstitialController extends AdController implements MoPubInterstitial.InterstitialAdListener,
        AdController.InterstitialAd {

    private MoPubInterstitial mopubInterstitial = null;

    private boolean adReady;
    private InterstitialListener listener;

    private static int defaultDelayMs = 500;
    /**
     * Starting at 500, three loads with no ready ad leave it at 4000, so the chain's next sleep
     * lasts 4000 ms.
     */
    private AtomicLong retryDelayMs = new AtomicLong(defaultDelayMs);
    private long lastRequestTime;

    private io.reactivex.b.b pendingRequest;

    /**
     * The sleep reads the delay when the callable runs, so a delay doubled by the previous load
     * spaces out the next attempt.
     */
    private io.reactivex.b_2<AdRequest> requestObservable = io.reactivex.b_2.a(new Callable<AdRequest>() {
        @Override
        public AdRequest call() throws Exception {
            return buildRequest();
        }

        private AdRequest buildRequest() throws Exception {
            Log.e("MoPubInterstitial", Thread.currentThread().getName());
            Thread.sleep(retryDelayMs.get());
            return new AdRequest();
        }
    })
            .b(io.reactivex.f.a.a())
            .a(io.reactivex.a.b.a.a())
            .a(new io.reactivex.c.e<AdRequest, AdRequest>() {
                @Override
                public AdRequest a(AdRequest adRequest) throws Exception {
                    // Bids are requested only while the interstitial still has a listener; destroy
                    // clears it, so a chain still running after destroy stops here.
                    if (mopubInterstitial != null & mopubInterstitial.getInterstitialAdListener() != null) {
                        requestAmazonBids();
                    }
                    return adRequest;
                }
            });

    private String amazonSlotId;

    /**
     * The listener and slot id are stored before initInterstitial, because setInterstitialAd
     * inside it already calls load, which reaches the chain that reads amazonSlotId.
     */
    public MoPubInterstitialController(Activity activity, String adUnitId, InterstitialListener listener, String amazonSlotId, String amazonAppId) {
        this.listener = listener;
        this.amazonSlotId = amazonSlotId;
        if (!MoPub.isSdkInitialized()) {
            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(adUnitId).build();
            MoPub.initializeSdk(activity, sdkConfiguration, null);
        }
        initInterstitial(activity, adUnitId);
        com.amazon.device.ads.b.a(amazonAppId, activity.getApplicationContext());
        setRetryCount(5);
    }

    private void initInterstitial(Activity activity, String adUnitId) {
        mopubInterstitial = new MoPubInterstitial(activity, adUnitId);
        mopubInterstitial.setInterstitialAdListener(this);
        setInterstitialAd(this);
    }

    @Override
    public void destroy() {
        if(pendingRequest != null && !pendingRequest.K_()) {
            pendingRequest.a();
        }
        // Cleared so that isReady reports false after destroy.
        adReady = false;
        if (mopubInterstitial != null) {
            mopubInterstitial.destroy();
            mopubInterstitial.setInterstitialAdListener(null);
        }
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial arg0) {
        adReady = false;
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial arg0) {
        adReady = false;
        requestObservable.b();
    }

    private void requestAmazonBids() {
        final com.amazon.device.ads.e dtbAdLoader = new com.amazon.device.ads.e();
        g slot = new g.a(amazonSlotId);
        dtbAdLoader.a(new g[]{slot});
        dtbAdLoader.a(new d() {
            @Override
            public void onSuccess(f dtbAdResponse) {
                loadAdWithKeywords(dtbAdResponse.f());
            }

            @Override
            public void onFailure(com.amazon.device.ads.a dtbError) {
                loadAdFallback();
            }
        });
    }

    private void loadAdFallback() {
        loadAdWithKeywords(null);
    }

    // Requests inside the back-off window are rescheduled; each real request doubles the delay.
    private void loadAdWithKeywords(String keywords) {
        Log.d("MoPub", "Requesting ad.");
        // With lastRequestTime at 10000 and the delay already doubled to 1000, a call at 10400
        // falls inside the window ending at 11000 and goes back through requestObservable, whose
        // sleep is then 1000 ms. The first call always passes because lastRequestTime starts at 0.
        if (lastRequestTime > 0 && SystemClock.uptimeMillis() < lastRequestTime + retryDelayMs.get()) {
            pendingRequest = requestObservable.b();
            return;
        }
        lastRequestTime = SystemClock.uptimeMillis();
        // The delay doubles before the load, so the window the next call checks is already twice
        // the delay this request waited.
        retryDelayMs.getAndAdd(retryDelayMs.get());
        // Cleared before loading so that isReady is false while the new ad loads.
        adReady = false;
        mopubInterstitial.setKeywords(keywords);
        mopubInterstitial.load();
        if (listener != null) {
            listener.onAdLoading();
        }
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial arg0, MoPubErrorCode arg1) {
        // A failure re-enters the chain without resetting the delay, so consecutive failures keep
        // doubling the wait.
        requestObservable.b();
        if (listener != null) {
            listener.onAdFailed();
        }
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // A loaded callback whose interstitial is not ready changes nothing: adReady stays false
        // and the delay keeps its doubled value.
        if (interstitial.isReady()) {
            retryDelayMs.set(defaultDelayMs);
            adReady = true;
            if (listener != null) {
                listener.onAdReady();
            }
        }
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial arg0) {
        adReady = false;
    }

    /**
     * AdController.showAd calls this only after isReady returned true; onInterstitialShown clears
     * adReady afterwards.
     */
    @Override
    public void show() {
        Log.d("MoPub", "displayAd()");
        mopubInterstitial.show();
    }

    @Override
    public boolean isReady() {
        Log.d("MoPub", "isReady() " + adReady);
        return adReady;
    }

    @Override
    public void load() {
        Log.d("MoPub", "loadAd()");
        requestObservable.b();
    }

    private class AdRequest {}
}
