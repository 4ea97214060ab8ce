/*
 * Hosts the settings screen layout and manages its ad banner: the container starts invisible and
 * is then shown with a fresh ad or hidden by the billing callbacks. Billing is looked up from Koin
 * and given this activity as its listener only when the shared config is enabled; each onCreate
 * also logs a settings-open analytics event.
 */
package com.telvorix.ginrummyandroid.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import com.telvorix.ginrummyandroid.R;
import com.telvorix.androidgamesdk.activities.ConfigHolder;
import com.telvorix.ginrummyandroid.ads.AdsManager;
import com.telvorix.ginrummyandroid.analytics.Analytics;
import com.telvorix.ginrummyandroid.iab.IabUtils;
import com.telvorix.ginrummyandroid.iab.InAppBilling;
import com.telvorix.ginrummyandroid.views.AdContainerLayout;

import org.koin.java.KoinJavaComponent;

public class GameSettingsActivity extends AppCompatActivity implements InAppBilling.Listener {

    private AdsManager adsManager;
    private AdContainerLayout adContainer;
    private InAppBilling inAppBilling;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onAdsRemoved() {
        // GONE, unlike INVISIBLE, removes the banner's space so the settings fill the screen.
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdsEnabled() {
        if (adContainer != null) {
            // The ad is requested before the container becomes visible.
            adContainer.loadAd();
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_settings_activity);
        adContainer = findViewById(R.id.adContainer);
        // Invisible rather than gone keeps the ad space in the layout until onAdsEnabled or onAdsRemoved
        // changes it.
        adContainer.setVisibility(View.INVISIBLE);
        adsManager = KoinJavaComponent.get(AdsManager.class);
        // When the config is disabled, inAppBilling stays null and this activity is not registered
        // for billing callbacks.
        if (ConfigHolder.getConfig().isEnabled()) {
            inAppBilling = KoinJavaComponent.get(InAppBilling.class);
            inAppBilling.setListener(this);
        }
        Analytics analytics = KoinJavaComponent.get(Analytics.class);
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
    public void onError(InAppBilling.ErrorType errorType) {
        // Billing errors are shown with this activity as the host.
        IabUtils.showError(this,errorType);
    }

}
