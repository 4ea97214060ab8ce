/*
 * Scores a gin rummy hand by finding sets and runs, picking the mix of melds with the least
 * deadwood, and adding up the cards left over. markSets and markRuns tag each Card's group field
 * with one bit per candidate meld: sets start at bit 1 and runs at bit 16. optimizeMelds then
 * searches each card's choice between its candidate melds, and sumDeadwood counts the cards left
 * with group 0, with ranks above 10 worth 10. The group fields live on the Card objects
 * themselves, so each scoring call reruns the marking and overwrites them. evaluateSplit and
 * markLayoffs treat a twenty-card hand as two ten-card halves and lay the second half's deadwood
 * onto the first half's melds.
 */
package com.telvorix.ginrummyandroid;

import com.telvorix.androidgamesdk.AndroidCard;
import com.telvorix.androidgamesdk.Card;

import java.util.ArrayList;

public class RummyHand {

    /**
     * optimizeMelds reorders this array in place, and computeDeadwood briefly swaps in a ten-card
     * array while it tries discards.
     */
    private Card[] cards;
    /**
     * Each new meld takes the current value and doubles it, so every candidate meld gets its own
     * bit.
     */
    private int nextBit = 1;

    /**
     * Needs three or more cards of one suit whose sorted ranks rise by exactly one, e.g. ranks
     * 6,4,5 sort to 4,5,6 and pass, while 4,5,7 fails at the 5-to-7 step.
     */
    private boolean isRun(ArrayList<Card> group) {
        if (group.size() < 3)
            return false;

        int suit = group.get(0).suit;
        int[] rank = new int[group.size()];
        int index = 0;
        for (Card card : group) {
            rank[index++] = card.rank;
            if (card.suit != suit)
                return false;
        }

        java.util.Arrays.sort(rank);

        for (int i = 1; i < rank.length; i++) {
            if (rank[i - 1] != rank[i] - 1)
                return false;
        }
        return true;
    }

    /**
     * For each of the four suits, sorts that suit's ranks and scans for consecutive stretches;
     * each stretch of three or more cards ORs a fresh bit into every card it covers, so a card can
     * hold both a set bit and a run bit.
     */
    private void markRuns(int cardCount) {
        nextBit = 16;
        for (int suit = 0; suit < 4; suit++) {
            int runsRemaining = 1;
            int runsLen = 0;
            int runsStart = 0;
            int numInSuit = 0;
            for (int i = 0; i < cardCount; i++)
                if (cards[i].suit == suit)
                    ++numInSuit;

            int[] rank = new int[numInSuit];
            int rankIndex = 0;
            for (int i = 0; i < cardCount; i++)
                if (cards[i].suit == suit)
                    rank[rankIndex++] = cards[i].rank;

            java.util.Arrays.sort(rank);

            // runsLen counts adjacent pairs, not cards, so three cards give runsLen 2; the bounds
            // check sends the last index to the later branches, which is how a run ending at the
            // suit's top rank still gets marked.
            for (int i = 0; i < numInSuit; i++) {
                if (i < numInSuit - 1 && rank[i] + 1 == rank[i + 1]) {
                    if (runsRemaining != 0) {
                        runsLen = 0;
                        runsStart = i;
                        runsRemaining = 0;
                    }
                    runsLen++;
                } else if (runsRemaining == 0 && runsLen > 1) {
                    // Rescans the card that ended the run with runsRemaining reset; it does not
                    // chain to the next rank, so it falls to the final branch, which zeroes
                    // runsLen. E.g. ranks 2,3,4,7 mark 4,3,2 at index 2, then index 2 is rescanned
                    // and resets.
                    i--;
                    boolean fourOrMore = false;
                    if (runsLen > 3)
                        fourOrMore = true;

                    int group = 0;
                    // Walks from rank[runsStart + runsLen] down to rank[runsStart], runsLen + 1
                    // ranks, taking the run's bit on the first match; runsLen above 3 means five
                    // or more cards, which also get bit 64.
                    while (runsLen >= 0) {
                        for (int j = 0; j < cardCount; j++) {
                            if (cards[j].rank == rank[runsStart + runsLen]
                                    && cards[j].suit == suit) {
                                if (group == 0) {
                                    group = nextBit;
                                    nextBit *= 2;
                                }
                                cards[j].group |= group;
                                if (fourOrMore)
                                    cards[j].group |= 64;
                            }
                        }
                        runsLen--;
                    }
                    runsRemaining = 1;
                } else {
                    runsRemaining = 1;
                    runsLen = 0;
                }
            }
        }
    }

