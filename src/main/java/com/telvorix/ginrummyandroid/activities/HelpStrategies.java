/*
 * Shows the strategies help layout and requests an MREC through the provider's listener variant,
 * adding the view it returns only when that view is non-null.
 */
package com.telvorix.ginrummyandroid.activities;

import android.os.Bundle;
import android.view.View;

import com.telvorix.ginrummyandroid.R;
import com.telvorix.ginrummyandroid.iab.BaseBannerActivity;

/**
 * Screen with strategies to help the user play the game
 */
public class HelpStrategies extends BaseBannerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_4_strategies);
    }

    /**
     * A null view from the provider adds nothing, leaving the screen without a banner.
     */
    private void onBannerLoaded(View view) {
        if (view != null) addBannerView(view);
    }

    @Override
    protected void setupBanner() {
        bannerProvider.loadMrecWithListener(view -> onBannerLoaded(view));
    }
}
