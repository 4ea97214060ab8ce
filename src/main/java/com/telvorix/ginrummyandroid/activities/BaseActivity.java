/*
 * Common base for the game's activities: it routes layout inflation through ViewPump, points the
 * hardware volume keys at the music stream and, when the SDK debug flag is set, logs each
 * lifecycle callback under the Diagnostics tag. Subclasses get all of this by extending it and
 * calling super in their own overrides.
 */
package com.telvorix.ginrummyandroid.activities;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import com.telvorix.androidgamesdk.Constants;

/**
 * A Base Activity that handles diagnostic logging for all Activity
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here makes every subclass inflate its views through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(final Bundle recoveredState) {
        super.onCreate(recoveredState);
        // Constants.DEBUG gates every log call in this class, so nothing is logged when it is off;
        // each override logs and then defers to super, except onCreate, which calls super first.
        if (Constants.DEBUG) {
            Log.d("Diagnostics", "onCreate");
        }
        // Volume keys then change music and game audio rather than the ringer while this activity
        // is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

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
    protected void onSaveInstanceState(final Bundle outState) {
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
    public void startManagingCursor(final Cursor c) {
        // We shouldn't use startManagingCursor on newer APIs
        if (Integer.parseInt(Build.VERSION.SDK) < 11) {
            super.startManagingCursor(c);
        }
    }
}