    /**
     * Three or more cards that all share the first card's rank; suits are not checked.
     */
    private boolean isSet(ArrayList<Card> group) {
        if (group.size() < 3)
            return false;

        int rank = group.get(0).rank;
        for (Card s : group)
            if (s.rank != rank)
                return false;

        return true;
    }

    /**
     * Sorts a copy of the ranks so equal ranks sit together, then slides over windows of three or
     * four equal ranks; each set found gets the next bit from 1 upward.
     */
    private void markSets(int cardCount) {
        nextBit = 1;
        int[] rank = new int[cardCount];
        for (int i = 0; i < cardCount; i++)
            rank[i] = cards[i].rank;

        java.util.Arrays.sort(rank);

        // Check for sets
        for (int i = 0; i < cardCount - 2; i++) {
            boolean foundSet = false;
            int len = 3;
            if ((rank[i] == rank[i + 1]) && (rank[i] == rank[i + 2])
                    && (rank[i] == rank[(i + 3) % cardCount]))
                len = 4;

            if (len == 4) {
                foundSet = true;
            } else {
                if ((rank[i] == rank[i + 1]) && (rank[i] == rank[i + 2])) {
                    foundSet = true;
                }
            }

            if (foundSet) {
                int group = 0;
                // Matches on rank alone, so every card of that rank joins the set's bit.
                for (int j = 0; j < cardCount; j++) {
                    Card card = cards[j];
                    if (card.rank == rank[i] || card.rank == rank[i + 1]
                            || card.rank == rank[i + 2]
                            || (len == 4 && (card.rank == rank[i + 3]))) {
                        if (group == 0) {
                            group = nextBit;
                            card.group |= group;
                            nextBit *= 2;
                        } else {
                            card.group |= group;
                        }
                    }
                }
                // Skip past the cards of this set
                i += len - 1;
            }
        }
    }

    private int optimizedDeadwood(int cardCount) {
        optimizeMelds();
        return sumDeadwood(cardCount);
    }

    /**
     * Returns 0 for a valid run or set and for an empty group; otherwise sums the ranks, e.g. a
     * king (13) and a 4 give 10 + 4 = 14.
     */
    private int unmeldedPoints(ArrayList<Card> group) {
        int retval = 0;
        int len = group.size();
        if (isRun(group))
            return 0;
        if (isSet(group))
            return 0;
        while (len-- > 0) {
            int rank = group.get(len).rank;
            if (rank > 10)
                retval += 10;
            else
                retval += rank;
        }
        return retval;
    }

    /**
     * With checkDiscard and eleven cards, scores the ten left after each possible discard and
     * keeps the lowest, earliest index winning ties; otherwise scores the hand as it stands.
     */
    private int computeDeadwood(boolean checkDiscard) {
        if (checkDiscard && cards.length == 11) {
            Card[] ungroupedCards = cards;
            cards = new Card[10];
            int lowestDeadwood = java.lang.Integer.MAX_VALUE;

            int discardIndex = 0;
            for (int discard = 0; discard < ungroupedCards.length; discard++) {
                int index = 0;
                for (int i = 0; i < ungroupedCards.length; i++) {
                    if (i != discard)
                        cards[index++] = ungroupedCards[i];
                }
                int deadWood = optimizedDeadwood(cards.length);
                if (deadWood < lowestDeadwood) {
                    lowestDeadwood = deadWood;
                    discardIndex = discard;
                }
            }

            int idx = 0;
            for (int i = 0; i < ungroupedCards.length; i++) {
                // The trials rewrote the shared group fields, so all eleven cards, the discard
                // included, get clearGroups before the chosen ten are re-marked to match the
                // returned score.
                ungroupedCards[i].clearGroups();
                if (i != discardIndex)
                    cards[idx++] = ungroupedCards[i];
            }
            lowestDeadwood = optimizedDeadwood(cards.length);
            cards = ungroupedCards;
            return lowestDeadwood;
        } else
            return optimizedDeadwood(cards.length);
    }

