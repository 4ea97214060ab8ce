/*
 * Discards the first unmelded card that has no same-rank or same-suit neighbour among the unmelded
 * cards after it. It picks up a face-up card whenever that card joins a meld in the eleven-card
 * hand. It keeps the base class's isReadyToKnock, so it never knocks.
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

class AI_DonAiGinRummyOpponent extends AiGinRummyOpponent {

    public AI_DonAiGinRummyOpponent(GinRummyGame game, Opponent opponent) {
        super(game, opponent);
        setNameResId(R.string.ai_don_name);
    }

    @Override
    public int getIconResId() {
        return R.drawable.ai_don_icon;
    }

    @Override
    protected int chooseDiscardIndex() {
        RummyHand rummyHand = new RummyHand(hand);

        Card[] unmeldedCards = rummyHand.getUnmeldedCards(hand.size());

        // With every card melded, return the first hand position whose removal leaves zero
        // deadwood.
        if (unmeldedCards.length == 0) {
            for (AndroidGameObject androidGameObject : hand.objects) {
                int index = hand.objects.indexOf(androidGameObject);
                RummyHand handWithout = getHandWithout(index);
                if (handWithout.getDeadwoodAfterDiscard() == 0) {
                    return index;
                }
            }
        }


        for (int i = 0; i < unmeldedCards.length; i++) {
            Card baseCard = unmeldedCards[i];
            int baseRank = baseCard.rank;
            int baseSuit = baseCard.suit;

            boolean hasMatch = false;
            // Only later cards are checked, so the last unmelded card always ends the search
            // unmatched; for unmelded 3 of spades, 4 of spades, king of diamonds in that order,
            // the 3 matches the 4 after it, the 4 has only the king after it, so the 4 is
            // discarded.
            for (int j = i + 1; j < unmeldedCards.length; j++) {
                Card otherCard = unmeldedCards[j];
                int otherRank = otherCard.rank;
                int otherSuit = otherCard.suit;

                if (baseRank == otherRank) {
                    hasMatch = true;
                }
                if (baseSuit == otherSuit && (Math.abs(baseRank - otherRank) == 1)) {
                    hasMatch = true;
                }
            }

            if (!hasMatch) {
                // The chosen Card is mapped back to its position in hand.objects through
                // matchesCard.
                for (AndroidGameObject androidGameObject : hand.objects) {
                    AndroidCard androidCard = (AndroidCard) androidGameObject;
                    if (androidCard.matchesCard(unmeldedCards[i])) {
                        return hand.objects.indexOf(androidCard);
                    }
                }
            }
        }

        // Reached only when no position qualifies, such as an all-melded hand with no
        // zero-deadwood removal.
        return 0;
    }

    @Override
    protected int findPickupSlot(AndroidGameObject offeredCard) {
        AndroidCard offeredAndroidCard = (AndroidCard) offeredCard;

        GinRummyHand simulatedCandidate = hand.copy();
        // Adding to the copy leaves the real hand at ten cards while the meld test runs.
        simulatedCandidate.objects.add(offeredCard);
        RummyHand simulatedHand = new RummyHand(simulatedCandidate);

        Card[] meldedCards = simulatedHand.getMeldedCards(simulatedHand.size());

        for (int i = 0; i < meldedCards.length; i++) {
            if (offeredAndroidCard.matchesCard(meldedCards[i])) {
                // step ignores the index itself and only compares it with CANCEL.
                return chooseDiscardIndex();
            }
        }

        return CANCEL;
    }
}
