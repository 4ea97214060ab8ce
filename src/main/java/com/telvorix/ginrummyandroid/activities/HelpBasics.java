/*
 * Shows the basics help layout and asks the banner provider for a top banner, adding the view it
 * returns only when that view is non-null.
 */
package com.telvorix.ginrummyandroid.activities;

import android.os.Bundle;
import android.view.View;

import com.telvorix.ginrummyandroid.R;
import com.telvorix.ginrummyandroid.iab.BaseBannerActivity;

/**
 * The screen with the basics about the game
 */
public class HelpBasics extends BaseBannerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_2_basics);
    }

    /**
     * A null view from the provider adds nothing, leaving the screen without a banner.
     */
    private void onBannerLoaded(View view) {
        if (view != null) addBannerView(view);
    }

    @Override
    protected void setupBanner() {
        bannerProvider.loadTopBannerOnLoad(view -> onBannerLoaded(view));
    }
}
