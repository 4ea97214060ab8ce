package com.telvorix.ginrummyandroid.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import wrapper.ContextWrapperFactory;

import com.applovin.mediation.adapters.mobilefuse.R;
import com.telvorix.androidgamesdk.activities.ConfigHolder;
import com.telvorix.ginrummyandroid.ads.AdsManager;
import com.telvorix.ginrummyandroid.analytics.Analytics;
import com.telvorix.ginrummyandroid.iab.IabUtils;
import com.telvorix.ginrummyandroid.iab.InAppBilling;
import com.telvorix.ginrummyandroid.views.AdContainerLayout;

import locator.ServiceLocator;

/**
 * This extends AppCompatActivity directly, so it wraps its base context itself instead of through
 * BaseActivity.
 */
public class GameSettingsActivity extends AppCompatActivity implements InAppBilling.Listener {

    private AdsManager adsManager;
    private AdContainerLayout adContainer;
    private InAppBilling inAppBilling;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapperFactory.wrap(newBase));
    }

    @Override
    public void hideAds() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void showAds() {
        if (adContainer != null) {
            adContainer.loadAd();
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558508);
        adContainer = (AdContainerLayout)findViewById(R.id.adContainer);
        // Invisible rather than gone keeps the ad space in the layout until showAds or hideAds
        // changes it.
        adContainer.setVisibility(View.INVISIBLE);
        adsManager = ServiceLocator.get(AdsManager.class);
        // Billing is set up only when the config is enabled. Otherwise inAppBilling stays null and
        // this activity gets no billing callbacks.
        if (ConfigHolder.getConfig().isEnabled()) {
            inAppBilling = ServiceLocator.get(InAppBilling.class);
            inAppBilling.setListener2(this);
        }
        Analytics analytics = ServiceLocator.get(Analytics.class);
        analytics.logSettingsOpen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adContainer != null) {
            adContainer.onAdDismissed();
        }
    }

    @Override
    public void onBillingError(InAppBilling.ErrorType errorType) {
        IabUtils.showError(this,errorType);
    }

}
