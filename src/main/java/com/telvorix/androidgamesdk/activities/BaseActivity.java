/*
 * Abstract base activity that logs each lifecycle callback under the Diagnostics tag when
 * Constants.DEBUG is set. It also routes the volume keys to the music stream and hands cursors to
 * the activity only on releases before Honeycomb.
 */
package com.telvorix.androidgamesdk.activities;

import android.app.Activity;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.telvorix.androidgamesdk.Constants;

/**
 * Base class for you activitys, contains diagnostic logging and helpful
 * Honeycomb logic
 * 
 * 
 */
abstract public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.DEBUG) {
			Log.d("Diagnostics", "onCreate");
		}
		// From here on, the volume keys adjust STREAM_MUSIC while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Every override except onCreate logs before calling super.
	 */
	@Override
	protected void onDestroy() {
		if (Constants.DEBUG) {
			Log.d("Diagnostics", "onDestroy");
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (Constants.DEBUG) {
			Log.d("Diagnostics", "onPause");
		}
		super.onPause();
	}

	@Override
	protected void onPostResume() {
		if (Constants.DEBUG) {
			Log.d("Diagnostics", "onPostResume");
		}
		super.onPostResume();
	}

	@Override
	protected void onRestart() {
		if (Constants.DEBUG) {
			Log.d("Diagnostics", "onRestart");
		}
		super.onRestart();
	}

	@Override
	protected void onResume() {
		if (Constants.DEBUG) {
			Log.d("Diagnostics", "onResume");
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (Constants.DEBUG) {
			Log.d("Diagnostics", "onSaveInstanceState");
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		if (Constants.DEBUG) {
			Log.d("Diagnostics", "onStart");
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (Constants.DEBUG) {
			Log.d("Diagnostics", "onStop");
		}
		super.onStop();
	}

	@Override
	public void startManagingCursor(Cursor c) {
		// Build.VERSION.SDK is a string, so it is parsed before the comparison; on Honeycomb and
		// later the cursor is not managed here and the caller must close it.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {
			super.startManagingCursor(c);
		}
		return;
	}
}
