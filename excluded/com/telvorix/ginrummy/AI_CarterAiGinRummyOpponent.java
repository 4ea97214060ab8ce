/*
 * Computer opponent that picks up a discard only when the card lands in a meld and the hand value
 * does not rise. It discards by scoring its unmelded cards, and it knocks under a limit that
 * tightens as playedCardList grows. Each pair of unmelded cards that share a rank, or sit one or
 * two apart in the same suit, adds a fixed bonus to both cards, and each card's score starts at
 * minus its rank.
 */
package com.telvorix.ginrummy;

/**
 * 
 * Carter scores unused cards by the sets and runs they could form, without
 * counting played cards, and lowers his knock limit as the hand goes on
 *
 */
public class AI_CarterAiGinRummyOpponent extends AiGinRummyOpponent {
	
	private static final int SET_VALUE = 10;
	private static final int SPLIT_VALUE = 10;
	private static final int SPLIT_RUN_VALUE = 5;
	
	public AI_CarterAiGinRummyOpponent(GinRummyGame game) {
		super(game);
		setPlayerName("Carter");
		setStyle(R.string.Carter_Style);
		setAvatar(R.drawable.avatar4);
		setLevelString("Level 4");
	}

	/**
	 * Specialized version of serialVersionUID
	 */
	private static final long serialVersionUID = -1355715224756805194L;

	@Override
	protected int doDecidePickup(AndroidGameObject discardCard) {
		// Value of the hand before pickup, the baseline that the test below compares against.
		RummyHand handRummy = new RummyHand(hand);
		int handValue = handRummy.value();
		
		final AndroidCard card = (AndroidCard) discardCard;
		
		GinRummyHand tmpHand = hand.copy();
		tmpHand.objectList.add(discardCard);
		RummyHand r = new RummyHand(tmpHand);

		// only take the card if it does not raise the hand value and ends up in a meld
		if(r.value() <= handValue){
			final int sz = r.size();
			
			// Cards placed in melds once the discard is added; the discard must be one of them to
			// be taken.
			Card[] cards = r.getUsedCards(sz);

			for(int i = 0; i < cards.length; i++){
				if(card.equalsCard(cards[i])){
					// work() only checks this result against -1, so any returned index means the
					// discard is drawn.
					return doDecideDiscard();
				}
			}
		}
		return -1;
	}

	@Override
	protected int doDecideDiscard() {
		RummyHand rh = new RummyHand(hand);
		Card[] unUsedCards = rh.getUnUsedCards(hand.size());
		int[] score = new int[unUsedCards.length];
				
		// score each unused card by the sets and runs it could form
		for(int i = 0; i < unUsedCards.length; i++){
			final int rank = unUsedCards[i].rank;
			final int suit = unUsedCards[i].suit;
	
			// An isolated card of rank 9 scores -9 and is thrown before an isolated card of rank 3
			// at -3.
			score[i] -= rank;
			
			for(int j = i + 1; j < unUsedCards.length; j++){
				final int testRank = unUsedCards[j].rank;
				final int testSuit = unUsedCards[j].suit;
				
				if(rank == testRank){
					score[i] += SET_VALUE;
					score[j] += SET_VALUE;
				}
				if(suit == testSuit && Math.abs(rank - testRank) == 1){
					score[i] += SPLIT_VALUE;
					score[j] += SPLIT_VALUE;
				}
				if(suit == testSuit && Math.abs(rank - testRank) == 2){
					score[i] += SPLIT_RUN_VALUE;
					score[j] += SPLIT_RUN_VALUE;
				}								
			}
		}
				
		// The lowest score is discarded; the strict comparison keeps the earliest card on ties.
		int returnCard = 0;
		for(int i = 1; i < score.length; i++){
			if(score[i] < score[returnCard]){
				returnCard = i;
			}
		}
					
		int bestCard = 0;
		if(unUsedCards.length > 0){
			for(AndroidGameObject ac: hand.objectList){
				if(((AndroidCard) ac).equalsCard(unUsedCards[returnCard])){
					bestCard = hand.objectList.indexOf(ac);
					break;
				}
			}
		} else {
			// When every card is melded, the first discard that leaves value 0 is chosen; if there
			// is none, index 0 stands.
			for(AndroidGameObject ac: hand.objectList){
				int cardToTest = hand.objectList.indexOf(ac);
				if(simulateHand(cardToTest).value() == 0){
					bestCard = cardToTest;
					break;
				}
			}							
		}

		return bestCard;
	}

	@Override
	protected boolean doDecideKnock(int discardIndex) {
		RummyHand testHand = simulateHand(discardIndex);
				
		int highKnock = 10;
		
		// More than 5 played cards gives a limit of 7, more than 10 gives 5, more than 15 gives 2,
		// and more than 20 gives 1.
		if(playedCardList.size() > 5)
			highKnock = 7;
			
		if(playedCardList.size() > 10)
			highKnock = 5;

		if(playedCardList.size() > 15)
			highKnock = 2;

		if(playedCardList.size() > 20)
			highKnock = 1;

		// A resulting value of 0 never knocks here, so work() discards normally instead.
		return (testHand.value() <= highKnock && testHand.value() > 0);
		
	}

}
