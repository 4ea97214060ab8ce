/*
 * Robolectric tests of the app-wide services that Koin provides around the game screens: remote
 * config, the ads manager, analytics, the platform's broadcast and file providers, and the
 * tracking reporter. Each test takes its service from the container the application set up and
 * drives it through the ads platform's Java API. It then checks what comes out through platform
 * event listeners or through messages logged under a tag. idle runs queued main-looper work so
 * posted callbacks have landed before the asserts, and tearDown stops Koin after each test.
 */
package com.telvorix.ginrummyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.core.content.FileProvider;

import com.telvorix.ginrummyandroid.activities.TrackingReporter;
import com.telvorix.ginrummyandroid.ads.AdsManager;
import com.telvorix.ginrummyandroid.ads.IvoryHelper;
import com.telvorix.ginrummyandroid.analytics.Analytics;
import com.telvorix.ginrummyandroid.analytics.GameType;
import com.telvorix.ginrummyandroid.remoteconfig.RemoteConfig;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.torverel.trumpet.broadcasts.MM_ContentProvider;

import io.torverel.commons.android.MM_FileProvider;
import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BesideScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        GlobalContext.INSTANCE.stopKoin();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects only the message text of each log entry that ShadowLog recorded under one tag.
     */
    private static List<String> logs(String tag) {
        final List<String> messages = new ArrayList<>();
        ShadowLog.getLogsForTag(tag).forEach(l -> messages.add(l.msg));
        return messages;
    }

    @Test
    public void remoteConfigIsAppliedAtStartAndRunsEachListenerOnce() {
        final RemoteConfig config = KoinJavaComponent.get(RemoteConfig.class);
        assertTrue(config.isInitialized());
        final int[] runs = {0};
        // Registered after the config is already initialized. The count of 1 below means the
        // listener runs exactly once in all, even across the repeated Initialize.
        config.whenInitialized(() -> runs[0]++);
        // A later module start sends Initialized/Applied again; the listeners do not run twice.
        Ivory_Java.Instance.RemoteConfigs.Initialize();
        assertEquals(1, runs[0]);
        assertEquals(5, config.getTrumpetNativeAdsFrequency());
        assertTrue(config.isTrumpetPlacement2Enabled());
    }

    @Test
    public void adsManagerEmitsItsEventsCallsBackAndGetsBannersFromTheLoadedEvents() {
        final AdsManager ads = KoinJavaComponent.get(AdsManager.class);
        final List<String> emitted = new ArrayList<>();
        Ivory_Java.Instance.Events.AddSystemEventListener("opponent_selected", (name, data) -> emitted.add(name));
        final int[] done = {0};
        // Both counts reach 1 once the looper is idle: the call emits one opponent_selected
        // platform event and also runs its completion.
        ads.notifyOpponentSelected(() -> done[0]++);
        idle();
        assertEquals(1, done[0]);
        assertEquals(1, emitted.size());

        final View[] mrec = {null};
        // The MREC request gets its view during the consent and module start, so the callback is
        // checked only after that start and an idle.
        ads.loadMrec(view -> mrec[0] = view);
        KoinJavaComponent.<IvoryHelper>get(IvoryHelper.class).requestConsentAndInitializeModules(() -> Unit.INSTANCE);
        idle();
        assertNotNull(mrec[0]);

        // With ads off the completion still runs, but nothing is emitted.
        ads.setAdsEnabled(false);
        ads.notifyOpponentSelected(() -> done[0]++);
        ads.notifyEndGameExit(() -> done[0]++);
        idle();
        // done reaches 3: one from the first call and one from each of the two calls with ads off,
        // while emitted stays at the single earlier event.
        assertEquals(3, done[0]);
        assertEquals(1, emitted.size());
    }

    @Test
    public void analyticsEventsReachThePlatformAndErrorsNeedPerformanceConsent() throws Exception {
        final Analytics analytics = KoinJavaComponent.get(Analytics.class);
        // Each call is expected in the platform's log under the tag Ivory as "event", the name and
        // any parameters as JSON, with GameType.TOURNAMENT written as tournament.
        analytics.logNewGame("Bob", GameType.TOURNAMENT);
        analytics.logSettingsOpen();
        final List<String> events = logs("Ivory");
        assertTrue(events.toString(), events.contains("event new_game {\"opponent\":\"Bob\",\"game_type\":\"tournament\"}"));
        assertTrue(events.toString(), events.contains("event settings_open"));

        // Before performance consent, analytics.j logs nothing under the error-report tag. After
        // the config grants that consent and the consent process runs, the same call logs exactly
        // one entry.
        analytics.j("broken");
        assertTrue(logs("Crashlytics").isEmpty());
        Ivory_Java.Instance.LoadConfig("{\"consents\":{\"Performance\":true}}");
        PlatformHelper.Instance.StartConsentProcess(done -> { });
        analytics.j("broken");
        assertEquals(1, logs("Crashlytics").size());
    }

    @Test
    public void providersStartWithTheAppAndTrackingFollowsTheErrorReportingSetting() throws Exception {
        // As the app starts, the platform attaches the manifest's providers to the application
        // (Robolectric leaves that to the test); the SEND broadcast then reaches the platform's events.
        new MM_ContentProvider().attachInfo(app, app.getPackageManager().getProviderInfo(new ComponentName(app, MM_ContentProvider.class), 0));
        final List<String> emitted = new ArrayList<>();
        Ivory_Java.Instance.Events.AddSystemEventListener("promo_opened", (name, data) -> emitted.add(name));
        app.sendBroadcast(new Intent("com.torverel.ivorysdk.SEND").putExtra("event", "promo_opened"));
        idle();
        assertEquals(1, emitted.size());

        // Five bytes are written so that the platform file provider, under the authority it
        // builds, can be checked for serving the file with its name and a size of 5.
        final File file = new File(app.getFilesDir(), "share.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        final Uri uri = FileProvider.getUriForFile(app, MM_FileProvider.Companion.buildAuthority(app), file);
        try (Cursor served = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(served.moveToFirst());
            assertEquals("share.txt", served.getString(served.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(5L, served.getLong(served.getColumnIndex(OpenableColumns.SIZE)));
        }

        // Without the error-reporting preference, one event logs once under the analytics tag.
        // After the preference is turned on and initialize runs again, another event adds no
        // entry, so the count stays at 1.
        TrackingReporter.initialize(app);
        TrackingReporter.getInstance().logEvent("shared");
        assertEquals(1, logs("FirebaseAnalytics").size());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_errorreporting", true).commit();
        TrackingReporter.initialize(app);
        TrackingReporter.getInstance().logEvent("shared");
        assertEquals(1, logs("FirebaseAnalytics").size());
    }
}
