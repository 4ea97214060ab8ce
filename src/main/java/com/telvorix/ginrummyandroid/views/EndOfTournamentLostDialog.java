/*
 * Reuses the tournament dialog's layout, buttons and result code, changing only the three texts to
 * the lost-tournament wording.
 */
package com.telvorix.ginrummyandroid.views;

import android.content.Context;

import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.R;

public class EndOfTournamentLostDialog extends EndOfTournamentDialog
{

    public EndOfTournamentLostDialog(Context context, GinRummyGame game){
        super(context, game);

    }

    /**
     * Runs during the base constructor, so it may use only the game argument, not fields of this
     * class.
     */
    @Override
    protected void setTexts(GinRummyGame game){
        String opponent = game.getActiveOpponent().getName();
        setHtmlText(R.id.text_you_lost,  getContext().getString(R.string.beat_you, opponent));
        setHtmlText(R.id.text_play_again, getContext().getString(R.string.good_try));
        setHtmlText(R.id.text_quit_with_rating, getContext().getString(R.string.you_lost_tournament));
    }
}
