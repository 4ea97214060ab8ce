/*
 * Robolectric tests for the settings screen and what hangs off it. They cover the name and
 * reset-stats dialogs backed by the game database, game preferences and the rate prompt, and the
 * about entries that open the store, policy, terms, privacy center and mail app. They also cover
 * the ad container with its purchase flow. Helpers open the screen, look preferences up by key in
 * the GameSettings fragment, fake the store app on the package manager and count rows straight
 * from gamedata.db. Several tests first reset state kept for the whole process, such as the
 * database helper's static fields or Koin, because each test gets a new application.
 */
package com.telvorix.ginrummyandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.android.billingclient.api.BillingClient;
import com.telvorix.androidgamesdk.activities.GameApp;
import com.telvorix.ginrummyandroid.AndroidData;
import com.telvorix.ginrummyandroid.R;
import com.telvorix.ginrummyandroid.ads.AdsManager;
import com.telvorix.ginrummyandroid.ads.IvoryHelper;
import com.telvorix.ginrummyandroid.ads.PrivacyCenterActivity;
import com.telvorix.ginrummyandroid.preferences.PrefUtils;
import com.telvorix.ginrummyandroid.views.AdContainerLayout;
import com.torverel.ivorysdk.core.Ivory_Java;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() {
        GlobalContext.INSTANCE.stopKoin();
    }

    /**
     * Runs everything queued on the main looper, such as work posted by clicks and dialogs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GameSettingsActivity open() {
        // setup() takes the activity through create, start and resume; the idle then lets posted
        // start-up work finish.
        final GameSettingsActivity activity = Robolectric.buildActivity(GameSettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    private static Preference pref(GameSettingsActivity activity, String key) {
        // The preferences live in the GameSettings fragment placed in settings_fragment.
        // findPreference returns null for a key that is not in it.
        final GameSettings settings = (GameSettings) activity.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
        return settings.findPreference(key);
    }

    /** The rate prompt and billing look for the store app. */
    private static void installStore() {
        final PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        // An application info with the same package name goes along, so lookups that read it from
        // the package entry find one.
        vending.applicationInfo = new ApplicationInfo();
        vending.applicationInfo.packageName = vending.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(vending);
    }

    private static long count(Context context, String sql) {
        // Opens the database read-only on each call and closes the cursor and database through
        // try-with-resources. The query must return a single number in its first row.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("gamedata.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void nameDialogRenamesThePlayerAndResetStatsAsksBeforeClearingTheStats() throws Exception {
        // AsyncTasks then run straight away on the calling thread, so database work is done by the
        // time each click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The database helper is kept for the process; a new application needs a new one.
        for (String field : new String[]{"instance", "database"}) {
            // Nulls the static instance and database fields by reflection, so the helper opens
            // gamedata.db again for this test's application.
            final Field f = Class.forName("com.telvorix.ginrummyandroid.AndroidData$DatabaseHelper").getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
        final GameSettingsActivity activity = open();
        pref(activity, "pref_username").performClick();
        final Dialog rename = ShadowDialog.getLatestDialog();
        final EditText field = rename.findViewById(R.id.id_newusernametext);
        // The dialog starts filled with the current name, which is Player on a fresh install.
        assertEquals("Player", field.getText().toString());
        field.setText("Alice");
        rename.findViewById(R.id.button1).performClick();
        idle();
        assertEquals("Alice", GameSettings.getUsername(activity));
        // The rename reaches the database too: the player's row, id 1, now holds the new name.
        assertEquals(1, count(activity, "SELECT count(*) FROM PlayerTable WHERE PlayerID = 1 AND PlayerName = 'Alice'"));

        final AndroidData data = new AndroidData(activity);
        data.open();
        // One game with one hand is written directly, giving reset stats something to clear.
        data.insertHand(new Object[]{data.insertGame(), 10, 0, 1, 1});
        data.release();
        pref(activity, "pref_resetstats").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_no).performClick();
        // Choosing No leaves the game table as it was.
        idle();
        assertEquals(1, count(activity, "SELECT count(*) FROM GameTable"));
        pref(activity, "pref_resetstats").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
        idle();
        // Choosing Yes clears games and hands together.
        assertEquals(0, count(activity, "SELECT count(*) FROM GameTable"));
        assertEquals(0, count(activity, "SELECT count(*) FROM HandTable"));
    }

    @Test
    public void gamePreferencesAreStoredForTheNextGameAndReachTheRatePrompt() {
        final Context app = RuntimeEnvironment.getApplication();
        // Twenty launches and a first launch at timestamp 0, together with the store installed
        // below, set up the conditions the rate prompt checks.
        app.getSharedPreferences("ivory_sdk", Context.MODE_PRIVATE).edit()
                .putLong("APPLICATION_LaunchCount", 20).putLong("APPLICATION_FirstLaunchSTimestamp", 0).commit();
        installStore();
        final GameSettingsActivity activity = open();
        final ListPreference matchType = (ListPreference) pref(activity, "pref_matchtype");
        final ListPreference delay = (ListPreference) pref(activity, "pref_discarddelay");
        final CheckBoxPreference passing = (CheckBoxPreference) pref(activity, "pref_passing");
        // As the list dialog does when an entry is picked.
        if (matchType.callChangeListener("2")) matchType.setValue("2");
        if (delay.callChangeListener("1500")) delay.setValue("1500");
        passing.performClick();
        // The list values are stored as strings yet read back here as ints, 2 and 1500.
        assertEquals(2, GameSettings.getIntPref(app, "pref_matchtype", 0));
        assertEquals(1500, GameSettings.getIntPref(app, "pref_discarddelay", 0));
        assertTrue(GameSettings.getBooleanPref(app, "pref_passing", false));
        idle();
        // After the idle, the preference changes have brought up the rate prompt fragment.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("RateAppDialogFragment"));

        final CheckBoxPreference errors = (CheckBoxPreference) pref(activity, "pref_errorreporting");
        errors.performClick();
        assertTrue(errors.isChecked());
        // Checking error reporting turns tracking off.
        assertTrue(GameSettings.isTrackingDisabled(app));
    }

    @Test
    public void aboutEntriesOpenTheStorePrivacyTermsAndContactPages() {
        final Context app = RuntimeEnvironment.getApplication();
        final GameSettingsActivity activity = open();
        pref(activity, "pref_rateus").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Rate us opens the store's market URI for this package.
        assertEquals("market://details?id=" + GameApp.packageName, started.getDataString());
        // With checkActivities on, the shadow refuses intents that no installed activity resolves.
        // The market link resolves to none here, so the second click records no start and the test
        // carries on.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pref(activity, "pref_rateus").performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        pref(activity, "privacy").performClick();
        // The policy dialog's message includes the privacy policy URL taken from the SDK.
        final AlertDialog policy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) policy.findViewById(android.R.id.message)).getText().toString()
                .contains(Ivory_Java.ConsentHelper.GetPrivacyPolicyURL()));

        pref(activity, "terms").performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        final Preference center = pref(activity, "privacy_center");
        // The entry's title comes from the SDK's privacy center text.
        assertEquals(Ivory_Java.ConsentHelper.GetPrivacyCenterText(), center.getTitle().toString());
        center.performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyCenterActivity.class.getName(), started.getComponent().getClassName());
        final PrivacyCenterActivity privacy = Robolectric.buildActivity(PrivacyCenterActivity.class, started).setup().get();
        // The privacy center hosts its page as a DialogFragment tagged privacy_center; dismissing
        // it finishes the activity.
        final DialogFragment page = (DialogFragment) privacy.getSupportFragmentManager().findFragmentByTag("privacy_center");
        assertTrue(page.getDialog().isShowing());
        page.dismiss();
        idle();
        assertTrue(privacy.isFinishing());

        final ComponentName mail = new ComponentName("mail.app", "mail.app.Compose");
        // Registers an app with a mailto SENDTO filter, so the contact intent resolves to an
        // activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        final IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, mailto);
        // An owned product id is stored so the mail body can be checked for it, along with the SDK
        // user id.
        PrefUtils.INSTANCE.setOwnedPurchaseProductIds(app, Collections.singleton("some.product"));
        pref(activity, "contact_us").performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        final String body = started.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("some.product"));
        assertTrue(body.contains(Ivory_Java.Instance.UserProfile.GetUserId()));

        assertFalse(pref(activity, "copyright").isEnabled());
    }

    @Test
    public void thePrivacyCenterKeepsOnePageWhenTurned() {
        final ActivityController<PrivacyCenterActivity> controller =
                Robolectric.buildActivity(PrivacyCenterActivity.class).setup();
        // recreate() goes through the same teardown and restore as turning the screen, and the
        // restored page must not be joined by a second one.
        controller.recreate();
        idle();
        final PrivacyCenterActivity privacy = controller.get();
        assertEquals(1, privacy.getSupportFragmentManager().getFragments().size());
        assertFalse(privacy.isFinishing());
        ((DialogFragment) privacy.getSupportFragmentManager().findFragmentByTag("privacy_center")).dismiss();
        idle();
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void adsShowWhileUnpaidAndThePurchaseFlowLeavesThemOn() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // The ads platform is started once the consent step is over, as the home screen does.
        KoinJavaComponent.<IvoryHelper>get(IvoryHelper.class).requestConsentAndInitializeModules(() -> Unit.INSTANCE);
        idle();
        GameSettingsActivity activity = open();
        final AdContainerLayout ads = activity.findViewById(R.id.adContainer);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // The SDK's banner view sits in a frame whose parent is this screen's ad container.
        assertSame(ads, ((ViewGroup) Ivory_Java.Instance.Ads.GetBannerView("banner").getParent()).getParent());
        // No store service: the product is unknown and the user is told.
        ads.findViewById(R.id.closeButton).performClick();
        idle();
        // The toast carries the product-not-found string.
        assertEquals(activity.getString(R.string.iab_product_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(KoinJavaComponent.<AdsManager>get(AdsManager.class).isAdsEnabled());
    }

    @Test
    public void withAStoreTheFlowEndsUnpaidAndAPurchaseFailingTheSignatureCheckLeavesTheAds() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        installStore();
        final ComponentName store = new ComponentName("com.android.vending", "com.android.vending.BillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        // Registers the store's billing service for the BIND action, so binding to it can resolve.
        shadowOf(app.getPackageManager()).addIntentFilterForService(store,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        // Started again, now with the store on the device.
        GlobalContext.INSTANCE.stopKoin();
        // Runs the application's start-up again after stopping Koin, so the new container is built
        // with the store present.
        app.onCreate();
        final GameSettingsActivity activity = open();
        final AdContainerLayout ads = activity.findViewById(R.id.adContainer);
        ads.findViewById(R.id.houseAdView).performClick();
        idle();
        // This time the product is found, so no toast appears.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Delivers a purchase of the remove-ads product whose signature does not pass the check.
        BillingClient.deliverPurchase("{\"productId\":\"com.tesseract.ginrummyremoveads\",\"purchaseToken\":\"t\"}", "c2lnbmF0dXJl");
        idle();
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(KoinJavaComponent.<AdsManager>get(AdsManager.class).isAdsEnabled());
        // The rejected purchase leaves no owned product stored.
        assertNull(PrefUtils.INSTANCE.getOwnedPurchaseProductIds(app));
    }
}
