/*
 * Robolectric tests for the launch screen: which activity the launcher intent opens, where each
 * home button leads, and the first-run work. That work covers counting launches, upgrading stored
 * data, asking for notifications, showing the email prompt and handling the upgrade link. Tests
 * prepare state in the app's and the ads SDK's shared preferences, the package manager and the
 * files directory before start() builds the screen, because the screen reads that state while it
 * starts. The rate prompt is checked through the fragment it adds under the tag
 * RateAppDialogFragment.
 */
package com.telvorix.ginrummyandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telvorix.ginrummy.GinRummyApp;
import com.telvorix.ginrummyandroid.R;
import com.telvorix.ginrummyandroid.ads.AdsManager;
import com.telvorix.ginrummyandroid.ads.IvoryHelper;
import com.telvorix.ginrummyandroid.iab.InAppBilling;
import com.telvorix.ginrummyandroid.opponents.OpponentsActivity;
import com.torverel.ivorysdk.core.Ivory_Java;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Robolectric gives each test a fresh application, so this field and the preferences read
     * through it start empty for every test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        GlobalContext.INSTANCE.stopKoin();
    }

    /**
     * Builds the home screen with the given intent and runs it to resumed. It then idles the main
     * looper so posted start-up work has finished before any check.
     */
    private GinRummyActivity start(Intent intent) {
        final GinRummyActivity home = Robolectric.buildActivity(GinRummyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private GinRummyActivity start() {
        // Uses the launcher intent for this package, the same one the first test checks resolves
        // to GinRummyActivity.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private void setLaunchCount(long count) {
        // commit() writes synchronously, so the count is stored before a screen started afterwards
        // reads it.
        app.getSharedPreferences("ivory_sdk", Context.MODE_PRIVATE).edit()
                .putLong(Ivory_Java.SystemMetrics.APPLICATION_LaunchCount, count).commit();
    }

    @Test
    public void appStartsToTheHomeScreenWithItsFiveWordedButtonsAndCountsTheLaunch() {
        assertTrue(app instanceof GinRummyApp);
        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GinRummyActivity.class.getName(), launch.getComponent().getClassName());

        final GinRummyActivity home = start();
        for (int id : new int[]{R.id.buttonPlay, R.id.buttonHelp, R.id.buttonOpponents, R.id.buttonSettings, R.id.buttonStats}) {
            final Button button = home.findViewById(id);
            assertTrue(button.isShown());
            assertTrue(button.getText().length() > 0);
        }
        // A fresh install started once reads a launch count of 1.
        assertEquals(1L, (long) Ivory_Java.Instance.Metrics.GetValueLong(Ivory_Java.SystemMetrics.APPLICATION_LaunchCount));
        // Remote config has loaded and allows the carousel.
        assertEquals(View.VISIBLE, home.findViewById(R.id.trumpetCarouselView).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.split_view).getVisibility());
    }

    @Test
    public void eachMenuButtonLeadsToItsScreen() {
        final GinRummyActivity home = start();
        final ShadowActivity shadow = shadowOf(home);
        final int[] buttons = {R.id.buttonPlay, R.id.buttonHelp, R.id.buttonOpponents, R.id.buttonSettings};
        final Class<?>[] screens = {GinRummyGameActivity.class, HelpActivity.class, OpponentsActivity.class, GameSettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.buttonStats).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StatsActivity.class.getName(),
                shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void onlyAnOkFromTheStatsScreenLeadsToTheRatePrompt() {
        // Everything the rate prompt waits for: a Play Store, ten launches and an old first launch.
        final PackageInfo store = new PackageInfo();
        // The package entry alone is enough for the store to count as installed here.
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        setLaunchCount(10);
        // The timestamp is in seconds: now / 1000 minus 4 * 24 * 3600 = 345600 seconds, which is
        // four days back.
        app.getSharedPreferences("ivory_sdk", Context.MODE_PRIVATE).edit()
                .putLong(Ivory_Java.SystemMetrics.APPLICATION_FirstLaunchSTimestamp,
                        System.currentTimeMillis() / 1000 - 4 * 24 * 3600).commit();
        final GinRummyActivity home = start();

        home.findViewById(R.id.buttonStats).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ShadowActivity.IntentForResult cancelled = shadowOf(home).getNextStartedActivityForResult();
        // The stats screen ends with RESULT_CANCELED, as on a back press, so the rate prompt must
        // stay away.
        shadowOf(home).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getFragmentManager().findFragmentByTag("RateAppDialogFragment"));

        home.findViewById(R.id.buttonStats).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ShadowActivity.IntentForResult ok = shadowOf(home).getNextStartedActivityForResult();
        // With every other condition already met, RESULT_OK is what brings up the prompt.
        shadowOf(home).receiveResult(ok.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getFragmentManager().findFragmentByTag("RateAppDialogFragment"));
    }

    @Test
    public void anUpgradeDeletesTheSavedGameOnceAndFirstRunSetsTheOpponentsUp() throws Exception {
        // A stored version other than the installed versionCode makes this start count as an
        // upgrade.
        app.getSharedPreferences("ginrummyprefs", 0).edit().putInt("Version", 15).commit();
        final File saved = new File(app.getFilesDir(), "savedgingame");
        saved.createNewFile();

        start();
        // The upgrade path deletes the saved game file and records the current versionCode, as the
        // next asserts show.
        assertFalse(saved.exists());
        final int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        assertEquals(versionCode, app.getSharedPreferences("ginrummyprefs", 0).getInt("Version", 0));
        assertTrue(GameSettings.isRatingsSetNew(app));
        // First-run opponent setup marks the ratings as set and gives the player a rating of 300.
        assertEquals(300, GameSettings.getPlayerRatingFor(app, "Player"));

        // The next launch of the same version keeps a saved game.
        saved.createNewFile();
        // The stored version now equals versionCode, so this start is no upgrade and the file
        // stays.
        start();
        assertTrue(saved.exists());
    }

    @Test
    public void theFirstLaunchAsksForNotificationsAndThenShowsTheEmailPrompt() {
        final GinRummyActivity home = start();
        // The first launch asks for POST_NOTIFICATIONS while the screen starts.
        final ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Grants the permission in the shadow, then delivers the result; 0 is
        // PackageManager.PERMISSION_GRANTED. The email prompt follows this result.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        final AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        final List<EditText> fields = new ArrayList<>();
        // The prompt's field has no known id, so the dialog's view tree is searched and the first
        // EditText found is used.
        collectEditTexts(prompt.getWindow().getDecorView(), fields);
        fields.get(0).setText("player@example.com");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(prompt.isShowing());
        // The positive button closes the prompt and stores the address in the SDK preferences
        // under user_email.
        assertEquals("player@example.com",
                app.getSharedPreferences("ivory_sdk", Context.MODE_PRIVATE).getString("user_email", null));
    }

    @Test
    public void theFirstLaunchShowsTheEmailPromptAlsoWhenIvoryIsReadyBeforeTheHomeScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Runs the consent step before the home screen exists, so the screen starts with the SDK
        // already ready, and the prompt must still appear.
        KoinJavaComponent.<IvoryHelper>get(IvoryHelper.class).requestConsent();
        shadowOf(Looper.getMainLooper()).idle();

        start();
        final AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
        final List<EditText> fields = new ArrayList<>();
        collectEditTexts(prompt.getWindow().getDecorView(), fields);
        assertFalse(fields.isEmpty());
    }

    @Test
    public void notificationsAreAskedOnlyOnEveryFifthLaunch() {
        setLaunchCount(2);
        // A stored count of 2 leads to no permission request.
        assertNull(shadowOf(start()).getLastRequestedPermission());
        setLaunchCount(5);
        // A stored count of 5 leads to one.
        assertNotNull(shadowOf(start()).getLastRequestedPermission());
    }

    @Test
    public void anUpgradeLinkStartsThePurchaseFlowWhichLeavesTheAdsOn() {
        // Billing errors reported through the listener are collected here; the two ad callbacks
        // are left empty.
        final List<InAppBilling.ErrorType> errors = new ArrayList<>();
        final InAppBilling billing = KoinJavaComponent.get(InAppBilling.class);
        billing.setListener(new InAppBilling.Listener() {
            @Override
            public void onAdsRemoved() {
            }

            @Override
            public void onAdsEnabled() {
            }

            @Override
            public void onError(InAppBilling.ErrorType errorType) {
                errors.add(errorType);
            }
        });
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("ginrummy://upgrade"), app, GinRummyActivity.class));
        assertEquals(1, errors.size());
        assertTrue(KoinJavaComponent.<AdsManager>get(AdsManager.class).isAdsEnabled());
    }

    /**
     * Walks depth-first in child order, so the list follows the order of views in the tree. A view
     * that is neither an EditText nor a ViewGroup is skipped.
     */
    private static void collectEditTexts(View view, List<EditText> into) {
        if (view instanceof EditText) {
            into.add((EditText) view);
        } else if (view instanceof android.view.ViewGroup) {
            final android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectEditTexts(group.getChildAt(i), into);
            }
        }
    }
}
