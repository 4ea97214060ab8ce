/*
 * Runs one gin rummy game screen: when a loaded game arrives in onGameLoaded, the activity
 * registers itself as that game's message, view-update and user-interface listener, binds it to
 * the game view and starts a new AndroidGameThread loop. The game reports back with integer ids,
 * which become dialogs, toasts, status text, score labels and analytics calls, with view work
 * posted to the main thread through runOnUiThread or the shared handler. Hand and game results are
 * written by AsyncTasks that each open and release their own AndroidData store. Dialogs register
 * in a list guarded by synchronized(this). onPause stops and joins the loop, passes pending dialog
 * results to the game, dismisses the dialogs and drops the game until the next load.
 */
package com.telvorix.ginrummyandroid.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.telvorix.ginrummyandroid.R;
import com.telvorix.androidgamesdk.AndroidGame;
import com.telvorix.androidgamesdk.AndroidGameThread;
import com.telvorix.androidgamesdk.Constants;
import com.telvorix.androidgamesdk.DialogData;
import com.telvorix.androidgamesdk.UserInterface;
import com.telvorix.androidgamesdk.activities.ConfigHolder;
import com.telvorix.androidgamesdk.activities.CustomDialog;
import com.telvorix.androidgamesdk.listeners.ListenerBundle;
import com.telvorix.androidgamesdk.listeners.MessageListener;
import com.telvorix.androidgamesdk.listeners.ViewUpdateListener;
import com.telvorix.androidgamesdk.service.GameService;
import com.telvorix.androidgamesdk.views.GameView;
import com.telvorix.ginrummyandroid.AndroidData;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.GinRummyHand;
import com.telvorix.ginrummyandroid.GinRummyScore;
import com.telvorix.ginrummyandroid.ads.AdsManager;
import com.telvorix.ginrummyandroid.ads.IvoryHelper;
import com.telvorix.ginrummyandroid.ai.GinRummyOpponent;
import com.telvorix.ginrummyandroid.analytics.Analytics;
import com.telvorix.ginrummyandroid.analytics.GameType;
import com.telvorix.ginrummyandroid.iab.IabUtils;
import com.telvorix.ginrummyandroid.iab.InAppBilling;
import com.telvorix.ginrummyandroid.opponents.OpponentsActivity;
import com.telvorix.ginrummyandroid.rateprompt.RateHelper;
import com.telvorix.ginrummyandroid.service.GinRummyGameService;
import com.telvorix.ginrummyandroid.views.AdContainerLayout;
import com.telvorix.ginrummyandroid.views.EndOfGameBonusDialog;
import com.telvorix.ginrummyandroid.views.EndOfGameDialog;
import com.telvorix.ginrummyandroid.views.EndOfHandDialog;
import com.telvorix.ginrummyandroid.views.EndOfTournamentDialog;
import com.telvorix.ginrummyandroid.views.EndOfTournamentLostDialog;
import com.telvorix.ginrummyandroid.views.EndOfTournamentRematchDialog;
import com.telvorix.ginrummyandroid.views.EndOfTournamentRoundDialog;
import com.telvorix.ginrummyandroid.views.ScoreCardDialog;

import java.util.ArrayList;

import org.koin.java.KoinJavaComponent;

/**
 * Acts as the dialog manager, the game's listeners and its settings source (getBoolean, getInt,
 * getString, putInt) all at once, so the game reads preferences through this activity.
 */
