package com.telvorix.ginrummyandroid.iab;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvorix.ginrummyandroid.R;
import com.telvorix.ginrummyandroid.activities.BaseActivity;
import com.telvorix.ginrummyandroid.ads.AdsManager;
import com.telvorix.ginrummyandroid.ads.IvoryHelper;

import org.koin.java.KoinJavaComponent;

import kotlin.Unit;

/**
 * Base of the screens that carry a banner. Once a screen's own onCreate has set its views up, the
 * banner is set up, and onAdsReady follows when the ads platform is ready.
 */
public abstract class BaseBannerActivity extends BaseActivity {

    protected AdsManager adsManager;
    // The help pages load their banners through this, and the stats screen reports its clicks to it.
    protected AdsManager bannerProvider;
    protected AdsManager bannerController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        adsManager = KoinJavaComponent.get(AdsManager.class);
        bannerProvider = adsManager;
        bannerController = adsManager;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupBanner();
        onActivitySetup();
        // Asked only now, so a subclass's fields are set when onAdsReady runs.
        KoinJavaComponent.<IvoryHelper>get(IvoryHelper.class).requestConsentAndInitializeModules(() -> {
            onAdsReady();
            return Unit.INSTANCE;
        });
    }

    /**
     * By default the screen gets the normal banner while ads are on.
     */
    protected void setupBanner() {
        if (adsManager.isAdsEnabled()) {
            adsManager.loadBanner(view -> {
                if (view != null) {
                    addBannerView(view);
                }
            });
        }
    }

    /**
     * The banner frame takes room only while ads are on.
     */
    protected void updateBannerLayout() {
        final View frame = findViewById(R.id.bannerAdFrame);
        if (frame != null) {
            frame.setVisibility(adsManager.isAdsEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    public void onAdsReady() {
        if (adsManager.isAdsEnabled()) {
            adsManager.showBanner();
        }
    }

    /**
     * Puts the banner into the screen's banner frame, or at the bottom of the screen when it has
     * none.
     */
    protected void addBannerView(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        final View frame = findViewById(R.id.bannerAdFrame);
        if (frame instanceof ViewGroup) {
            ((ViewGroup) frame).removeAllViews();
            ((ViewGroup) frame).addView(view);
        } else {
            final ViewGroup content = findViewById(android.R.id.content);
            content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        onBannerReady();
    }

    protected void onBannerReady() {
    }

    public void onActivitySetup() {
    }
}
