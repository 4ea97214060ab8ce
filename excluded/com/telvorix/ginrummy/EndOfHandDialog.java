/*
 * Shows end-of-hand scores by adding rows to the table in a custom dialog layout. Each
 * displayScore call inflates the given row layout and appends one row, so calling it once per hand
 * builds the score history from top to bottom.
 */
package com.telvorix.ginrummy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class EndOfHandDialog extends CustomDialog {

	public EndOfHandDialog(final Context ctx, final int resourceID) {
		super(ctx, resourceID);
	}

	public void displayScore(final int hand, final Integer playerScore,
	        final Integer opponentScore, final int scoreTableRow) {
		final LayoutInflater vi = (LayoutInflater) getContext()
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView tvHand;
		TextView tvPlayerScore;
		TextView tvOpponentScore;
		final TableLayout tableLayout = (TableLayout) findViewById(R.id.tablescoredata);
		final TableRow tr = (TableRow) vi.inflate(scoreTableRow, null);
		tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
		        ViewGroup.LayoutParams.WRAP_CONTENT));
		// The row layout needs at least three TextView children, for hand number, player score and
		// opponent score; for example (3, 0, 25) gives "3", "-", "25".
		tvHand = (TextView) tr.getChildAt(0);
		tvHand.setText(Integer.toString(hand));
		tvPlayerScore = (TextView) tr.getChildAt(1);
		// Comparing the Integer with 0 unboxes it, so a null score throws instead of showing "-".
		if (playerScore == 0) {
			tvPlayerScore.setText("-");
		} else {
			tvPlayerScore.setText(Integer.toString(playerScore));
		}
		tvOpponentScore = (TextView) tr.getChildAt(2);
		if (opponentScore == 0) {
			tvOpponentScore.setText("-");
		} else {
			tvOpponentScore.setText(Integer.toString(opponentScore));
		}
		tableLayout.addView(tr);
	}

	public void showHand(final GinRummyHand hand,
	        final AndroidBitmapManager bitmapManager) {
	}

}
