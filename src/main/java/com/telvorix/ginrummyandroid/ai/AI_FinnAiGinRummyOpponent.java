/*
 * Scores unmelded cards pairwise for same rank, same-suit neighbours and one-rank gaps, then cuts
 * each bonus by 5 for every card in passedCards that would complete that meld, counted through
 * countPassedRank and countPassedCard. The lowest-scoring card is discarded. The pickup rule is
 * inherited from AI_MercedesAiGinRummyOpponent. It knocks under a deadwood limit that falls from
 * 10 to 1 as passedCards grows.
 */
package com.telvorix.ginrummyandroid.ai;

import com.telvorix.androidgamesdk.AndroidCard;
import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.androidgamesdk.Card;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.R;
import com.telvorix.ginrummyandroid.RummyHand;
import com.telvorix.ginrummyandroid.opponents.repository.Opponent;

public class AI_FinnAiGinRummyOpponent extends AI_MercedesAiGinRummyOpponent {

    public AI_FinnAiGinRummyOpponent(GinRummyGame game, Opponent opponent) {
        super(game, opponent);
        setNameResId(R.string.ai_finn_name);
    }

    @Override
    public int getIconResId() {
        return R.drawable.ai_finn_icon;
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

            // Higher ranks start lower, so with no partners the highest unmelded card is discarded
            // first.
            cardScore[i] -= baseRank;

            for (int j = i + 1; j < unmeldedCards.length; j++) {
                Card otherCard = unmeldedCards[j];
                int otherRank = otherCard.rank;
                int otherSuit = otherCard.suit;

                int count;
                if (baseRank == otherRank) {
                    // For a same-rank pair the bonus is 10 minus 5 per passed card of that rank:
                    // two 7s with one 7 passed each gain 10-5=5, and with three passed the bonus
                    // turns negative at -5.
                    count = countPassedRank(baseRank) * 5;
                    cardScore[i] += (10 - count);
                    cardScore[j] += (10 - count);
                }
                if (baseSuit == otherSuit && (Math.abs(baseRank - otherRank) == 1)) {
                    count = 0;
                    // A difference of -1 means baseRank is lower, so the run's open ends are
                    // baseRank-1 and otherRank+1; otherwise they are baseRank+1 and otherRank-1.
                    // Each passed end card takes 5 off the bonus of 10.
                    if (baseRank - otherRank == -1) {
                        count += countPassedCard(baseRank - 1, otherSuit);
                        count += countPassedCard(otherRank + 1, otherSuit);
                    } else {
                        count += countPassedCard(baseRank + 1, otherSuit);
                        count += countPassedCard(otherRank - 1, otherSuit);
                    }
                    count *= 5;
                    cardScore[i] += (10 - count);
                    cardScore[j] += (10 - count);
                }
                if (baseSuit == otherSuit && (Math.abs(baseRank - otherRank) == 2)) {
                    count = 0;
                    // Only the middle card fills a one-rank gap, which is baseRank+1 when base is
                    // lower and baseRank-1 when higher; one passed copy drops the bonus from 5 to
                    // 0.
                    if (baseRank - otherRank == -2) {
                        count += countPassedCard(baseRank + 1, otherSuit);
                    } else {
                        count += countPassedCard(baseRank - 1, otherSuit);
                    }
                    count *= 5;
                    cardScore[i] += (5 - count);
                    cardScore[j] += (5 - count);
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

        // Map the chosen unmelded Card back to its hand position.
        if (unmeldedCards.length > 0) {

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
        // Limits of 10, 7, 5, 2 and 1 apply for passedCards counts up to 5, up to 10, up to 15, up
        // to 20 and beyond.
        int base = passedCards.size() > 5 ? 7 : 10;
        base = passedCards.size() > 10 ? 5 : base;
        base = passedCards.size() > 15 ? 2 : base;
        base = passedCards.size() > 20 ? 1 : base;

        // Zero deadwood is excluded, which leaves such hands to the normal discard.
        return (simulatedHand.getDeadwoodAfterDiscard() <= base
                && simulatedHand.getDeadwoodAfterDiscard() > 0);
    }
}
