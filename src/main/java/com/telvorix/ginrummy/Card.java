/*
 * Represents a playing card with a rank, a suit and a group bitmask in which the bits 1 through
 * 0x40 each mark membership in one group.
 */
package com.telvorix.ginrummy;

public class Card {
	int bestGroup;
	int group;
	int savedGroup;
	int rank;
	int suit;

	public Card(int r, int s) {
		rank = r;
		suit = s;
	}

	public int getGroup(int g) {
		int count = 0;
		int matchedGroup = 0;
		// Returns the g-th set bit counting from zero: group 0b0101 with g 1 gives 4; with fewer
		// bits set it returns the highest set bit seen, or 0 if none is set.
		for (int i = 1; i <= 0x40; i *= 2) {
			if ((group & i) == i) {
				matchedGroup = i;
				if (count == g) {
					return matchedGroup;
				}
				count++;
			}
		}
		return matchedGroup;
	}
	
	@Override
	public String toString(){
		return "Rank " + Integer.toString(rank) + " Suit " + Integer.toString(suit) + " Group " + Integer.toBinaryString(group) + " Group count " + Integer.toString(countGroups());
	}

	public int countGroups() {
		int count = 0;
		int x = group;
		while (x != 0) {
			// Clears the lowest set bit on each pass, so the loop runs once per group.
			x = x & (x - 1);
			count++;
		}
		return count;
	}
}
