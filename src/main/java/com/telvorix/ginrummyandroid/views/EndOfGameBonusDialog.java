/*
 * Shows the end-of-match summary with the full bonus breakdown: the last hand's result, both
 * deadwood counts, a per-hand tally, and a match total built from raw totals, box bonuses, a
 * 100-point game bonus and a possible 100-point shutout bonus. All the work happens in the
 * constructor, which reads scores and hands from GinRummyGame, builds the text and writes it as
 * HTML into views by id. Each of the three buttons dismisses the dialog and posts an action id
 * back to the game. The carousel shows only when a remote config flag is on, and it is called from
 * show() and dismiss().
 */
package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.torverel.trumpet.ui.carousel.TrumpetCarouselView;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.GinRummyHand;
import com.telvorix.ginrummyandroid.GinRummyScore;
import com.telvorix.ginrummyandroid.R;
import com.telvorix.ginrummyandroid.RummyHand;
import com.telvorix.ginrummyandroid.remoteconfig.RemoteConfig;
import com.telvorix.ginrummyandroid.trumpet.TrumpetHelper;

import java.util.ArrayList;
import java.util.List;

import org.koin.java.KoinJavaComponent;

public class EndOfGameBonusDialog extends BaseEndOfHandDialog {


    private TrumpetCarouselView carousel;

