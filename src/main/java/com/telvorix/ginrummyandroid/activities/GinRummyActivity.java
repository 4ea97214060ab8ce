/*
 * Runs the home screen: onCreate wires five menu buttons, the carousel, one-time version and
 * rating migrations, helpers fetched from Koin, the activity-result launcher and the banner
 * listener, then tries the launch intent's links before falling back to an email prompt. Play and
 * Stats clicks go through AdsManager, which receives the screen start as a callback. When the
 * consent-and-initialize request calls back, the code either shows the first-launch email prompt
 * (permission already held) or may request notification permission, after which
 * onRequestPermissionsResult shows it. Both paths share the firstLaunch flag, so the prompt runs
 * at most once per activity instance.
 */
package com.telvorix.ginrummyandroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import banner.BannerStateNotifier;

import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.trumpet.ui.carousel.TrumpetCarouselView;
import com.telvorix.androidgamesdk.activities.GameApp;
import com.telvorix.ginrummyandroid.AndroidData;
import com.telvorix.ginrummyandroid.R;
import com.telvorix.ginrummyandroid.ads.AdsManager;
import com.telvorix.ginrummyandroid.ads.IvoryHelper;
import com.telvorix.ginrummyandroid.ads.PermissionsHelper;
import com.telvorix.ginrummyandroid.ai.AIFactory;
import com.telvorix.ginrummyandroid.email.EmailCollectionHelper;
import com.telvorix.ginrummyandroid.iab.BaseBannerActivity;
import com.telvorix.ginrummyandroid.iab.InAppBilling;
import com.telvorix.ginrummyandroid.opponents.OpponentsActivity;
import com.telvorix.ginrummyandroid.rateprompt.RateHelper;
import com.telvorix.ginrummyandroid.remoteconfig.RemoteConfig;
import com.telvorix.ginrummyandroid.trumpet.TrumpetHelper;

import deeplink.DeepLinkHandler;

import org.koin.java.KoinJavaComponent;

import kotlin.Unit;

import routing.IntentRouter;

/**
 * This is the main activity of the gin rummy game
 * This is the home screen where you can change game settings, play a game, view the rules etc
 */
public class GinRummyActivity extends BaseBannerActivity implements View.OnClickListener, BannerStateNotifier.BannerStateListener {

    /**
     * Fetched from Koin in onCreate; onClick and onAdsReady use it, so they rely on onCreate
     * having run first.
     */
    private AdsManager adsManager;

    /**
     * Checks and requests notification permission, and receives the permission result forwarded
     * from onRequestPermissionsResult.
     */
    private PermissionsHelper permissionsHelper;

    private EmailCollectionHelper emailCollectionHelper;

    /**
     * Cleared by runPendingEmailCollection once it shows the prompt, which keeps the ready
     * callback and the permission result from both showing it.
     */
    private boolean firstLaunch = false;

    private TrumpetCarouselView carouselView;
    /**
     * Registered in onCreate, before the activity starts, as registerForActivityResult requires;
     * only the Stats screen uses it, and its result goes to onRateResult.
     */
    private ActivityResultLauncher<Intent> activityLauncher;

    /**
     * Tries the launch intent's handlers in order and stops at the first that claims it: deep
     * link, then router, then a data URI whose host is exactly upgrade, which opens the purchase
     * flow. Returns false when none applies, including an intent with no data URI, so onCreate
     * shows the email prompt instead.
     */
    private boolean handleIntentLinks() {
        if (DeepLinkHandler.handleIntent(this, getIntent())) {
            return true;
        }
        if (IntentRouter.route(this, getIntent())) {
            return true;
        }
        Uri uri = getIntent().getData();
        if (uri == null) return false;
        if ("upgrade".equals(uri.getHost())) {
            final InAppBilling inAppBilling = KoinJavaComponent.get(InAppBilling.class);
            inAppBilling.launchPurchaseFlow(this);
            return true;
        }
        return false;
    }

    /**
     * Adjust settings for devices without android.app.WallpaperInfo
     */
    private void applyDeviceSettings()
    {
        //Check whether android.app.WallpaperInfo is available
        try {
            // Any exception from the lookup, not only ClassNotFoundException, takes the fallback
            // branch.
            Class.forName("android.app.WallpaperInfo");
        } catch (Exception e) {
            //If not, store the high quality setting with its default
            final boolean hq = GameSettings.isHighQuality(this, false);
            GameSettings.setHighQuality(this, hq);
        }
    }

