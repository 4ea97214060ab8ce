/*
 * Holds one avatar row, caching the id_avatarview child at construction so bind only has to set
 * its background to the avatar's portrait drawable.
 */
package com.telvorix.ginrummyandroid.activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telvorix.ginrummyandroid.R;

class AvatarDataViewHolder extends RecyclerView.ViewHolder {

    private final View avatarView;

    public AvatarDataViewHolder(View v) {
        super(v);
        avatarView = v.findViewById(R.id.id_avatarview);
    }

    public void bind(AvatarData avatar) {
        avatarView.setBackgroundResource(avatar.imageResource);
    }
}
