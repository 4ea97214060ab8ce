/*
 * Builds the end-of-hand summary from the game's current game and round indexes. It reads the
 * player's score entry for this hand and measures both hands' deadwood through RummyHand. When
 * that score is positive the player is the winner; otherwise the dialog switches to the opponent's
 * entry for the same hand. The entry's bonus code then picks the title, the points shown and an
 * optional laid-off line, and each round played so far is added as a table row. Both buttons
 * dismiss first and then post an action id to the game.
 */
package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.view.View;

import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.GinRummyHand;
import com.telvorix.ginrummyandroid.GinRummyScore;
import com.telvorix.ginrummyandroid.R;
import com.telvorix.ginrummyandroid.RummyHand;

import java.util.ArrayList;
import java.util.List;

public class EndOfHandDialog extends BaseEndOfHandDialog {

    public EndOfHandDialog(Context context, final GinRummyGame ginRummyGame) {
        super(context, R.layout.end_of_hand_dialog);

        setupAds();
        // Uses the same code that the continue button posts.
        setResult(1018);

        setButton(R.id.button_continue, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleContinueClick(ginRummyGame, v);
            }
        });

        setButton(R.id.btnExamineHand, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleExitClick(ginRummyGame, v);
            }
        });

        // Hides the scrolling title area and shows the score table that the rows added at the end
        // fill.
        findViewById(R.id.relative_scroll_title).setVisibility(View.GONE);
        findViewById(R.id.table).setVisibility(View.VISIBLE);

        // Fixed bonus shown in the gin and underknock text; cases 1 and 3 below also subtract this
        // same 25 from the stored score.
        int winnerBonus = 25;
        int scoreDifference = 0;

        int gameNumber = ginRummyGame.getGameIndex();
        int handNumber = ginRummyGame.getRoundIndex();

        // Score lists are indexed first by game, then by hand, both zero-based; a missing entry
        // makes get throw.
        GinRummyScore score = ginRummyGame.getPlayerScores().get(gameNumber).get(handNumber);
        GinRummyHand playerHand = ginRummyGame.getPlayerHand();
        RummyHand playerRummyHand = new RummyHand(playerHand);
        final int playerDeadwood = playerRummyHand.getDeadwoodAfterDiscard();
        GinRummyHand opponentHand = ginRummyGame.getActiveOpponent().getHand();
        RummyHand opponentRummyHand = new RummyHand(opponentHand);
        final int opponentDeadwood = opponentRummyHand.getDeadwoodAfterDiscard();

        List<ArrayList<GinRummyScore>> allOpponentScores = ginRummyGame.getOpponentScores();


        String winner;
        String loser;
        // A score of exactly zero falls to the else branch, so the opponent is named winner.
        if(score.score > 0) {
            winner = ginRummyGame.getPlayerName();
            loser = ginRummyGame.getActiveOpponent().getName();
            switch(score.bonus) {
                // The player's score plus the player's deadwood gives a hand value, and the
                // opponent's deadwood minus it is the laid-off amount: score 10, player deadwood 5
                // and opponent deadwood 20 give 15, then a difference of 5.
                case 2 :
                    int loserHandValue = score.score + playerDeadwood;
                    scoreDifference = opponentDeadwood - loserHandValue;
                    break;
                // Strips the 25 bonus to get a hand value, takes the opponent's deadwood minus it,
                // then subtracts that from the player's deadwood: score 40, opponent deadwood 20
                // and player deadwood 18 give 15, then 5, then 13.
                case 3 :
                    int gin = score.score;
                    loserHandValue = gin - 25;
                    scoreDifference = opponentDeadwood - loserHandValue;
                    loserHandValue = playerDeadwood;
                    scoreDifference = loserHandValue - scoreDifference;
                    break;
            }
        } else {
            winner = ginRummyGame.getActiveOpponent().getName();
            loser = ginRummyGame.getPlayerName();
            // from here on the opponent's score for this hand is shown
            score = allOpponentScores.get(gameNumber).get(handNumber);
            // Mirrors the player branch with the roles swapped, working from the opponent's score
            // entry.
            switch(score.bonus) {
                case 2 :
                    int ourHandValue = score.score + opponentDeadwood;
                    scoreDifference = playerDeadwood - ourHandValue;
                    break;
                case 3 :
                    int opponentScoreValue = score.score;
                    int opponentHandValue = opponentScoreValue - 25;
                    scoreDifference = playerDeadwood - opponentHandValue;
                    opponentHandValue = opponentDeadwood;
                    scoreDifference = opponentHandValue - scoreDifference;
                    break;
            }
        }

        String bonus = "";
        String gameOver = "";
        String title = "";
        int score2 = 0;
        // A bonus code other than 1 to 3 leaves the title and bonus empty and the shown points at
        // zero.
        switch(score.bonus) {
            case 1 :
                title = context.getString(R.string.got_gin, winner);
                // Shows the stored score less 25, with the 25 listed separately, so 45 appears as
                // 20 plus 25.
                score2 = score.score - 25;
                bonus = "+ " + context.getString(R.string.gin_bonus, winnerBonus);
                break;
            case 2 :
                title = context.getString(R.string.who_knocked, winner);
                score2 = score.score;
                // The laid-off line appears only for a nonzero difference; its HTML break keeps it
                // above the summary appended below.
                if(scoreDifference != 0) {
                    gameOver = context.getString(R.string.laid_off, loser, scoreDifference) + "<br />";
                }
                break;
            case 3 :
                title = context.getString(R.string.underknocked, winner, loser);
                int gin = score.score;
                score2 = gin - 25;
                bonus = "+ " + context.getString(R.string.underknock_bonus, winnerBonus);
                if(scoreDifference != 0) {
                    // Here the winner, not the loser, is named in the laid-off line.
                    gameOver = context.getString(R.string.laid_off, winner, scoreDifference) + "<br />";
                }
                break;
        }



        // Always appended, so the stats text is never empty, even for an unknown bonus code.
        gameOver += context.getString(R.string.score_summary, score2, bonus, winner);



        final String playerSummary = context.getString(R.string.players_deadwood, ginRummyGame.getPlayerName(), playerDeadwood);
        final String opponentSummary = context.getString(R.string.players_deadwood, ginRummyGame.getActiveOpponent().getName(), opponentDeadwood);

        // The round index is zero-based, so the first hand displays as 1.
        setHtmlText(R.id.text_hand_number, context.getString(R.string.hand_number, handNumber+1));
        setHtmlText(R.id.txtHandResult, title);
        setHtmlText(R.id.text_deadwood_player, playerSummary);
        setHtmlText(R.id.text_deadwood_opponent, opponentSummary);
        setHtmlText(R.id.text_stats, gameOver);
        setHtmlText(R.id.title_player, ginRummyGame.getPlayerName());
        setHtmlText(R.id.title_opponent, ginRummyGame.getActiveOpponent().getName());
        setHtmlText(R.id.total_score_player, Integer.toString(ginRummyGame.getPlayerTotal()));
        setHtmlText(R.id.total_score_opponent, Integer.toString(ginRummyGame.getOpponentTotal()));

        // The inclusive bound adds one row per hand played in this game, the current one included;
        // both players' lists need an entry at each index.
        int max = ginRummyGame.getRoundIndex();
        for(int i=0;i<=max;++i) {
            addScoreRow(i+1,
                    ginRummyGame.getPlayerScores().get(gameNumber).get(i).score,
                    allOpponentScores.get(gameNumber).get(i).score, R.layout.score_table_row);
        }
    }

    /**
     * Closes the dialog, then posts 1018 to the game; the examine-hand handler follows the same
     * order with 1020.
     */
    private void handleContinueClick(GinRummyGame ginRummyGame, View v) {
        dismiss();
        ginRummyGame.postActionId(1018);
    }

    private void handleExitClick(GinRummyGame ginRummyGame, View v) {
        dismiss();
        ginRummyGame.postActionId(1020);
    }
}