    /**
     * For each single bit from 1 to 64, gathers the cards whose group equals that bit exactly,
     * adds the given card, and returns the bit if the result is a run or set; returns 0 if no bit
     * works.
     */
    private int findMeldBit(Card card) {
        int bit = 1;
        while (bit <= 64) {
            ArrayList<Card> list = new ArrayList<>();
            for (int i = 0; i < cards.length; i++) {
                if (cards[i].group == bit) {
                    list.add(cards[i]);
                }
            }
            list.add(card);
            if (unmeldedPoints(list) == 0)
                return bit;
            bit *= 2;
        }
        return 0;
    }

    /**
     * Scores the first ten cards, lays each second-half deadwood card onto a first-half meld that
     * findMeldBit accepts, and returns the second half's remaining deadwood minus the first
     * half's, e.g. 12 against 5 gives 7.
     */
    public int evaluateSplit() {
        final int SPLIT_SIZE = 10;
        if (cards.length != SPLIT_SIZE * 2) {
            return 11;
        }
        RummyHand h1 = new RummyHand();
        RummyHand h2 = new RummyHand();

        h1.cards = new Card[SPLIT_SIZE];
        h2.cards = new Card[SPLIT_SIZE];
        for (int i = 0; i < SPLIT_SIZE; i++) {
            // The halves share Card objects with this hand, so marks made below show through
            // cards[10..19], which markLayoffs reads.
            h1.cards[i] = cards[i];
            h2.cards[i] = cards[i + SPLIT_SIZE];
        }

        int h1dw = h1.computeDeadwood(false);
        h2.optimizeMelds();
        Card[] h2cards = h2.getUnmeldedCards(SPLIT_SIZE);
        for (int i = 0; i < h2cards.length; i++) {
            Card curCard = h2cards[i];
            curCard.group = h1.findMeldBit(curCard);
            if (curCard.group != 0) {
                // -2 in secondGroup flags a laid-off card for markLayoffs.
                curCard.secondGroup = -2;
                // A ten-card half gets set bits 1, 2 and 4 at most, so a bit above 8 is a run, and
                // same-suit deadwood one rank away may extend it.
                if (curCard.group > 8) {
                    for (int j = 0; j < h2cards.length; j++) {
                        if ((curCard.suit == h2cards[j].suit)
                                && (Math.abs(curCard.rank - h2cards[j].rank) == 1)) {
                            h2cards[j].group = curCard.group;
                            h2cards[j].secondGroup = -2;
                        }
                    }
                }
            }
        }
        // Spreads run bits once more to same-suit neighbours one rank away; this pass sets no -2
        // flag.
        for (int i = 0; i < h2cards.length; i++) {
            if (h2cards[i].group > 8) {
                for (int j = 0; j < h2cards.length; j++) {
                    if ((h2cards[i].suit == h2cards[j].suit)
                            && (Math.abs(h2cards[i].rank - h2cards[j].rank) == 1))
                        h2cards[j].group = h2cards[i].group;
                }
            }
        }
        int h2dw = h2.sumDeadwood(h2.cards.length);
        return h2dw - h1dw;

    }

    /**
     * Zeroes every AndroidCard index, scores with the best discard, then copies each matching
     * card's group bit into setIndex.
     */
    public void applyMelds(GinRummyHand ginRummyHand) {
        for (int i = 0; i < ginRummyHand.size(); i++)
            ((AndroidCard) ginRummyHand.objects.get(i)).setIndex(0);
        getDeadwoodAfterDiscard();
        for (int i = 0; i < ginRummyHand.size(); i++) {
            for (int j = 0; j < cards.length; j++) {
                if (((AndroidCard) ginRummyHand.objects.get(i)).matchesCard(cards[j]))
                    ((AndroidCard) ginRummyHand.objects.get(i)).setIndex(cards[j].group);
            }
        }
    }

