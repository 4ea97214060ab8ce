/*
 * Settings screen plus static getters and setters over the default SharedPreferences, keyed by the
 * string constants below. The screen reacts only to the username entry, opening a name dialog
 * whose OK button calls setUserName. That call stores the typed name at once and starts a
 * background task that passes the name to AndroidData.updateName; when the task returns a non-null
 * name, that name overwrites the stored one on the UI thread. The player's own rating has one key,
 * and named players get per-name rating keys.
 */
package com.telvorix.ginrummy;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

public class GameSettings extends PreferenceActivity implements
        Preference.OnPreferenceClickListener {

	public static final String SOUND = "sound";
	public static final String MATCH = "matchtype";
	public static final String USERNAME = "username";
	public static final String DEADWOOD = "deadwood";
	public static final String PASSING = "passing";
	public static final String AVATAR = "avatar";
	public static final String PLAYER_RATING = "playerrating";
	public static final String SORT_PREF = "sort";
	public static final String RATING_SET = "ratingsset";
	public static final String HIGHQUALITY = "highquality";
	public static final String DISCARD_DELAY = "discarddelay";
	public static final String STATS_DATE_RANGE = "statsdaterange";
	public static final String STATS_START_TIME = "statsstarttime";
	public static final String STATS_END_TIME = "statsendtime";
	public static final String X_CALIBRATION = "xcalibration";
	public static final String Y_CALIBRATION = "ycalibration";
	public static final String CALIBRATE = "calibrate";

	public static final int BASE_RATING = 300;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		// Only the username preference gets a click listener; other entries get no click handling
		// here.
		final Preference userName = findPreference(USERNAME);
		userName.setOnPreferenceClickListener(this);

	}

	public boolean onPreferenceClick(final Preference preference) {
		final String key = preference.getKey();
		// The true returned at the end marks every click as handled, including other keys, which
		// do nothing here.
		if (key.equals(GameSettings.USERNAME)) {
			final CustomDialog nameDialog = new CustomDialog(this,
			        R.layout.enter_name_dialog);
			nameDialog.setText(R.id.edtPlayerName,
			        getUserName(getApplicationContext()));
			nameDialog.setButton(R.id.btnOkay, null, new View.OnClickListener() {
				public void onClick(final View v) {
					final EditText playerNameBox = (EditText) nameDialog
					        .findViewById(R.id.edtPlayerName);
					// A null lookup skips saving but still closes the dialog.
					if (playerNameBox != null) {
						GameSettings.setUserName(playerNameBox.getText()
						        .toString(), getApplicationContext());
					}
					nameDialog.dismiss();
				}
			});
			nameDialog.show();
		}
		return true;
	}

	public static boolean getSoundSetting(final Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
		        SOUND, true);
	}

	/**
	 * The match type is stored as a string and parsed, so a stored value that is not an integer
	 * throws NumberFormatException; the default "0" gives 0.
	 */
	public static int getMatchSetting(final Context ctx) {
		return Integer.parseInt(PreferenceManager
		        .getDefaultSharedPreferences(ctx).getString(MATCH, "0"));
	}

	public static String getUserName(final Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString(
		        USERNAME, "Player");
	}

	public static void setUserName(final String userName, final Context ctx) {
		// A throwaway instance is made because UpdateNameTask is a non-static inner class and
		// needs an enclosing GameSettings; no activity lifecycle runs on it.
		final GameSettings gs = new GameSettings();
		gs.updateUserName(userName, ctx);
		// This commit runs synchronously, while the task's onPostExecute is queued for later when
		// setUserName is called on the UI thread, as both name dialogs do, so a non-null name from
		// the database replaces this value.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
		        .putString(USERNAME, userName).commit();
	}

	private void updateUserName(final String userName, final Context ctx) {
		final UpdateNameTask task = new UpdateNameTask();
		task.setCtx(ctx);
		task.execute(userName);
	}

	public static boolean getDeadwoodSetting(final Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
		        DEADWOOD, true);
	}

	public static boolean getPassingSetting(final Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
		        PASSING, false);
	}

	public static boolean getAvatarSetting(final Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
		        AVATAR, true);
	}

	/**
	 * @param ctx
	 * @return the player rating
	 */
	public static int getPlayerRating(final Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(
		        PLAYER_RATING, BASE_RATING);
	}

	public final static void setPlayerRating(final Context ctx,
	        final int newRating) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
		        .putInt(PLAYER_RATING, newRating).commit();
	}

	/**
	 * setRating and setInitialRating write the same per-name key; for the default name that key is
	 * "playerrating_Player". Names with nothing stored read back BASE_RATING through getRating.
	 */
	public final static void setRating(final Context ctx,
	        final String playerName, final int rating) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
		        .putInt(PLAYER_RATING + "_" + playerName, rating).commit();
	}

	public static void setInitialRating(final Context ctx,
	        final String playerName, final int rating) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
		        .putInt(PLAYER_RATING + "_" + playerName, rating).commit();
	}

	public final static int getRating(final Context ctx, final String playerName) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(
		        PLAYER_RATING + "_" + playerName, BASE_RATING);
	}

	public final static void setSort(final Context ctx, final int sort) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
		        .putInt(SORT_PREF, sort).commit();
	}

	/**
	 * With nothing stored, the sort choice reads as 3.
	 */
	public final static int getSort(final Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(
		        SORT_PREF, 3);
	}

	private final class UpdateNameTask extends AsyncTask<String, Void, String> {
		private Context ctx;

		@Override
		protected void onPostExecute(final String result) {
			// Writes only a non-null result, so a failed database open or a null input leaves the
			// name already committed by setUserName; clearing ctx drops the task's reference once
			// it finishes.
			if (result != null) {
				PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				        .putString(USERNAME, result).commit();
			}
			ctx = null;
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(final String... params) {
			String finalName = null;
			// If the database cannot be opened, finalName stays null; a null input name also
			// forces null, whatever updateName returned.
			final AndroidData db = new AndroidData(ctx);
			if (db.open()) {
				finalName = db.updateName(params[0]);
				db.close();
			}
			return (params[0] == null) ? null : finalName;
		}

		public void setCtx(final Context ctx) {
			this.ctx = ctx;
		}

	}

	public static final boolean getHighQualitySetting(final Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
		        HIGHQUALITY, true);
	}

	public static final void setHighQualitySetting(final Context ctx,
	        final boolean quality) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
		        .putBoolean(HIGHQUALITY, quality).commit();
	}

	/**
	 * The one-argument form defaults to true; this form lets the caller pick the default, which
	 * GinRummyActivity uses to keep an existing choice or store false.
	 */
	public static final boolean getHighQualitySetting(final Context ctx,
	        final boolean defaultSetting) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
		        HIGHQUALITY, defaultSetting);
	}

	/**
	 * RATING_SET works as a one-time flag: GinRummyActivity seeds the AI ratings only while it
	 * reads false.
	 */
	public final static boolean isRatingsSet(final Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
		        RATING_SET, false);
	}

	public final static void setRatingsSet(final Context ctx,
	        final boolean defaulBool) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
		        .putBoolean(RATING_SET, defaulBool).commit();
	}

	/**
	 * Stored as a string and parsed as a long; an unset value gives 750, and non-numeric text
	 * throws NumberFormatException.
	 */
	public final static long getDiscardDelay(final Context ctx) {
		return Long.parseLong(PreferenceManager.getDefaultSharedPreferences(ctx)
		        .getString(DISCARD_DELAY, "750"));
	}

	public static final void setStatsDateRange(final Context ctx,
	        final int dateRange) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
		        .putInt(STATS_DATE_RANGE, dateRange).commit();
	}

	public final static int getStatsDateRange(final Context ctx,
	        final int defaultSetting) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(
		        STATS_DATE_RANGE, defaultSetting);
	}

	public static final void setStatsStartTime(final Context ctx,
	        final long startTime) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
		        .putLong(STATS_START_TIME, startTime).commit();
	}

	/**
	 * The int default is widened to long before the lookup.
	 */
	public static long getStatsStartTime(final Context ctx,
	        final int defaultSetting) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getLong(
		        STATS_START_TIME, defaultSetting);
	}

	public final static void setStatsEndTime(final Context ctx,
	        final long endTime) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
		        .putLong(STATS_END_TIME, endTime).commit();
	}

	public final static long getStatsEndTime(final Context ctx,
	        final long defaultSetting) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getLong(
		        STATS_END_TIME, defaultSetting);
	}

	public final static void setXcalibration(final Context ctx,
	        final int calibration) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
		        .putInt(X_CALIBRATION, calibration).commit();
	}

	public final static void setYcalibration(final Context ctx,
	        final int calibration) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
		        .putInt(Y_CALIBRATION, calibration).commit();
	}

}
