/*
 * Shows the tournament-won dialog with a play-again button that posts 1017 and then dismisses, and
 * a home button that posts 1015 but leaves the dialog open. The three message texts come from
 * setTexts, which the constructor reaches through setupButtons, so subclasses change the wording
 * by overriding it.
 */
package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.view.View;

import com.telvorix.androidgamesdk.activities.CustomDialog;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.R;

public class EndOfTournamentDialog extends CustomDialog {

	public EndOfTournamentDialog(Context context, final GinRummyGame game) {
		super(context, R.style.CustomDialog);
        setResult(1017);

        setupButtons(game);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.end_of_tournament_dialog;
	}

	private void setupButtons(final GinRummyGame game) {
		setButton(R.id.button_play_again, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				game.postActionId(1017);
				dismiss();
			}
		});

		setButton(R.id.btnHome, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				game.postActionId(1015);
			}
		});
		
		setTexts(game);
	}

    /**
     * Called from the constructor, so an override runs before any subclass constructor body.
     */
    protected void setTexts(GinRummyGame game){
        String opponent = game.getActiveOpponent().getName();
        setHtmlText(R.id.text_you_lost,  getContext().getString(R.string.you_beat, opponent));
        setHtmlText(R.id.text_play_again, getContext().getString(R.string.congratulations));
        setHtmlText(R.id.text_quit_with_rating, getContext().getString(R.string.you_won_tournament));
    }
}
