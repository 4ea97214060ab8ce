package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.view.View;

import com.telvorix.androidgamesdk.activities.CustomDialog;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.R;

/**
 * Shown between tournament rounds; continue posts 1013, the same code set as the result.
 */
public class EndOfTournamentRoundDialog extends CustomDialog {

	public EndOfTournamentRoundDialog(Context context, final GinRummyGame game) {
		super(context, 2132017472);
        setResult(1013);
        setButton(R.id.button_continue, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				game.postActionId(1013);
				dismiss();
			}
		});

        String opponent = game.getActiveOpponent().getName();
		// Names the active opponent in the message.
		setHtmlText(2131363573,  context.getString(2131952312, opponent));
	}

	@Override
	protected int getLayoutId() {
		return 2131558488;
	}
}
