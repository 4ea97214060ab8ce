/*
 * Computer opponent that takes the discard whenever the card ends up in a meld, never knocks, and
 * throws the unmelded card with the lowest score. The scoring uses Mercedes's formula with the
 * weights moved toward runs: adjacent same-suit pairs earn 15, one-gap pairs 8, and same-rank
 * pairs 5. Each bonus is reduced by half its weight for every completing card found in
 * playedCardList.
 */
package com.telvorix.ginrummy;

/**
 * Yancy favours runs over sets when deciding which card to discard
 * and never knocks.
 *
 */
public class AI_YancyAiGinRummyOpponent extends AiGinRummyOpponent {
	
	private static final int SET_VALUE = 5;
	private static final int RUN_VALUE = 15;
	private static final int SPLIT_RUN_VALUE = 8;
	
	public AI_YancyAiGinRummyOpponent(GinRummyGame game) {
		super(game);
		setPlayerName("Yancy");
		setStyle(R.string.Yancy_Style);
		setAvatar(R.drawable.avatar2);
		setLevelString("Level 2");
	}

	/**
	 * Specialized version of serialVersionUID
	 */
	private static final long serialVersionUID = -8088431350315677522L;
	
	@Override
	protected int doDecidePickup(AndroidGameObject discardCard) {
		final AndroidCard card = (AndroidCard) discardCard;
		
		GinRummyHand tmpHand = hand.copy();
		tmpHand.objectList.add(discardCard);
		RummyHand r = new RummyHand(tmpHand);
		final int sz = r.size();
		
		// Melded cards of the hand with the discard added; the pickup depends only on the discard
		// being among them.
		Card[] cards = r.getUsedCards(sz);

		for(int i = 0; i < cards.length; i++){
			if(card.equalsCard(cards[i])){
				// work() treats any index other than -1 as an instruction to take the discard.
				return doDecideDiscard();
			}
		}
		return -1;
	}

	@Override
	protected int doDecideDiscard() {
		RummyHand rh = new RummyHand(hand);
		Card[] unUsedCards = rh.getUnUsedCards(hand.size());
		int[] score = new int[unUsedCards.length];
				
		// score each unused card by the sets and runs it could still form
		for(int i = 0; i < unUsedCards.length; i++){
			final int rank = unUsedCards[i].rank;
			final int suit = unUsedCards[i].suit;
	
			// Subtracting the rank makes an isolated rank-9 card score -9, so it goes before an
			// isolated rank-3 card at -3.
			score[i] -= rank;
			
			for(int j = i + 1; j < unUsedCards.length; j++){
				final int testRank = unUsedCards[j].rank;
				final int testSuit = unUsedCards[j].suit;
				
				if(rank == testRank){
					int playedCards = findPlayedCardsByRank(rank);
					// One played card of this rank gives 1*5/2, which is 2, leaving 3 per card.
					playedCards = playedCards * SET_VALUE / 2;
					score[i] += ( SET_VALUE - playedCards);
					score[j] += ( SET_VALUE - playedCards);
				}
				if(suit == testSuit && Math.abs(rank - testRank) == 1){
					int playedCards = 0;
					
					if(rank - testRank == -1){
						playedCards += findPlayedCardsByRankAndSuit(rank-1, suit);
						playedCards += findPlayedCardsByRankAndSuit(rank+2, suit);

					} else {
						playedCards += findPlayedCardsByRankAndSuit(rank+1, suit);
						playedCards += findPlayedCardsByRankAndSuit(rank-2, suit);
					}
						
					// One played extender gives 15/2, which is 7, leaving 8; two played extenders
					// leave 0.
					playedCards = playedCards * RUN_VALUE / 2;
					score[i] += ( RUN_VALUE - playedCards);
					score[j] += ( RUN_VALUE - playedCards);
				}
				if(suit == testSuit && Math.abs(rank - testRank) == 2){
					int playedCards = 0;
					
					if(rank - testRank == -2){
						playedCards = findPlayedCardsByRankAndSuit(rank+1, suit);
					} else {
						playedCards = findPlayedCardsByRankAndSuit(rank-1, suit);
					}
										
					// A played middle card gives 8/2, which is 4, leaving 4.
					playedCards = playedCards * SPLIT_RUN_VALUE / 2;
					score[i] += ( SPLIT_RUN_VALUE - playedCards);
					score[j] += ( SPLIT_RUN_VALUE - playedCards);
				}								
			}
		}
				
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
			// When every card is melded, the first discard leaving value 0 is chosen; otherwise
			// index 0.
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
		// Always false, so work() always makes a plain discard.
		return false;
	}
	
}
