/*
 * Robolectric tests for the stats screen, run over four finished games and one unfinished game
 * written into the shared database before each test. The figures in the stats, hands and rating
 * tabs are checked against that data under each date range, under a custom range picked through
 * two date dialogs, and under an opponent filter. The chosen range and opponent outlast the
 * screen, and the screen returns RESULT_OK when it finishes. Expected strings follow assertShown,
 * which joins the texts of the given views with single spaces.
 */
package com.telvorix.ginrummyandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telvorix.ginrummyandroid.AndroidData;
import com.telvorix.ginrummyandroid.R;
import com.torverel.ivorysdk.core.Ivory_Java;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void setUp() {
        // AsyncTasks run inline, so the screen's database loads are done by the time a click
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // As the game screen stores them: opponents "Noob" and "Novice"; hand results 1-3 are the
        // player's gin/knock/undercut, 4-6 the opponent's.
        final AndroidData db = new AndroidData(RuntimeEnvironment.getApplication());
        db.open();
        db.clearData(); // the database handle is process-wide, so it outlives each test's app
        // Each call gives match type, opponent, scores, result (1 counts as won), rating, age in
        // days, then hand results. Match types 0, 1, 1 and 2 give the played figures 4 1 2 1.
        game(db, 0, "Noob", 150, 60, 1, 320, 1, 1, 2);
        game(db, 1, "Novice", 90, 130, 2, 310, 20, 4, 5);
        game(db, 1, "Noob", 80, 20, 1, 330, 300, 3, 6);
        game(db, 2, "Novice", 200, 120, 1, 340, 3, 2);
        // Its hand is a player gin, yet the player's gin count shows 1, which comes from the
        // finished games alone.
        db.insertHand(new Object[]{db.insertGame(), 25, 0, 1, 0}); // a game still in play
        db.release();
    }

    /**
     * Writes one hand row per entry in hands, then completes the game with its totals and a finish
     * time daysAgo days before now.
     */
    private static void game(AndroidData db, int matchType, String opponent, int score, int opponentScore,
                             int result, int rating, int daysAgo, int... hands) {
        final long id = db.insertGame();
        for (int i = 0; i < hands.length; i++) {
            // Each hand row holds game id, player points, opponent points, result and position.
            // The 30 points go to the player for results 1 to 3 and to the opponent otherwise.
            db.insertHand(new Object[]{id, hands[i] <= 3 ? 30 : 0, hands[i] > 3 ? 30 : 0, hands[i], i});
        }
        db.updateGame(id, matchType, "Player", opponent, score, opponentScore, result, rating, 5,
                System.currentTimeMillis() - daysAgo * DAY);
    }

    @After
    public void tearDown() {
        GlobalContext.INSTANCE.stopKoin();
    }

    private static StatsActivity open() {
        return Robolectric.buildActivity(StatsActivity.class).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins the texts in the order given, so one mismatch shows every figure of the row at once.
     */
    private static void assertShown(Activity a, String expected, int... ids) {
        final StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            shown.append(shown.length() > 0 ? " " : "").append(((TextView) a.findViewById(id)).getText());
        }
        assertEquals(expected, shown.toString());
    }

    private static final int[] PLAYED = {R.id.textAllPlayedNumber, R.id.textTradPlayedNumber, R.id.textSimpPlayedNumber, R.id.textTourPlayedNumber};
    private static final int[] HANDS = {R.id.textPlayerGinNumber, R.id.textPlayerKnockedNumber, R.id.textPlayerUnderknockedNumber,
            R.id.textOpponentGinNumber, R.id.textOpponentKnockedNumber, R.id.textOpponentUnderknockedNumber};
    private static final int[] RATINGS = {R.id.textRatingCurrentNumber, R.id.textRatingAverageNumber, R.id.textRatingHighNumber, R.id.textRatingLowNumber};

    @Test
    public void statsTabShowsEachMatchTypeOfTheFinishedGamesAndReturnsOk() {
        final StatsActivity a = open();
        assertShown(a, "4 1 2 1", PLAYED);
        assertShown(a, "3 1 1 1", R.id.textAllWonNumber, R.id.textTradWonNumber, R.id.textSimpWonNumber, R.id.textTourWonNumber);
        // Each percentage is won over played: 3/4 = 75% overall and 1/2 = 50% for simple games.
        assertShown(a, "75% 100% 50% 100%", R.id.textAllPercentNumber, R.id.textTradPercentNumber, R.id.textSimpPercentNumber, R.id.textTourPercentNumber);
        // The lost simple game holds the simple high score.
        assertShown(a, "200 150 90 200", R.id.textAllHighNumber, R.id.textTradHighNumber, R.id.textSimpHighNumber, R.id.textTourHighNumber);
        // Overall average is (150+90+80+200)/4 = 130; the simple average is (90+80)/2 = 85.
        assertShown(a, "130 150 85 200", R.id.textAllAverageNumber, R.id.textTradAverageNumber, R.id.textSimpAverageNumber, R.id.textTourAverageNumber);
        a.finish();
        // RESULT_OK is the result the home screen needs before showing its rate prompt.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void tabsShowHandsAndRatingsWithTheirTabSelectedAndReachTheAdsManager() {
        final int[] events = new int[2];
        // events[0] counts tab clicks and events[1] counts date range clicks.
        Ivory_Java.Instance.Events.AddSystemEventListener("stats_tab_clicked", (n, d) -> events[0]++);
        Ivory_Java.Instance.Events.AddSystemEventListener("stats_time_filter_clicked", (n, d) -> events[1]++);
        final StatsActivity a = open();
        click(a, R.id.btnHands);
        final int selected = ContextCompat.getColor(a, R.color.stats_tab_text_selected);
        assertEquals(selected, ((TextView) a.findViewById(R.id.btnHands)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(a, R.color.stats_tab_text_normal), ((TextView) a.findViewById(R.id.btnStats)).getCurrentTextColor());
        // The finished games hold seven hands: one gin, two knocks and one undercut for the
        // player, and one of each for the opponent. Fractions are dropped, so 1/7 shows as 14% and
        // 2/7 as 28%.
        assertShown(a, "14% 28% 14% 14% 14% 14%", HANDS);
        click(a, R.id.btnNumberOrPercent);
        assertShown(a, "1 2 1 1 1 1", HANDS);
        click(a, R.id.btnNumberOrPercent);
        assertShown(a, "14% 28% 14% 14% 14% 14%", HANDS);

        click(a, R.id.btnRating);
        assertEquals(selected, ((TextView) a.findViewById(R.id.btnRating)).getCurrentTextColor());
        // Current shows 300; the average is (320+310+330+340)/4 = 325, the high is 340 and the low
        // is 310.
        assertShown(a, "300 325 340 310", RATINGS);
        click(a, R.id.btnStats);
        assertShown(a, "4 1 2 1", PLAYED);
        for (int id : new int[]{R.id.btnDateRange1, R.id.btnDateRange2, R.id.btnDateRangeAll}) click(a, id);
        // Hands, Rating and Stats make three tab events; the number/percent toggle adds none.
        assertEquals(3, events[0]);
        assertEquals(3, events[1]);
    }

    @Test
    public void dateRangesFilterTheGamesAndTheChosenRangeIsKept() {
        final ActivityController<StatsActivity> controller = Robolectric.buildActivity(StatsActivity.class).setup();
        final StatsActivity a = controller.get();
        click(a, R.id.btnDateRange1);
        // The games are 1, 20, 300 and 3 days old. The first range keeps the 1- and 3-day games,
        // of match types 0 and 2.
        assertShown(a, "2 1 0 1", PLAYED);
        click(a, R.id.btnDateRange2);
        // The second range adds the 20-day game.
        assertShown(a, "3 1 1 1", PLAYED);
        click(a, R.id.btnDateRangeAll);
        assertShown(a, "4 1 2 1", PLAYED);

        // Custom: 25 days ago to 2 days ago holds the 20- and 3-day-old games.
        click(a, R.id.btnDateRangeCustom);
        pickDate(a, R.string.select_start_date, 25);
        pickDate(a, R.string.select_end_date, 2);
        // The custom range keeps match types 1 and 2.
        assertShown(a, "2 0 1 1", PLAYED);
        click(a, R.id.btnRating);
        // The rating figures match the unfiltered ones.
        assertShown(a, "300 325 340 310", RATINGS);
        click(a, R.id.btnStats);
        assertShown(a, "2 0 1 1", PLAYED);
        controller.pause().stop().destroy();
        // A new screen opened after the old one is destroyed still applies the custom range.
        assertShown(open(), "2 0 1 1", PLAYED);
    }

    private static void pickDate(Activity a, int message, int daysAgo) {
        // Checks that the dialog is the expected start or end prompt, sets it to daysAgo days back
        // and confirms it.
        final DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(message), shadowOf(dialog).getMessage().toString());
        final Calendar day = Calendar.getInstance();
        day.setTimeInMillis(System.currentTimeMillis() - daysAgo * DAY);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opponentSpinnerListsAllOpponentsThenTheNamesAndFiltersEveryTab() {
        final StatsActivity a = open();
        Spinner spinner = a.findViewById(R.id.SpinnerOpponentsStats);
        assertEquals(a.getString(R.string.all_opponents), spinner.getAdapter().getItem(0));
        assertEquals("Noob", spinner.getAdapter().getItem(1));
        // The first entry is the all-opponents label, and the list holds 13 entries.
        assertEquals(13, spinner.getAdapter().getCount());
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Noob played a type 0 game and a type 1 game and won both.
        assertShown(a, "2 1 1 0", PLAYED);
        assertShown(a, "2 1 1 0", R.id.textAllWonNumber, R.id.textTradWonNumber, R.id.textSimpWonNumber, R.id.textTourWonNumber);
        click(a, R.id.btnHands);
        click(a, R.id.btnNumberOrPercent);
        // Noob's games have hand results 1, 2 and 3, 6, which gives 1 1 1 0 0 1.
        assertShown(a, "1 1 1 0 0 1", HANDS);
        spinner = a.findViewById(R.id.SpinnerOpponentsStats);
        // The chosen opponent is still selected after the tab switches.
        assertEquals(1, spinner.getSelectedItemPosition());
    }

    @Test
    public void resetStatsEmptiesTheFigures() {
        final Context app = RuntimeEnvironment.getApplication();
        // Stores a rating of 380 and empties the database before the screen opens.
        GameSettings.setRating(app, 380);
        final AndroidData db = new AndroidData(app);
        db.open();
        db.clearData();
        db.release();
        final StatsActivity a = open();
        assertShown(a, "0 0 0 0", PLAYED);
        click(a, R.id.btnRating);
        // With no games, the average, high and low show 0, while current reads 300.
        assertShown(a, "300 0 0 0", RATINGS);
    }
}
