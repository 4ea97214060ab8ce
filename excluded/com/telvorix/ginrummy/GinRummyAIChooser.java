/*
 * Opponent picker: a gallery of five small avatars drives an ImageSwitcher that fades to the large
 * image of the selected opponent, while text views show the name, level, rating and style from
 * AIFactory.getAIinfo. Each selected position is saved as "Opponent" in the "GinRummyPrefs" file,
 * and onCreate reads it back to preselect the gallery, which triggers onItemSelected again. The
 * adapter reads the static avatarArray, so onCreate must fill it before the gallery asks for
 * views.
 */
package com.telvorix.ginrummy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

public class GinRummyAIChooser extends Activity implements
        ViewSwitcher.ViewFactory, AdapterView.OnItemSelectedListener {
	private ImageSwitcher mSwitcher;
	/**
	 * Filled in onCreate from AIFactory and read by the static ImageAdapter, which has no activity
	 * instance to ask.
	 */
	private static Integer[] avatarArray;
	/**
	 * Indexed by gallery position, so it needs at least as many entries as ImageAdapter.getCount
	 * returns.
	 */
	private static Integer[] largeAvatarArray = { R.drawable.avatarl,
	        R.drawable.avatar2l, R.drawable.avatar3l, R.drawable.avatar4l,
	        R.drawable.avatar5l };

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		avatarArray = AIFactory.getAvatarArray();
		setContentView(R.layout.aichooser);
		mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
		// The factory must be set before setImageResource, because ImageSwitcher uses it to build
		// the two views it alternates between.
		mSwitcher.setFactory(this);
		mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
		        android.R.anim.fade_in));
		mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
		        android.R.anim.fade_out));

		final Gallery g = (Gallery) findViewById(R.id.gallery);
		g.setAdapter(new ImageAdapter(this));
		g.setOnItemSelectedListener(this);
		final SharedPreferences settings = getSharedPreferences(
		        "GinRummyPrefs", 0);
		final int savedOpponent = settings.getInt("Opponent", 0);
		g.setSelection(savedOpponent);

	}

	public View makeView() {
		final ImageView i = new ImageView(this);
		i.setBackgroundColor(0xFF000000);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(
		        FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		return i;
	}

	public void onItemSelected(final AdapterView<?> parent, final View selectedView, final int position,
	        final long id) {
		// position is also the AIFactory index: position 2 shows "Level: 3" plus the rating and
		// style from info[2] and info[3].
		mSwitcher.setImageResource(largeAvatarArray[position]);
		final String[] info = AIFactory.getAIinfo(position, this);
		// get the TextViews
		final TextView tvName = (TextView) findViewById(R.id.txtAIName);
		final TextView tvLevel = (TextView) findViewById(R.id.txtAILevel);
		final TextView tvRating = (TextView) findViewById(R.id.txtAIRating);
		final TextView tvAIStlye = (TextView) findViewById(R.id.txtAIPlay);

		tvName.setBackgroundColor(Color.BLACK);
		tvRating.setBackgroundColor(Color.BLACK);
		tvLevel.setBackgroundColor(Color.BLACK);
		tvAIStlye.setBackgroundColor(Color.BLACK);

		tvName.setText(info[0]);
		tvLevel.setText("Level: " + Integer.toString(position + 1));
		tvRating.setText("Rating: " + info[2]);
		tvAIStlye.setText("Style: " + info[3]);

		final SharedPreferences settings = getSharedPreferences(
		        "GinRummyPrefs", 0);
		settings.edit().putInt("Opponent", position).commit();
	}

	public void onNothingSelected(final AdapterView<?> parent) {
	}

	public static class ImageAdapter extends BaseAdapter {
		private final Context mContext;

		public ImageAdapter(final Context c) {
			mContext = c;
		}

		public int getCount() {
			// Fixed at five to match largeAvatarArray, so avatarArray from AIFactory has to cover
			// positions 0 to 4.
			return 5;
		}

		public Object getItem(final int position) {
			return position;
		}

		public long getItemId(final int position) {
			return position;
		}

		public View getView(final int position, final View convertView,
		        final ViewGroup parent) {
			// A new ImageView is built on every call, and convertView is not reused.
			final ImageView i = new ImageView(mContext);
			i.setImageResource(avatarArray[position]);
			i.setAdjustViewBounds(true);
			i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
			        Gallery.LayoutParams.WRAP_CONTENT));

			return i;
		}
	}

}