public class GinRummyGameActivity extends BaseGameActivity implements View.OnClickListener, CustomDialog.CustomDialogManager,
        ViewUpdateListener, UserInterface, MessageListener, InAppBilling.Listener {

	/**
	 * True after onCreate unless the "continue" extra says otherwise. When still true at
	 * onGameLoaded outside an AI match, the new-game dialog is offered. It is cleared at the end
	 * of every load, when that dialog shows and for game states 8 and 12. It is set again before
	 * opening the opponents screen.
	 */
	private boolean continueGame;
	/**
	 * Taken from the "playAIMatch" extra. It turns the sort button into an AI speed control,
	 * forces pref_matchtype to 3 and is passed to the service as "aimatch".
	 */
	private boolean playAiMatch;
	private GameView gameView;
	/**
	 * Set in onGameLoaded and nulled in onPause, so most methods copy it into a local and
	 * null-check that copy before use.
	 */
	private GinRummyGame game;
	/**
	 * Holds the dialogs that attached through onAttach, in attach order. onDetach removes them,
	 * and onPause empties the list.
	 */
	private ArrayList<CustomDialog> dialogs;
	/**
	 * Ranges 0 to 6. Values 0 to 5 are auto-sort modes, and 6 turns auto-sort off.
	 */
	private int sortOption;
	private AdContainerLayout adContainer;
	/**
	 * Shared by the delayed new-game dialog and end-of-round dialog posts.
	 */
	private static final Handler handler = new Handler();
    private AdsManager adsManager;
	/**
	 * The loop that drives the current game and view. It is replaced on each load and stopped and
	 * joined in onPause.
	 */
	private AndroidGameThread gameThread;
	private InAppBilling inAppBilling;
	private Analytics analytics;
	/**
	 * Set when event 7 arrives. Event 9 reports the whole seconds elapsed since then.
	 */
	private long roundEndTime;

	/**
	 * Runs on the main thread by way of showHandResult. Only a result of 1 arms the rate prompt,
	 * which checkRatePrompt later consumes.
	 */
	private void recordHandResult(final GinRummyGame g, final String playerName,
								  final String opponentName, final int playerTotal, final int opponentTotal, final int result,
								  final int playerRating, final int opponentStrength, final long milliseconds) {
		updateGame(
				g.getGameId(),
				g.getMatchType(),
				playerName,
				opponentName,
				playerTotal,
				opponentTotal,
				result,
				playerRating,
				opponentStrength,
				milliseconds
		);
		if (result == 1) {
			ratePromptPending = true;
		}
	}

	/**
	 * The arguments reach AndroidData.updateGame by position, so callers must keep the order used
	 * in recordHandResult.
	 */
	public void updateGame(Object... args) {
		new UpdateGameTask().execute(args);
	}



	/**
	 * Keeps the positional order gameId, player score, opponent score, hand score, round index
	 * that AddHandToDatabaseTask passes on to insertHand.
	 */
	private void saveHandToDatabase(final long gameId, final int playerScore, final int opponentScore,
									final int handScore, final int roundIndex) {
		saveHand(
				gameId,
				playerScore,
				opponentScore,
				handScore,
				roundIndex
		);
	}

	/**
	 * Run by the ads manager after a hand is recorded. It first lets the game check for a match
	 * end, then shows the rate prompt at most once per armed win.
	 */
	private void checkRatePrompt() {
		tryAdvanceGame();
		if (ratePromptPending) {
			ratePromptPending = false;
			RateHelper.promptIfEligible(this);
		}
	}

	private void makeToast(String text, int duration) {
		Toast.makeText(this, text, duration).show();
	}

	/**
	 * Only what == 1, the status line, is handled; any other value throws.
	 */
	private void setStatusText(int what, String text) {
		if (what == 1) {
			final TextView statusText = this.findViewById(R.id.statusText);
			if (statusText != null) {
				statusText.setText(text);
			}
		} else {
			throw new UnsupportedOperationException("Not implemented");
		}
	}

	/**
	 * The new-game dialog. Both buttons dismiss it and report the choice to the ads manager. New
	 * game also sends NEWGAME to the service when one is bound.
	 */
	private final Runnable newGameDialog = new Runnable() {
		@Override
		public void run() {
			final CustomDialog dlg =
					new CustomDialog(GinRummyGameActivity.this, R.style.CustomDialog,
							R.layout.new_game_dialog) {


					};
			dlg.setButton(R.id.newGameButton, null, view -> onNewGameClicked(dlg, view));
			dlg.setButton(R.id.cancelButton, null, view -> onCancelClicked(dlg, view));
			dlg.setManager(GinRummyGameActivity.this);
			dlg.show();
			// Cleared so the dialog is not offered again for the same load.
			continueGame = false;
		}

		private void onCancelClicked(CustomDialog dialog, View view) {
			dialog.dismiss();
			adsManager.onResumeContinueClicked();
		}

		private void onNewGameClicked(CustomDialog dialog, View view) {
			dialog.dismiss();
			GameService service = getGameService();
			if (service != null) {
				service.onGameControl(GameService.GameControl.NEWGAME);
			}
			adsManager.onResumeNewGameClicked();
		}
	};

	/**
	 * Removing the earlier post first leaves at most one dialog queued. Nothing is queued while
	 * the game has a hand pending. The 300 ms delay lets the screen settle first.
	 */
	private void scheduleNewGameDialog() {
		handler.removeCallbacks(newGameDialog);
		if (game == null || !game.isHandPending()) {
			handler.postDelayed(newGameDialog, 300);
		}
	}

	/**
	 * Options 0 to 5 each get their own icon. Option 6, manual, and any other value fall back to
	 * suit_shape.
	 */
	private void updateSortIcon(int sortOption) {
		final View sort = findViewById(R.id.sort);
		switch (sortOption) {
			case 0:
				sort.setBackgroundResource(R.drawable.split_one);
				break;
			case 1:
				sort.setBackgroundResource(R.drawable.split_two);
				break;
			case 2:
				sort.setBackgroundResource(R.drawable.split_three);
				break;
			case 3:
				sort.setBackgroundResource(R.drawable.split_four);
				break;
			case 4:
				sort.setBackgroundResource(R.drawable.split_five);
				break;
			case 5:
				sort.setBackgroundResource(R.drawable.split_six);
				break;
			default:
				sort.setBackgroundResource(R.drawable.suit_shape);
				break;

		}
	}

	/**
	 * Even options use sort_format and odd ones sort_format_reverse. Option 6 shows the manual
	 * label with sort_format. For example, 3 yields rank with the reverse format. An unknown
	 * option throws only in debug builds and otherwise shows manual.
	 */
	private void showSortToast(int sortOption) {
		int valueId = R.string.manual;
		int formatId = R.string.sort_format_reverse;
		switch (sortOption) {
			case 0:
				valueId = R.string.melds;
				formatId = R.string.sort_format;
				break;
			case 1:
				valueId = R.string.melds;
				break;
			case 2:
				valueId = R.string.rank;
				formatId = R.string.sort_format;
				break;
			case 3:
				valueId = R.string.rank;
				break;
			case 4:
				valueId = R.string.suit;
				formatId = R.string.sort_format;
				break;
			case 5:
				valueId = R.string.suit;
				break;
			case 6:
				formatId = R.string.sort_format;
				break;
			default:
				if (Constants.DEBUG) {
					throw new IllegalArgumentException("Unknown sort option " + sortOption);
				}
				formatId = R.string.sort_format;
				break;
		}
		// Each format string takes two arguments: the sort label and the chosen value.
		Toast.makeText(this, getString(formatId, getString(R.string.sort), getString(valueId)), Toast.LENGTH_SHORT).show();
	}

	private void saveHand(Object... args) {
		new AddHandToDatabaseTask().execute(args);
	}

	/**
	 * Holds back the match-end check while either kind of end-of-game dialog is attached, so that
	 * dialog is handled before the game moves on.
	 */
	private void tryAdvanceGame() {
		if (game == null) {
			return;
		}
		for (final CustomDialog dialog : dialogs) {
			if (dialog instanceof EndOfGameDialog || dialog instanceof EndOfGameBonusDialog) {
				return;
			}
		}
		game.checkMatchEnd();
	}

	/**
	 * Builds "<deadwood>: N/10" and colors the digits of N when N is at most 10. For example, 7
	 * gives ": 7/10" with "7" colored. For 10, indexOf finds the first "10", which is the score.
	 */
	@NonNull
	private SpannableString formatScoreText(int score) {
		final String scoreText = Integer.toString(score);
		SpannableString spannable =
				new SpannableString(getResources().getString(R.string.deadwood) + ": " + scoreText
						+ "/" + 10);
		int indexOfScore = spannable.toString().indexOf(scoreText);
		// The limit of 10 matches the knock pile rule in updateScoreText.
		if (score <= 10) {
			spannable.setSpan(
					new ForegroundColorSpan(Color.parseColor("#417505")),
					indexOfScore,
					indexOfScore + scoreText.length(),
					0
			);
		}
		return spannable;
	}

	/**
	 * Integer division truncates, so 1999 ms counts as 1 second. Without a game the result is 0.
	 */
	private long getGameDurationSeconds() {
		if (game == null) {
			return 0L;
		}
		return (System.currentTimeMillis() - game.getStartTime()) / 1000;
	}

	/**
	 * Match types 0, 1 and 2 map directly, and any other value falls back to TRADITIONAL. UNKOWN
	 * is returned only when no game is loaded.
	 */
	private GameType getGameType() {
		if (game == null) {
			return GameType.UNKOWN;
		}
		switch (game.getMatchType()) {
			case 0:
				return GameType.TRADITIONAL;
			case 1:
				return GameType.SIMPLE;
			case 2:
				return GameType.TOURNAMENT;
		}
		//Default traditional
		return GameType.TRADITIONAL;
	}

	private long getSecondsSinceRoundEnd() {
		return (System.currentTimeMillis() - roundEndTime) / 1000;
	}

	private String getOpponentName() {
		if (game == null) {
			return "";
		}
		return game.getActiveOpponent().getOpponentName();
	}

	/**
	 * Called when ads are removed. The container stays laid out but hidden, and the ads manager
	 * stops serving.
	 */
	private void hideAds() {
		adContainer.setVisibility(View.INVISIBLE);
		adsManager.disableAds();
	}

	@Override
	protected Class<?> getServiceClass() {
		return GinRummyGameService.class;
	}

	/**
	 * Runs on every onResume, so listeners and the sort icon are rebound each time the screen
	 * returns.
	 */
	private void setupViews() {
		findViewById(R.id.gameName)
				.setOnClickListener(this::showNameDialog);
		final View playerNameLabel = findViewById(R.id.playerNameLabel);
		final View opponentNameLayout = findViewById(R.id.opponentName);
		final View.OnClickListener onActionButtonClicked = this::onActionButtonClicked;
		playerNameLabel.setOnClickListener(onActionButtonClicked);
		opponentNameLayout.setOnClickListener(onActionButtonClicked);
		findViewById(R.id.paid_opponents_button).setOnClickListener(this::onOpponentsClicked);
		gameView = this.findViewById(R.id.gameView);
		final View sort = findViewById(R.id.sort);
		// In an AI match the sort button swaps in a seek bar from 0 to 100, starting at 50, whose
		// progress sets the AI speed. Releasing the bar hides it and brings the button back.
		if (playAiMatch) {
			final SeekBar seekBar = findViewById(R.id.seekBar);
			sort.setOnClickListener(v -> {
				showSeekBar(seekBar, sort, v);
			});
			seekBar.setMax(100);
			seekBar.setProgress(50);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					seekBar.setVisibility(View.GONE);
					sort.setVisibility(View.VISIBLE);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					GinRummyGame ginRummyGame = game;
					if (ginRummyGame != null) {
						ginRummyGame.setAiSpeed(progress);
					}
				}
			});
			sort.setBackgroundResource(R.drawable.ic_replay_indigo_a400_18dp);
		} else {
			sort.setOnClickListener(this);
			sortOption = GameSettings.getIntPref(this, "pref_sort", 0);
			updateSortIcon(sortOption);
			findViewById(R.id.playerDeadwoodIcon).setVisibility(
					GameSettings.isDeadwoodEnabled(this) ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Shows the bar in place of the button; onStopTrackingTouch reverses the swap.
	 */
	private static void showSeekBar(SeekBar seekBar, View sort, View v) {
		seekBar.setVisibility(View.VISIBLE);
		sort.setVisibility(View.GONE);
	}

	/**
	 * Extras may be absent, in which case a normal game is continued. The ad container stays
	 * invisible until onAdsEnabled. Consent is requested on every create.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gin_rummy_game);
		this.analytics = KoinJavaComponent.get(Analytics.class);
		continueGame = true;
		dialogs = new ArrayList<>();
		final Bundle args = getIntent().getExtras();
		if (args != null) {
			playAiMatch = args.getBoolean("playAIMatch", false);
			continueGame = args.getBoolean("continue", true);
		}
		adContainer = findViewById(R.id.adContainer);
		adContainer.setVisibility(View.INVISIBLE);
		adsManager = KoinJavaComponent.get(AdsManager.class);
		KoinJavaComponent.<IvoryHelper>get(IvoryHelper.class).requestConsent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.game_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		if (adContainer != null) {
			adContainer.onAdDismissed();
		}
		super.onDestroy();
	}

	/**
	 * Help, settings and exit go through notifyScreenChanged, which receives the navigation as a
	 * callback. Forfeit is sent to the game directly and needs a loaded game.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == R.id.help) {
			adsManager.notifyScreenChanged(() -> openHelp());
		} else if (itemId == R.id.settings) {
			adsManager.notifyScreenChanged(() -> openSettings());
		} else if (itemId == R.id.exit_menu_item) {
			adsManager.notifyScreenChanged(() -> finish());
		} else if (itemId == R.id.forfeit_menu_item) {
			if (game != null) {
				game.requestForfeit();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void openSettings() {
		startActivity(new Intent(this, GameSettingsActivity.class));
	}

	private void openHelp() {
		startActivity(new Intent(this, HelpActivity.class));
	}

	/**
	 * Adds the AI-match flag before the base class finishes preparing the service intent.
	 */
	@Override
	protected void prepareIntent(Intent serviceIntent) {
		serviceIntent.putExtra("aimatch", playAiMatch);
		super.prepareIntent(serviceIntent);
	}

	/**
	 * Local games are not recorded. A tie counts as result 2, just like a loss: totals of 120 and
	 * 120 give 2. Values are read on the calling thread, and the database task is started from the
	 * main thread.
	 */
	protected void showHandResult(final GinRummyGame ginRummyGame) {
		if (ginRummyGame.isLocalGame()) {
			return;
		}
		final int playerTotal = ginRummyGame.computePlayerTotal();
		final int opponentTotal = ginRummyGame.computeOpponentTotal();
		final int result = playerTotal > opponentTotal ? 1 : 2;
		final String playerName = ginRummyGame.getPlayerName();
		final String opponentName = ginRummyGame.getActiveOpponent().getOpponentName();
		final int playerRating = ginRummyGame.getPlayerRating();
		final int opponentStrength = ginRummyGame.getActiveOpponent().getStrength();
		final long timeMillis = System.currentTimeMillis();
		runOnUiThread(() -> recordHandResult(
				ginRummyGame,
				playerName,
				opponentName,
				playerTotal,
				opponentTotal,
				result,
				playerRating,
				opponentStrength,
				timeMillis
		));
	}

	/**
	 * The hand score comes from the side with the higher running score, at the current game and
	 * round indexes. If the player leads, it is the player's bonus. Otherwise it is 3 plus the
	 * opponent's bonus, so a bonus of 25 gives 28. Equal scores take the opponent branch.
	 */
	protected void recordHandScore(final GinRummyGame ginRummyGame) {
		if (ginRummyGame.isLocalGame()) {
			return;
		}
		final long gameId = ginRummyGame.getGameId();
		final int playerScore = ginRummyGame.getPlayerScore();
		final int opponentScore = ginRummyGame.getOpponentScore();
		int handScore;
		if (playerScore > opponentScore) {
			final GinRummyScore score =
					ginRummyGame.getPlayerScores()
							.get(ginRummyGame.getGameIndex())
							.get(ginRummyGame.getRoundIndex());
			handScore = score.bonus;
		} else {
			final GinRummyScore score =
					ginRummyGame.getOpponentScores()
							.get(ginRummyGame.getGameIndex())
							.get(ginRummyGame.getRoundIndex());
			handScore = 3 + score.bonus;
		}
		final int roundIndex = ginRummyGame.getRoundIndex();
		runOnUiThread(() -> saveHandToDatabase(
				gameId,
				playerScore,
				opponentScore,
				handScore,
				roundIndex
		));
		// The rate prompt check waits on the ads manager's callback instead of running straight
		// away.
		adsManager.notifyOnHandRecorded(() -> checkRatePrompt());
	}

	/**
	 * Shows the draw pile as a deal button in place of the sort button, along with the opponent
	 * deadwood icon. onClick on the draw pile undoes this.
	 */
	public void showHiddenControls() {
		final ImageButton requestDeal = this.findViewById(R.id.drawPile);
		final View sort = findViewById(R.id.sort);
		final TextView matchCount = this.findViewById(R.id.opponentDeadwoodIcon);
		if (requestDeal != null && sort != null) {
			requestDeal.setVisibility(View.VISIBLE);
			requestDeal.setOnClickListener(this);
			sort.setVisibility(View.GONE);
		}
		if (matchCount != null) {
			matchCount.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing hand scores 0. Deadwood text and the knock pile are touched only when deadwood
	 * display is enabled. Without the title view, nothing is updated.
	 */
	protected void updateScoreText() {
		final GinRummyGame ginRummyGame = game;
		if (ginRummyGame == null) {
			return;
		}
		final GinRummyHand playerHand = ginRummyGame.getPlayerHand();
		int playerScore = 0;
		if (playerHand != null) {
			playerScore = playerHand.scoreHand();
		}
		final GinRummyOpponent activeOpponent = ginRummyGame.getActiveOpponent();
		GinRummyHand opponentHand = null;
		if (activeOpponent != null) {
			opponentHand = activeOpponent.getHand();
		}
		int opponentScore = 0;
		if (opponentHand != null){
			opponentScore = opponentHand.scoreHand();
		}
		final TextView title = findViewById(R.id.gameName);
		if (title == null) {
			return;
		}
		title.setText(ginRummyGame.getPlayerName());
		final TextView playerLabel = findViewById(R.id.playerNameLabel);
		final String scoreAbbrev = getResources().getString(R.string.score_abbrev);
		playerLabel.setText(scoreAbbrev + ": " + ginRummyGame.getPlayerTotal());
		if (activeOpponent != null) {
			((TextView) findViewById(R.id.opponentNameLabel))
					.setText(scoreAbbrev + ": " + ginRummyGame.getOpponentTotal());
		}
		if (ginRummyGame.isDeadwoodEnabled()) {
			final TextView playerDeadwoodTextView = findViewById(R.id.playerDeadwoodIcon);
			playerDeadwoodTextView
					.setText(formatScoreText(playerScore));
			final TextView opponentDeadwoodTextView = findViewById(R.id.opponentDeadwoodIcon);
			opponentDeadwoodTextView
					.setText(formatScoreText(opponentScore));
			// Uses the same 10-point limit as the green coloring in formatScoreText. A missing
			// hand counts as 0 and so takes the active knock pile branch.
			if (playerScore <= 10) {
				ginRummyGame.activateKnockPile();
			} else {
				ginRummyGame.deactivateKnockPile();
			}
		}
	}

	/**
	 * A missing portrait resource is logged and skipped, and the name is still shown. Names of 12
	 * or more characters drop from size 18 to 14.
	 */
	protected void updateOpponentAvatar() {
		final GinRummyGame ginRummyGame = game;
		if (ginRummyGame == null) {
			return;
		}
		final GinRummyOpponent opponent = ginRummyGame.getActiveOpponent();
		if (opponent == null) {
			return;
		}
		try {
			final View avatar = findViewById(R.id.opponentAvatar);
			avatar.setBackgroundResource(opponent.getPortraitId());
		} catch (Resources.NotFoundException e) {
			Log.d(GinRummyGameActivity.class.getSimpleName(),
					"Error loading opponent avatar", e);
		}
		final TextView opponentNameText = findViewById(R.id.opponentNameText);
		opponentNameText.setText(opponent.getOpponentName());
		if (opponent.getOpponentName().length() >= 12) {
			opponentNameText.setTextSize(14);
		} else {
			opponentNameText.setTextSize(18);
		}
	}

	/**
	 * Synchronized with onDetach and onPause because all three change the dialog list.
	 */
	@Override
	public void onAttach(final CustomDialog dialog) {
		synchronized (this) {
			dialogs.add(dialog);
		}
	}

	/**
	 * The game is captured now, so a dialog posted 300 ms later still gets the game that sent the
	 * message, even if the field changes meanwhile.
	 */
	@Override
	public void onMessage(final int id, final DialogData args) {
		final GinRummyGame ginRummyGame = game;
		if (ginRummyGame == null) {
			return;
		}
		handler.postDelayed(() -> showEndDialog(id, ginRummyGame), 300);
	}

	/**
	 * Each message id maps to one dialog class, with 101 and 108 sharing one. Any other id throws.
	 * setManager hands over this activity's onAttach, onDetach and onResult callbacks. A dialog
	 * built while the activity is finishing is not shown.
	 */
	private void showEndDialog(int id, GinRummyGame ginRummyGame) {

		CustomDialog dlg;
		switch (id) {
			case 103:
				dlg = new EndOfHandDialog(this, ginRummyGame);
				break;
			case 100:
				dlg = new EndOfTournamentDialog(this, ginRummyGame);
				break;
			case 102:
				dlg = new EndOfTournamentLostDialog(this, ginRummyGame);
				break;
			case 101:
			case 108:
				dlg = new EndOfTournamentRoundDialog(this, ginRummyGame);
				break;
			case 107:
				dlg = new EndOfTournamentRematchDialog(this, ginRummyGame);
				break;
			case 104:
				dlg = new EndOfGameDialog(this, ginRummyGame);
				break;
			case 105:
				dlg = new EndOfGameBonusDialog(this, ginRummyGame);
				break;
			case 106:
				dlg = new ScoreCardDialog(this, ginRummyGame);
				break;
			default:
				throw new UnsupportedOperationException("Not implemented");
		}
		dlg.setManager(this);
		if (!isFinishing()) {
			dlg.show();
		}
	}

	@Override
	public void onAdsRemoved() {
		hideAds();
	}

	@Override
	public boolean getBoolean(String key, boolean def) {
		return GameSettings.getBooleanPref(this, key, def);
	}

	/**
	 * In an AI match the match type is always 3, whatever is saved.
	 */
	@Override
	public int getInt(String key, int def) {
		if (key.equals("pref_matchtype") && playAiMatch) {
			return 3;
		}
		return GameSettings.getIntPref(this, key, def);
	}

	@Override
	public String getString(String key, String def) {
		return GameSettings.getStringPref(this, key, def);
	}

	@Override
	public void putInt(String key, int value) {
		GameSettings.setIntPref(this, key, value);
	}

	/**
	 * Events 7 and 8 run on the calling thread and post their own database work to the main
	 * thread. All other ids go to handleAction on the main thread.
	 */
	@Override
	public void onUserInterfaceEvent(int id) {
		if (id == 7) {
			recordHandScore(game);
			roundEndTime = System.currentTimeMillis();
			analytics.logNewHand(getOpponentName(), getGameType());
			return;
		}
		if (id == 8) {
			showHandResult(game);
			return;
		}
		runOnUiThread(() -> handleAction(id));
	}

	/**
	 * Any id outside 1 to 6, 9 and 10 throws.
	 */
	private void handleAction(int id) {
		switch (id) {
			case 1:
				showHiddenControls();
				break;
			case 2:
				adsManager.notifyEndGameExit(this::finish);
				break;
			case 3:
				adsManager.notifyEndGameNewGame(() -> startNewGame());
				break;
			case 4:
				updateOpponentAvatar();
				break;
			case 5:
				updateScoreText();
				break;
			case 6:
				requestNewGame();
				break;
			case 9:
				analytics.logEndHand(getOpponentName(), getGameType(), getSecondsSinceRoundEnd());
				break;
			case 10:
				analytics.logEndGame(getOpponentName(), getGameType(), getGameDurationSeconds());
				break;
			default:
				throw new UnsupportedOperationException("Not implemented");
		}
	}

	/**
	 * Inserts a new game row off the main thread. The resulting id is set on whichever game is
	 * loaded when the task finishes.
	 */
	public void requestNewGame() {
		runOnUiThread(this::createNewGameId);
	}

	private void startNewGame() {
		GameService service = getGameService();
		if (service != null) {
			service.onGameControl(GameService.GameControl.NEWGAME);
		}
		analytics.logNewGame(getOpponentName(), getGameType());
	}

	private void createNewGameId() {
		new CreateNewGameIDTask().execute();
	}

	/**
	 * The name goes to the settings and to any loaded game. The dialog closes even if the edit
	 * field is missing.
	 */
	private void saveGameName(final CustomDialog dialog, View v) {
		final EditText gameNameView = dialog.findViewById(R.id.playerNameEdit);
		if (gameNameView != null) {
			final String gameName = gameNameView.getText().toString();
			GameSettings.setUsername(gameName, GinRummyGameActivity.this);
			GinRummyGame ginRummyGame = game;
			if (ginRummyGame != null) {
				ginRummyGame.setPlayerName(gameName);
			}
		}
		dialog.dismiss();
	}

	/**
	 * Prefilled with the saved username. Pressing the menu button saves the name.
	 */
	private void showNameDialog(View v) {
		final CustomDialog dlg =
				new CustomDialog(this, R.style.CustomDialog,
						R.layout.player_name_dialog);
		final String playerName = GameSettings.getUsername(this);
		dlg.setHtmlText(R.id.playerNameEdit, playerName);
		dlg.setButton(R.id.menuButton, null, view -> saveGameName(dlg, view));
		dlg.show();
	}

	/**
	 * Both name labels act as forfeit buttons, the same as the forfeit menu item.
	 */
	private void onActionButtonClicked(View v) {
		if (game != null) {
			game.requestForfeit();
		}
	}

	private void openOpponentsScreen() {
		startActivity(new Intent(this, OpponentsActivity.class));
	}

	/**
	 * Ignored while the game is in state 12. continueGame is set so the new-game dialog is offered
	 * on return.
	 */
	private void onOpponentsClicked(View v) {
		GinRummyGame ginRummyGame = game;
		if (ginRummyGame != null && ginRummyGame.getState() == 12) {
			return;
		}
		continueGame = true;
		adsManager.notifyScreenChanged(() -> openOpponentsScreen());
	}

	/**
	 * The draw pile tap undoes showHiddenControls and asks the game to deal. Sort taps cycle only
	 * in normal games with a loaded game.
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		final GinRummyGame ginRummyGame = game;
		boolean sort;
		if (id == R.id.drawPile) {
			ImageButton requestDeal = this.findViewById(R.id.drawPile);
			final View sortView = findViewById(R.id.sort);
			final TextView matchInfo = this.findViewById(R.id.opponentDeadwoodIcon);
			if (matchInfo != null && sortView != null && requestDeal != null) {
				requestDeal.setVisibility(View.GONE);
				sortView.setVisibility(View.VISIBLE);
				matchInfo.setVisibility(View.INVISIBLE);
			}
			if (ginRummyGame != null) {
				ginRummyGame.requestDeal();
			}
		} else if (id == R.id.sort && !playAiMatch && ginRummyGame != null) {
			// Wraps from 6 back to 0, so 5 goes to 6 (manual) and 6 goes to 0. Auto-sort is stored
			// as off only at 6.
			sortOption++;
			if (sortOption > 6) {
				sortOption = 0;
			}
			sort = sortOption != 6;
			GameSettings.setIntPref(this, "pref_sort",
					sortOption);
			GameSettings.setBooleanPref(this, "pref_autosort",
					sort);
			ginRummyGame.setAutoSort(sort);
			ginRummyGame.setSortOption(sortOption);
			updateSortIcon(sortOption);
			showSortToast(sortOption);
			adsManager.onGameCardsSortClicked();
		}
	}

	@Override
	public void onAdsEnabled() {
		/* Show the ad container and load an ad. */
		adContainer.setVisibility(View.VISIBLE);
		adContainer.loadAd();
	}

	@Override
	public void onError(InAppBilling.ErrorType result) {
		IabUtils.showError(this, result);
	}

	/**
	 * Returns 0 when the store does not open, or on an exception outside debug builds. The store
	 * is released in every case.
	 */
	private class CreateNewGameIDTask extends AsyncTask<Void, Void, Long> {

		@Override
		protected Long doInBackground(final Void... params) {
			long gameID = 0;
			final AndroidData androidData = new AndroidData(GinRummyGameActivity.this);
			try {
				if (androidData.open()) {
					gameID = androidData.insertGame();
				}
			} catch (Exception e) {
				if (Constants.DEBUG) {
					Log.d("GinRummyGameActivity", "Create gameId Error", e);
					throw new RuntimeException(e);
				}
			} finally {
				androidData.release();
			}
			return gameID;
		}

		/**
		 * Any error while setting the id is printed and does not stop the task.
		 */
		@Override
		protected void onPostExecute(final Long result) {
			if (game != null) {
				try {
					game.setGameId(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Passes the arguments unchanged to insertHand. Failures are rethrown only in debug builds,
	 * and the store is always released.
	 */
	private class AddHandToDatabaseTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... args) {
			final AndroidData androidData = new AndroidData(GinRummyGameActivity.this);
			try {
				if (androidData.open()) {
					androidData.insertHand(args);
				}
			} catch (Exception e) {
				if (Constants.DEBUG) {
					Log.d(GinRummyGameActivity.class.getSimpleName(), "Error saving hand.", e);
					throw new RuntimeException(e);
				}
			} finally {
				androidData.release();
			}
			return null;
		}
	}

	/**
	 * Returns the affected row count, which stays 0 when the store does not open or the update
	 * fails.
	 */
	private class UpdateGameTask extends AsyncTask<Object, Void, Long> {

		@Override
		protected Long doInBackground(Object... args) {
			final AndroidData androidData = new AndroidData(GinRummyGameActivity.this);
			long rowsAffected = 0;
			try {
				if (androidData.open()) {
					rowsAffected = androidData.updateGame(args);
				}
			} catch (Exception e) {
			} finally {
				androidData.release();
			}
			return rowsAffected;
		}
	}

	/**
	 * The loop is stopped and joined before the view drops the game, so no frame runs against a
	 * detached game. Game and view are then nulled until the next onGameLoaded.
	 */
	@Override
	protected void onPause() {
		final AndroidGameThread thread = gameThread;
		if (thread != null) {
			thread.requestStop();
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (gameView != null) {
			gameView.setAndroidGame(null);
		}
		final GinRummyGame ginRummyGame = game;
		if (ginRummyGame != null) {
			ginRummyGame.resetInput();
			// Iterating over a copy keeps the loop valid even if a dismissal removes the dialog
			// through onDetach. Each dialog's result other than -1 is posted to the game before
			// the dialog is dismissed.
			synchronized (this) {
				final int count = dialogs.size();
				final CustomDialog[] dialogArray = new CustomDialog[count];
				dialogs.toArray(dialogArray);
				for (int i = 0; i < count; i++) {
					CustomDialog d = dialogArray[i];
					if (d != null) {
						final int result = d.getResult();
						if (result != -1) {
							ginRummyGame.postActionId(result);
						}
						dialogArray[i].dismiss();
					}
				}
				dialogs.clear();
			}
		}
		game = null;
		gameView = null;
		super.onPause();
	}

	/**
	 * Billing is bound only when the config enables it, and this activity receives its callbacks.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setupViews();
		if (ConfigHolder.getConfig().isEnabled()) {
			inAppBilling = KoinJavaComponent.get(InAppBilling.class);
			inAppBilling.setListener(this);
		}
	}

	/**
	 * Loads an ad on each start while ads are enabled.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (adsManager.isAdsEnabled()) {
			adContainer.loadAd();
		}
	}

	/**
	 * Registering all three listeners before binding the view lets the game's callbacks reach this
	 * activity from the first frame. Auto-sort follows sortOption, and the sort mode is set only
	 * when sorting is automatic.
	 */
	@Override
	public void onGameLoaded(AndroidGame androidGame) {
		game = (GinRummyGame) androidGame;
		final ListenerBundle listenerBundle = new ListenerBundle();
		listenerBundle.messageListener = this;
		listenerBundle.viewUpdateListener = this;
		listenerBundle.userInterface = this;
		game.addListeners(listenerBundle);
		if (gameView == null) {
			gameView = this.findViewById(R.id.gameView);
		}
		gameView.setAndroidGame(androidGame);
		// States 8 and 12 cancel the new-game offer for this load.
		if (game.getState() == 8
				|| game.getState() == 12) {
			continueGame = false;
		}
		tryAdvanceGame();
		game.setAutoSort(sortOption != 6);
		if (sortOption != 6) {
			game.setSortOption(sortOption);
		}
		game.requestLayout();
		if (continueGame && !playAiMatch) {
			scheduleNewGameDialog();
		}
		// Binds the game to the view a second time, after the layout request and the dialog
		// scheduling.
		gameView.setAndroidGame(game);
		continueGame = false;
		// A new game loaded while the screen shows (Play again, New game) replaces the running
		// loop, which would otherwise go on updating and drawing the old game.
		if (gameThread != null) {
			gameThread.requestStop();
		}
		gameThread = new AndroidGameThread();
		gameThread.setGame(game);
		gameThread.setView(gameView);
		gameThread.startLoop();
	}

	/**
	 * Codes 1 to 5 each choose a message and a length; any other code throws. The toast itself is
	 * shown on the main thread.
	 */
	@Override
	public void showToast(final int text) {
		String message;
		int duration;
		switch (text) {
			case 1:
				message = getString(R.string.knock_not_allowed);
				duration = Toast.LENGTH_SHORT;
				break;
			case 2:
				message = getString(R.string.lack_of_stock);
				duration = Toast.LENGTH_LONG;
				break;
			case 3:
				message = getResources().getString(R.string.knock_toast);
				duration = Toast.LENGTH_SHORT;
				break;
			case 4:
				message = getString(R.string.passing_not_allowed);
				duration = Toast.LENGTH_SHORT;
				break;
			case 5:
				message = getString(R.string.passing_not_allowed_discard);
				duration = Toast.LENGTH_SHORT;
				break;
			default:
				throw new UnsupportedOperationException("Not Implemented!");
		}
		runOnUiThread(() -> makeToast(message, duration));
	}

	/**
	 * Ids 0 to 7 map to fixed strings, and any other id throws.
	 */
	@Override
	public String getStringRes(int resId) {
		switch (resId) {
			case 0:
				return getString(R.string.select_discard);
			case 1:
				return getString(R.string.gin);
			case 2:
				return getString(R.string.player_knocks);
			case 3:
				return getString(R.string.opponent_knocks);
			case 4:
				return getString(R.string.player_gin);
			case 5:
				return getString(R.string.opponent_gin);
			case 6:
				return getString(R.string.no_one_knocks);
			case 7:
				return getString(R.string.match_count);
			default:
				throw new UnsupportedOperationException("Not Implemented!");
		}
	}

	/**
	 * Status updates may come from off the main thread, so they are posted to it.
	 */
	@Override
	public void onViewUpdate(int what, String message) {
		runOnUiThread(() -> setStatusText(what, message));
	}

	/**
	 * Set by a winning result in recordHandResult and cleared by checkRatePrompt.
	 */
	private boolean ratePromptPending = false;

	@Override
	public void onDetach(CustomDialog dialog) {
		synchronized (this) {
			dialogs.remove(dialog);
		}
	}

	/**
	 * -1 stands for no result. Results are dropped when no game is loaded.
	 */
	@Override
	public void onResult(final int id) {
		if (id != -1 && game != null) {
			game.postActionId(id);
		}
	}
}
