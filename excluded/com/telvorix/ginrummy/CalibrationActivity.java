/*
 * Hosts the touch calibration game: each resume builds a fresh game, gives it this activity as its
 * context, resumes it and attaches it to the layout's game view, and pause passes on to that game.
 */
package com.telvorix.ginrummy;

import android.app.Activity;
import android.os.Bundle;

public class CalibrationActivity extends Activity {
	private CalibrationGame cbGame;

	/**
	 * Lifecycle method.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
	}

	/**
	 * Lifecycle method.
	 */
	@Override
	protected void onPause() {
		cbGame.onPause();
		super.onPause();
	}

	/**
	 * Lifecycle method.
	 */
	@Override
	protected void onResume() {
		cbGame = new CalibrationGame();
		cbGame.setContext(this);
		cbGame.onResume();
		((AndroidGameView) findViewById(R.id.ginRummyGame))
				.setAndroidGame(cbGame);
		super.onResume();
	}
}
