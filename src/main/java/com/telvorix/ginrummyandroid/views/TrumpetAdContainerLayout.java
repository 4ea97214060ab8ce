/*
 * Ad container that asks the ads manager for a forced banner load. When the callback delivers the
 * ad view, it is placed centred at full width in the container, the container is made visible and
 * the manager is told to show the banner.
 */
package com.telvorix.ginrummyandroid.views;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TrumpetAdContainerLayout extends AdContainerLayout {

    private void addAdView(View adView) {
        ViewGroup viewParent = (ViewGroup) adView.getParent();
        // A view can have only one parent, so it is detached first; clearing that parent removes
        // any sibling views as well.
        if(viewParent != null) {
            viewParent.removeAllViews();
        }
        adContainer.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        adContainer.addView(adView, params);
        adContainer.setVisibility(View.VISIBLE);
        adsManager.showBanner();
    }

    @Override
    public void loadAd() {
        adsManager.loadBannerForced(adView -> addAdView(adView), true);
    }

    protected TrumpetAdContainerLayout() {
        super(null, null);
    }
}
