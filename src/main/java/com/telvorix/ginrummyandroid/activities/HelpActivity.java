/*
 * Shows the help menu with four buttons: three open help screens and one starts a game with the
 * playAIMatch extra set to true. Each chosen intent is passed to AdsManager's screen-change notice
 * as a callback that starts it. No banner is set up here.
 */
package com.telvorix.ginrummyandroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvorix.ginrummyandroid.R;
import com.telvorix.ginrummyandroid.ads.AdsManager;
import com.telvorix.ginrummyandroid.iab.BaseBannerActivity;

import org.koin.java.KoinJavaComponent;

public class HelpActivity extends BaseBannerActivity implements View.OnClickListener {

    private AdsManager adsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_1_intro);
        findViewById(R.id.buttonBasics).setOnClickListener(this);
        findViewById(R.id.buttonGameTypes).setOnClickListener(this);
        findViewById(R.id.buttonStrategies).setOnClickListener(this);
        findViewById(R.id.buttonAIMatch).setOnClickListener(this);
        adsManager = KoinJavaComponent.get(AdsManager.class);
    }

    @Override
    protected void setupBanner() {

    }

    @Override
    public void onClick(View v) {

        // Stays null for an unknown view id, and the null check below then skips both the ad call
        // and the start.
        final Intent intent;
        final int id = v.getId();

        if (id == R.id.buttonBasics) {
            intent = new Intent(this, HelpBasics.class);
        } else if (id == R.id.buttonGameTypes) {
            intent = new Intent(this, HelpGameTypes.class);
        } else if (id == R.id.buttonStrategies) {
            intent = new Intent(this, HelpStrategies.class);
        } else if (id == R.id.buttonAIMatch) {
            intent = new Intent(this, GinRummyGameActivity.class);
            intent.putExtra("playAIMatch", true);
        } else {
            intent = null;
        }

        // The start runs only when AdsManager invokes the callback.
        if(intent != null) adsManager.notifyScreenChanged(()->openActivity(intent));
    }

    private void openActivity(final Intent intent){
        startActivity(intent);
    }

}
