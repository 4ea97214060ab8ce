/*
 * Shows game statistics in three tabs: overall and per-match-type results, hand outcomes, and
 * rating. Each tab swaps a layout into a container and then calls refreshStats, which starts one
 * background task per stat. Each task queries the database with the shared startTime, endTime,
 * playerId and showPercent fields and formats its result onto the matching TextView on the UI
 * thread. The date-range buttons, the custom date pickers and the opponent spinner change those
 * shared fields and then refresh again. The chosen range and the custom dates are saved through
 * GameSettings, so they are restored whenever a tab is built.
 */
package com.telvorix.ginrummyandroid.activities;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telvorix.ginrummyandroid.R;
import com.telvorix.ginrummyandroid.AndroidData;
import com.telvorix.ginrummyandroid.iab.BaseBannerActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * Acts as the click listener for the tab, range and number/percent buttons, and as the item
 * listener for the opponent spinner.
 */
public class StatsActivity extends BaseBannerActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private static final int HIGHLIGHT_COLOR = Color.parseColor("#39282b");
    private static final int DEFAULT_COLOR = Color.parseColor("#39282b");
    /**
     * Range code: 0 is all time, 1 is the last 7 days, 2 is the last 210 days, and 3 is the custom
     * dates saved by the pickers.
     */
    private int range;
    /**
     * Start of the time window in epoch milliseconds; every database query in queryStat filters on
     * startTime and endTime.
     */
    private long startTime;
    private long endTime;
    /**
     * Passed into handCountByResult and checked in showStat, so hand stats 21–26 switch between
     * counts and percentages together.
     */
    private boolean showPercent;
    private FrameLayout contentContainer;
    /**
     * Index of the visible tab (0 stats, 1 hands, 2 rating); refreshStats uses it to choose which
     * stat ids to request.
     */
    private int tab;
    /**
     * Selected opponent id, where -1 means all opponents, matching the entry that
     * GetPlayerListTask puts at position 0.
     */
    private int playerId;
    private Spinner playerSpinner;
    /**
     * Kept index-aligned with the spinner's names list, so a spinner position maps straight to a
     * player id.
     */
    private ArrayList<Integer> playerIds;
    /**
     * Set just before the spinner adapter is replaced, so onItemSelected ignores the one selection
     * callback that follows.
     */
    private boolean suppressSelection;
    /**
     * Remembered so the spinner can show the same opponent again after a tab switch rebuilds it.
     */
    private int selectedPosition;

    /**
     * Calendar.getInstance starts at the current moment and set changes only the date fields, so
     * the result keeps the current time of day; monthOfYear is zero-based, as DatePicker supplies
     * it.
     */
    private long dateToMillis(int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, monthOfYear, dayOfMonth);
        return cal.getTimeInMillis();
    }

    /**
     * Runs on a background thread from DataRequestTask. It returns 0 when the database cannot be
     * opened or the id is not in 1–30; that includes id 27, even though id 27 reads GameSettings
     * rather than the database.
     */
    private int queryStat(int stat_id) {
        AndroidData db = new AndroidData(this);
        int out = 0;

        if (db.open()) {


            // Ids come in groups: 1–5 are all games, 6–10 match type 0, 11–15 match type 1, 16–20
            // match type 2, 21–26 hand results and 27–30 rating. Each group lines up with the
            // views in statViewId.
            switch (stat_id) {
                case 1:
                    out = db.gameCount(startTime, endTime, playerId);
                    break;
                case 2:
                    out = db.winCount(startTime, endTime, playerId);
                    break;
                case 3:
                    out = db.winPercent(startTime, endTime, playerId);
                    break;
                case 4:
                    out = db.maxScore(startTime, endTime, playerId);
                    break;
                case 5:
                    out = db.averageScore(startTime, endTime, playerId);
                    break;

                case 6:
                    out = db.gameCountMatchType0(startTime, endTime, playerId);
                    break;
                case 7:
                    out = db.winCountMatchType0(startTime, endTime, playerId);
                    break;
                case 8:
                    out = db.winPercentMatchType0(startTime, endTime, playerId);
                    break;
                case 9:
                    out = db.maxScoreMatchType0(startTime, endTime, playerId);
                    break;
                case 10:
                    out = db.averageScoreMatchType0(startTime, endTime, playerId);
                    break;


                case 11:
                    out = db.gameCountMatchType1(startTime, endTime, playerId);
                    break;
                case 12:
                    out = db.winCountMatchType1(startTime, endTime, playerId);
                    break;
                case 13:
                    out = db.winPercentMatchType1(startTime, endTime, playerId);
                    break;
                case 14:
                    out = db.maxScoreMatchType1(startTime, endTime, playerId);
                    break;
                case 15:
                    out = db.averageScoreMatchType1(startTime, endTime, playerId);
                    break;


                case 16:
                    out = db.gameCountMatchType2(startTime, endTime, playerId);
                    break;
                case 17:
                    out = db.winCountMatchType2(startTime, endTime, playerId);
                    break;
                case 18:
                    out = db.winPercentMatchType2(startTime, endTime, playerId);
                    break;
                case 19:
                    out = db.maxScoreMatchType2(startTime, endTime, playerId);
                    break;
                case 20:
                    out = db.averageScoreMatchType2(startTime, endTime, playerId);
                    break;

                // The third argument is a hand result code; for example, id 21 asks for code 2 and
                // id 23 for code 1. The chosen codes must stay paired with the TextViews named in
                // statViewId.
                case 21:
                    out = db.handCountByResult(startTime, endTime, 2, showPercent, playerId);
                    break;
                case 22:
                    out = db.handCountByResult(startTime, endTime, 6, showPercent, playerId);
                    break;
                case 23:
                    out = db.handCountByResult(startTime, endTime, 1, showPercent, playerId);
                    break;
                case 24:
                    out = db.handCountByResult(startTime, endTime, 5, showPercent, playerId);
                    break;

                case 25:
                    out = db.handCountByResult(startTime, endTime, 3, showPercent, playerId);
                    break;
                case 26:
                    out = db.handCountByResult(startTime, endTime, 4, showPercent, playerId);
                    break;
                case 27:
                    out = GameSettings.getPlayerRating(this);
                    break;
                case 28:
                    // Ids 28–30 take no playerId, so the opponent filter has no effect on the
                    // rating tab's average, high and low.
                    out = db.averageRating(startTime, endTime);
                    break;
                case 29:
                    out = db.maxRating(startTime, endTime);
                    break;
                case 30:
                    out = db.minRating(startTime, endTime);
                    break;
            }

            // Reached only when open succeeded, so release is called once for each database that
            // was opened.
            db.release();
        }

        return out;
    }

    /**
     * Maps a stat id to the TextView that shows it; requestStat and showStat both depend on this
     * mapping, so a new stat needs an entry both here and in queryStat.
     */
    private int statViewId(int stat_id) {
        // stat 1 and unknown ids use the default view
        int viewId = R.id.textAllPlayedNumber;

        switch (stat_id) {
            case 2:
                viewId = R.id.textAllWonNumber;
                break;
            case 3:
                viewId = R.id.textAllPercentNumber;
                break;
            case 4:
                viewId = R.id.textAllHighNumber;
                break;
            case 5:
                viewId = R.id.textAllAverageNumber;
                break;

            case 6:
                viewId = R.id.textTradPlayedNumber;
                break;
            case 7:
                viewId = R.id.textTradWonNumber;
                break;
            case 8:
                viewId = R.id.textTradPercentNumber;
                break;
            case 9:
                viewId = R.id.textTradHighNumber;
                break;
            case 10:
                viewId = R.id.textTradAverageNumber;
                break;

            case 11:
                viewId = R.id.textSimpPlayedNumber;
                break;
            case 12:
                viewId = R.id.textSimpWonNumber;
                break;
            case 13:
                viewId = R.id.textSimpPercentNumber;
                break;
            case 14:
                viewId = R.id.textSimpHighNumber;
                break;
            case 15:
                viewId = R.id.textSimpAverageNumber;
                break;

            case 16:
                viewId = R.id.textTourPlayedNumber;
                break;
            case 17:
                viewId = R.id.textTourWonNumber;
                break;
            case 18:
                viewId = R.id.textTourPercentNumber;
                break;
            case 19:
                viewId = R.id.textTourHighNumber;
                break;
            case 20:
                viewId = R.id.textTourAverageNumber;
                break;

            case 21:
                viewId = R.id.textPlayerKnockedNumber;
                break;
            case 22:
                viewId = R.id.textPlayerUnderknockedNumber;
                break;
            case 23:
                viewId = R.id.textPlayerGinNumber;
                break;
            case 24:
                viewId = R.id.textOpponentKnockedNumber;
                break;

            case 25:
                viewId = R.id.textOpponentUnderknockedNumber;
                break;
            case 26:
                viewId = R.id.textOpponentGinNumber;
                break;
            case 27:
                viewId = R.id.textRatingCurrentNumber;
                break;
            case 28:
                viewId = R.id.textRatingAverageNumber;
                break;
            case 29:
                viewId = R.id.textRatingHighNumber;
                break;
            case 30:
                viewId = R.id.textRatingLowNumber;
                break;
        }

        return viewId;
    }

    /**
     * Requests only the ids whose views exist in the current tab's layout. Each requestStat starts
     * its own task, so results can arrive in any order.
     */
    private void refreshStats() {
        switch (tab) {
            case 0:
                requestStat(1);
                requestStat(2);
                requestStat(3);
                requestStat(4);
                requestStat(5);
                requestStat(6);
                requestStat(7);
                requestStat(8);
                requestStat(9);
                requestStat(10);
                requestStat(11);
                requestStat(12);
                requestStat(13);
                requestStat(14);
                requestStat(15);
                requestStat(16);
                requestStat(17);
                requestStat(18);
                requestStat(19);
                requestStat(20);
                break;
            case 1:
                requestStat(21);
                requestStat(22);
                requestStat(23);
                requestStat(24);
                requestStat(25);
                requestStat(26);
                break;
            case 2:
                requestStat(27);
                requestStat(28);
                requestStat(29);
                requestStat(30);
                break;
            default:
        }
    }

    /**
     * Puts a "..." placeholder in the view until its task delivers the value.
     */
    private void requestStat(int stat_id) {
        try {
            // If the view is absent from the current layout, findViewById returns null and setText
            // throws. The catch then skips that stat, so no task is started for it.
            TextView tv = findViewById(statViewId(stat_id));
            tv.setText("...");
            DataRequestTask drt = new DataRequestTask();
            drt.execute(stat_id);
        } catch (Exception e) {
            //TextView may not exist. That's okay.
        }
    }

    /**
     * Rebuilds the whole tab. It replaces the container's content, restyles the three tab buttons,
     * reloads the spinner, rewires the listeners, restores the saved range and refreshes. The
     * order matters: setRange and the listener calls need the buttons of the newly inflated
     * layout.
     */
    private void selectTab(int tab) {
        this.tab = tab;
        int tSelected = ContextCompat.getColor(this, R.color.stats_tab_text_selected);
        int tNormal = ContextCompat.getColor(this, R.color.stats_tab_text_normal);
        switch (tab) {
            case 0:
                contentContainer.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(this);
                inflater.inflate(R.layout.stats, contentContainer, true);

                Button tb0 = findViewById(R.id.btnStats);
                Button tb1 = findViewById(R.id.btnHands);
                Button tb2 = findViewById(R.id.btnRating);
                tb0.setBackgroundResource(R.drawable.tab_selected);
                tb1.setBackgroundResource(R.drawable.tab_unselected);
                tb2.setBackgroundResource(R.drawable.tab_unselected);
                tb0.setTextColor(tSelected);
                tb1.setTextColor(tNormal);
                tb2.setTextColor(tNormal);
                break;
            case 1:
                contentContainer.removeAllViews();
                LayoutInflater inflater1 = LayoutInflater.from(this);
                inflater1.inflate(R.layout.stats_hands, contentContainer, true);

                Button tb01 = findViewById(R.id.btnStats);
                Button tb11 = findViewById(R.id.btnHands);
                Button tb21 = findViewById(R.id.btnRating);
                tb11.setBackgroundResource(R.drawable.tab_selected);
                tb01.setBackgroundResource(R.drawable.tab_unselected);
                tb21.setBackgroundResource(R.drawable.tab_unselected);
                tb11.setTextColor(tSelected);
                tb01.setTextColor(tNormal);
                tb21.setTextColor(tNormal);

                // Only the hands layout is given a listener for the number/percent toggle.
                findViewById(R.id.btnNumberOrPercent).setOnClickListener(this);
                break;
            case 2:
                contentContainer.removeAllViews();
                LayoutInflater inflater2 = LayoutInflater.from(this);
                inflater2.inflate(R.layout.stats_ratings, contentContainer, true);

                Button tb02 = findViewById(R.id.btnStats);
                Button tb12 = findViewById(R.id.btnHands);
                Button tb22 = findViewById(R.id.btnRating);
                tb22.setBackgroundResource(R.drawable.tab_selected);
                tb02.setBackgroundResource(R.drawable.tab_unselected);
                tb12.setBackgroundResource(R.drawable.tab_unselected);
                tb22.setTextColor(tSelected);
                tb12.setTextColor(tNormal);
                tb02.setTextColor(tNormal);

                break;
        }

        /* Init spinner */
        playerSpinner = findViewById(R.id.SpinnerOpponentsStats);
        GetPlayerListTask task = new GetPlayerListTask();
        task.execute(new Handler());

        findViewById(R.id.btnStats).setOnClickListener(this);
        findViewById(R.id.btnHands).setOnClickListener(this);
        findViewById(R.id.btnRating).setOnClickListener(this);

        findViewById(R.id.btnDateRange1).setOnClickListener(this);
        findViewById(R.id.btnDateRange2).setOnClickListener(this);
        findViewById(R.id.btnDateRangeCustom).setOnClickListener(this);
        findViewById(R.id.btnDateRangeAll).setOnClickListener(this);

        // Restores the saved range, defaulting to 0 (all time), and recomputes the window from the
        // current time, so relative ranges move forward each time a tab is opened.
        setRange(GameSettings.getStatsDateRange(this, 0));
        refreshStats();
    }

    /**
     * Sets startTime and endTime for the range code, highlights the matching button and saves the
     * code. Unknown codes leave the window unchanged but are still saved.
     */
    private void setRange(int range) {
        this.range = range;
        long now = System.currentTimeMillis();

        switch (range) {
            case 0:
                startTime = 0;
                endTime = now;

                ((Button) findViewById(R.id.btnDateRange1)).setTextColor(DEFAULT_COLOR);
                ((Button) findViewById(R.id.btnDateRange2)).setTextColor(DEFAULT_COLOR);
                ((Button) findViewById(R.id.btnDateRangeAll)).setTextColor(HIGHLIGHT_COLOR);
                ((Button) findViewById(R.id.btnDateRangeCustom)).setTextColor(DEFAULT_COLOR);
                break;
            case 1:
                // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, one week; the value still fits in int.
                startTime = now - 7 * 24 * 60 * 60 * 1000;
                endTime = now;

                ((Button) findViewById(R.id.btnDateRange1)).setTextColor(HIGHLIGHT_COLOR);
                ((Button) findViewById(R.id.btnDateRange2)).setTextColor(DEFAULT_COLOR);
                ((Button) findViewById(R.id.btnDateRangeAll)).setTextColor(DEFAULT_COLOR);
                ((Button) findViewById(R.id.btnDateRangeCustom)).setTextColor(DEFAULT_COLOR);
                break;
            case 2:
                // The 7L makes the product a long: 7 * 30 days = 210 days = 18,144,000,000 ms,
                // which would overflow int.
                startTime = now - 7L * 30 * 24 * 60 * 60 * 1000;
                endTime = now;

                ((Button) findViewById(R.id.btnDateRange1)).setTextColor(DEFAULT_COLOR);
                ((Button) findViewById(R.id.btnDateRange2)).setTextColor(HIGHLIGHT_COLOR);
                ((Button) findViewById(R.id.btnDateRangeAll)).setTextColor(DEFAULT_COLOR);
                ((Button) findViewById(R.id.btnDateRangeCustom)).setTextColor(DEFAULT_COLOR);
                break;
            case 3:
                // Uses the dates saved by the date pickers; with none saved, the window runs from
                // epoch 0 to now.
                startTime = GameSettings.getStatsStartTime(this, 0);
                endTime = GameSettings.getStatsEndTime(this, now);

                ((Button) findViewById(R.id.btnDateRange1)).setTextColor(DEFAULT_COLOR);
                ((Button) findViewById(R.id.btnDateRange2)).setTextColor(DEFAULT_COLOR);
                ((Button) findViewById(R.id.btnDateRangeAll)).setTextColor(DEFAULT_COLOR);
                ((Button) findViewById(R.id.btnDateRangeCustom)).setTextColor(HIGHLIGHT_COLOR);
                break;
        }

        GameSettings.setStatsDateRange(this, range);
    }

    @Override
    protected void onBannerReady() {

    }

    /**
     * Every click, including the number/percent toggle, falls through to the single refreshStats
     * at the end. Tab buttons already refresh inside selectTab, so a tab click refreshes twice.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btnStats) {
            selectTab(0);

            bannerController.notifyStatsTabClicked();
        } else if (id == R.id.btnHands) {
            selectTab(1);

            bannerController.notifyStatsTabClicked();
        } else if (id == R.id.btnRating) {
            selectTab(2);

            bannerController.notifyStatsTabClicked();
        } else if (id == R.id.btnDateRange1) {
            setRange(1);

            bannerController.onStatsTimeFilterClicked();
        } else if (id == R.id.btnDateRange2) {
            setRange(2);

            bannerController.onStatsTimeFilterClicked();
        } else if (id == R.id.btnDateRangeCustom) {
            // The window is first set from the previously saved custom dates and refreshed. The
            // pickers then replace it once the user chooses both dates.
            setRange(3);
            showDatePicker();

            bannerController.onStatsTimeFilterClicked();
        } else if (id == R.id.btnDateRangeAll) {
            setRange(0);

            bannerController.onStatsTimeFilterClicked();
        } else if (id == R.id.btnNumberOrPercent) {
            // Only flips the flag; the refresh below re-queries the hand stats and reformats them
            // in the other mode.
            showPercent = !showPercent;
        }
        refreshStats();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        contentContainer = findViewById(R.id.container);
        // These defaults are soon overwritten: selectTab calls setRange with the saved range code.
        startTime = 0;
        endTime = System.currentTimeMillis();
        // Hand stats start out shown as percentages.
        showPercent = true;
        // -1 selects all opponents until the user picks one from the spinner.
        playerId = -1;

        // tab is still 0 here, so the activity always opens on the general stats tab.
        selectTab(tab);

        setResult(RESULT_OK);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Skips exactly one callback after each adapter replacement, so rebuilding the spinner
        // does not reset playerId or trigger another refresh.
        if (suppressSelection) {
            suppressSelection = false;
            return;
        }
        selectedPosition = position;
        // Relies on playerIds being aligned with the spinner's entries; position 0 yields -1,
        // which means all opponents.
        playerId = playerIds.get(position);
        refreshStats();
    }

    /**
     * Opens two dialogs in sequence: the start date's listener saves the start and then opens the
     * end-date dialog. Only the end-date listener refreshes the stats.
     */
    private void showDatePicker() {

        final DatePickerDialog startDp = new DatePickerDialog(
                this,
                new DatePickerDialog.OnDateSetListener() {
                    // Each listener keeps its own handled flag, so its body runs at most once even
                    // if onDateSet is delivered more than once.
                    boolean handled = false;

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (handled) {
                            return;
                        } else {
                            handled = true;

                        }
                        startTime = dateToMillis(year, monthOfYear, dayOfMonth);
                        // Moves the start back one day from the chosen date at the current clock
                        // time; choosing the 5th at 14:00 gives a start of the 4th at 14:00. 24 *
                        // 60 * 60 * 1000 = 86,400,000 ms, which fits in int.
                        startTime -= 24 * 60 * 60 * 1000;
                        GameSettings.setStatsStartTime(getApplicationContext(), startTime);


                        /* End date */
                        DatePickerDialog endDp = new DatePickerDialog(
                                StatsActivity.this,
                                new DatePickerDialog.OnDateSetListener() {
                                    boolean handled = false;

                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        if (handled) {
                                            return;
                                        } else {
                                            handled = true;

                                        }
                                        // The end is the chosen date at the current time of day,
                                        // so games later that day than the moment of picking are
                                        // excluded.
                                        endTime = dateToMillis(year, monthOfYear, dayOfMonth);
                                        // Saving through GameSettings lets setRange(3) restore the
                                        // same custom window when a tab is rebuilt.
                                        GameSettings.setStatsEndTime(getApplicationContext(), endTime);
                                        refreshStats();
                                    }
                                },
                                Calendar.getInstance().get(Calendar.YEAR),
                                Calendar.getInstance().get(Calendar.MONTH),
                                Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                        );
                        endDp.setMessage(getString(R.string.select_end_date));
                        endDp.show();

                    }
                },
                Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        );
        startDp.setMessage(getString(R.string.select_start_date));
        startDp.show();
    }

    /**
     * Called on the UI thread from DataRequestTask.onPostExecute. It picks the stat's view and
     * formats the value as a plain integer or as a locale-specific percentage.
     */
    private void showStat(int stat_id, int value) {


        String valString = Integer.toString(value);
        int viewId = statViewId(stat_id);

        switch (stat_id) {
            case 3:
            case 8:
            case 13:
            case 18:
                // The win-percent stats come back as whole numbers, so 57 / 100. = 0.57 is
                // formatted as something like "57%".
                valString = NumberFormat.getPercentInstance().format(value / 100.);
                break;
            // handle stats that could display either as
            // a number or a percent
            case 21: // FALL THROUGH
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                // Hand stats use the same divide-by-100 formatting only while showPercent is set;
                // otherwise the raw count is shown.
                if (showPercent) {
                    valString = NumberFormat.getPercentInstance().format(value / 100.);
                }
                break;
        }
        TextView tv = findViewById(viewId);
        // The view may be missing if the tab changed before this task finished, because the old
        // layout has been replaced.
        if (null != tv) {
            tv.setText(valString);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }

    /**
     * Returns the stat id together with its value, so onPostExecute knows which view to fill.
     */
    private class DataRequestTask extends AsyncTask<Integer, Void, Integer[]> {
        @Override
        protected Integer[] doInBackground(Integer... stat_id) {
            return new Integer[]{stat_id[0], queryStat(stat_id[0])};
        }

        @Override
        protected void onPostExecute(Integer[] result) {
            showStat(result[0], result[1]);
            super.onPostExecute(result);
        }
    }

    /**
     * Loads the opponent list off the UI thread and posts the spinner update through the Handler
     * passed from selectTab.
     */
    private class GetPlayerListTask extends AsyncTask<Handler, Void, Void> {

        @Override
        protected Void doInBackground(final Handler... handlers) {
            final AndroidData db = new AndroidData(StatsActivity.this);
            if (db.open()) {
                ArrayList<Integer> ids = db.getPlayerIds();
                // Puts the all-opponents entry (-1 and its label) at index 0 of both lists, which
                // keeps ids and names aligned.
                ids.add(0, -1);
                final ArrayList<String> names = db.getPlayerNames();
                names.add(0, getResources().getString(R.string.all_opponents));
                // Assigned from the background thread before the runnable is posted, so the list
                // is in place before the spinner's listener is attached.
                playerIds = ids;
                handlers[0].post(new Runnable() {
                    @Override
                    public void run() {
                        if (playerSpinner != null) {
                            suppressSelection = true;
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(StatsActivity.this, R.layout.stats_spinnertext, names);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            playerSpinner.setAdapter(dataAdapter);
                            // Restores the earlier position only when a specific opponent was
                            // chosen; otherwise the spinner stays on all opponents at index 0.
                            if (playerId != -1 && selectedPosition < names.size()) {
                                playerSpinner.setSelection(selectedPosition);
                            }
                            // The listener is attached after setAdapter, and suppressSelection
                            // swallows the first selection callback that follows.
                            playerSpinner.setOnItemSelectedListener(StatsActivity.this);
                        }
                    }
                });

                // The posted runnable uses only the names list it captured, so the database can be
                // released before the runnable runs.
                db.release();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Writes random game and hand records through AndroidData; doInBackground adds 10 games when
     * the database opens.
     */
    private class FakeDataTask extends AsyncTask<Void, Void, Void> {

        StatsActivity context;

        private void populateFakeData(AndroidData db) {
            Random r = new Random(System.currentTimeMillis());

            // Creates the game row first; its id is then used both by updateGame and by each hand
            // row below.
            long gameId = db.insertGame();

            // Random values: a winner code of 0–2, scores of 0–499, ratings of 500–699 and
            // 200–399, and a date from 0 to 99 days before now.
            int winner = r.nextInt(3);
            String pn1 = GameSettings.getUsername(context);
            String pn2 = randomName();
            int score1 = r.nextInt(500);
            int score2 = r.nextInt(500);

            int finalResult = pickOutcome(score1, score2);
            int rating1 = r.nextInt(200) + 500;
            int rating2 = r.nextInt(200) + 200;
            // 24L makes the day offset a long; 99 days is 8,553,600,000 ms, which would overflow
            // int.
            long gameDate = System.currentTimeMillis() - (r.nextInt(100) * 24L * 60 * 60 * 1000);

            db.updateGame(gameId, winner, pn1, pn2, score1, score2, finalResult, rating1, rating2, gameDate);

            // Adds five hand rows per game; each row holds the game id, a match type of 0–59, a
            // result equal to the match type, and the code from randomResult.
            for (int i = 0; i < 5; i++) {
                int matchType = r.nextInt(60);
                int result = matchType;

                db.insertHand(new Object[]{gameId, matchType, result, randomResult(matchType, result)});
            }

        }

        /**
         * Returns 1–3 when the first argument is larger, and 4–6 otherwise, ties included.
         */
        private Object randomResult(int score1, int score2) {

            Random r = new Random();

            if (score1 > score2) {
                return 1 + r.nextInt(3);
            } else {
                return 4 + r.nextInt(3);
            }
        }

        private String randomName() {
            Random r = new Random();
            ArrayList<String> names = new ArrayList<>();
            names.add("Aiden");
            names.add("Yancy");
            names.add("Mercedes");
            names.add("Carter");
            names.add("Finn");

            return names.get(r.nextInt(names.size()));
        }

        /**
         * Returns 1 when the first score is larger, and 2 otherwise, so a tie returns 2.
         */
        private int pickOutcome(int score1, int score2) {
            if (score1 > score2) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            AndroidData db = new AndroidData(context);
            if (db.open()) {
                for (int i = 0; i < 10; i++) {
                    populateFakeData(db);
                }


            }
            return null;
        }
    }
}