    /**
     * With notification permission held, it goes straight to the pending email prompt; without it,
     * the prompt waits for onRequestPermissionsResult, which only happens on launches that request
     * permission.
     */
    private void requestPermissionsOrRate() {
        if (permissionsHelper.hasNotificationPermission(this)) {
            runPendingEmailCollection();
        } else {
            // Permissions are requested on the first launch and every fifth launch
            final long app_launches = Ivory_Java.Instance.Metrics.GetValueLong(Ivory_Java.SystemMetrics.APPLICATION_LaunchCount);
            // For example launch counts 1, 5, 10 and 15 request permission, while 2, 3, 4 and 6 do
            // nothing, leaving the email prompt pending.
            if (app_launches == 1 || (app_launches % 5) == 0) {
                permissionsHelper.requestNotificationPermission(this);
            }
        }
    }


    /**
     * Clears the flag before showing the prompt, so a second call from the other path does
     * nothing.
     */
    private void runPendingEmailCollection() {
        if (firstLaunch) {
            firstLaunch = false;
            emailCollectionHelper.showEmailPrompt(this);
        }
    }


    private void startActivityNow(final Intent intent) {
        startActivity(intent);
    }

    /**
     * Goes through the launcher rather than startActivity so the returned result reaches
     * onRateResult.
     */
    private void launchForResult(final Intent intent) {
        activityLauncher.launch(intent);
    }

