/*
 * Extends the lost-tournament dialog with its own layout and a rematch button that posts 1016 to
 * the game and then dismisses.
 */
package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.view.View;

import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.R;

public class EndOfTournamentRematchDialog extends EndOfTournamentLostDialog
{
    @Override
    protected int getLayoutId(){
        return R.layout.rematch_dialog;
    }

    public EndOfTournamentRematchDialog(Context context, final GinRummyGame game){
        super(context, game);
        // Replaces the 1017 result the base constructor set.
        setResult(1016);
        setButton(R.id.button_rematch, null, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                game.postActionId(1016);
                dismiss();
            }
        });
    }
}
