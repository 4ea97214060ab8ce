/*
 * Robolectric tests for RateHelper.promptIfEligible and the rate dialog, which it adds to
 * GinRummyActivity as a fragment tagged "RateAppDialogFragment". setUp makes a user who passes
 * every rule: a Play Store package is installed, and the SDK's preferences record 10 launches and
 * a first launch four days ago, stored in seconds. The tests then press each dialog button and
 * shift one stored value at a time: the last and second-last prompt times in "ratingPrefs", the
 * crash time, the launch count, the install age, the last interstitial time and whether the store
 * is present. Each shifted value shows on which side of a rule's limit the prompt appears.
 */
package com.telvorix.ginrummyandroid.rateprompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.telvorix.ginrummyandroid.R;
import com.telvorix.ginrummyandroid.activities.GinRummyActivity;
import com.telvorix.ginrummyandroid.utils.ExceptionHandler;
import com.torverel.ivorysdk.core.Ivory_Java;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    /**
     * Durations in milliseconds, matching System.currentTimeMillis.
     */
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private Application app;
    private GinRummyActivity home;
    private SharedPreferences ratingPrefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        final PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        // A user who installed four days ago and has launched the app ten times.
        app.getSharedPreferences("ivory_sdk", Context.MODE_PRIVATE).edit()
                .putLong(Ivory_Java.SystemMetrics.APPLICATION_LaunchCount, 10L)
                .putLong(Ivory_Java.SystemMetrics.APPLICATION_FirstLaunchSTimestamp,
                        (System.currentTimeMillis() - 4 * DAY) / 1000L)
                .commit();
        ratingPrefs = app.getSharedPreferences("ratingPrefs", Context.MODE_PRIVATE);
        home = Robolectric.buildActivity(GinRummyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        GlobalContext.INSTANCE.stopKoin();
    }

    /**
     * Runs pending main-looper work so a committed dialog fragment is attached, then returns it,
     * or null when no dialog was shown.
     */
    private Fragment promptShown() {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getFragmentManager().findFragmentByTag("RateAppDialogFragment");
    }

    /**
     * Asks for a prompt and returns whether a dialog appeared. The dialog is removed with
     * commitNow rather than through a button, so no button's effect is recorded, and the repeated
     * true results in thePromptWaitsForEachOfItsRules depend on that.
     */
    private boolean prompts() {
        RateHelper.promptIfEligible(home);
        final Fragment dialog = promptShown();
        if (dialog != null) home.getFragmentManager().beginTransaction().remove(dialog).commitNow();
        return dialog != null;
    }

    /**
     * Clears both prompt timestamps so that the spacing rules do not block the next step of a
     * test.
     */
    private void forgetPrompts() {
        ratingPrefs.edit().remove("lastPromptTimestamp").remove("secondLastPromptTimestamp").commit();
    }

    @Test
    public void returningFromStatsShowsTheDialogWhoseButtonsSendFeedbackCloseAndRate() {
        home.findViewById(R.id.buttonStats).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent stats = shadowOf(home).getNextStartedActivityForResult().intent;
        // Handing a RESULT_OK back from the stats screen is what makes the home screen check for a
        // prompt.
        shadowOf(home).receiveResult(stats, Activity.RESULT_OK, null);
        // Drains every intent started so far, so that the next getNextStartedActivity returns only
        // the mail intent sent by the feedback button.
        while (shadowOf(home).getNextStartedActivity() != null) { }
        Fragment dialog = promptShown();
        assertNotNull(dialog);

        // Feedback opens the mail app with the support address.
        final IntentFilter mailFilter = new IntentFilter(Intent.ACTION_SENDTO);
        // Without an activity registered for this mailto filter, the SENDTO intent would have
        // nothing to resolve to.
        mailFilter.addDataScheme("mailto");
        mailFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("mail.app", "mail.app.Compose"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("mail.app", "mail.app.Compose"), mailFilter);
        dialog.getView().findViewById(R.id.feedback_button).performClick();
        final Intent sent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:contact@publisher.example", sent.getDataString());
        // Feedback also dismisses the dialog.
        assertNull(promptShown());

        // Close only closes.
        forgetPrompts();
        RateHelper.promptIfEligible(home);
        dialog = promptShown();
        dialog.getView().findViewById(R.id.close_button).performClick();
        assertNull(promptShown());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Rate asks Play's review library for the in-app review flow; from then on an eligible
        // prompt goes straight to that flow, without the dialog.
        forgetPrompts();
        RateHelper.promptIfEligible(home);
        promptShown().getView().findViewById(R.id.rate_button).performClick();
        assertNull(promptShown());
        assertEquals(1, reviewRequests());
        // The rate press recorded a prompt time, so a call made at once is blocked by the one-week
        // gap and sends no second request.
        assertFalse(prompts());
        assertEquals(1, reviewRequests());
        // Eight days puts the last prompt past the one-week gap, so the review flow is requested
        // again (count 2) without showing the dialog.
        ratingPrefs.edit().putLong("lastPromptTimestamp", System.currentTimeMillis() - 8 * DAY).commit();
        assertFalse(prompts());
        assertEquals(2, reviewRequests());
    }

    /**
     * Closing records a prompt time, so an immediate second call shows nothing. After the last
     * time is moved back 8 days a second dialog appears, and closing it leaves the earlier of the
     * two prompts only days old. The half-year rule then blocks the third call even though the
     * last prompt is again 8 days back.
     */
    @Test
    public void aClosedDialogWaitsAWeekAndTwoDialogsWaitHalfAYear() {
        RateHelper.promptIfEligible(home);
        promptShown().getView().findViewById(R.id.close_button).performClick();
        RateHelper.promptIfEligible(home);
        assertNull(promptShown());

        ratingPrefs.edit().putLong("lastPromptTimestamp", System.currentTimeMillis() - 8 * DAY).commit();
        RateHelper.promptIfEligible(home);
        promptShown().getView().findViewById(R.id.close_button).performClick();
        ratingPrefs.edit().putLong("lastPromptTimestamp", System.currentTimeMillis() - 8 * DAY).commit();
        RateHelper.promptIfEligible(home);
        assertNull(promptShown());
    }

    /**
     * Counts the requestInAppReview lines logged under the PlayCore tag, one for each in-app
     * review request.
     */
    private static long reviewRequests() {
        return ShadowLog.getLogsForTag("PlayCore").stream().filter(l -> l.msg.contains("requestInAppReview")).count();
    }

    /**
     * The pairs of values on either side of each limit are a recent crash against one 49 hours
     * old, 9 launches against 10, an install age of 71 hours against 73, a last prompt 6 days old
     * against 8, a second-last prompt 170 days old against 181, and an interstitial just shown
     * against one 31 minutes old.
     */
    @Test
    public void thePromptWaitsForEachOfItsRules() {
        assertTrue(prompts());

        // The app installs the crash handler; it stores the crash time and passes the crash on.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        final Throwable crash = new RuntimeException();
        final Throwable[] passedOn = {null};
        // The handler is given a lambda as the handler it forwards to, so the test can see that
        // the crash is passed on after its time is saved under KEY_LAST_APP_CRASH_TIMESTAMP in the
        // default preferences.
        new ExceptionHandler((t, e) -> passedOn[0] = e, app).uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, passedOn[0]);
        assertFalse(prompts());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("KEY_LAST_APP_CRASH_TIMESTAMP", System.currentTimeMillis() - 49 * HOUR).commit();
        assertTrue(prompts());

        final SharedPreferences ivory = app.getSharedPreferences("ivory_sdk", Context.MODE_PRIVATE);
        ivory.edit().putLong(Ivory_Java.SystemMetrics.APPLICATION_LaunchCount, 9L).commit();
        assertFalse(prompts());
        ivory.edit().putLong(Ivory_Java.SystemMetrics.APPLICATION_LaunchCount, 10L)
                .putLong(Ivory_Java.SystemMetrics.APPLICATION_FirstLaunchSTimestamp, (System.currentTimeMillis() - 71 * HOUR) / 1000L).commit();
        assertFalse(prompts());
        ivory.edit().putLong(Ivory_Java.SystemMetrics.APPLICATION_FirstLaunchSTimestamp, (System.currentTimeMillis() - 73 * HOUR) / 1000L).commit();
        assertTrue(prompts());

        ratingPrefs.edit().putLong("lastPromptTimestamp", System.currentTimeMillis() - 6 * DAY).commit();
        assertFalse(prompts());
        ratingPrefs.edit().putLong("lastPromptTimestamp", System.currentTimeMillis() - 8 * DAY)
                .putLong("secondLastPromptTimestamp", System.currentTimeMillis() - 170 * DAY).commit();
        assertFalse(prompts());
        ratingPrefs.edit().putLong("secondLastPromptTimestamp", System.currentTimeMillis() - 181 * DAY).commit();
        assertTrue(prompts());

        // An interstitial shown by the platform holds the prompt back for 30 minutes.
        Ivory_Java.Instance.Events.Emit(Ivory_Java.SystemEvents.ADS_INTERSTITIAL_Shown);
        assertFalse(prompts());
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putLong("last_interstitial_timestamp", System.currentTimeMillis() - 31 * TimeUnit.MINUTES.toMillis(1)).commit();
        assertTrue(prompts());

        // A device without the Play Store gets no prompt.
        shadowOf(app.getPackageManager()).deletePackage("com.android.vending");
        assertFalse(prompts());
    }
}
