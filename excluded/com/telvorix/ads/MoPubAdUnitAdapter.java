/*
 * Wraps a MoPubView as an AdUnit that acts as its own banner listener and forwards loads and
 * failures to a single AdListener. setAdListener installs both and must run before any banner
 * callback, because the handlers call adListener directly.
 */
package com.telvorix.ads;

import android.util.Log;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MoPubAdUnitAdapter extends MoPubView implements MoPubView.BannerAdListener, AdUnit {

    private AdListener adListener;

    protected MoPubAdUnitAdapter() {
        super(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A width under 2 pixels, for example 1, is reported as a failure, which turns autorefresh
        // off; layout still proceeds afterwards.
        if((right - left) < 2) {
            onBannerFailed(this, null);
            Log.e("MoPubAdUnitAdapter", "Layout too small.");
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    public void getAd() {
        setAutorefreshEnabled(true);
        loadAd();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
        this.setBannerAdListener(this);
    }

    public AdListener getAdListener(){
        return this.adListener;
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        adListener.onAdLoaded(banner);
    }

    public View getView() {
        return this;
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        setAutorefreshEnabled(false);
        // Failures reach the listener as onAdFailed(null, 0), without the banner or the MoPub
        // error code; getAd turns autorefresh back on.
        adListener.onAdFailed(null, 0);
    }

    @Override
    public void onBannerClicked(MoPubView banner) {

    }

    @Override
    public void onBannerExpanded(MoPubView banner) {

    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {

    }
}
