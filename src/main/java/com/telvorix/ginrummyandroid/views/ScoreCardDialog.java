/*
 * Shows the score card for the current game: the hand number, both names and totals, one table row
 * per hand played so far, and the opponent's hand drawn through the bitmap manager singleton. Its
 * only button dismisses without posting anything to the game, and the result is RESULT_OK.
 */
package com.telvorix.ginrummyandroid.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.telvorix.ginrummyandroid.GinRummyBitmapManager;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.GinRummyHand;
import com.telvorix.ginrummyandroid.GinRummyScore;
import com.telvorix.ginrummyandroid.R;

import java.util.ArrayList;
import java.util.List;

public class ScoreCardDialog extends BaseEndOfHandDialog {

    public ScoreCardDialog(Context context, GinRummyGame ginRummyGame){
        super(context, R.layout.score_card_dialog);
        setResult(Activity.RESULT_OK);
        setButton(R.id.button_continue, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScoreCardDialog.this.dismiss();
            }
        });

        // With no game the dialog keeps its working continue button but fills no text, rows or
        // hand.
        if(ginRummyGame == null){
            return;
        }

        // The label uses a fixed English prefix rather than a string resource, with the zero-based
        // round shown one-based.
        setHtmlText(R.id.text_hand_number, "Hand: " + Integer.toString(ginRummyGame.getRoundIndex() + 1));
        setHtmlText(R.id.title_player, ginRummyGame.getPlayerName());
        setHtmlText(R.id.title_opponent, ginRummyGame.getActiveOpponent().getName());
        setHtmlText(R.id.total_score_player, Integer.toString(ginRummyGame.getPlayerTotal()));
        setHtmlText(R.id.total_score_opponent, Integer.toString(ginRummyGame.getOpponentTotal()));

        int gameNumber = ginRummyGame.getGameIndex();
        int max = ginRummyGame.getRoundIndex();

        List<ArrayList<GinRummyScore>> opponentScores = ginRummyGame.getOpponentScores();

        // Same inclusive loop as the end-of-hand dialog; each list needs entries up to the current
        // round index.
        for(int i=0;i<=max;++i) {
            addScoreRow(i+1,
                    ginRummyGame.getPlayerScores().get(gameNumber).get(i).score,
                    opponentScores.get(gameNumber).get(i).score, R.layout.score_table_row);
        }


        GinRummyHand opponentHand = ginRummyGame.getActiveOpponent().getHand();
        setHand(opponentHand, GinRummyBitmapManager.getInstance());
    }
}
