/*
 * Computes gin rummy deadwood by finding the split of cards into sets and runs that leaves the
 * lowest card total. checkForSets and checkForRuns mark each candidate meld with a bit in the
 * group field of its cards. sortByBestGroup then tries the choices for cards that fall in more
 * than one meld and keeps the cheapest, and totalCardRanks sums whatever stays at group 0.
 * knockValue splits a 20-card array into knocker and opponent halves and lays the opponent's spare
 * cards onto the knocker's melds; setGroups and setLaidOff copy the results back onto a
 * GinRummyHand. The Card objects and their group fields are shared between arrays, so each pass
 * works on state left by the one before.
 */
package com.telvorix.ginrummy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class RummyHand {
	/**
	 * Working set of cards; sortByBestGroup reorders it, and it stays null after the no-argument
	 * constructor until knockValue fills it directly.
	 */
	private Card[] cards;
	/**
	 * Written to savedGroup of an opponent card that knockValue lays off; setLaidOff looks for
	 * this value, which no positive group bit can equal.
	 */
	public static final int LAYED_OFF_SAVED_GROUP = -2;

	/**
	 * Next group bit to hand out; checkForSets restarts it at 1 and checkForRuns at 16, and it
	 * doubles after each meld found.
	 */
	private int nextGroup = 1;


	public RummyHand() {

	}

	/**
	 * Copies each card of the game hand, so grouping here leaves the hand's own cards alone until
	 * setGroups writes back.
	 */
	public RummyHand(GinRummyHand hand) {
		int size = hand.objectList.size();
		cards = new Card[size];
		for (int i = 0; i < size; i++) {
			cards[i] = ((AndroidCard) hand.objectList.get(i)).copy();
		}
	}

	/**
	 * 
	 * @return the sum of all non melded cards remaining in hand
	 */
	public int value() {

		// Sorts into the best grouping first, so afterwards the group fields hold the chosen
		// melds.
		return checkValue();
	}

	/**
	 * Treats the first 10 cards as the knocker's hand and the last 10 as the
	 * opponent's, and lays the opponent's unused cards off on the knocker's
	 * melds.
	 * 
	 * @return the opponent's remaining deadwood minus the knocker's deadwood.
	 */
	public int knockValue() {
		// The two halves get new arrays but hold the same Card objects as this hand, so groups set
		// on them show through cards, which keeps its own order.
		RummyHand knockHand = new RummyHand();
		RummyHand opponentHand = new RummyHand();

		knockHand.cards = new Card[10];
		opponentHand.cards = new Card[10];

		int i;
		for (i = 0; i < 10; i++) {
			knockHand.cards[i] = cards[i];

			opponentHand.cards[i] = cards[i + 10];
		}

		int knockHandValue = knockHand.checkValue();

		opponentHand.sortByBestGroup();

		// Sorting the opponent first leaves group 0 only on cards outside its own melds; these are
		// the only candidates for laying off.
		Card[] unUsedCards = opponentHand.getUnUsedCards(10);

		for (i = 0; i < unUsedCards.length; i++) {
			// For example, if the knocker's five-six-seven of one suit holds bit 16 and the
			// opponent's unused eight is of that suit, groupCard returns 16 and the card counts as
			// laid off.
			unUsedCards[i].group = knockHand.groupCard(unUsedCards[i]);
			if (unUsedCards[i].group != 0) {
				unUsedCards[i].savedGroup = LAYED_OFF_SAVED_GROUP;
			}
		}

		// Neighbouring cards of the same suit can extend a run that was laid off on
		for (i = 0; i < unUsedCards.length; i++) {
			// Only cards laid on run bits (16 and up) are extended; a neighbour picked up here
			// gets the group but keeps its savedGroup, so setLaidOff does not highlight it.
			if (unUsedCards[i].group > 8) {
				for (int j = 0; j < unUsedCards.length; j++) {
					if (unUsedCards[i].suit == unUsedCards[j].suit
							&& Math.abs(unUsedCards[i].rank
									- unUsedCards[j].rank) == 1) {
						unUsedCards[j].group = unUsedCards[i].group;
					}
				}
			}
		}

		// Laid-off cards now have a non-zero group and drop out of the sum; for example 25 left in
		// the opponent's hand against 6 of knocker deadwood gives 19.
		return opponentHand.totalCardRanks(opponentHand.cards.length)
				- knockHandValue;
	}

	/**
	 * Returns the first single group bit from 1 to 64 whose cards still form a set or run with the
	 * given card added, or 0 when none does; a bit with no cards gives a one-card list, which is
	 * never a meld.
	 */
	private int groupCard(Card card) {
		for (int g = 1; g <= 64; g *= 2) {
			ArrayList<Card> testGroup = new ArrayList<Card>();
			int c;
			for (c = 0; c < cards.length; c++) {
				if (cards[c].group == g)
					testGroup.add(cards[c]);
			}
			testGroup.add(card);
			if (checkValue(testGroup) == 0) {
				return g;
			}
		}
		return 0;
	}

	/**
	 * Regroups first, then returns every card left in a meld, in the sorted order.
	 */
	public Card[] getUsedCards(int numberOfCards) {
		sortByBestGroup();
		Card[] usedCards;
		int cardCount = 0;
		int i;

		for (i = 0; i < cards.length; i++) {
			if (cards[i].group != 0)
				cardCount++;
		}

		usedCards = new Card[cardCount];
		int c = 0;

		for (i = 0; i < cards.length; i++) {
			if (cards[i].group != 0) {
				usedCards[c] = cards[i];
				c++;
			}
		}

		return usedCards;
	}

	/**
	 * Same as getUsedCards but keeps the cards at group 0, the deadwood.
	 */
	public Card[] getUnUsedCards(int numberOfCards) {
		sortByBestGroup();
		Card[] unUsedCards;
		int cardCount = 0;
		int i;

		for (i = 0; i < cards.length; i++) {
			if (cards[i].group == 0) {
				cardCount++;
			}
		}

		unUsedCards = new Card[cardCount];
		int nextSpot = 0;

		for (i = 0; i < cards.length; i++) {
			if (cards[i].group == 0) {
				unUsedCards[nextSpot] = cards[i];
				nextSpot++;
			}
		}

		return unUsedCards;
	}

	/**
	 * Regroups the whole array, then sums deadwood over only the first numberOfCards cards of the
	 * new order.
	 */
	private int checkValue(int numberOfCards) {

		sortByBestGroup();

		int total = 0;
		total = totalCardRanks(numberOfCards);

		return total;
	}

	private void sortByBestGroup() {

		// Sets take the low bits 1, 2, 4 and so on while runs start at 16, so a card in both a set
		// and a run carries two bits; bits are ORed into whatever group the card already has.
		checkForSets(cards.length);
		checkForRuns(cards.length);
		int i;
		// savedGroup keeps every candidate meld before the choice below narrows group to one.
		for (i = 0; i < cards.length; i++)
			cards[i].savedGroup = cards[i].group;

		// Sort by number of groups
		boolean sort = true;
		// Bubble sort by countGroups, smallest first, so cards with more candidate melds sit at
		// the end and map to the high bits of the test value.
		while (sort) {
			sort = false;
			for (i = 0; i < cards.length - 1; i++) {
				if (cards[i].countGroups() > cards[i + 1].countGroups()) {
					Card tmpCard = cards[i];
					cards[i] = cards[i + 1];
					cards[i + 1] = tmpCard;
					sort = true;
				}
			}
		}

		int t;
		int max = 1000;

		// test ends as 1 + 2 + 4 + ... + 2^n, all n+1 low bits set; for 10 cards that is 2047.
		int test = 1;
		int nextBin = 2;
		for (t = 0; t < cards.length; t++) {
			test += nextBin;
			nextBin *= 2;
		}
		// Bits of the cards that belong to more than one group
		int changeBin = 0;
		nextBin = 1;
		// For example, if only the cards at positions 8 and 9 have more than one group, changeBin
		// is 256 + 512 = 768.
		for (t = 0; t < cards.length; t++) {
			if (cards[t].countGroups() > 1)
				changeBin += nextBin;
			nextBin *= 2;
		}

		// Each bit of the test value picks one of a card's two possible groups
		int bestTest = 0;
		int lastTest = test;
		boolean firstTest = true;
		// For 10 cards this counts from 2047 down to 1023, covering every pattern of bits 0 to 9.
		for (i = test; i >= (test / 2); i--) {
			// A value that agrees with the previous one on every changeBin bit is skipped, so only
			// values that change a multi-group card's choice are scored.
			if (firstTest || (i & changeBin) != (lastTest & changeBin)) {
				firstTest = false;
				int lastBit;
				int input = 1;
				for (int card = 0; card < cards.length; card++) {
					lastBit = i & input;
					if (lastBit == 0) {
						cards[card].bestGroup = cards[card].getGroup(0);
					} else {
						cards[card].bestGroup = cards[card].getGroup(1);
					}
					input *= 2;
				}

				int value = 0;

				// Scores the trial: each exact single-bit group from 1 to 64 adds 0 if it forms a
				// set or run and its card total if not.
				for (int g = 1; g <= 64; g *= 2) {
					ArrayList<Card> testGroup = new ArrayList<Card>();
					int c;
					for (c = 0; c < cards.length; c++) {
						if (cards[c].bestGroup == g)
							testGroup.add(cards[c]);
					}
					value += checkValue(testGroup);

				}
				// Cards with no group in this trial add their rank, with face cards above 10
				// counting 10.
				for (int c = 0; c < cards.length; c++) {
					if (cards[c].bestGroup == 0) {
						if (cards[c].rank > 10) {
							value += 10;
						} else {
							value += cards[c].rank;
						}
					}
				}
				// max starts at 1000, far above the 10-per-card maximum, and strict < keeps the
				// earliest, highest i on a tie.
				if (value < max) {
					max = value;
					bestTest = i;
				}
			}
			lastTest = i;
		}

		int lastBit;
		int input = 1;
		// Reapplies the winning choice, since the loop left bestGroup set from the last value it
		// tested.
		for (int card = 0; card < cards.length; card++) {
			lastBit = bestTest & input;
			if (lastBit == 0) {
				cards[card].bestGroup = cards[card].getGroup(0);
			} else {
				cards[card].bestGroup = cards[card].getGroup(1);
			}
			input *= 2;
		}
		for (i = 0; i < cards.length; i++)
			cards[i].group = cards[i].bestGroup;

		// Ungroup cards whose group is no longer a valid meld
		for (int g = 1; g <= 64; g *= 2) {

			ArrayList<Card> testGroup = new ArrayList<Card>();
			int c;
			for (c = 0; c < cards.length; c++) {
				if (cards[c].bestGroup == g)
					testGroup.add(cards[c]);
			}
			// A chosen group can be partial, such as two cards of a set whose third went to a run,
			// so any group whose cards no longer make a meld returns to deadwood.
			if (checkValue(testGroup) != 0) {
				for (Card deadCard : testGroup) {
					deadCard.group = 0;
				}
			}
		}
	}

	/**
	 * Returns 0 for a valid run or set, otherwise the card total with face cards at 10; fewer than
	 * three cards is never a meld, so an empty list gives 0 and a lone king gives 10.
	 */
	private int checkValue(ArrayList<Card> testGroup) {
		int value = 0;
		int size = testGroup.size();

		if (checkForRun(testGroup)) {
		} else if (checkForSet(testGroup)) {
		} else {
			if (size > 0) {
				for (int i = size - 1; i >= 0; i--) {
					int rank = testGroup.get(i).rank;
					if (rank > 10)
						value += 10;
					else {
						value += rank;
					}
				}
			}
		}
		return value;
	}

	/**
	 * True when at least three cards share one rank; suits are not checked.
	 */
	private boolean checkForSet(ArrayList<Card> testGroup) {
		// check for set
		if (testGroup.size() >= 3) {
			int rank = testGroup.get(0).rank;
			boolean set = true;
			for (Card c : testGroup) {
				if (c.rank != rank) {
					set = false;
					break;
				}
			}
			return set;
		}
		return false;
	}

	/**
	 * True when at least three cards share one suit and their sorted ranks step by exactly one, as
	 * 4, 5, 6; a repeated rank such as 4, 4, 5 fails the step test.
	 */
	private boolean checkForRun(ArrayList<Card> testGroup) {
		if (testGroup.size() >= 3) {
			int i;
			int ranks[] = new int[testGroup.size()];
			int suit = testGroup.get(0).suit;
			i = 0;
			boolean run = true;
			for (Card c : testGroup) {
				ranks[i] = c.rank;
				i++;
				if (c.suit != suit) {
					run = false;
					break;
				}
			}
			if (run) {
				java.util.Arrays.sort(ranks);
				for (i = 1; i < ranks.length; i++) {
					if (ranks[i - 1] != ranks[i] - 1) {
						run = false;
					}
				}
			}
			return run;
		}
		return false;
	}

	private int checkValue() {
		int total = 0;
		total = checkValue(cards.length);

		return total;
	}

	/**
	 * Sums the group 0 cards among the first numberOfCards; an unmelded 7 and king give 7 + 10 =
	 * 17.
	 */
	private int totalCardRanks(int numberOfCards) {
		int total = 0;
		for (int i = 0; i < numberOfCards; i++) {
			if (cards[i].group == 0) {
				if ((cards[i].rank) > 10) {
					total += 10;
				} else {
					total += (cards[i].rank);
				}
			}
		}
		return total;
	}

	/**
	 * Marks runs suit by suit: ranks of one suit are sorted, consecutive stretches are found, and
	 * every card of a stretch of three or more gets a fresh group bit.
	 */
	private void checkForRuns(int numberOfCards) {
		int i;

		// Run groups start at bit 16; sets use the lower bits
		nextGroup = 16;

		int[] sameSuit;
		int cardsWithCurrentSuit;
		int b;
		int c;
		int j;

		// Search for runs
		// Put cards of same suit in the same array and
		// check for run length
		int runStart;
		int currentSuit;
		int runLength;
		int group;
		boolean runFound;
		boolean fiveCardRun;

		// Only suit values 0 to 3 are scanned.
		for (j = 0; j < 4; j++) {
			currentSuit = j;
			cardsWithCurrentSuit = 0;
			for (i = 0; i < numberOfCards; i++) {
				if (cards[i].suit == currentSuit)
					cardsWithCurrentSuit++;
			}
			sameSuit = new int[cardsWithCurrentSuit];
			b = 0;
			for (int k = 0; k < numberOfCards; k++) {
				if (cards[k].suit == currentSuit) {
					sameSuit[b] = cards[k].rank;
					b++;
				}
			}
			java.util.Arrays.sort(sameSuit);
			runFound = false;
			runStart = 0;
			runLength = 0;
			for (i = 0; i < cardsWithCurrentSuit; i++) {

				// runLength counts adjacent pairs, one less than the cards in the run, so ranks 3,
				// 4, 5 end with runLength 2.
				if (i < cardsWithCurrentSuit - 1
						&& sameSuit[i] + 1 == sameSuit[i + 1]) {
					// run continues
					if (runFound == false) {
						runFound = true;
						runStart = i;
					}
					runLength++;
				} else {
					// run has ended
					// 3 or more cards in a run
					if (runFound) {
						if (runLength > 1) {
							// The marking loop below leaves runLength at -1; revisiting this same
							// index lands in the reset branch, which sets it back to 0.
							i--;
							runFound = false;
							group = 0;
							// runLength above 3 means five or more cards; ranks 3 through 7 give
							// 4.
							fiveCardRun = (runLength > 3);

							// Walks offsets from the run's last rank back to runStart, marking
							// each card of this suit and rank; a bit is taken from nextGroup only
							// when the first card is found.
							for (; runLength >= 0; runLength--) {
								for (c = 0; c < numberOfCards; c++) {
									if (cards[c].rank == sameSuit[runStart
											+ runLength]
											&& cards[c].suit == currentSuit) {
										if (group == 0) {
											group = nextGroup;
											nextGroup *= 2;
										}
										cards[c].group = cards[c].group | group;
										// Long runs also get the extra group bit 0x40
										if (fiveCardRun) {
											cards[c].group = cards[c].group
													| 0x40;
										}
									}
								}
							}
						} else {
							runFound = false;
							runStart = 0;
							runLength = 0;
						}
					} else {
						runFound = false;
						runStart = 0;
						runLength = 0;
					}
				}
			}
		}
	}

	/**
	 * Marks sets: ranks are sorted so equal ones sit together, and each stretch of three or four
	 * equal ranks gives every card of that rank one shared bit from nextGroup.
	 */
	private void checkForSets(int numberOfCards) {
		int i;

		nextGroup = 1;

		// Check for sets
		int rankArray[] = new int[numberOfCards];
		for (i = 0; i < numberOfCards; i++)
			rankArray[i] = cards[i].rank;
		java.util.Arrays.sort(rankArray);

		int group;
		for (int p = 0; p < numberOfCards - 2; p++) {
			if (rankArray[p] == rankArray[p + 1]
					&& rankArray[p] == rankArray[p + 2]) {
				// The modulo keeps the fourth index inside the array, wrapping to the first entry
				// when the triple ends the array.
				if (rankArray[p] == rankArray[(p + 3) % numberOfCards]) {
					group = 0;
					for (i = 0; i < numberOfCards; i++) {
						if (cards[i].rank == rankArray[p]
								|| cards[i].rank == rankArray[p + 1]
								|| cards[i].rank == rankArray[p + 2]
								|| cards[i].rank == rankArray[p + 3]) {
							if (group == 0) {
								// reserve a group
								cards[i].group = (nextGroup | cards[i].group);
								group = nextGroup;
								nextGroup *= 2;
							} else {
								cards[i].group |= group;
							}
						}
					}
					// With the loop's own increment this steps past all four matched ranks; p += 2
					// below does the same for three.
					p += 3;
				} else {
					group = 0;
					for (i = 0; i < numberOfCards; i++) {
						if (cards[i].rank == rankArray[p]
								|| cards[i].rank == rankArray[p + 1]
								|| cards[i].rank == rankArray[p + 2]) {
							if (group == 0) {
								// reserve a group
								cards[i].group = (nextGroup | cards[i].group);
								
								group = nextGroup;
								nextGroup *= 2;
							} else {
								cards[i].group |= group;
							}
						}
					}
					p += 2;
				}
			}
		}
	}

	/**
	 * Appends copies of another hand's cards after the current ones and returns this for chaining;
	 * a 10-card opponent added to a 10-card knocker gives the 20-card layout knockValue reads.
	 */
	public RummyHand addHand(GinRummyHand hand) {
		int tLength = cards.length;
		Card[] tmp = new Card[hand.size() + tLength];
		int i;
		for (i = 0; i < tLength; i++) {
			tmp[i] = cards[i];
		}
		for (i = tLength; i < hand.objectList.size() + tLength; i++) {
			tmp[i] = ((AndroidCard) hand.objectList.get(i - tLength)).copy();
		}
		cards = tmp;
		return this;
	}

	/**
	 * Clears the game hand's groups, regroups the copies through value(), then gives each game
	 * card the group of its matching copy; game cards with no match keep 0.
	 */
	public void setGroups(GinRummyHand hand) {
		int i;
		for (i = 0; i < hand.size(); i++) {
			((AndroidCard) hand.objectList.get(i)).setGroup(0);
		}
		this.value();

		for (i = 0; i < hand.size(); i++) {
			for (int j = 0; j < cards.length; j++) {
				// Cards are matched with equalsCard because the copies are different objects from
				// the hand's cards.
				if (((AndroidCard) hand.objectList.get(i)).equalsCard(cards[j])) {
					((AndroidCard) hand.objectList.get(i)).setGroup(cards[j].group);
				}
			}
		}
	}

	/**
	 * Lays off cards on knocker's melds
	 * 
	 * Sets hand parameter to show cards laid off
	 * 
	 * @param hand the opponent's hand whose laid off cards get highlighted
	 */
	public void setLaidOff(GinRummyHand hand) {

		// Only a 20-card array built as knocker then opponent is handled; any other size
		// highlights nothing.
		if (size() == 20) {
			this.knockValue();

			// Positions 10 to 19 keep the opponent's original order even though knockValue sorted
			// its own half array; each laid-off card is matched against the first 10 cards of the
			// given hand.
			for (int c = 10; c < 20; c++) {
				if (cards[c].savedGroup == LAYED_OFF_SAVED_GROUP) {
					for (int h = 0; h < 10; h++) {
						if (((AndroidCard) hand.objectList.get(h)).equalsCard(cards[c])) {
							hand.objectList.get(h).setHighLight(true);
						}
					}
				}
			}
		}
	}

	public int size() {
		return cards.length;
	}



}
