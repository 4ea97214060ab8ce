/*
 * Shows a between-rounds tournament dialog naming the beaten opponent, with one continue button
 * that posts 1013 to the game and then dismisses; the result code is set to the same 1013.
 */
package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.view.View;

import com.telvorix.androidgamesdk.activities.CustomDialog;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.R;

public class EndOfTournamentRoundDialog extends CustomDialog {

	public EndOfTournamentRoundDialog(Context context, final GinRummyGame game) {
		super(context, R.style.CustomDialog);
        setResult(1013);
        setButton(R.id.button_continue, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				game.postActionId(1013);
				dismiss();
			}
		});

        // The active opponent is read once here for the win text.
        String opponent = game.getActiveOpponent().getName();
		setHtmlText(R.id.txtWinInfo,  context.getString(R.string.you_beat, opponent));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.end_of_round_tournament_dialog;
	}
}
