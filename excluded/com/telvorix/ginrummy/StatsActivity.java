/*
 * Shows a statistics screen with three tabs (match totals, hand outcomes, ratings) whose figures
 * are queried from AndroidData for a chosen time window and opponent. Switching tabs through
 * setActivityState replaces the whole layout, so it rebinds every listener, restarts the
 * opponent-list load, restores the saved date range and then calls loadData. loadData starts one
 * DataRequestTask per figure on the tab. Each task runs getData in the background and passes its
 * (task ID, value) pair to updateText, which finds the view through getViewByTaskID. The fields
 * startTime, endTime, selectedOpponent and percent are the shared query state; buttons, date
 * pickers and the spinner change them before reloading.
 */
package com.telvorix.ginrummy;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class StatsActivity extends Activity implements OnClickListener,
        OnItemSelectedListener {

    /**
     * Which tab is showing: STATS, HANDS or RATINGS. It starts at 0, so the first onResume builds
     * the STATS tab.
     */
    private int activityState;
    /**
     * Last date-range choice passed to setDateRange. The copy persisted in GameSettings is what
     * each tab switch restores.
     */
    private int dateRange;
    /**
     * When true, hand-outcome queries ask for percentages and updateText formats them with a
     * percent sign. The btnNumberOrPercent button toggles it.
     */
    private boolean percent;
    private Spinner nameSpinner;
    /**
     * Opponent filter passed to every match and hand query. A value of -1 is the "all opponents"
     * entry at spinner position 0.
     */
    private int selectedOpponent;
    /**
     * Opponent IDs in the same order as the spinner entries, so a spinner position indexes
     * straight into this list. It stays null until GetPlayerListTask has read the database.
     */
    private ArrayList<Integer> opponentIDs;
    /**
     * Set just before an adapter is installed, so the selection callback that follows is ignored
     * instead of reloading the data.
     */
    private boolean spinnerFirstRun;
    /**
     * Last spinner position the user chose. It is reapplied when the spinner is rebuilt after a
     * tab switch.
     */
    private int spinnerPosition;
    /**
     * Query window bounds in epoch milliseconds. A startTime of 0 with an endTime of now means all
     * history.
     */
    private long startTime;
    private long endTime;
    /**
     * Shown while the opponent list loads. It is created in onPreExecute and dismissed in
     * onPostExecute of GetPlayerListTask.
     */
    private ProgressDialog progressDialog;
    /**
     * Tab identifiers used by activityState and setActivityState.
     */
    private final static int STATS = 0;
    private final static int HANDS = 1;
    private final static int RATINGS = 2;

    /**
     * Date-range choices. Their values are stored through GameSettings, so changing them changes
     * the meaning of saved settings.
     */
    private final static int DATE_ALL = 0;
    private final static int DATE_WEEK = 1;
    private final static int DATE_MONTH = 2;
    private final static int DATE_CUSTOM = 3;
    /**
     * ARGB text colours: the selected date-range button gets the light one and the other buttons
     * the darker one.
     */
    private final static int BUTTON_COLOR_SELECTED = Color
            .parseColor("#fffee4b8");
    private final static int BUTTON_COLOR = Color.parseColor("#ffaa7c2d");

    /**
     * Task IDs, one per displayed figure. getViewByTaskID maps each ID to its TextView, getData
     * maps it to its query, and updateText uses it to pick the number format. As loadData requests
     * them, IDs 1 to 20 belong to the STATS tab, 21 to 26 to HANDS and 27 to 30 to RATINGS.
     */
    private final static int MATCHES_PLAYED = 1;
    private final static int MATCHES_WON = 2;
    private final static int MATCHES_PERCENT_WON = 3;
    private final static int MATCHES_HIGH_SCORE = 4;
    private final static int MATCHES_AVG_SCORE = 5;

    private final static int TRADITIONAL_PLAYED = 6;
    private final static int TRADITIONAL_WON = 7;
    private final static int TRADITIONAL_PERCENT_WON = 8;
    private final static int TRADITIONAL_HIGH_SCORE = 9;
    private final static int TRADITIONAL_AVG_SCORE = 10;

    private final static int SIMPLE_PLAYED = 11;
    private final static int SIMPLE_WON = 12;
    private final static int SIMPLE_PERCENT_WON = 13;
    private final static int SIMPLE_HIGH_SCORE = 14;
    private final static int SIMPLE_AVG_SCORE = 15;

    private final static int TOURNAMENT_PLAYED = 16;
    private final static int TOURNAMENT_WON = 17;
    private final static int TOURNAMENT_PERCENT_WON = 18;
    private final static int TOURNAMENT_HIGH_SCORE = 19;
    private final static int TOURNAMENT_AVG_SCORE = 20;

    private final static int PLAYER_KNOCKED = 21;
    private final static int PLAYER_WAS_UNDERKNOCKED = 22;
    private final static int PLAYER_GIN = 23;
    private final static int OPPONENT_KNOCKED = 24;
    private final static int OPPONENT_WAS_UNDERKNOCKED = 25;
    private final static int OPPONENT_GIN = 26;

    private final static int CURRENT_RATING = 27;
    private final static int AVERAGE_RATING = 28;
    private final static int HIGH_RATING = 29;
    private final static int LOW_RATING = 30;

    /**
     * Placeholder put into a figure's TextView while its background query runs.
     */
    private static final String LOADING_TEXT = "...";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = 0;
        endTime = System.currentTimeMillis();
        percent = true;
        selectedOpponent = -1;
    }

    protected void onResume() {
        // Rebuilds the layout for the current tab each time the activity comes to the front, which
        // also reloads the opponent list and every figure.
        setActivityState(activityState);
        super.onResume();
    }

    /**
     * Shows the placeholder in the figure's view, then starts a background query for it. If the
     * view is missing from the current layout, setText throws, the catch absorbs the exception and
     * no task is started for that figure.
     */
    private void requestData(int taskID) {
        try {
            TextView textView = (TextView) findViewById(getViewByTaskID(taskID));
            textView.setText(LOADING_TEXT);
            DataRequestTask task = new DataRequestTask();
            task.execute(taskID);
        } catch (Exception e) {

        }
        return;
    }

    /**
     * Turns a query value into display text and writes it into the view for taskID. Win-percent
     * figures are always formatted as percentages, hand figures only when percent is on, and all
     * others stay plain integers. A null view, meaning the figure is not in the current layout, is
     * skipped.
     */
    private void updateText(int taskID, int data) {
        int viewID;
        String result = Integer.toString(data);
        viewID = getViewByTaskID(taskID);
        NumberFormat pf;
        switch (taskID) {
            case MATCHES_PERCENT_WON:
            case TRADITIONAL_PERCENT_WON:
            case SIMPLE_PERCENT_WON:
            case TOURNAMENT_PERCENT_WON:
                pf = NumberFormat.getPercentInstance();
                result = pf.format(data / 100.0);
                break;
            case PLAYER_KNOCKED:
            case PLAYER_WAS_UNDERKNOCKED:
            case PLAYER_GIN:
            case OPPONENT_KNOCKED:
            case OPPONENT_WAS_UNDERKNOCKED:
            case OPPONENT_GIN:
                if (percent) {
                    pf = NumberFormat.getPercentInstance();
                    result = pf.format(data / 100.0);
                }
                break;
        }
        TextView textView = (TextView) findViewById(viewID);
        if (textView != null) {
            textView.setText(result);
        }
    }

    /**
     * Maps a task ID to the TextView that shows it. Unknown IDs fall back to the all-matches
     * played view.
     */
    private int getViewByTaskID(int taskID) {
        switch (taskID) {
            case MATCHES_PLAYED:
                return R.id.textAllPlayedNumber;
            case MATCHES_WON:
                return R.id.textAllWonNumber;
            case MATCHES_PERCENT_WON:
                return R.id.textAllPercentNumber;
            case MATCHES_HIGH_SCORE:
                return R.id.textAllHighNumber;
            case MATCHES_AVG_SCORE:
                return R.id.textAllAverageNumber;
            case TRADITIONAL_PLAYED:
                return R.id.textTradPlayedNumber;
            case TRADITIONAL_WON:
                return R.id.textTradWonNumber;
            case TRADITIONAL_PERCENT_WON:
                return R.id.textTradPercentNumber;
            case TRADITIONAL_HIGH_SCORE:
                return R.id.textTradHighNumber;
            case TRADITIONAL_AVG_SCORE:
                return R.id.textTradAverageNumber;
            case SIMPLE_PLAYED:
                return R.id.textSimpPlayedNumber;
            case SIMPLE_WON:
                return R.id.textSimpWonNumber;
            case SIMPLE_PERCENT_WON:
                return R.id.textSimpPercentNumber;
            case SIMPLE_HIGH_SCORE:
                return R.id.textSimpHighNumber;
            case SIMPLE_AVG_SCORE:
                return R.id.textSimpAverageNumber;
            case TOURNAMENT_PLAYED:
                return R.id.textTourPlayedNumber;
            case TOURNAMENT_WON:
                return R.id.textTourWonNumber;
            case TOURNAMENT_PERCENT_WON:
                return R.id.textTourPercentNumber;
            case TOURNAMENT_HIGH_SCORE:
                return R.id.textTourHighNumber;
            case TOURNAMENT_AVG_SCORE:
                return R.id.textTourAverageNumber;
            case PLAYER_KNOCKED:
                return R.id.textPlayerKnockedNumber;
            case PLAYER_WAS_UNDERKNOCKED:
                return R.id.textPlayerUnderknockedNumber;
            case PLAYER_GIN:
                return R.id.textPlayerGinNumber;
            case OPPONENT_KNOCKED:
                return R.id.textOpponentKnockedNumber;
            case OPPONENT_WAS_UNDERKNOCKED:
                return R.id.textOpponentUnderknockedNumber;
            case OPPONENT_GIN:
                return R.id.textOpponentGinNumber;
            case CURRENT_RATING:
                return R.id.textRatingCurrentNumber;
            case AVERAGE_RATING:
                return R.id.textRatingAverageNumber;
            case HIGH_RATING:
                return R.id.textRatingHighNumber;
            case LOW_RATING:
                return R.id.textRatingLowNumber;
        }
        return R.id.textAllPlayedNumber;
    }

    /**
     * Runs the query for one figure on a fresh AndroidData connection and closes the connection
     * afterwards. If the connection cannot be opened, the result is 0. That includes the current
     * rating, which is read from GameSettings but only after a successful open.
     */
    private int getData(int taskID) {
        int value = 0;
        AndroidData data = new AndroidData(this);
        if (data.open()) {
            // All match and hand queries are filtered by the shared window and opponent. The
            // average, high and low rating queries use only the window.
            switch (taskID) {
                case MATCHES_PLAYED:
                    value = data.fetchAllMatchesPlayed(startTime, endTime,
                            selectedOpponent);
                    break;
                case MATCHES_WON:
                    value = data.fetchAllMatchesWon(startTime, endTime,
                            selectedOpponent);
                    break;
                case MATCHES_PERCENT_WON:
                    value = data.fetchAllMatchesPercentWon(startTime, endTime,
                            selectedOpponent);
                    break;
                case MATCHES_HIGH_SCORE:
                    value = data.fetchAllMatchesHighScore(startTime, endTime,
                            selectedOpponent);
                    break;
                case MATCHES_AVG_SCORE:
                    value = data.fetchAllMatchesAverageScore(startTime,
                            endTime, selectedOpponent);
                    break;
                case TRADITIONAL_PLAYED:
                    value = data.fetchTradMatchesPlayed(startTime, endTime,
                            selectedOpponent);
                    break;
                case TRADITIONAL_WON:
                    value = data.fetchTradMatchesWon(startTime, endTime,
                            selectedOpponent);
                    break;
                case TRADITIONAL_PERCENT_WON:
                    value = data.fetchTradMatchesPercentWon(startTime, endTime,
                            selectedOpponent);
                    break;
                case TRADITIONAL_HIGH_SCORE:
                    value = data.fetchTradMatchesHighScore(startTime, endTime,
                            selectedOpponent);
                    break;
                case TRADITIONAL_AVG_SCORE:
                    value = data.fetchTradMatchesAverageScore(startTime,
                            endTime, selectedOpponent);
                    break;
                case SIMPLE_PLAYED:
                    value = data.fetchSimpleMatchesPlayed(startTime, endTime,
                            selectedOpponent);
                    break;
                case SIMPLE_WON:
                    value = data.fetchSimpleMatchesWon(startTime, endTime,
                            selectedOpponent);
                    break;
                case SIMPLE_PERCENT_WON:
                    value = data.fetchSimpleMatchesPercentWon(startTime,
                            endTime, selectedOpponent);
                    break;
                case SIMPLE_HIGH_SCORE:
                    value = data.fetchSimpleMatchesHighScore(startTime,
                            endTime, selectedOpponent);
                    break;
                case SIMPLE_AVG_SCORE:
                    value = data.fetchSimpleMatchesAverageScore(startTime,
                            endTime, selectedOpponent);
                    break;
                case TOURNAMENT_PLAYED:
                    value = data.fetchTournamentMatchesPlayed(startTime,
                            endTime, selectedOpponent);
                    break;
                case TOURNAMENT_WON:
                    value = data.fetchTournamentMatchesWon(startTime, endTime,
                            selectedOpponent);
                    break;
                case TOURNAMENT_PERCENT_WON:
                    value = data.fetchTournamentMatchesPercentWon(startTime,
                            endTime, selectedOpponent);
                    break;
                case TOURNAMENT_HIGH_SCORE:
                    value = data.fetchTournamentMatchesHighScore(startTime,
                            endTime, selectedOpponent);
                    break;
                case TOURNAMENT_AVG_SCORE:
                    value = data.fetchTournamentMatchesAverageScore(startTime,
                            endTime, selectedOpponent);
                    break;
                // Each hand figure passes its own fixed result code plus the percent flag, so the
                // same query returns either a count or a percentage for that outcome.
                case PLAYER_KNOCKED:
                    value = data.fetchNumberOfHandsByResult(startTime, endTime,
                            2, percent, selectedOpponent);
                    break;
                case PLAYER_WAS_UNDERKNOCKED:
                    value = data.fetchNumberOfHandsByResult(startTime, endTime,
                            6, percent, selectedOpponent);
                    break;
                case PLAYER_GIN:
                    value = data.fetchNumberOfHandsByResult(startTime, endTime,
                            1, percent, selectedOpponent);
                    break;
                case OPPONENT_KNOCKED:
                    value = data.fetchNumberOfHandsByResult(startTime, endTime,
                            5, percent, selectedOpponent);
                    break;
                case OPPONENT_WAS_UNDERKNOCKED:
                    value = data.fetchNumberOfHandsByResult(startTime, endTime,
                            3, percent, selectedOpponent);
                    break;
                case OPPONENT_GIN:
                    value = data.fetchNumberOfHandsByResult(startTime, endTime,
                            4, percent, selectedOpponent);
                    break;
                case CURRENT_RATING:
                    value = GameSettings.getPlayerRating(this);
                    break;
                case AVERAGE_RATING:
                    value = data.fetchAverageRating(startTime, endTime);
                    break;
                case HIGH_RATING:
                    value = data.fetchHighRating(startTime, endTime);
                    break;
                case LOW_RATING:
                    value = data.fetchLowRating(startTime, endTime);
                    break;
            }
            data.close();
        }
        return value;
    }

    /**
     * Runs getData off the UI thread and delivers the result back on it. The task ID travels with
     * the value so onPostExecute knows which view to fill, since many of these tasks run at once.
     */
    private class DataRequestTask extends AsyncTask<Integer, Void, Integer[]> {

        @Override
        protected void onPostExecute(Integer[] result) {
            // result[0] is the task ID and result[1] the value, as built in doInBackground.
            updateText(result[0], result[1]);
            super.onPostExecute(result);
        }

        @Override
        protected Integer[] doInBackground(Integer... params) {
            Integer[] results = new Integer[] { params[0],
                    Integer.valueOf(getData(params[0])) };
            return results;
        }
    };

    /**
     * Reacts to a change of opponent in the spinner. The first callback after an adapter is
     * installed is swallowed. Later ones store the position, look up the matching ID (position 0
     * gives -1, all opponents) and reload the current tab.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        if (spinnerFirstRun) {
            spinnerFirstRun = false;
        } else {
            spinnerPosition = position;
            selectedOpponent = opponentIDs.get(position);
            loadData();
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Handles every button on the screen. Each branch only changes state (tab, window or percent
     * flag) or opens a dialog, and the shared call after the switch reloads the figures. A tab
     * click therefore loads once inside setActivityState and once more here.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStats:
                setActivityState(STATS);
                break;
            case R.id.btnHands:
                setActivityState(HANDS);
                break;
            case R.id.btnRating:
                setActivityState(RATINGS);
                break;
            case R.id.btnDateRangeAll:
                setDateRange(DATE_ALL);
                break;
            case R.id.btnDateRange1:
                setDateRange(DATE_WEEK);
                break;
            case R.id.btnDateRange2:
                setDateRange(DATE_MONTH);
                break;
            case R.id.btnDateRangeCustom:
                // The stored custom window is applied and loaded at once. The pickers opened next
                // replace it and load again after the end date is chosen.
                setDateRange(DATE_CUSTOM);
                showDatePicker();
                break;
            case R.id.btnNumberOrPercent:
                // Only the flag flips here; the reload after the switch re-queries the hand
                // figures, and updateText formats them to match.
                percent = !percent;
                break;
			case R.id.btnShowChart:
				showPieChart();
				break;
        }
        loadData();
    }
	
	/**
	 * Hides its own button and adds a 400 by 400 pie chart to the PieChart container. The slices
	 * are random: from 0 to 19 items, each with a count from 0 to 255, a numbered label and an
	 * opaque colour. The sum of the counts is passed as the chart total.
	 */
	private void showPieChart(){
		findViewById(R.id.btnShowChart).setVisibility(View.GONE);
		View_PieChart TestChart;
		List<PieItem> PieData;
		Random mNumGen;
		int MaxPieItems,MaxCount,ItemCount;
		
		PieData=new ArrayList<PieItem>(0);
		mNumGen=new Random();
		MaxPieItems=mNumGen.nextInt(20);
		MaxCount=0;
		for (int i=0 ; i<MaxPieItems ; i++){
			ItemCount=mNumGen.nextInt(256);
			PieItem Item=new PieItem();
			Item.count=ItemCount;
			Item.label="Valeur "+mNumGen.nextInt(1000);
			// Builds an opaque ARGB colour from three random channels. For example, red 1, green 2
			// and blue 3 give 0xff000000 + 65536 + 512 + 3 = 0xff010203.
			Item.color=0xff000000+65536*mNumGen.nextInt(256)+256*mNumGen.nextInt(256)+mNumGen.nextInt(256);
			PieData.add(Item);
			MaxCount+=ItemCount;
		}
		TestChart=new View_PieChart(this);
		TestChart.setLayoutParams(new LayoutParams(400,400));
		TestChart.setGeometry(400,400,5,5,5,5,R.drawable.cam_overlay);
		TestChart.setSkinParams(0xffff0000);
		TestChart.setData(PieData, MaxCount);
		((LinearLayout) findViewById(R.id.PieChart)).addView(TestChart);
	}

    /**
     * Set time span for stats queries
     *
     * @param i DATE_ALL | DATE_WEEK | DATE_MONTH | DATE_CUSTOM
     */
    private void setDateRange(int i) {
        // Each case sets the window and highlights only its own button. The choice is then saved
        // so the next tab switch restores it.
        dateRange = i;
        long time = System.currentTimeMillis();
        switch (i) {
            case DATE_ALL:
                startTime = 0;
                endTime = time;
                ((Button) findViewById(R.id.btnDateRange1))
                        .setTextColor(BUTTON_COLOR);
                ((Button) findViewById(R.id.btnDateRange2))
                        .setTextColor(BUTTON_COLOR);
                ((Button) findViewById(R.id.btnDateRangeAll))
                        .setTextColor(BUTTON_COLOR_SELECTED);
                ((Button) findViewById(R.id.btnDateRangeCustom))
                        .setTextColor(BUTTON_COLOR);
                break;
            case DATE_WEEK:
                // AlarmManager.INTERVAL_DAY is 86,400,000 ms, so a week back is 604,800,000 ms
                // before now and the 30-day month case is 2,592,000,000 ms. The arithmetic is done
                // in long because INTERVAL_DAY is a long.
                startTime = time - AlarmManager.INTERVAL_DAY * 7;
                endTime = time;
                ((Button) findViewById(R.id.btnDateRange1))
                        .setTextColor(BUTTON_COLOR_SELECTED);
                ((Button) findViewById(R.id.btnDateRange2))
                        .setTextColor(BUTTON_COLOR);
                ((Button) findViewById(R.id.btnDateRangeAll))
                        .setTextColor(BUTTON_COLOR);
                ((Button) findViewById(R.id.btnDateRangeCustom))
                        .setTextColor(BUTTON_COLOR);
                break;
            case DATE_MONTH:
                startTime = time - AlarmManager.INTERVAL_DAY * 30;
                endTime = time;
                ((Button) findViewById(R.id.btnDateRange1))
                        .setTextColor(BUTTON_COLOR);
                ((Button) findViewById(R.id.btnDateRange2))
                        .setTextColor(BUTTON_COLOR_SELECTED);
                ((Button) findViewById(R.id.btnDateRangeAll))
                        .setTextColor(BUTTON_COLOR);
                ((Button) findViewById(R.id.btnDateRangeCustom))
                        .setTextColor(BUTTON_COLOR);
                break;
            case DATE_CUSTOM:
                // Uses the dates saved by the pickers. With none saved, the window falls back to
                // all history up to now.
                startTime = GameSettings.getStatsStartTime(this, 0);
                endTime = GameSettings.getStatsEndTime(this, time);
                ((Button) findViewById(R.id.btnDateRange1))
                        .setTextColor(BUTTON_COLOR);
                ((Button) findViewById(R.id.btnDateRange2))
                        .setTextColor(BUTTON_COLOR);
                ((Button) findViewById(R.id.btnDateRangeAll))
                        .setTextColor(BUTTON_COLOR);
                ((Button) findViewById(R.id.btnDateRangeCustom))
                        .setTextColor(BUTTON_COLOR_SELECTED);
                break;
        }
        GameSettings.setStatsDateRange(this, i);
    }

    /**
     * Opens two chained date dialogs. Choosing a start date saves it and opens the end-date
     * dialog; choosing the end date saves it and reloads. Both dialogs open on today's date.
     * Cancelling the second leaves the new start in place with the previous end.
     */
    private void showDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        startTime = dateToTimeInMills(year, monthOfYear,
                                dayOfMonth);
                        // The start is moved one day (86,400,000 ms) earlier before it is stored.
                        startTime = startTime - 24 * 60 * 60 * 1000;
                        GameSettings.setStatsStartTime(
                                getApplicationContext(), startTime);

                        // Create second date picker
                        OnDateSetListener listener = new OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                endTime = dateToTimeInMills(year, monthOfYear,
                                        dayOfMonth);
                                GameSettings.setStatsEndTime(
                                        getApplicationContext(), endTime);
                                // Once all dates selected, load data
                                loadData();
                            }
                        };
                        // Launch second picker
                        int tYear = Calendar.getInstance().get(Calendar.YEAR);
                        int tMonth = Calendar.getInstance().get(Calendar.MONTH);
                        int tDay = Calendar.getInstance().get(
                                Calendar.DAY_OF_MONTH);
                        DatePickerDialog datePickerDialog2 = new DatePickerDialog(
                                StatsActivity.this, listener, tYear, tMonth,
                                tDay);
                        datePickerDialog2.setMessage(getString(R.string.select_end_date));
                        datePickerDialog2.show();
                    }
                },
                Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setMessage(getString(R.string.select_start_date));
        datePickerDialog.show();
    }

    /**
     * Calendar.getInstance starts at the current moment and set changes only the date, so the
     * result keeps the current time of day. monthOfYear is zero-based, as DatePicker delivers it.
     */
    private long dateToTimeInMills(int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(year, monthOfYear, dayOfMonth);
        return c.getTimeInMillis();
    }

    /**
     * Queues one background query for every figure on the current tab. Each query runs
     * independently and fills its view when done.
     */
    private void loadData() {
        switch (activityState) {
            case STATS:
                requestData(MATCHES_PLAYED);
                requestData(MATCHES_WON);
                requestData(MATCHES_PERCENT_WON);
                requestData(MATCHES_HIGH_SCORE);
                requestData(MATCHES_AVG_SCORE);

                requestData(TRADITIONAL_PLAYED);
                requestData(TRADITIONAL_WON);
                requestData(TRADITIONAL_PERCENT_WON);
                requestData(TRADITIONAL_HIGH_SCORE);
                requestData(TRADITIONAL_AVG_SCORE);

                requestData(SIMPLE_PLAYED);
                requestData(SIMPLE_WON);
                requestData(SIMPLE_PERCENT_WON);
                requestData(SIMPLE_HIGH_SCORE);
                requestData(SIMPLE_AVG_SCORE);

                requestData(TOURNAMENT_PLAYED);
                requestData(TOURNAMENT_WON);
                requestData(TOURNAMENT_PERCENT_WON);
                requestData(TOURNAMENT_HIGH_SCORE);
                requestData(TOURNAMENT_AVG_SCORE);
                break;
            case HANDS:
                requestData(PLAYER_KNOCKED);
                requestData(PLAYER_WAS_UNDERKNOCKED);
                requestData(PLAYER_GIN);
                requestData(OPPONENT_KNOCKED);
                requestData(OPPONENT_WAS_UNDERKNOCKED);
                requestData(OPPONENT_GIN);
                break;
            case RATINGS:
                requestData(CURRENT_RATING);
                requestData(AVERAGE_RATING);
                requestData(HIGH_RATING);
                requestData(LOW_RATING);
                break;
        }
    }

    /**
     * setContentView replaces the whole view tree, so every listener, the spinner reference and
     * the tab highlighting must be set again after it. Only the HANDS layout has the
     * number/percent and chart buttons. Views are bound first, then the saved date range is
     * applied (it needs its buttons), and only then are the figures loaded.
     */
    private void setActivityState(int i) {
        activityState = i;
        switch (i) {
            case STATS:
                setContentView(R.layout.stats);
                findViewById(R.id.btnStats).setBackgroundResource(
                        R.drawable.tabselected);
                findViewById(R.id.btnHands).setBackgroundResource(
                        R.drawable.tab);
                findViewById(R.id.btnRating).setBackgroundResource(
                        R.drawable.tab);
                break;
            case HANDS:
                setContentView(R.layout.stats_hands);
                findViewById(R.id.btnHands).setBackgroundResource(
                        R.drawable.tabselected);
                findViewById(R.id.btnStats).setBackgroundResource(
                        R.drawable.tab);
                findViewById(R.id.btnRating).setBackgroundResource(
                        R.drawable.tab);
                findViewById(R.id.btnNumberOrPercent).setOnClickListener(this);
				findViewById(R.id.btnShowChart).setOnClickListener(this);
                break;
            case RATINGS:
                setContentView(R.layout.stats_ratings);
                findViewById(R.id.btnRating).setBackgroundResource(
                        R.drawable.tabselected);
                findViewById(R.id.btnStats).setBackgroundResource(
                        R.drawable.tab);
                findViewById(R.id.btnHands).setBackgroundResource(
                        R.drawable.tab);
        }

        // The Handler is created here on the UI thread, so runnables the background task posts to
        // it run on the UI thread and may touch the spinner.
        nameSpinner = (Spinner) findViewById(R.id.SpinnerOpponentsStats);
        GetPlayerListTask getPlayers = new GetPlayerListTask();
        getPlayers.execute(new Handler());

        // Activate buttons
        findViewById(R.id.btnStats).setOnClickListener(this);
        findViewById(R.id.btnHands).setOnClickListener(this);
        findViewById(R.id.btnRating).setOnClickListener(this);
        findViewById(R.id.btnDateRange1).setOnClickListener(this);
        findViewById(R.id.btnDateRange2).setOnClickListener(this);
        findViewById(R.id.btnDateRangeCustom).setOnClickListener(this);
        findViewById(R.id.btnDateRangeAll).setOnClickListener(this);
        setDateRange(GameSettings.getStatsDateRange(this, DATE_ALL));
        loadData();

    }

    /**
     * Loads opponent IDs and names in the background and fills the spinner, showing a progress
     * dialog meanwhile. If the database cannot be opened, the spinner is left without a new
     * adapter.
     */
    private class GetPlayerListTask extends AsyncTask<Handler, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Failures here are printed rather than thrown, so a dismissal problem cannot
                // crash the task.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(StatsActivity.this);
            progressDialog.setMessage(getResources().getString(
                    R.string.loading_));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Handler... params) {
            AndroidData data = new AndroidData(StatsActivity.this);
            if (data.open()) {
                final ArrayList<Integer> opponents = data.fetchOpponentIDs();
                // Both lists get an extra first entry, -1 and the "all opponents" text, so spinner
                // positions and opponentIDs stay aligned. This relies on the two fetches returning
                // opponents in the same order.
                opponents.add(0, -1);
                final ArrayList<String> playerNames = data.fetchPlayerNames();
                playerNames.add(0, getResources().getString((R.string.all_opponents)));

                opponentIDs = opponents;
                Handler handler = params[0];
                // Spinner changes must run on the UI thread, so they are posted through the
                // Handler passed in from setActivityState.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (nameSpinner != null) {
                            // Raised before setAdapter, so onItemSelected ignores the selection
                            // callback that the new adapter triggers.
                            spinnerFirstRun = true;
                            ArrayAdapter<String> nameAdapter = new ArrayAdapter<String>(
                                    StatsActivity.this,
                                    R.layout.stats_spinnertext, playerNames);
                            nameAdapter
                                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            nameSpinner.setAdapter(nameAdapter);
                            // A previous non-default choice is restored only if its position still
                            // exists in the new list.
                            if (selectedOpponent != -1) {
                                if (spinnerPosition < playerNames.size()) {
                                    nameSpinner.setSelection(spinnerPosition);
                                }
                            }

                            // The listener is attached last, after the adapter and any restored
                            // selection are in place.
                            nameSpinner.setOnItemSelectedListener(StatsActivity.this);
                        }
                    }

                });
                data.close();
            }
            return null;
        }

    }

    /**
     * Inserts ten randomly generated games into the database through one AndroidData connection,
     * each game with five hands.
     */
    private class FakeDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            AndroidData data = new AndroidData(StatsActivity.this);
            if (data.open()) {
                for (int j = 0; j < 10; ++j) {
                    fakeD(data);
                }
                return null;
            } else {

                return null;
            }
        }

        private void fakeD(AndroidData data) {
            // Each game draws from a generator seeded with the current time: style 0 to 2, scores
            // 0 to 499, ratings 200 to 399, and a date from 0 to 99 whole days before now.
            Random rand = new Random(System.currentTimeMillis());
            long gameID = data.createNewGame();
            int gameStyle = rand.nextInt(3);
            String userName = GameSettings.getUserName(StatsActivity.this);
            int playerScore = rand.nextInt(500);
            int opponentScore = rand.nextInt(500);
            int result = result(playerScore, opponentScore);
            int playerRating = rand.nextInt(200) + 200;
            int opponentRating = rand.nextInt(200) + 200;
            long date = System.currentTimeMillis() - rand.nextInt(100)
                    * AlarmManager.INTERVAL_DAY;
            data.updateGame(gameID, gameStyle, userName, randOpponent(),
                    playerScore, opponentScore, result, playerRating,
                    opponentRating, date);

            for (int i = 0; i < 5; ++i) {
                int opponetHandScore = rand.nextInt(60);
                int playerHandScore = opponetHandScore;
                data.addHand(new Object[]{gameID, playerHandScore,
                        opponetHandScore,
                        handResult(playerHandScore, opponetHandScore)});
            }
        }

        /**
         * Returns a code from 1 to 3 when the player's hand score is higher, otherwise a code from
         * 4 to 6, chosen at random within the band.
         */
        private Object handResult(int playerHandScore, int opponetHandScore) {
            Random r = new Random();
            if (playerHandScore > opponetHandScore) {
                return r.nextInt(3) + 1;
            }
            return r.nextInt(3) + 4;
        }

        /**
         * Returns 1 when the player's score is higher and 2 otherwise, so a tie counts as 2.
         */
        private int result(int playerScore, int opponentScore) {
            if (playerScore > opponentScore) {
                return 1;
            } else {
                return 2;
            }
        }

        /**
         * Picks one of five fixed opponent names with equal chance.
         */
        private String randOpponent() {
            Random r = new Random();
            ArrayList<String> names = new ArrayList<String>();
            names.add("Aiden");
            names.add("Yancy");
            names.add("Mercedes");
            names.add("Carter");
            names.add("Finn");
            return names.get(r.nextInt(names.size()));
        }
    }
}
