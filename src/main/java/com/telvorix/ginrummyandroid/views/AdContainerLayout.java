/*
 * Hosts a banner ad slot plus a house ad and a close button, inflated into this frame once it
 * finishes inflating from XML. initViews, run from onFinishInflate, gets InAppBilling and
 * AdsManager from Koin and wires both the close button and the house ad to start the purchase
 * flow. loadAd asks AdsManager for a banner view, and showAd then moves that view into the inner
 * container and calls showBanner. loadAd and the listener setters need initViews to have run
 * first, because the fields stay null until it does.
 */
package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvorix.ginrummyandroid.R;
import com.telvorix.ginrummyandroid.ads.AdsManager;
import com.telvorix.ginrummyandroid.house_ads.HouseAdView;
import com.telvorix.ginrummyandroid.iab.InAppBilling;

import helpers.ContextHelper;

import org.koin.java.KoinJavaComponent;

public class AdContainerLayout extends FrameLayout {

    private InAppBilling inAppBilling;
    private HouseAdView houseAdView;
    protected AdsManager adsManager;
    private ImageButton closeButton;
    protected FrameLayout adContainer;

    public AdContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.ad_container_layout, this);
        inAppBilling = KoinJavaComponent.get(InAppBilling.class);
        adsManager = KoinJavaComponent.get(AdsManager.class);
        adContainer = findViewById(R.id.adViewContainer);
        closeButton = findViewById(R.id.closeButton);
        houseAdView = findViewById(R.id.houseAdView);
        houseAdView.initialize();
        setupListeners();
    }

    public void onAdDismissed() {
    }

    public void loadAd() {
        adsManager.loadBanner(this::showAd);
    }

    /**
     * A view can have only one parent, and addView throws if the child is still attached, so the
     * banner's old parent is emptied first; removeAllViews drops every child of that parent, not
     * just the banner.
     */
    private void showAd(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }

        // Clearing the container keeps at most one banner in it when loadAd runs more than once.
        adContainer.removeAllViews();
        final FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        adContainer.addView(view, lp);
        adContainer.setVisibility(View.VISIBLE);
        adsManager.showBanner();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setOnHouseAdClickListener(View.OnClickListener listener) {
        houseAdView.setOnClickListener(listener);
    }

    private void onHouseAdClicked(View view) {
        inAppBilling.launchPurchaseFlow(ContextHelper.getActivity(getContext()));
    }

    /**
     * The close button gets the same listener as the house ad, so tapping close also launches the
     * purchase flow instead of hiding this layout.
     */
    private void setupListeners() {
        setVisibility(View.VISIBLE);
        OnClickListener listener = this::onHouseAdClicked;
        setOnCloseButtonClickListener(listener);
        setOnHouseAdClickListener(listener);
    }
}
