/*
 * Ranks unmelded cards by a pairwise score weighted toward same-rank pairs, discounting each bonus
 * by the cards in passedCards that would complete the meld. It knocks once deadwood is within a
 * limit that falls from 10 to 5 as passedCards grows. It takes a face-up card whenever that card
 * lands in a meld of the eleven-card hand, with no deadwood comparison. AI_FinnAiGinRummyOpponent
 * extends this class and reuses its findPickupSlot.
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

public class AI_MercedesAiGinRummyOpponent extends AiGinRummyOpponent {
    public AI_MercedesAiGinRummyOpponent(GinRummyGame game, Opponent opponent) {
        super(game, opponent);
        setNameResId(R.string.ai_mercedes_name);
    }

    @Override
    public int getIconResId() {
        return R.drawable.ai_mercedes_icon;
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

            // Unpaired high cards end up lowest and are discarded first.
            cardScore[i] -= baseRank;

            for (int j = i + 1; j < unmeldedCards.length; j++) {
                Card otherCard = unmeldedCards[j];
                int otherRank = otherCard.rank;
                int otherSuit = otherCard.suit;

                int count;
                if (baseRank == otherRank) {
                    // count holds passed copies times 15, and the bonus is 15 - count/2 in integer
                    // arithmetic: one passed copy gives 15-7=8 and two give 15-15=0.
                    count = countPassedRank(baseRank) * 15;
                    cardScore[i] += (15 - count / 2);
                    cardScore[j] += (15 - count / 2);
                }
                if (baseSuit == otherSuit && (Math.abs(baseRank - otherRank) == 1)) {
                    count = 0;
                    // The open run ends are baseRank-1 and otherRank+1 when base is lower, and
                    // baseRank+1 and otherRank-1 otherwise.
                    if (baseRank - otherRank == -1) {
                        count += countPassedCard(baseRank - 1, otherSuit);
                        count += countPassedCard(otherRank + 1, otherSuit);
                    } else {
                        count += countPassedCard(baseRank + 1, otherSuit);
                        count += countPassedCard(otherRank - 1, otherSuit);
                    }
                    // The bonus is 5 - (5*count)/2: one passed end card gives 5-2=3 and two give
                    // 0.
                    count *= 5;
                    cardScore[i] += (5 - count / 2);
                    cardScore[j] += (5 - count / 2);
                }
                if (baseSuit == otherSuit && (Math.abs(baseRank - otherRank) == 2)) {
                    count = 0;
                    // Only the middle rank fills a gap of two.
                    if (baseRank - otherRank == -2) {
                        count += countPassedCard(baseRank + 1, otherSuit);
                    } else {
                        count += countPassedCard(baseRank - 1, otherSuit);
                    }
                    // count*2/2 equals count, so this bonus is 2 minus the passed copies of the
                    // middle card.
                    count *= 2;
                    cardScore[i] += (2 - count / 2);
                    cardScore[j] += (2 - count / 2);
                }
            }
        }

        // The lowest score wins and ties keep the earlier card; an empty array leaves 0, which is
        // guarded below.
        int bestIndex = 0;
        for (int i = 1; i < cardScore.length; i++) {
            if (cardScore[i] < cardScore[bestIndex]) {
                bestIndex = i;
            }
        }

        if (unmeldedCards.length > 0) {

            // matchesCard turns the chosen Card back into a hand.objects index.
            for (AndroidGameObject androidGameObject : hand.objects) {
                AndroidCard androidCard = (AndroidCard) androidGameObject;
                if (androidCard.matchesCard(unmeldedCards[bestIndex])) {
                    return hand.objects.indexOf(androidCard);
                }
            }
        } else {
            // All cards melded: return the first position whose removal leaves zero deadwood.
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
        // Up to 5 passed cards allow 10 deadwood, 6–10 allow 8, 11–15 allow 7, 16–20 allow 6 and
        // over 20 allow 5, so 18 passed cards with deadwood 6 knocks.
        int base = passedCards.size() > 5 ? 8 : 10;
        base = passedCards.size() > 10 ? 7 : base;
        base = passedCards.size() > 15 ? 6 : base;
        base = passedCards.size() > 20 ? 5 : base;

        // Zero deadwood is not treated as ready.
        return (simulatedHand.getDeadwoodAfterDiscard() <= base
                && simulatedHand.getDeadwoodAfterDiscard() > 0);
    }


    @Override
    protected int findPickupSlot(AndroidGameObject offeredCard) {
        AndroidCard offeredAndroidCard = (AndroidCard) offeredCard;

        GinRummyHand simulatedCandidate = hand.copy();
        // The card is added to a copy, so the real hand does not change.
        simulatedCandidate.objects.add(offeredCard);
        RummyHand simulatedHand = new RummyHand(simulatedCandidate);

        Card[] meldedCards = simulatedHand.getMeldedCards(simulatedHand.size());

        for (int i = 0; i < meldedCards.length; i++) {
            if (offeredAndroidCard.matchesCard(meldedCards[i])) {
                // step only compares this with CANCEL, so any non-negative index means the card is
                // taken.
                return chooseDiscardIndex();
            }
        }

        return CANCEL;
    }
}
