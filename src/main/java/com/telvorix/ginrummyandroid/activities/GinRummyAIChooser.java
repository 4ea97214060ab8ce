/*
 * Shows a horizontal list of six opponent avatars and a detail panel for the opponent stored in
 * the game settings. The activity registers itself as a preference listener, so whenever the
 * opponent preference changes, the panel is redrawn from the same avatar array. The stored
 * opponent number is used directly as an array index, both to scroll the list and to fill the
 * panel.
 */
package com.telvorix.ginrummyandroid.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.iab.BaseBannerActivity;

public class GinRummyAIChooser extends BaseBannerActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private ImageView avatarView;
    private AvatarData[] avatars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because the preference callback indexes the same array later.
        avatars = createAvatars(this);
        setContentView(R.layout.opponent_chooser);
        avatarView = findViewById(R.id.ivAvatar);
        RecyclerView rvAvatarChooser = findViewById(R.id.rvAvatarChooser);
        rvAvatarChooser.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvAvatarChooser.setAdapter(new AvatarAdapter(avatars));
        // The saved opponent sets both the scroll position and the first panel shown, so the list
        // opens on the current choice.
        int ai = GameSettings.getOpponent(this);
        rvAvatarChooser.scrollToPosition(ai);
        showAvatar(avatars[ai]);
        GameSettings.registerPrefListener(this, this);
    }

    /**
     * The array position equals the id passed to AvatarData.fromOpponent, so preference values index it
     * directly.
     */
    public static AvatarData[] createAvatars(Context context) {
        AvatarData[] avatars = new AvatarData[6];
        for(int i = 0; i < 6; i++) {
            avatars[i] = AvatarData.fromOpponent(i, context);
        }
        return avatars;
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if("pref_opponent".equals(key)) {
            // A missing value falls back to 0, which is the first avatar.
            int which = sharedPreferences.getInt(key, 0);
            showAvatar(avatars[which]);
        }
    }

    private void showAvatar(final AvatarData avatarData) {
        avatarView.setImageResource(avatarData.imageResource);
        // The text views are looked up on every call, so this must only run after setContentView.
        TextView ainame = findViewById(R.id.txtAIName);
        TextView ailevel = findViewById(R.id.txtAILevel);
        TextView airating = findViewById(R.id.txtAIRating);
        TextView aiplay = findViewById(R.id.txtAIPlay);
        ainame.setText(avatarData.name);
        ailevel.setText(getString(R.string.level) + ": " + avatarData.title);
        airating.setText(getString(R.string.rating) + ": " + avatarData.rating);
        aiplay.setText(getString(R.string.style) + ": " + avatarData.description);
    }
}
