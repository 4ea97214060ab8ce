/*
 * Chooses a discard by a pairwise score over the unmelded cards, knocks once deadwood is under a
 * limit that falls as more cards are passed, and takes a face-up card only when holding it does
 * not raise deadwood and it lands in a meld. chooseDiscardIndex serves both the turn discard and
 * findPickupSlot, where its value only needs to differ from CANCEL. The knock limit reads
 * passedCards, which the base class fills during play.
 */
package com.telvorix.ginrummyandroid.ai;

import com.telvorix.androidgamesdk.AndroidCard;
import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.androidgamesdk.Card;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.GinRummyHand;
import com.telvorix.ginrummyandroid.R;
import com.telvorix.ginrummyandroid.RummyHand;
import com.telvorix.ginrummyandroid.opponents.repository.Opponent;

public class AI_CarterAiGinRummyOpponent extends AiGinRummyOpponent {

    public AI_CarterAiGinRummyOpponent(GinRummyGame game, Opponent opponent) {
        super(game, opponent);
        setNameResId(R.string.ai_carter_name);
    }

    @Override
    public int getIconResId() {
        return R.drawable.ai_carter_icon;
    }

    @Override
    protected int chooseDiscardIndex() {
        RummyHand rummyHand = new RummyHand(hand);

        Card[] unmeldedCards = rummyHand.getUnmeldedCards(hand.size());
        int[] cardScore = new int[unmeldedCards.length];

        for (int i = 0; i < unmeldedCards.length; i++) {
            Card baseCard = unmeldedCards[i];
            int baseRank = baseCard.rank;
            int baseSuit = baseCard.suit;

            // Starting at minus the rank makes high, unconnected cards score lowest, so they go
            // first: a lone rank 9 scores -9, while a 5 held with another 5 scores -5+10=5.
            cardScore[i] -= baseRank;

            // Each pair is visited once and both cards get the bonus here, so a card collects one
            // bonus per partner.
            for (int j = i + 1; j < unmeldedCards.length; j++) {
                Card otherCard = unmeldedCards[j];
                int otherRank = otherCard.rank;
                int otherSuit = otherCard.suit;

                if (baseRank == otherRank) {
                    cardScore[i] += 10;
                    cardScore[j] += 10;
                }
                if (baseSuit == otherSuit && (Math.abs(baseRank - otherRank) == 1)) {
                    cardScore[i] += 10;
                    cardScore[j] += 10;
                }
                if (baseSuit == otherSuit && (Math.abs(baseRank - otherRank) == 2)) {
                    cardScore[i] += 5;
                    cardScore[j] += 5;
                }
            }
        }

        // The lowest score wins and ties keep the earlier card; with no unmelded cards the array
        // is empty and bestIndex stays 0, which the length check below guards.
        int bestIndex = 0;
        for (int i = 1; i < cardScore.length; i++) {
            if (cardScore[i] < cardScore[bestIndex]) {
                bestIndex = i;
            }
        }

        if (unmeldedCards.length > 0) {

            // unmeldedCards come from RummyHand, so the chosen card is found again in hand.objects
            // through matchesCard to get its hand index.
            for (AndroidGameObject androidGameObject : hand.objects) {
                AndroidCard androidCard = (AndroidCard) androidGameObject;
                if (androidCard.matchesCard(unmeldedCards[bestIndex])) {
                    return hand.objects.indexOf(androidCard);
                }
            }
        } else {
            // Every card is melded: try removing each hand position and return the first that
            // leaves zero deadwood.
            for (AndroidGameObject androidGameObject : hand.objects) {
                int index = hand.objects.indexOf(androidGameObject);
                RummyHand handWithout = getHandWithout(index);
                if (handWithout.getDeadwoodAfterDiscard() == 0) {
                    return index;
                }
            }
        }

        return 0;
    }

    @Override
    protected boolean isReadyToKnock(int index) {
        RummyHand simulatedHand = getHandWithout(index);
        // The limit steps down as passedCards grows: up to 5 cards allows 10 deadwood, 6–10 allows
        // 7, 11–15 allows 5, 16–20 allows 2 and over 20 allows 1, so 12 passed cards with deadwood
        // 4 knocks.
        int base = passedCards.size() > 5 ? 7 : 10;
        base = passedCards.size() > 10 ? 5 : base;
        base = passedCards.size() > 15 ? 2 : base;
        base = passedCards.size() > 20 ? 1 : base;

        // Zero deadwood is never counted as ready here, so such a hand takes the ordinary discard
        // path in step.
        return (simulatedHand.getDeadwoodAfterDiscard() <= base
                && simulatedHand.getDeadwoodAfterDiscard() > 0);
    }

    @Override
    protected int findPickupSlot(AndroidGameObject offeredCard) {
        int baseScore = new RummyHand(hand).getDeadwoodAfterDiscard();
        AndroidCard offeredAndroidCard = (AndroidCard) offeredCard;

        // The offered card is added to a copy, giving an eleven-card hand while the real hand is
        // left alone.
        GinRummyHand simulatedCandidate = hand.copy();
        simulatedCandidate.getObjects().add(offeredCard);
        RummyHand simulatedHand = new RummyHand(simulatedCandidate);
        // Reject the card when holding it would raise deadwood above the current hand's.
        if (simulatedHand.getDeadwoodAfterDiscard() > baseScore) {
            return CANCEL;
        }

        Card[] meldedCards = simulatedHand.getMeldedCards(simulatedHand.size());

        boolean matchFound = false;
        for (int i = 0; i < meldedCards.length; i++) {
            if (offeredAndroidCard.matchesCard(meldedCards[i])) {
                matchFound = true;
            }
        }
        // The index comes from the hand without the offered card; step only checks it against
        // CANCEL.
        if (matchFound) {
            return chooseDiscardIndex();
        }

        return CANCEL;
    }
}
