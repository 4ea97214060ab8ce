/*
 * Hosts the gin rummy game screen. onResume builds the layout, restores the game serialized to the
 * private file savedgame or starts a new one, and hands the game a context, a Handler and the
 * view. onPause pauses the game, saves it unless this is an AI match, and drops both references.
 * In an AI match the sort controls become a speed slider; otherwise a spinner chooses the hand
 * sort and persists it. Database writes and game-ID creation run in AsyncTasks that each open and
 * close their own AndroidData.
 */
package com.telvorix.ginrummy;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class GinRummyGameActivity extends Activity implements OnClickListener {
	private GinRummyGame ginRummyGame;
	private GinRummyView androidView;
	/**
	 * True from onCreate until the first onResume finishes; while it is true, a restored game
	 * whose state is 0 is discarded for a new one.
	 */
	private boolean mContinue;
	/**
	 * Set from the playAIMatch extra; when true, nothing is saved, the continue prompt is skipped
	 * and the sort button does nothing.
	 */
	private boolean aiMatch;
	/**
	 * Spinner position: 0 rank, 1 suit, 2 meld, 3 auto; auto sorts with mode 2.
	 */
	private int sort;

	public static final int AVATAR = 0;
	public static final int NAME = 1;
	public static final int LEVEL = 2;
	public static final int SCORE_OPPONENT = 3;
	public static final int SCORE_PLAYER = 4;
	public static final int GAME_DATA = 5;
	public static final int HAND_NUMBER = 6;
	public static final int PROGRESS_MID_POINT = 50;

	/**
	 * Dialog and action recorded by manageDialog, so onPause can dismiss the dialog and requeue
	 * its action; -1 means no action.
	 */
	private CustomDialog activeDialog;
	private int dialogAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			aiMatch = extras.getBoolean("playAIMatch", false);
		}

		mContinue = true;
		// Hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

	}

	/**
	 * Runs on every onResume before ginRummyGame is restored or created, so the layout and
	 * listeners are rebuilt each time and may fire while the game is still null.
	 */
	private void initView() {
		setContentView(R.layout.game);

		if (!GameSettings.getAvatarSetting(this)) {
			findViewById(R.id.ImageAvatar).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.ImageAvatar).setVisibility(View.VISIBLE);
		}

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayoutGameData);
		linearLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (ginRummyGame != null) {
					ginRummyGame.displayScoreCard();
				}
			}
		});

		androidView = (GinRummyView) findViewById(R.id.ginRummyGame);

		Spinner spinSort = (Spinner) findViewById(R.id.spinnerSort);
		final Button btnSort = (Button) findViewById(R.id.sortButton);
		if (aiMatch) {
			final SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar1);
			spinSort.setVisibility(View.INVISIBLE);
			btnSort.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					seekBar.setVisibility(View.VISIBLE);
					btnSort.setVisibility(View.GONE);
				}
			});
			btnSort.setText(R.string.change_speed);
			seekBar.setMax(100);
			// The listener is attached after setProgress, so setting the initial midpoint does not
			// call setSpeed.
			seekBar.setProgress(PROGRESS_MID_POINT);
			seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
					seekBar.setVisibility(View.GONE);
					btnSort.setVisibility(View.VISIBLE);
				}

				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					ginRummyGame.setSpeed(progress);

				}
			});
		} else {
			String[] items = new String[4];
			items[0] = "Sort By:\n Rank";
			items[1] = "Sort By:\n Suit";
			items[2] = "Sort By:\n Meld";
			items[3] = "Sort By:\n Auto";
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.spinnertext, items);
			adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinSort.setAdapter(adapter);

			spinSort.setOnItemSelectedListener(new OnItemSelectedListener() {
				// Stays false until the first selection callback that finds a game, such as the
				// one caused by setSelection below; that callback only sets auto-sort and neither
				// saves nor re-sorts.
				boolean firstSelect;

				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {

					sort = position;
					if (ginRummyGame != null) {
						if (sort == 3) {
							ginRummyGame.setAutoSort(true);
						} else {
							ginRummyGame.setAutoSort(false);
						}

						if (firstSelect) {

							GameSettings
									.setSort(GinRummyGameActivity.this, sort);

							if (sort == 3) {
								// Auto mode sorts as meld, position 2.
								ginRummyGame.sortPlayerHand(2);
							} else {
								ginRummyGame
										.sortPlayerHand(GinRummyGameActivity.this.sort);
							}
						} else {
							firstSelect = true;
						}
					}

				}

				public void onNothingSelected(AdapterView<?> parent) {

				}

			});
			spinSort.setSelection(GameSettings.getSort(this));
			btnSort.setOnClickListener(this);
			if (!GameSettings.getDeadwoodSetting(this)) {
				findViewById(R.id.txtDeadwoodCount)
						.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onPause() {

		// The game is paused before its dialog action is requeued and before it is written out.
		ginRummyGame.onPause(); // pause the game
		if (activeDialog != null && activeDialog.isShowing()) {
			activeDialog.dismiss();
			// The dialog's action is requeued only if the game has none queued, so it runs again
			// after restore and is not added twice.
			if (dialogAction != -1 && !ginRummyGame.hasActions()) {
				ginRummyGame.addAction(dialogAction);
			}
			activeDialog = null;
		}

		// try to save the game
		if (aiMatch == false) {
			// Any exception or StackOverflowError while serializing skips the save; the stream is
			// still closed when it was opened.
			ObjectOutputStream os = null;
			try {
				os = new ObjectOutputStream(
						openFileOutput("savedgame", MODE_PRIVATE));
				os.writeObject(ginRummyGame);
				os.reset();
			} catch (StackOverflowError e) {
			} catch (Exception e) {

				e.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (Exception e) {
					}
				}
			}
		}
		// Both references are dropped, so each onResume rebuilds the game from the file or as a
		// new one.
		ginRummyGame = null;
		androidView = null;
		super.onPause();
	}

	@Override
	protected void onResume() {

		initView();
		// Cleared when a new game is made or when the game already has queued actions, so the
		// continue prompt appears only for a restored game with nothing queued.
		boolean promtContinue = true;
		if (ginRummyGame == null) {
			if (aiMatch) {
				initialzeGame();
				ginRummyGame.setNumberOfPlayers(0);
				ginRummyGame.setGameStyle(3);
			} else {
				ObjectInputStream is = null;
				try {
					is = new ObjectInputStream(openFileInput("savedgame"));
					ginRummyGame = (GinRummyGame) is.readObject();
					// A game restored on the first resume after onCreate with state 0 is thrown
					// away, and the finally block replaces it with a new one.
					if (ginRummyGame != null && mContinue
							&& ginRummyGame.getGameState() == 0) {
						ginRummyGame = null;
					}
				} catch (StackOverflowError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception e) {
						}
					}
					// The finally block also runs after any read failure, so a missing or
					// unreadable file falls back to a new game without a prompt.
					if (ginRummyGame == null) {
						initialzeGame();
						promtContinue = false;
					} else {
						// The restored opponent threads are restarted; if that throws, the
						// restored game is abandoned for a new one.
						try {
							ginRummyGame.getRummyOpponent().startThread();
							if (ginRummyGame.getComputerPlayer() != null) {
								ginRummyGame.getComputerPlayer().startThread();
							}
						} catch (Exception e) {
							initialzeGame();
							promtContinue = false;
						}
					}
				}
			}
		}

		if (ginRummyGame.hasActions()) {
			promtContinue = false;
		}

		// Context and Handler are attached on every resume, whether the game was restored or newly
		// created.
		ginRummyGame.setContext(this);
		ginRummyGame.setHandler(new Handler());
		ginRummyGame.onResume();

		if (promtContinue && !aiMatch) {
			promptForContinue();
		}

		androidView.setAndroidGame(ginRummyGame);
		androidView.invalidate();
		// From here on, restored games are kept whatever their state.
		mContinue = false;
		super.onResume();
	}

	/**
	 * The game ID arrives later from CreateNewGameIDTask, so a new game runs without one until
	 * that task finishes.
	 */
	private void initialzeGame() {
		ginRummyGame = new GinRummyGame(this);
		getGameID();
	}

	private void promptForContinue() {
		// The prompt is posted 100 ms later rather than shown during onResume; the positive button
		// starts a new game.
		Handler handler = new Handler();
		// wait briefly and then prompt
		handler.postDelayed(new Runnable() {
			public void run() {
				final CustomDialog continueDialog = new CustomDialog(
						GinRummyGameActivity.this, R.layout.continuedialog);
				continueDialog.setButton(R.id.btnPositive, null,
						new View.OnClickListener() {
							public void onClick(View v) {
								continueDialog.dismiss();
								createNewGame();
							}
						});
				continueDialog.setButton(R.id.btnNegitive, null,
						new View.OnClickListener() {
							public void onClick(View v) {
								continueDialog.dismiss();
								// The negative button keeps the current game and reopens its last
								// dialog, unless that value is 0.
								if (ginRummyGame == null
										|| ginRummyGame.getLastDialog() == 0) {
									return;
								} else {
									ginRummyGame.showDialog(ginRummyGame
											.getLastDialog());
								}
							}
						});
				continueDialog.show();
			}
		}, 100);
	}

	/**
	 * Stops and detaches the old game before replacing it. Then it wires the new game to the
	 * view's surface, starts its thread, and passes the view's current size as both the new and
	 * the old dimensions.
	 */
	public void createNewGame() {
		if (ginRummyGame != null) {
			ginRummyGame.endThread(ginRummyGame);
			ginRummyGame.onPause();
			ginRummyGame.setContext(null);
			ginRummyGame.setHandler(null);
		}
		initialzeGame();
		ginRummyGame.setContext(this);
		ginRummyGame.setHandler(new Handler());

		ginRummyGame.onResume();

		// androidView is null after onPause, so it is looked up again from the layout.
		if (androidView == null) {
			androidView = (GinRummyView) findViewById(R.id.ginRummyGame);
		}
		androidView.setAndroidGame(ginRummyGame);
		ginRummyGame.setSurfaceHolder(androidView.getHolder());
		ginRummyGame.startThread();
		ginRummyGame.onSizeChanged(androidView.getWidth(), androidView
				.getHeight(), androidView.getWidth(), androidView.getHeight());

	}

	public void displayHand(int handNumber) {

		TextView hand = (TextView) findViewById(R.id.TextHandNumber);
		hand.setText("Hand " + Integer.toString(handNumber));
	}

	public void displayLevel(int level) {
		TextView tvLevel = (TextView) findViewById(R.id.TextOpponentLevel);
		tvLevel.setText("Level " + Integer.toString(level));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.optionmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case R.id.optOptions:
			intent = new Intent(this, GameSettings.class);
			startActivity(intent);
			break;
		case R.id.optHelp:
			intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.optHome:
			finish();
			break;
		case R.id.optScoreCard:
			ginRummyGame.displayScoreCard();
		}

		// Always defers to the base class after handling the item, whichever item was chosen.
		return super.onOptionsItemSelected(item);
	}

	public void getAD() {
		AndroidAD ad = (AndroidAD) findViewById(R.id.ad);
		if (ad != null) {
			ad.getAd();
		}
	}

	/**
	 * Called when a dialog is shown; if that dialog is still showing at onPause, it is dismissed
	 * and action is requeued.
	 */
	public void manageDialog(CustomDialog dialog, int action) {
		activeDialog = dialog;
		dialogAction = action;
	}

	/**
	 * Each call starts a new AsyncTask that passes the arguments to AndroidData.updateGame off the
	 * UI thread.
	 */
	public void addGameToDatabase(Object... objects) {
		UpdateGameTask dbTask = new UpdateGameTask();
		dbTask.execute(objects);
	}

	public void getGameID() {
		CreateNewGameIDTask createNewGameIDTask = new CreateNewGameIDTask();
		createNewGameIDTask.execute();
	}

	public void addHandToDatabase(Object... objects) {
		AddHandToDatabaseTask addHandToDatabaseTask = new AddHandToDatabaseTask();
		addHandToDatabaseTask.execute(objects);
	}

	/**
	 * The exit-examine button restores the sort button and hides the opponent deadwood count; the
	 * sort button re-sorts the hand except in an AI match.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.exitExamButton:
			Button btnExamine = (Button) findViewById(R.id.exitExamButton);
			Button btnSort = (Button) findViewById(R.id.sortButton);
			TextView tvDeadwood = (TextView) findViewById(R.id.txtOpponentDeadwoodCount);
			if (tvDeadwood != null && btnSort != null && btnExamine != null) {
				btnExamine.setVisibility(View.GONE);
				btnSort.setVisibility(View.VISIBLE);
				tvDeadwood.setVisibility(View.INVISIBLE);
			}
			if (ginRummyGame != null) {
				ginRummyGame.turnOffExamineMode();
			}
			break;
		case R.id.sortButton:
			if (!aiMatch && ginRummyGame != null) {
				if (sort == 3) {
					ginRummyGame.sortPlayerHand(2);
				} else {
					ginRummyGame.sortPlayerHand(this.sort);
				}
			}
			break;
		}
	}

	/**
	 * Shows the exit-examine button in place of the sort button and reveals the opponent deadwood
	 * count; onClick reverses this.
	 */
	public void startExamineMode() {

		Button btnExamine = (Button) findViewById(R.id.exitExamButton);
		Button btnSort = (Button) findViewById(R.id.sortButton);
		TextView tvDeadwood = (TextView) findViewById(R.id.txtOpponentDeadwoodCount);

		if (btnExamine != null && btnSort != null) {
			btnExamine.setVisibility(View.VISIBLE);
			btnExamine.setOnClickListener(this);
			btnSort.setVisibility(View.GONE);
		}
		if (tvDeadwood != null) {
			tvDeadwood.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();

	}

	private class UpdateGameTask extends AsyncTask<Object, Void, Long> {

		@Override
		protected Long doInBackground(Object... params) {
			AndroidData dataBase = new AndroidData(GinRummyGameActivity.this);
			// Stays 0 when the database cannot be opened or the update throws; the database is
			// closed in every case.
			long gameID = 0;
			try {
				if (dataBase.open()) {
					gameID = dataBase.updateGame(params);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dataBase.close();
			}
			return gameID;
		}

	}

	private class AddHandToDatabaseTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			AndroidData dataBase = new AndroidData(GinRummyGameActivity.this);
			try {
				if (dataBase.open()) {
					dataBase.addHand(params);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dataBase.close();
			}
			return null;
		}
	}

	private class CreateNewGameIDTask extends AsyncTask<Void, Void, Long> {

		@Override
		protected void onPostExecute(Long result) {
			// Sets the ID on whatever game is current when the task finishes, which may be a newer
			// game than the one that started the task; result is 0 if creation failed.
			if (ginRummyGame != null) {
				try {
					ginRummyGame.setGameID(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected Long doInBackground(Void... params) {
			AndroidData dataBase = new AndroidData(GinRummyGameActivity.this);
			long gameID = 0;
			try {
				if (dataBase.open()) {
					gameID = dataBase.createNewGame();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dataBase.close();
			}

			return gameID;
		}

	}
}
