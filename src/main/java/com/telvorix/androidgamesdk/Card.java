package com.telvorix.androidgamesdk;

/**
 * A class to load a card and save its state.
 */
public class Card {

    /**
     * Card rank.
     */
    public int rank;
    /**
     * What type of card
     */
    public int suit;
    /**
     * Bit flag to group cards
     */
    public int group;

    public int secondGroup;

    public int thirdGroup;

    /**
     * Constructor
     *
     * @param rank
     * @param suit
     */
    public Card(int rank, int suit) {
        this.rank = rank;
        this.suit = suit;
    }

    /**
     * @return - the number of bits set in the group flags.
     */
    public int groupSize() {
        // Each step clears the lowest set bit, so the loop runs once per set bit, e.g. 0b1011
        // gives 3. secondGroup and thirdGroup are not counted.
        int g = group;
        int num = 0;
        while (g != 0) {
            g &= g - 1;
            num++;
        }
        return num;
    }

    /**
     * Looks only at bits 1 through 64 and returns the whichOne-th set bit, counted from zero. If
     * there are too few set bits, the highest one found is returned; if none, 0. E.g. group
     * 0b10110 gives 2, 4, 16 for whichOne 0, 1, 2, and 16 for 5.
     */
    public int getGroupBit(int whichOne) {
        int lastBit = 0;
        int number = 0;
        for (int i = 1; i <= 64; i *= 2) {
            if ((group & i) == i) {
                lastBit = i;
                if (number == whichOne)
                    return i;
                number++;
            }
        }
        return lastBit;
    }


    public void clearGroups() {
        group = 0;
        secondGroup = 0;
        thirdGroup = 0;
    }

    @Override
    public String toString() {
        return "Rank " + Integer.toString(rank) + " Suit " + Integer.toString(suit) +
                " Group " + Integer.toBinaryString(group) +
                " Group count " + Integer.toString(groupSize());
    }
}
