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
     * Called during the superclass constructor, so this may use only the game argument, not fields
     * of this class.
     */
    @Override
    protected void setTexts(GinRummyGame game){
        String opponent = game.getActiveOpponent().getName();
        setHtmlText(R.id.text_you_lost,  getContext().getString(2131951733, opponent));
        setHtmlText(R.id.text_play_again, getContext().getString(2131951858));
        setHtmlText(R.id.text_quit_with_rating, getContext().getString(2131952313));
    }
}
