/*
 * Wraps the app's default SharedPreferences in static typed getters and setters under fixed keys,
 * and also serves as the preference screen built from R.xml.settings. Taps on action rows reach
 * onPreferenceClick, which branches on the key to open dialogs, external screens or support; edits
 * to three list preferences are accepted and may trigger a rate prompt. Renaming writes the
 * preference and also runs UpdateNameTask, which stores the name in the game database and then
 * overwrites the preference with what that store returns. Resetting stats asks for confirmation,
 * then clears the database on a background thread.
 */
package com.telvorix.ginrummyandroid.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.torverel.ivorysdk.core.Ivory_Java;
import com.telvorix.androidgamesdk.activities.CustomDialog;
import com.telvorix.androidgamesdk.activities.GameApp;
import com.telvorix.androidgamesdk.activities.GameConfig;
import com.telvorix.ginrummyandroid.AndroidData;
import com.telvorix.ginrummyandroid.R;
import com.telvorix.ginrummyandroid.ads.PrivacyCenterActivity;
import com.telvorix.ginrummyandroid.rateprompt.RateHelper;
import com.telvorix.ginrummyandroid.utils.SupportHelper;

import java.lang.ref.WeakReference;

public class GameSettings extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

	/**
	 * Each setter in this class commits with apply(), which updates the in-memory preferences at
	 * once and writes to disk in the background, so a read right after sees the new value.
	 */
	public static void setBooleanPref(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key,value).apply();
	}

	public static void setIntPref(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key,value).apply();
	}

	/**
	 * SharedPreferences holds these listeners only weakly, so callers must keep their own
	 * reference; nothing here unregisters them.
	 */
	public static void registerPrefListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
	  PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(listener);
	}

	public static final void setHighQuality(Context context, boolean highQuality) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_highquality",highQuality).apply();
	}

	/**
	 * The key joins the prefix and the name, so the name Ann gives pref_playerrating_Ann;
	 * getPlayerRatingFor reads it back with a default of 300.
	 */
	public static void setPlayerRatingFor(Context context, String name, int rating) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_playerrating_"+name,rating).apply();
	 }

	/**
	 * AvatarAdapter saves the tapped row index here; getOpponent returns 0 until something is
	 * saved.
	 */
	public static final void setOpponent(Context context, int opponent) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_opponent",opponent).apply();
	}

	public static final void setRating(Context context, int rating) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_playerrating",rating).apply();
	}

	public static final void setRatingsSetNew(Context context, boolean ratingsSetNew) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_ratingsset_new",ratingsSetNew).apply();
	}

	public static final void setStatsDateRange(Context context, int statsDateRange) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_statsdaterange",statsDateRange).apply();
	}

	public static final void setStatsEndTime(Context context, long statsEndTime) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("pref_statsendtime",statsEndTime).apply();
	}

	public static final void setStatsStartTime(Context context, long statsStartTime) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("pref_statsstarttime",statsStartTime).apply();
	}

	/**
	 * The task is started before the preference write, but its onPostExecute runs later on the
	 * main thread, so the stored name is first the given text and may then be replaced by what
	 * setPlayerName returned.
	 */
	public static void setUsername(String name, Context context) {
		// A new, unattached fragment is made only to reach the instance method updateName; none of
		// its fragment state is used.
		new GameSettings().updateName(name, context);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_username",name).apply();
	}

	private void updateName(String name, Context context) {
		UpdateNameTask updateNameTask = new UpdateNameTask();
		updateNameTask.setContext(context);
		updateNameTask.execute(name);
	}

	public static boolean getBooleanPref(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key,defValue);
	}

	protected static GameConfig getGameConfig(Context context) {
		// The cast means the application object must be a GameApp, or a ClassCastException is
		// thrown.
		return ((GameApp)context.getApplicationContext()).getConfig();
	}

	public static boolean isDeadwoodEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_deadwood",true);
	}

	public static final int getDiscardDelay(Context context) {
		// Discard delay is stored as a string and parsed on each read: unset gives 750, and a
		// non-numeric value throws NumberFormatException.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_discarddelay","750"));
	}

	public static boolean isTrackingDisabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_errorreporting",false);
	}

	public static final boolean isHighQuality(Context context, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_highquality",defValue);
	}

	public static int getIntPref(Context context, String key, int defValue) {
		// The two string-backed keys are parsed instead of read with getInt, which would throw
		// ClassCastException on a string; their own defaults win, so getIntPref(context,
		// "pref_matchtype", 5) returns 0 when unset and defValue is ignored.
		return key.equals("pref_matchtype") ? getMatchType(context) :
			key.equals("pref_discarddelay") ? getDiscardDelay(context) :
			PreferenceManager.getDefaultSharedPreferences(context).getInt(key,defValue);
	}

	public static int getMatchType(Context context) {
		// Stored as a string as well; unset gives 0.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_matchtype","0"));
	}

	public static final int getOpponent(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_opponent",0);
	}

	public static int getPlayerRating(Context context) {
		// The overall rating starts at 300, the same default as each per-opponent rating.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_playerrating",300);
	}

	public static final int getPlayerRatingFor(Context context, String name) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_playerrating_"+name,300);
	}

	public static boolean isSoundOn(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_sound",true);
	}

	public static final int getStatsDateRange(Context context, int defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_statsdaterange",defValue);
	}

	public static final long getStatsEndTime(Context context, long defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("pref_statsendtime",defValue);
	}

	public static long getStatsStartTime(Context context, int defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("pref_statsstarttime",defValue);
	}

	public static String getStringPref(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key,defValue);
	}

	public static String getUsername(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_username", "Player");
	}

	public static final boolean isRatingsSetNew(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_ratingsset_new",false);
	}

	/**
	 * The three change handlers behave alike: each may show the rate prompt and returns true,
	 * which lets the preference save the new value; returning false would keep the old one.
	 */
	private boolean onMatchTypeChanged(Preference pref, Object newValue) {
		RateHelper.promptIfEligible(getActivity());
		return true;
	}

	private boolean onPassingChanged(Preference pref, Object newValue) {
		RateHelper.promptIfEligible(getActivity());
		return true;
	}

	private boolean onDiscardDelayChanged(Preference pref, Object newValue) {
		RateHelper.promptIfEligible(getActivity());
		return true;
	}

	@Override
	public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
		// Each key looked up below must exist in the settings XML, since findPreference returns
		// null for a missing key and the chained call would then throw.
		addPreferencesFromResource(R.xml.settings);
		findPreference("pref_username").setOnPreferenceClickListener(this);
		findPreference("pref_resetstats").setOnPreferenceClickListener(this);
		findPreference("pref_rateus").setOnPreferenceClickListener(this);
		// pref_errorreporting gets the listener but has no branch in onPreferenceClick, so its
		// clicks return false.
		findPreference("pref_errorreporting").setOnPreferenceClickListener(this);
		findPreference("privacy").setOnPreferenceClickListener(this);
		findPreference("terms").setOnPreferenceClickListener(this);
		// The privacy center title comes from the consent helper once, when the screen is built.
		findPreference("privacy_center").setTitle(Ivory_Java.ConsentHelper.GetPrivacyCenterText());
		findPreference("privacy_center").setOnPreferenceClickListener(this);
		findPreference("contact_us").setOnPreferenceClickListener(this);
		findPreference("copyright").setEnabled(false);
		findPreference("pref_matchtype").setOnPreferenceChangeListener((pref,newValue) -> onMatchTypeChanged(pref,newValue));
		findPreference("pref_passing").setOnPreferenceChangeListener((pref,newValue) -> onPassingChanged(pref,newValue));
		findPreference("pref_discarddelay").setOnPreferenceChangeListener((pref,newValue) -> onDiscardDelayChanged(pref,newValue));
	}

	private final class ResetStatsTask extends AsyncTask<Void, Void, Void> {

		/**
		 * A weak reference lets the context be collected while the task waits; if it is gone when
		 * the task runs, nothing is cleared.
		 */
		private final WeakReference<Context> contextRef;

		public ResetStatsTask(Context context) {
			contextRef = new WeakReference<Context>(context);
		}
		@Override
		protected Void doInBackground(Void... params) {
			Context context = contextRef.get();
			if (context == null) {
				return null;
			}
			AndroidData data = new AndroidData(context);
			// Opened, cleared and released in that order on the background thread, keeping the
			// database work off the main thread.
			data.open();
			data.clearData();
			data.release();
			return null;
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (key.equals("pref_username")) {
			final CustomDialog changeName = new CustomDialog(getContext(), R.style.CustomDialog, R.layout.enter_name_dialog);
			changeName.setText(R.id.id_newusernametext, GameSettings.getUsername(getContext()));
			changeName.requestFocusOn(R.id.id_newusernametext);
			changeName.setButton(R.id.button1, null, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EditText newUserName = changeName.findViewById(R.id.id_newusernametext);
					if (newUserName != null) {
						GameSettings.setUsername(newUserName.getText().toString(), getContext());
					}
					// The dialog closes whether or not the field was found.
					changeName.dismiss();
				}

			});
			changeName.show();
		} else
		if (key.equals("pref_resetstats")) {
			final CustomDialog confirm = new CustomDialog(getActivity(),
					R.style.CustomDialog, R.layout.confirm_reset_stats_dialog);
			confirm.setButton(R.id.button_yes, null, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The confirm dialog is closed first, then the clear runs in the background;
					// the view's context here is the dialog's, and the task holds it weakly.
					confirm.cancel();
					new ResetStatsTask(view.getContext()).execute();
				}
			});
			confirm.setButton(R.id.button_no, null, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					confirm.cancel();
				}
			});
			confirm.show();
		} else
		if (key.equals("pref_rateus")) {
			try {
				// The URI is the configured name with the app's package name appended; a device
				// with no app for it lands in the catch below, and nothing happens.
				Intent market = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getGameConfig(getContext()).getName()+GameApp.packageName));
				// NO_HISTORY keeps the opened screen off the back stack once the user leaves it.
				market.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(market);
			} catch (ActivityNotFoundException e) {
				// no market for this device.
			}
		} else
		if (key.equals("privacy")) {
			Ivory_Java.ConsentHelper.ShowPrivacyPolicyWebView();
		} else
		if (key.equals("terms")) {
			Intent tos = new Intent(Intent.ACTION_VIEW, Uri.parse("https://publisher.example/terms-of-service"));
			startActivity(tos);
		} else
		if (key.equals("privacy_center")) {
			Intent privacyCenter = new Intent(getContext(), PrivacyCenterActivity.class);
			startActivity(privacyCenter);
		} else
		if (key.equals("contact_us")) {
			SupportHelper.contactSupport(getContext());
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		RecyclerView lv = getListView();
		// The divider is added only when the list exists, drawing settings_divider between rows.
		if (lv != null) {
			DividerItemDecoration dividerItemDecoration =
					new DividerItemDecoration(lv.getContext(), DividerItemDecoration.VERTICAL);
			dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.settings_divider));
			lv.addItemDecoration(dividerItemDecoration);
		}
	}

	/**
	 * setContext must be called before execute, since doInBackground builds AndroidData from this
	 * field; onPostExecute drops the reference afterward.
	 */
	private final class UpdateNameTask extends AsyncTask<String, Void, String> {

		private Context context;

		@Override
		protected String doInBackground(String... params) {
			AndroidData data = new AndroidData(context);
			String result = null;
			// If open fails, result stays null and release is skipped, so onPostExecute leaves the
			// stored name alone.
			if (data.open()) {
				result = data.setPlayerName(params[0]);
				data.release();
			}
			// A null name yields null, so no preference write follows.
			if (params[0] == null) {
				return null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A non-null result from setPlayerName replaces the name that setUsername already
			// wrote.
			if (result != null) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_username",
						result).apply();
			}
			context = null;
			super.onPostExecute(result);
		}

		public void setContext(Context context) {
			this.context = context;
		}
	}

}