    /**
     * Only acts on twenty cards; each second-half card flagged -2 activates its match among
     * ginRummyHand's first ten objects.
     */
    public void markLayoffs(GinRummyHand ginRummyHand) {
        if (size() == 20) {
            evaluateSplit();
            for (int i = 10; i < 20; i++) {
                if (cards[i].secondGroup == -2) {
                    for (int j = 0; j < 10; j++) {
                        if (((AndroidCard) ginRummyHand.objects.get(j)).matchesCard(cards[i]))
                            ginRummyHand.objects.get(j).setActive(true);
                    }

                }
            }
        }
    }

    /**
     * After marking, bit i of a counter picks getGroupBit(0) or getGroupBit(1) for cards[i]; the
     * lowest-deadwood choice is kept and any chosen group that is not a valid meld is reset to 0.
     */
    private void optimizeMelds() {
        markSets(cards.length);
        markRuns(cards.length);

        // Remember the original groups, then order cards by how many groups they belong to
        for (int i = 0; i < cards.length; i++)
            cards[i].secondGroup = cards[i].group;

        boolean change = true;
        while (change) {
            change = false;
            // Ascending bubble sort by groupSize moves cards with several candidate melds to the
            // end, onto the counter's high bits.
            for (int i = 0; i < cards.length - 1; i++) {
                if (cards[i].groupSize() > cards[i + 1].groupSize()) {
                    Card tmp = cards[i];
                    cards[i] = cards[i + 1];
                    cards[i + 1] = tmp;
                    change = true;
                }
            }
        }

        int mask = 2;
        int mayBeGrouped = 1;
        // Sums 1 + 2 + ... + 2^n to 2^(n+1) - 1, e.g. 2047 for ten cards, so the search doubles
        // with each card.
        for (int i = 0; i < cards.length; i++) {
            // Effectively count to 2^n
            mayBeGrouped += mask;
            mask *= 2;
        }

        // Bit mask of the cards that belong to more than one group
        mask = 0;
        int oneVal = 1;
        for (int i = 0; i < cards.length; i++) {
            if (cards[i].groupSize() > 1) {
                mask += oneVal;
            }
            oneVal *= 2;
        }

        int lastIterationValue = mayBeGrouped + 1;

        int best = 1000;
        int bestIterationValue = 0;
        boolean firstIteration = true;
        // For ten cards this runs 2047 down to 1023, and the low ten bits of 1024..2047 cover
        // every choice.
        for (int iterationValue = mayBeGrouped; iterationValue >= (mayBeGrouped / 2); iterationValue--) {
            // Short circuit if we're looking at the same set of grouped cards
            if (!firstIteration
                    && ((iterationValue & mask) == (lastIterationValue & mask))) {
                // Skipped values still update lastIterationValue; e.g. with mask on bits 8 and 9,
                // 2047 is scored, 2046 to 1792 are skipped, and 1791 is scored next.
                lastIterationValue = iterationValue;
                continue;
            }
            lastIterationValue = iterationValue;
            firstIteration = false;

            int value = 1;
            for (int i = 0; i < cards.length; i++) {
                if ((iterationValue & value) == 0) {
                    cards[i].thirdGroup = cards[i].getGroupBit(0);
                } else {
                    cards[i].thirdGroup = cards[i].getGroupBit(1);
                }
                value = value * 2;
            }

            int deadWood = 0;
            // Each single bit is scored as a group: a valid meld or empty bit costs 0, an invalid
            // group costs all its cards.
            for (int groupNumber = 1; groupNumber <= 64; groupNumber *= 2) {
                ArrayList<Card> currentGroup = new ArrayList<>();
                for (int i = 0; i < cards.length; i++)
                    if (cards[i].thirdGroup == groupNumber)
                        currentGroup.add(cards[i]);

                int groupDeadwood = unmeldedPoints(currentGroup);
                deadWood += groupDeadwood;
            }
            for (int i = 0; i < cards.length; i++) {
                if (cards[i].thirdGroup == 0) {
                    if (cards[i].rank > 10)
                        deadWood += 10;
                    else
                        deadWood += cards[i].rank;
                }
            }

            // Strict comparison keeps the highest counter among equal totals.
            if (deadWood < best) {
                best = deadWood;
                bestIterationValue = iterationValue;
            }
        }

        int value = 1;
        for (int i = 0; i < cards.length; i++) {
            if ((bestIterationValue & value) == 0) {
                cards[i].thirdGroup = cards[i].getGroupBit(0);
            } else {
                cards[i].thirdGroup = cards[i].getGroupBit(1);
            }
            value = value * 2;
        }

        for (int i = 0; i < cards.length; i++) {
            cards[i].group = cards[i].thirdGroup;
        }
        // Cards of an invalid chosen group go back to 0 and count as deadwood in sumDeadwood.
        for (int groupNumber = 1; groupNumber <= 64; groupNumber *= 2) {
            ArrayList<Card> currentGroup = new ArrayList<>();
            for (int i = 0; i < cards.length; i++)
                if (cards[i].thirdGroup == groupNumber)
                    currentGroup.add(cards[i]);

            int groupDeadwood = unmeldedPoints(currentGroup);
            if (groupDeadwood != 0) {
                for (Card card : currentGroup) {
                    card.group = 0;

                }
            }
        }
    }