    @Override
    protected void setupBanner() {
        // The frame may be absent from the layout; when present, its layout params are cast to
        // MarginLayoutParams and the top margin is set from the home_banner_top_margin dimension.
        final View container = findViewById(R.id.bannerAdFrame);
        if (container != null) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            marginLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.home_banner_top_margin);
            container.setLayoutParams(marginLayoutParams);
        }
    }

    // region BannerStateListener methods
    @Override
    public void onInterstitialShown() {

    }
    @Override
    public void onBannerImpression() {

    }
    @Override
    public void onBannerLoadFailed() {
    }
    @Override
    public void onBannerLoaded() {
    }
    /**
     * Shown and hidden both re-run the base class's updateBannerLayout; the other ad events need
     * no action on this screen.
     */
    @Override
    public void onBannerShown() {
        updateBannerLayout();
    }
    @Override
    public void onBannerHidden() {
        updateBannerLayout();
    }
    @Override
    public void onRewardedClosed() {
    }

    @Override
    public void onRewardedLoaded() {
    }

    @Override
    public void onInterstitialClosed() {
    }

    @Override
    public void onInterstitialLoaded() {

    }

    @Override
    public void onBannerClicked() {

    }
    //endregion


    @Override
    public void onAdsReady() {
        adsManager.registerListeners();
        super.onAdsReady();
    }

    /**
     * Play and Stats hand their start to AdsManager as a callback, which decides when it runs;
     * Help, Opponents and Settings start at once, and any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.buttonPlay) {

            final Intent intent = new Intent(getApplicationContext(), GinRummyGameActivity.class);
            // The intent is built now but started only when AdsManager invokes the callback.
            adsManager.notifyMainMenuPlay(()->startActivityNow(intent));

        } else if (id == R.id.buttonHelp) {

            startActivity(new Intent(this, HelpActivity.class));

        } else if (id == R.id.buttonOpponents) {

            startActivity(new Intent(this, OpponentsActivity.class));

        } else if (id == R.id.buttonSettings) {

            startActivity(new Intent(this, GameSettingsActivity.class));

        } else if (id == R.id.buttonStats) {

            final Intent intent = new Intent(this, StatsActivity.class);
            // Stats is launched for a result; a RESULT_OK return leads onRateResult to the rate
            // prompt.
            adsManager.notifyMainMenuStats(
                    ()->launchForResult(intent)
            );

        }
    }

    /**
     * Carousel and split view always share one visibility; INVISIBLE rather than GONE keeps their
     * space in the layout.
     */
    private void updateCarouselVisibility(final RemoteConfig remoteConfig) {
        if (remoteConfig.isTrumpetPlacement1Enabled()) {
            carouselView.setVisibility(View.VISIBLE);
            findViewById(R.id.split_view).setVisibility(View.VISIBLE);
        } else {
            carouselView.setVisibility(View.INVISIBLE);
            findViewById(R.id.split_view).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adapts the ready callback, which expects a Unit result, to the permission-or-email step.
     */
    private Unit onIvoryReady() {
        requestPermissionsOrRate();
        return null;
    }

    private void onRateResult(final ActivityResult result) {
        // Any other code, such as RESULT_CANCELED from back navigation, leaves the rate prompt
        // alone.
        if (result.getResultCode() == Activity.RESULT_OK) RateHelper.promptIfEligible(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_home_screen);
        //Initialize main menu buttons
        findViewById(R.id.buttonPlay).setOnClickListener(this);
        findViewById(R.id.buttonHelp).setOnClickListener(this);
        findViewById(R.id.buttonStats).setOnClickListener(this);
        findViewById(R.id.buttonOpponents).setOnClickListener(this);
        findViewById(R.id.buttonSettings).setOnClickListener(this);

        //Initialize the carousel
        carouselView = findViewById(R.id.trumpetCarouselView);
        TrumpetHelper.INSTANCE.prepareCarousel(carouselView, GinRummyActivity.this);
        carouselView.G("home");
        // Visibility is applied only after remote configuration is initialized, so the carousel
        // keeps its layout state until then.
        final RemoteConfig remoteConfig = KoinJavaComponent.get(RemoteConfig.class);
        remoteConfig.whenInitialized(
                ()-> updateCarouselVisibility(remoteConfig)
        );

        //Perform upgrades
        final SharedPreferences prefs = getSharedPreferences("ginrummyprefs", 0);
        // A missing Version key reads as 0, so a fresh install counts as an upgrade from 0.
        int storedVersion = (prefs.getInt("Version", 0));
        int currentVersion;
        final PackageManager manager = getPackageManager();
        try {

            final PackageInfo info = manager.getPackageInfo(GameApp.packageName, 0);
            currentVersion = info.versionCode;
            // Any change in either direction counts as an upgrade, not only an increase.
            if (storedVersion != currentVersion) {

                // commit writes synchronously, so the new version is stored before the saved game
                // file is deleted.
                prefs
                        .edit()
                        .putInt("Version", info.versionCode)
                        .commit();
                // Runs on every version change, so no saved game file from the previous version
                // remains.
                deleteFile("savedgingame");

                //Update player rating from local storage if upgraded from <= 15
                if (storedVersion <= 15) {
                    final AndroidData data = new AndroidData(this);
                    // If the data fails to open, no rating is migrated.
                    if (data.open()) {
                        final int playerRating = data.currentRating();
                        // Only raises the rating: a stored 1500 replaces a setting of 1400, while
                        // a stored 1300 leaves it.
                        if (playerRating > GameSettings.getPlayerRating(this)) {
                            GameSettings.setRating(this, playerRating);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Runs on every creation, after the upgrade step.
        applyDeviceSettings();

        //Initialize ai settings on first run
        if (!GameSettings.isRatingsSetNew(this)) {
            // The flag is set after initializing, so opponent settings are set up only on a
            // creation where it is still false.
            AIFactory.INSTANCE.initOpponentSettings(this);
            GameSettings.setRatingsSetNew(this, true);
        }

        // Initialize helpers
        adsManager = KoinJavaComponent.get(AdsManager.class);
        permissionsHelper = KoinJavaComponent.get(PermissionsHelper.class);
        emailCollectionHelper = KoinJavaComponent.get(EmailCollectionHelper.class);
        // True only when Ivory counts this as launch 1; runPendingEmailCollection consumes it. Set
        // first, since the callback below runs at once when Ivory is ready already.
        firstLaunch = Ivory_Java.Instance.Metrics.GetValueLong(Ivory_Java.SystemMetrics.APPLICATION_LaunchCount) == 1;
        KoinJavaComponent.<IvoryHelper>get(IvoryHelper.class).requestConsentAndInitializeModules(this::onIvoryReady);

        // Register activity result callback
        activityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onRateResult
        );

        //Listen for banner state changes
        BannerStateNotifier.getInstance(this).addListener(this);

        // Fall back to email collection if no deep link was handled
        if (!handleIntentLinks()) emailCollectionHelper.showEmailPromptIfEligible(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the addListener call in onCreate so the notifier no longer calls this destroyed
        // activity.
        BannerStateNotifier.getInstance(this).removeListener(this);
        final InAppBilling inAppBilling = KoinJavaComponent.get(InAppBilling.class);
        inAppBilling.disconnect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a pause before onCreate assigned the carousel; onResume uses the
        // same guard.
        if (carouselView != null) {
            carouselView.K();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper sees the result first; the pending first-launch email prompt then runs
        // whatever the outcome.
        permissionsHelper.onRequestPermissionsResult(this, requestCode);
        runPendingEmailCollection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (carouselView != null) {
            carouselView.L();
        }
    }
}
