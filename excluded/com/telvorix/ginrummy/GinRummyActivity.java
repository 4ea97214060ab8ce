/*
 * Main menu activity. onCreate wires the play, help, opponent, options and stats buttons to
 * onClick, which starts the matching activity. It then runs three start-up checks in order: a
 * version check that deletes the saved game after an upgrade, a platform check that may store
 * false for high quality, and a name check that seeds AI ratings once and prompts for a name while
 * the stored one is still the default. onStart and onStop open and close a FlurryAgent session,
 * and onPause and onResume forward to the ad view if the layout has one.
 */
package com.telvorix.ginrummy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;

public class GinRummyActivity extends Activity implements View.OnClickListener {
	private static final String PREFS_NAME = "ginrummyprefs";
	public static final String VERSION = "Version";
	public static final String DEFAULT_PLAYER_NAME = "Player";
	public static final String SAVEDGAME = "savedgame";
	public static final String PLAY_AI_MATCH = "playAIMatch";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		final Button btnPlay = (Button) findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(this);

		final Button btnTmp = (Button) findViewById(R.id.Button01);
		btnTmp.setOnClickListener(this);

		final Button btnChooseOpponent = (Button) findViewById(R.id.btnChooseOpponent);
		btnChooseOpponent.setOnClickListener(this);

		final Button btnOptions = (Button) findViewById(R.id.btnOptions);
		btnOptions.setOnClickListener(this);

		findViewById(R.id.btnStats).setOnClickListener(this);

		upgradeCheck();
		checkForOS();
		checkForUserName();
	}

	private void upgradeCheck() {
		// check to see if the version has changed
		final SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// Version is read from this activity's own preferences file and defaults to 0; whenever it
		// differs from the installed versionCode of the named package, the new code is stored and
		// the SAVEDGAME file is deleted.
		final int version = settings.getInt(VERSION, 0);
		final PackageManager packageManager = getPackageManager();
		try {
			final PackageInfo pi = packageManager.getPackageInfo(
			        "com.telvorix.solitairefreepack", 0);
			if (version != pi.versionCode) {
				settings.edit().putInt(VERSION, pi.versionCode).commit();
				deleteFile(SAVEDGAME);
			}
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void checkForOS() {
		// Check for OS2.x or OS 1.x
		try {
			@SuppressWarnings("unused")
			final Class<?> OS2Class = Class.forName("android.app.WallpaperInfo");
		} catch (final Exception e) {
			GameSettings.setHighQualitySetting(this,
			        GameSettings.getHighQualitySetting(this, false));

		}
	}

	private void checkForUserName() {
		final String userName = GameSettings.getUserName(this);
		// GameSettings.getUserName also defaults to "Player", so a fresh install matches here;
		// keeping that name brings the prompt back on every onCreate.
		if (userName.contentEquals(DEFAULT_PLAYER_NAME)) {
			setAiRatings();
			final CustomDialog nameDialog = new CustomDialog(this,
			        R.layout.enter_name_dialog);
			nameDialog.setText(R.id.edtPlayerName, GameSettings
			        .getUserName(this));
			nameDialog.setButton(R.id.btnOkay, null, new View.OnClickListener() {
				public void onClick(final View v) {
					final EditText playerNameBox = (EditText) nameDialog
					        .findViewById(R.id.edtPlayerName);
					if (playerNameBox != null) {
						GameSettings.setUserName(playerNameBox.getText()
						        .toString(), GinRummyActivity.this);
					}
					nameDialog.dismiss();
				}
			});
			nameDialog.show();
		}
	}

	private void setAiRatings() {
		// The RATING_SET flag makes AIFactory seed the ratings only once, even if the name prompt
		// repeats.
		if (!GameSettings.isRatingsSet(this)) {
			AIFactory.setIntialAiRatings(this);
			GameSettings.setRatingsSet(this, true);
		}
	}

	public void onClick(final View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.btnPlay:
			final Intent intent = new Intent(getApplicationContext(), GinRummyGameActivity.class); 
			startActivity(intent);
			break;
		case R.id.btnChooseOpponent:
			final Intent opponentIntent = new Intent(this, GinRummyAIChooser.class);
			startActivity(opponentIntent);
			break;

		case R.id.btnOptions:
			final Intent optionsIntent = new Intent(this, GameSettings.class);
			startActivity(optionsIntent);
			break;
		case R.id.Button01:
			final Intent helpIntent = new Intent(this, HelpActivity.class);
			startActivity(helpIntent);
			break;
		case R.id.btnStats:
			final Intent statsIntent = new Intent(this, StatsActivity.class);
			startActivity(statsIntent);
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onPause() {
		final AndroidAD ad = (AndroidAD) findViewById(R.id.ad);
		if (ad != null) {
			ad.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		final AndroidAD ad = (AndroidAD) findViewById(R.id.ad);
		if (ad != null) {
			ad.onResume();
		}
		super.onResume();
	}
}
