/*
 * Scores the discard with same-suit runs weighted above same-rank pairs, and cuts each bonus by
 * the cards in passedCards that would complete the meld. isReadyToKnock always returns false, so
 * it never knocks. It takes a face-up card whenever that card lands in a meld of the eleven-card
 * hand. chooseDiscardIndex picks the turn's discard and also serves as the non-CANCEL answer for
 * the pickup.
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

public class AI_YancyAiGinRummyOpponent extends AiGinRummyOpponent {

    public AI_YancyAiGinRummyOpponent(GinRummyGame game, Opponent opponent) {
        super(game, opponent);
        setNameResId(R.string.ai_yancy_name);
    }

    @Override
    public int getIconResId() {
        return R.drawable.ai_yancy_icon;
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

            // Starting at minus the rank sends high, unconnected cards out first.
            cardScore[i] -= baseRank;

            for (int j = i + 1; j < unmeldedCards.length; j++) {
                Card otherCard = unmeldedCards[j];
                int otherRank = otherCard.rank;
                int otherSuit = otherCard.suit;

                int count;
                if (baseRank == otherRank) {
                    // Pairs are worth least here at 5 - (5*passed)/2, so one passed copy of the
                    // rank gives 5-2=3.
                    count = countPassedRank(baseRank) * 5;
                    cardScore[i] += (5 - count / 2);
                    cardScore[j] += (5 - count / 2);
                }
                if (baseSuit == otherSuit && (Math.abs(baseRank - otherRank) == 1)) {
                    count = 0;
                    // When baseRank is lower by one the open ends are baseRank-1 and otherRank+1;
                    // the reverse case uses baseRank+1 and otherRank-1.
                    if (baseRank - otherRank == -1) {
                        count += countPassedCard(baseRank - 1, otherSuit);
                        count += countPassedCard(otherRank + 1, otherSuit);
                    } else {
                        count += countPassedCard(baseRank + 1, otherSuit);
                        count += countPassedCard(otherRank - 1, otherSuit);
                    }
                    // Adjacent same-suit cards get the largest bonus, 15 - (15*count)/2: one
                    // passed end card gives 15-7=8 and two give 0.
                    count *= 15;
                    cardScore[i] += (15 - count / 2);
                    cardScore[j] += (15 - count / 2);
                }
                if (baseSuit == otherSuit && (Math.abs(baseRank - otherRank) == 2)) {
                    count = 0;
                    // The middle rank is the only card that bridges the gap.
                    if (baseRank - otherRank == -2) {
                        count += countPassedCard(baseRank + 1, otherSuit);
                    } else {
                        count += countPassedCard(baseRank - 1, otherSuit);
                    }
                    // The bonus is 8 - (8*count)/2, which is 8 minus 4 per passed middle card.
                    count *= 8;
                    cardScore[i] += (8 - count / 2);
                    cardScore[j] += (8 - count / 2);
                }
            }
        }

        // The lowest score is discarded, and the earlier card wins a tie.
        int bestIndex = 0;
        for (int i = 1; i < cardScore.length; i++) {
            if (cardScore[i] < cardScore[bestIndex]) {
                bestIndex = i;
            }
        }

        if (unmeldedCards.length > 0) {

            // Map the chosen Card back to its hand.objects index through matchesCard.
            for (AndroidGameObject androidGameObject : hand.objects) {
                AndroidCard androidCard = (AndroidCard) androidGameObject;
                if (androidCard.matchesCard(unmeldedCards[bestIndex])) {
                    return hand.objects.indexOf(androidCard);
                }
            }
        } else {
            // All cards melded: return the first position whose removal leaves zero deadwood,
            // otherwise fall through to 0.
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
        // No knock is ever requested, so every discard goes through onCardTapped.
        return false;
    }

    @Override
    protected int findPickupSlot(AndroidGameObject offeredCard) {
        AndroidCard offeredAndroidCard = (AndroidCard) offeredCard;

        // The offered card is added to a copy to test whether it would be melded.
        GinRummyHand simulatedCandidate = hand.copy();
        simulatedCandidate.objects.add(offeredCard);
        RummyHand simulatedHand = new RummyHand(simulatedCandidate);

        Card[] meldedCards = simulatedHand.getMeldedCards(simulatedHand.size());

        for (int i = 0; i < meldedCards.length; i++) {
            if (offeredAndroidCard.matchesCard(meldedCards[i])) {
                return chooseDiscardIndex();
            }
        }

        return CANCEL;
    }
}
