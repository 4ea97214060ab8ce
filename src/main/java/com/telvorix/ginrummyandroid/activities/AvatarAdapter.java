/*
 * Feeds an array of AvatarData into a RecyclerView, inflating one avatar_item view per row and
 * letting AvatarDataViewHolder draw the portrait. Tapping a row writes that row's index to the
 * default preferences as the chosen opponent.
 */
package com.telvorix.ginrummyandroid.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.telvorix.ginrummyandroid.R;

class AvatarAdapter extends RecyclerView.Adapter<AvatarDataViewHolder> {

    private AvatarData[] avatars;

    AvatarAdapter(AvatarData[] avatars) {
        this.avatars = avatars;
    }

    @Override
    public void onBindViewHolder(AvatarDataViewHolder holder, int position) {
        holder.bind(avatars[position]);
        // The listener is replaced on every bind and saves the adapter position, so the value
        // stored is the row's place in the avatars array.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameSettings.setOpponent(holder.itemView.getContext(), position);
            }
        });
    }

    @Override
    public AvatarDataViewHolder onCreateViewHolder(ViewGroup viewGroup, int position)
    {
        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.avatar_item, null);
        AvatarDataViewHolder holder = new AvatarDataViewHolder(v);
        return holder;
    }

    @Override
    public int getItemCount() {
        return avatars.length;
    }
}
