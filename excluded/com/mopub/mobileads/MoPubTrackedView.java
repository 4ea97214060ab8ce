/*
 * Extends MoPubView so that each load first goes through a request on the com.amazon.device.ads
 * loader, hands the response string to MoPub as keywords, and then reports ad lifecycle steps to
 * an optional AdTracker. The override a(String, Map) classifies the ad class name into an AdEvent,
 * stores it in lastEvent along with the Clickthrough-Url extra, and calls onEvent. The other
 * overrides report that stored event as loaded, clicked or failed. Every tracker call, and the
 * recording of lastEvent itself, is skipped while no tracker is set.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import java.util.Map;

public class MoPubTrackedView extends MoPubView {
    /**
     * Key read from the server extras in a(String, Map); when the extras lack it, clickthroughUrl
     * becomes null rather than staying empty.
     */
    public static final String CLICKTHROUGH_URL = "Clickthrough-Url";
    private static final String logTag = "MoPubTrackedView";
    public enum AdEvent {
        UNKNOWN,
        ADMOB_AD,
        MOPUB_AD,
        MILLENIAL_AD,
        INMOBI_AD,
        MILLENIAL_AD_INTERSTISIAL,
        ADMOB_AD_INTERSTISIAL,
        HTML_BANNER,
    }

    public interface AdTracker {
        void onEvent(AdEvent event);
        void onAdLoaded(AdEvent event, String clickthroughUrl);
        void onAdFailed(AdEvent event, MoPubErrorCode error);
        void onAdClicked(AdEvent event);
    }

    private String clickthroughUrl = "";
    private AdTracker adTracker;
    /**
     * Starts as UNKNOWN, so loaded, clicked or failed reports that arrive before any a(String,
     * Map) call carry UNKNOWN.
     */
    private AdEvent lastEvent = AdEvent.UNKNOWN;
    public MoPubTrackedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAmazonDtbAppId(String dtbAppId){
        com.amazon.device.ads.b.a(dtbAppId, getContext().getApplicationContext());
    }

    public void loadAd(String slotId, int width, int height) {
        setAutorefreshEnabled(false);
        final com.amazon.device.ads.e dtbAdLoader = new com.amazon.device.ads.e(getContext());
        final com.amazon.device.ads.g slot = new com.amazon.device.ads.g(width, height, slotId);
        dtbAdLoader.a(new com.amazon.device.ads.g[]{slot});
        dtbAdLoader.a(30);
        // Both callbacks end in loadAdWithKeywords, so a MoPub load follows whether the request
        // succeeds or fails; only success supplies keywords, taken from the response's f().
        dtbAdLoader.a(new com.amazon.device.ads.d() {
            @Override
            public void onSuccess(com.amazon.device.ads.f dtbAdResponse) {
                loadAdWithKeywords(dtbAdResponse.f());
            }

            @Override
            public void onFailure(com.amazon.device.ads.a dtbError) {
                onBidFailed();
            }
        });
    }

    private void onBidFailed() {
        loadAdWithKeywords(null);
    }

    private void loadAdWithKeywords(String keywords) {
        // Keywords are set before loadAd so that this load uses them; after a failed request they
        // are set to null.
        setKeywords(keywords);
        loadAd();
    }


    @Override
    protected void a(String adViewClassName, Map<String, String> serverExtras) {
        super.a(adViewClassName, serverExtras);
        // Without a tracker neither lastEvent nor clickthroughUrl is updated, so a tracker
        // attached later still sees the values recorded before it was set.
        if(adTracker != null) {
            clickthroughUrl = serverExtras.get(CLICKTHROUGH_URL);
            AdEvent event = resolveAdEvent(adViewClassName);
            setLastEvent(event);
            adTracker.onEvent(event);
        }
    }

    @Override
    protected void a() {
        super.a();
        if(adTracker != null) {
            adTracker.onAdLoaded(lastEvent, getClickthroughUrl());
        }
    }


    private String getClickthroughUrl() {
        return clickthroughUrl;
    }

    @Override
    protected void b() {
        super.b();
        if(adTracker != null) {
            adTracker.onAdClicked(lastEvent);
        }
    }

    @Override
    protected void a(MoPubErrorCode errorCode) {
        super.a(errorCode);
        if(adTracker != null) {
            adTracker.onAdFailed(lastEvent, errorCode);
        }
    }

    /**
     * Substring tests run in order and the first match wins; for example
     * "com.mopub.mobileads.GooglePlayServicesBanner" gives ADMOB_AD, while a null or unmatched
     * name gives UNKNOWN.
     */
    private AdEvent resolveAdEvent(String name) {
        Log.d(logTag, "AdEvent: "+name);
        if(name != null){
            if(name.contains("GooglePlayServicesBanner")) {
                return AdEvent.ADMOB_AD;
            }
            else if(name.contains("MillennialBanner")) {
                return AdEvent.MILLENIAL_AD;
            }
            else if(name.contains("MillennialInterstitial")) {
                return AdEvent.MILLENIAL_AD_INTERSTISIAL;
            }
            else if(name.contains("GoogleAdMobInterstitial")) {
                return AdEvent.ADMOB_AD_INTERSTISIAL;
            }
            else if(name.contains("HtmlBanner")) {
                return AdEvent.HTML_BANNER;
            }
            else if(name.contains("InmobiBannerCustomEvent")) {
                return AdEvent.INMOBI_AD;
            }
        }
        return AdEvent.UNKNOWN;
    }

    public AdTracker getAdTracker() {
        return adTracker;
    }

    public void setAdTracker(AdTracker adTracker) {
        this.adTracker = adTracker;
    }

    public AdEvent getLastEvent() {
        return lastEvent;
    }

    private void setLastEvent(AdEvent lastEvent) {
        this.lastEvent = lastEvent;
    }
}