    /**
     * E.g. unmatched cards of rank 12, 3 and 2 give 10 + 3 + 2 = 15.
     */
    private int sumDeadwood(int cardCount) {
        int retval = 0;
        for (int i = 0; i < cardCount; i++) {
            if (cards[i].group == 0) {
                if (cards[i].rank > 10)
                    retval += 10;
                else
                    retval += cards[i].rank;
            }
        }
        return retval;
    }

    public RummyHand(GinRummyHand ginRummyHand) {
        cards = new Card[ginRummyHand.objects.size()];
        for (int i = 0; i < cards.length; i++) {
            cards[i] = ((AndroidCard) ginRummyHand.objects.get(i)).toCard();
        }
    }

    public RummyHand() {

    }

    /**
     * Appends ginRummyHand's cards after the current ones, so ten plus ten gives evaluateSplit's
     * layout with the added cards second.
     */
    public RummyHand addCards(GinRummyHand ginRummyHand) {
        int firstLength = cards.length;
        Card[] tmpCards = new Card[firstLength + ginRummyHand.size()];
        for (int i = 0; i < firstLength; i++) {
            tmpCards[i] = cards[i];
        }
        for (int i = firstLength; i < firstLength + ginRummyHand.objects.size(); i++) {
            tmpCards[i] = ((AndroidCard) ginRummyHand.objects.get(i - firstLength)).toCard();
        }
        cards = tmpCards;
        return this;
    }

    public int size() {
        return cards.length;
    }

    public int getDeadwood() {
        return computeDeadwood(false);
    }

    public int getDeadwoodAfterDiscard() {
        return computeDeadwood(true);
    }

    /**
     * Reruns optimizeMelds, then counts and copies the group-0 cards in two passes so the array
     * fits exactly.
     */
    public Card[] getUnmeldedCards(int cardsRemovedFromHand) {
        int retVal = 0;
        optimizeMelds();
        for (int cardIndex = 0; cardIndex < cards.length; cardIndex++)
            if (cards[cardIndex].group == 0)
                retVal++;
        Card[] deadwoodCards = new Card[retVal];
        retVal = 0;
        for (int cardIndex = 0; cardIndex < cards.length; cardIndex++)
            if (cards[cardIndex].group == 0)
                deadwoodCards[retVal++] = cards[cardIndex];
        return deadwoodCards;
    }

    public Card[] getMeldedCards(int cardsRemovedFromHand) {
        int retVal = 0;
        optimizeMelds();
        for (int cardIndex = 0; cardIndex < cards.length; cardIndex++)
            if (cards[cardIndex].group != 0)
                retVal++;
        Card[] meldedCards = new Card[retVal];
        retVal = 0;
        for (int cardIndex = 0; cardIndex < cards.length; cardIndex++)
            if (cards[cardIndex].group != 0)
                meldedCards[retVal++] = cards[cardIndex];
        return meldedCards;
    }

}
