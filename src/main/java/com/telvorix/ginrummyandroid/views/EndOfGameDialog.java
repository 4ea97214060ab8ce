/*
 * Shows the end-of-match summary without box or shutout bonuses: the last hand's winner and how
 * the hand was won, both deadwood counts, raw totals and a per-hand tally. The constructor does
 * all the work, reading scores and hands from GinRummyGame and writing HTML text into views by id.
 * Each button dismisses the dialog and posts an action id back to the game. A carousel controlled
 * by a remote config flag is called from show() and dismiss().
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

public class EndOfGameDialog extends BaseEndOfHandDialog {

    private TrumpetCarouselView carousel;

    public EndOfGameDialog(Context context, final GinRummyGame game) {
        super(context, R.layout.end_of_match_dialog, R.style.CustomDialog_FullScreen);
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

        setupAds();

        if (game.getMatchType() == 2) {
            setViewVisibility(R.id.btnHome, View.GONE);
        }

        final List<ArrayList<GinRummyScore>> playerScoreList = game.getPlayerScores();
        final int gameIndex = game.getGameIndex();
        final int lastHandIndex = game.getRoundIndex();
        // A positive player score means the player won the last hand; otherwise the opponent's
        // entry for that hand replaces lastHandScore below.
        GinRummyScore lastHandScore = playerScoreList.get(gameIndex).get(lastHandIndex);

        String winner;
        String loser;
        final GinRummyHand playerHand = game.getPlayerHand();
        int deadWoodPlayer = new RummyHand(playerHand).getDeadwoodAfterDiscard();
        final GinRummyHand opponentHand = game.getActiveOpponent().getHand();
        int deadWoodOpponent = new RummyHand(opponentHand).getDeadwoodAfterDiscard();
        final List<ArrayList<GinRummyScore>> opponentScoreList = game.getOpponentScores();
        int bonus = 0;

        if (lastHandScore.score > 0) {
            winner = game.getPlayerName();
            loser = game.getActiveOpponent().getName();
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
        // Any code other than 1 to 3 leaves winType empty and handScore at 0, and the summary line
        // is still built with those defaults.
        switch (lastHandScore.bonus) {
            case 2:
                // knock
                winType = context.getString(R.string.who_knocked, winner);
                handScore = lastHandScore.score;
                scoreNote = bonus !=0 ?
                        context.getString(R.string.laid_off, loser, bonus) + "<br />"
                        : "";
                break;
            case 1:
                // gin
                winType = context.getString(R.string.got_gin, winner);
                // The gin score includes the 25-point bonus, so the base score and the bonus
                // caption are shown separately.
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
        scoreNote += context.getString(R.string.score_summary, handScore, bonusCaption, winner);

        // Display the deadwood for each player for this hand
        final String deadWoodOpponentLabel = context.getString(R.string.players_deadwood, game.getPlayerName(), deadWoodPlayer);
        final String deadWoodPlayerLabel = context.getString(R.string.players_deadwood, game.getActiveOpponent().getName(), deadWoodOpponent);

        // Set text labels
        setHtmlText(R.id.txtHandNumber, context.getString(R.string.hand_number, lastHandIndex + 1));
        setHtmlText(R.id.txtHandResult, winType);
        setHtmlText(R.id.txtPlayersDeadwood, deadWoodOpponentLabel);
        setHtmlText(R.id.txtOpponentsDeadwood, deadWoodPlayerLabel);
        setHtmlText(R.id.txtHandScoreData, scoreNote);

        // setup score column
        setHtmlText(R.id.tableplayername, game.getPlayerName());
        setHtmlText(R.id.tableopponentname, game.getActiveOpponent().getName());
        setHtmlText(R.id.playertotal, Integer.toString(game.getPlayerTotal()));
        setHtmlText(R.id.opponenttotal, Integer.toString(game.getOpponentTotal()));
        // The game bonus cells always show "-" in this dialog, and nothing is added to the totals.
        setHtmlText(R.id.playergamebonus, "-");
        setHtmlText(R.id.opponentgamebonus, "-");


        // Set game score label
        setHtmlText(R.id.TextMatchResult, context.getString(R.string.has_won_match, winner));

        // Add tally
        for (int x=0; x <= game.getRoundIndex(); x++) {
            // Adds one row for each hand of the current game, from index 0 through getRoundIndex
            // inclusive, using score_table_row.
            addScoreRow(x+1, playerScoreList.get(gameIndex).get(x).score,
                    opponentScoreList.get(gameIndex).get(x).score,
                    R.layout.score_table_row);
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
        // Unlike the bonus dialog, continue posts a different id for match type 2, even though
        // btnHome is hidden for that type.
        if (game.getMatchType() != 2) {
            game.postActionId(1015);
        } else {
            game.postActionId(1018);
        }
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
        // FLAG_FULLSCREEN hides the status bar for this window, and shouldFillScreen returning
        // true also makes show() stretch it.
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
