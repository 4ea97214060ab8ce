/*
 * Hosts one banner view per provider, both inflated into this frame, and sends show, hide and load
 * to whichever provider is current. Inflation sets the provider to MOPUB, so listeners and loads
 * must come after onFinishInflate. Switching to ADMOB shows the AdMob view, tears down the MoPub
 * view and requests an AdMob ad. Switching back to MOPUB only shows the MoPub view, which then
 * needs loadAd with its unit id and size. destroy releases both views.
 */
package com.telvorix.ads.banners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubTrackedView;
import com.mopub.mobileads.MoPubView;
import com.telvorix.ads.R;

public class BannerAdView extends FrameLayout {
    private MoPubTrackedView mopubView;
    private AdView admobView;
    private BannerProvider bannerProvider;

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout is attached to this frame, so both views are found as its children below;
        // until this runs both view fields are null.
        LayoutInflater.from(getContext()).inflate(R.layout.banner_ad_view, this, true);
        mopubView = (MoPubTrackedView) findViewById(R.id.adview);
        admobView = (AdView) findViewById(R.id.googleAdView);
        bannerProvider = BannerProvider.MOPUB;
    }

    public void setBannerProvider(BannerProvider bannerProvider) {
        // The old value has to be compared before the field is overwritten; setting the same
        // provider again only stores it.
        final boolean bannerProviderChanged = this.bannerProvider != bannerProvider;
        this.bannerProvider = bannerProvider;
        if(bannerProviderChanged) {
            // Show the new provider's view; a switch to AdMob also releases the MoPub view and
            // requests a new ad
            show();
            if(bannerProvider == BannerProvider.ADMOB) {
                destroyMoPub();
                // AdMob takes no unit id, keywords or size; MoPub needs loadAd with its own.
                loadAd(null, null, 0, 0);
            }
        }
    }

    public BannerProvider getBannerProvider() {
        return bannerProvider;
    }

    public void setListeners(String adSlot, MoPubView.BannerAdListener mopubListener, AdListener googleListener) {
        mopubView.setAmazonDtbAppId(adSlot);
        mopubView.setBannerAdListener(mopubListener);
        admobView.setAdListener(googleListener);
    }

    /**
     * Branches on the current provider: MoPub gets the unit id first and then the keywords and
     * size, while the AdMob branch builds a fresh request and ignores all four arguments.
     */
    @SuppressLint("MissingPermission")
    public void loadAd(String adUnitId, String keywords, int adWidthDP, int adHeightDP) {
        if(bannerProvider == BannerProvider.MOPUB)  {
            mopubView.setAdUnitId(adUnitId);
            mopubView.loadAd(keywords, adWidthDP, adHeightDP);
        }
        else {
            final AdRequest adRequest = new AdRequest.Builder().b("186282FDB2B792C95BE43F397BDDAD1A").a();
            admobView.loadAd(adRequest);
        }
    }

    public void show() {
        // Only the current provider's view changes; the other view keeps whatever visibility it
        // already had.
        if(bannerProvider == BannerProvider.ADMOB) {
            admobView.setVisibility(VISIBLE);
        }
        else {
            mopubView.setVisibility(VISIBLE);
        }
    }

    public void hide() {
        if(bannerProvider == BannerProvider.ADMOB) {
            // INVISIBLE rather than GONE keeps the banner's layout space reserved.
            admobView.setVisibility(INVISIBLE);
        }
        else {
            mopubView.setVisibility(INVISIBLE);
        }
    }

    public void destroy() {
        // Both views are released whatever the current provider is, and each helper clears its
        // listener before tearing the view down.
        destroyMoPub();
        destroyAdMob();
    }

    private void destroyMoPub() {
        // The null check covers a destroy that runs before onFinishInflate has found the views.
        if(mopubView != null) {
            mopubView.setBannerAdListener(null);
            mopubView.destroy();
        }
    }

    private void destroyAdMob() {
        if(admobView != null) {
            admobView.setAdListener(null);
            admobView.c();
        }
    }
}