    public EndOfGameBonusDialog(Context context, final GinRummyGame game) {
        super(context, R.layout.end_of_match_bonus, R.style.CustomDialog_FullScreen);
        setupAds();
        setupCarousel();
        // The same id is both the dialog result and the action posted by the play-again button;
        // match type 2 selects the other id.
        final int actionId = game.getMatchType() != 2
                ? 1014 : 1018;
        setResult(actionId);

        setButton(R.id.btnOK, null, view -> onPlayAgainClicked(game, actionId, view));
        setButton(R.id.btnExamineHand, null, view -> onMenuClicked(game, view));
        setButton(R.id.btnHome, null, view -> onContinueClicked(game, view));

        if (game.getMatchType() == 2) {
            setViewVisibility(R.id.btnHome, View.GONE);
        }

        final List<ArrayList<GinRummyScore>> playerScoreList = game.getPlayerScores();
        final List<ArrayList<GinRummyScore>> opponentScoreList = game.getOpponentScores();
        final int gameIndex = game.getGameIndex();
        final int lastHandIndex = game.getRoundIndex();
        final GinRummyHand opponentHand = game.getActiveOpponent().getHand();
        final GinRummyHand playerHand = game.getPlayerHand();

        // The player's score entry decides who won the last hand: a positive score means the
        // player won; otherwise the opponent's entry for the same hand is used for the rest of the
        // method.
        GinRummyScore lastHandScore = playerScoreList.get(gameIndex).get(lastHandIndex);

        String winner;
        String loser;
        // Deadwood is recomputed from each side's current hand, not read from the score entries.
        int deadWoodPlayer = new RummyHand(playerHand).getDeadwoodAfterDiscard();
        int deadWoodOpponent = new RummyHand(opponentHand).getDeadwoodAfterDiscard();
        int bonus = 0;

        if (lastHandScore.score > 0) {
            winner = game.getPlayerName();
            loser = game.getActiveOpponent().getName();
            // Code 2 is a knock and code 3 an undercut (see the switch below); gin leaves bonus at
            // 0. Player knock example: opponent deadwood 30, player deadwood 5, score 20 gives 30
            // - (5 + 20) = 5.
            switch (lastHandScore.bonus) {
                case 2:
                    // bonus to player means deadwoodCurrent is greater than oppenent deadwoodCurrent
                    bonus = deadWoodOpponent - (deadWoodPlayer + lastHandScore.score);
                    break;
                case 3:
                    // bonus to player means deadwoodCurrent is less than oppenent deadwoodCurrent
                    bonus = deadWoodPlayer - (deadWoodOpponent - (lastHandScore.score - 25));
                    break;
            }
        } else {
            winner = game.getActiveOpponent().getName();
            loser = game.getPlayerName();
            lastHandScore = opponentScoreList.get(gameIndex).get(lastHandIndex);
            switch (lastHandScore.bonus) {
                case 2:
                    // bonus to opponent means opponent deadwoodCurrent is greater than player deadwoodCurrent
                    bonus = deadWoodPlayer - (deadWoodOpponent + lastHandScore.score);
                    break;
                case 3:
                    // bonus to opponent means opponent deadwoodCurrent is less than player deadwoodCurrent
                    bonus = deadWoodOpponent - (deadWoodPlayer - (lastHandScore.score - 25));
                    break;
            }
        }

        String winType = "";
        String scoreNote = "";
        int handScore = 0;
        String bonusCaption = "";
        // Only codes 1 to 3 are handled; any other code leaves winType empty and handScore at 0,
        // and the summary line is still built from those defaults.
        switch (lastHandScore.bonus) {
            case 2:
                // knock
                winType = context.getString(R.string.who_knocked, winner);
                handScore = lastHandScore.score;
                scoreNote = bonus != 0 ?
                        context.getString(R.string.laid_off, loser, bonus) + "<br />"
                        : "";
                break;
            case 1:
                // gin
                winType = context.getString(R.string.got_gin, winner);
                // The stored gin score includes the 25-point bonus, so it is split into a base
                // score and a separate bonus caption.
                handScore = lastHandScore.score - 25;
                bonusCaption = "+ " + context.getString(R.string.gin_bonus, 25);
                break;
            case 3:
                // undercut
                winType = context.getString(R.string.underknocked, winner, loser);
                handScore = lastHandScore.score - 25;
                bonusCaption = "+ " + context.getString(R.string.underknock_bonus, 25);
                scoreNote = bonus != 0 ?
                        context.getString(R.string.laid_off, winner, bonus) + "<br />"
                        :
                        "";
                break;
        }
        // scoreNote may already hold a laid-off line ending in <br />, so the summary is appended
        // after it and rendered as HTML.
        scoreNote += context.getString(R.string.score_summary, handScore, bonusCaption, winner);

        // Setup the bonus
        final int actualGameBonus = game.countBonus(playerScoreList);
        final String gameBonusLabel = actualGameBonus == 0 ? "-" : Integer.toString(actualGameBonus);

        final int opponentActualGameBonus = game.countBonus(opponentScoreList);
        final String opponentGameBonusLabel = opponentActualGameBonus == 0 ? "-" : Integer.toString(opponentActualGameBonus);

        // Set up the score adjustment
        int tempPlayerTotal = game.getPlayerTotal();
        int tempOpponentTotal = game.getOpponentTotal();
        String line1Label = "-";
        String line2Label = "-";

        // The side ahead on raw totals gets 100 and its label. A tie gives the 100 to the opponent
        // side.
        if (tempPlayerTotal > tempOpponentTotal) {
            tempPlayerTotal += 100;
            line1Label = Integer.toString(100);
        } else {
            tempOpponentTotal += 100;
            line2Label = Integer.toString(100);
        }

        // Example: totals 120 and 90 with box bonuses 60 and 40 become 220 + 60 = 280 for the
        // player against 90 + 40 = 130 for the opponent.
        int finalPlayerScore = tempPlayerTotal + actualGameBonus;
        int finalOpponentScore = tempOpponentTotal + opponentActualGameBonus;

        // The winner is chosen after bonuses, and a tie goes to the opponent side.
        if (finalPlayerScore > finalOpponentScore) {
            winner = game.getPlayerName();
        } else {
            winner = game.getActiveOpponent().getName();
        }

        // The shutout row appears only when a final score is exactly 0, and the 100 goes to the
        // other side; the winner was already chosen above, before this extra 100 is added.
        if (finalPlayerScore == 0 || finalOpponentScore == 0) {
            setViewVisibility(R.id.rowshutoutbonus, View.VISIBLE);
            if (finalPlayerScore == 0) {
                finalOpponentScore += 100;
                setHtmlText(R.id.playershutoutbonus, "-");
                setHtmlText(R.id.opponentshutoutbonus, Integer.toString(100));
            } else if (finalOpponentScore == 0) {
                finalPlayerScore += 100;
                setHtmlText(R.id.playershutoutbonus, Integer.toString(100));
                setHtmlText(R.id.opponentshutoutbonus, "-");
            }
        }

        // Despite the names, deadWoodOpponentLabel holds the player's name and deadwood and goes
        // to txtPlayersDeadwood, while deadWoodPlayerLabel holds the opponent's.
        final String deadWoodOpponentLabel = context.getString(R.string.players_deadwood, game.getPlayerName(), deadWoodPlayer);
        final String deadWoodPlayerLabel = context.getString(R.string.players_deadwood, game.getActiveOpponent().getName(), deadWoodOpponent);

        // set text labels
        setHtmlText(R.id.txtHandNumber, context.getString(R.string.hand_number, lastHandIndex + 1));
        setHtmlText(R.id.txtHandResult, winType);
        setHtmlText(R.id.txtPlayersDeadwood, deadWoodOpponentLabel);
        setHtmlText(R.id.txtOpponentsDeadwood, deadWoodPlayerLabel);
        setHtmlText(R.id.txtHandScoreData, scoreNote);
        setHtmlText(R.id.tableplayername, game.getPlayerName());
        setHtmlText(R.id.tableopponentname, game.getActiveOpponent().getName());
        // The total rows show the game's raw totals, not the adjusted values used for the match
        // totals.
        setHtmlText(R.id.playertotal, Integer.toString(game.getPlayerTotal()));
        setHtmlText(R.id.opponenttotal, Integer.toString(game.getOpponentTotal()));
        setHtmlText(R.id.playerboxbonus, gameBonusLabel);
        setHtmlText(R.id.opponentboxbonus, opponentGameBonusLabel);
        setHtmlText(R.id.playergamebonus, line1Label);
        setHtmlText(R.id.opponentgamebonus, line2Label);
        setHtmlText(R.id.playermatchtotal, Integer.toString(finalPlayerScore));
        setHtmlText(R.id.opponentmatchtotal, Integer.toString(finalOpponentScore));

        // Set game score label
        setHtmlText(R.id.TextMatchResult, context.getString(R.string.has_won_match, winner));

        // Add tally
        for (int x = 0; x <= game.getRoundIndex(); x++) {
            addScoreRow(x + 1, playerScoreList.get(gameIndex).get(x).score,
                    opponentScoreList.get(gameIndex).get(x).score,
                    R.layout.score_match_row);
        }
    }

    private void onPlayAgainClicked(GinRummyGame game, int actionId, View view) {
        dismiss();
        game.postActionId(actionId);
    }

    private void onMenuClicked(GinRummyGame game, View view) {
        dismiss();
        game.postActionId(1020);
    }

    private void onContinueClicked(GinRummyGame game, View view) {
        dismiss();
        game.postActionId(1015);
    }

    private void setupCarousel() {
        carousel = findViewById(R.id.gameOverCarousel);
        RemoteConfig remoteConfig = KoinJavaComponent.get(RemoteConfig.class);
        // When the flag is off the carousel is only hidden, and the field is still set, so show()
        // and dismiss() still call into it.
        if (remoteConfig.isTrumpetPlacement2Enabled()) {
            TrumpetHelper.INSTANCE.prepareCarousel(carousel, getContext());
            carousel.G("game_over");
            carousel.setVisibility(View.VISIBLE);
        } else {
            carousel.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (carousel != null) {
            carousel.K();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_FULLSCREEN hides the status bar for this dialog's window; shouldFillScreen
        // returning true makes show() also stretch the window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public boolean shouldFillScreen() {
        return true;
    }

    @Override
    public void show() {
        super.show();
        if (carousel != null) {
            carousel.L();
        }
    }

}
