/*
 * Computer opponent that inherits Mercedes's pickup rule but replaces the discard scoring and the
 * knock limit. Each pairing bonus among unmelded cards is cut by 5 for every completing card
 * already in playedCardList. Partners whose completing cards are gone therefore count for less,
 * and can even push the score down. The knock limit starts at 10 and falls as more cards are
 * played.
 */
package com.telvorix.ginrummy;

/**
 * Like Mercedes but counts the cards played and assigns values
 * to splits based on opportunity to reduce hand. Never knocks over 10
 *
 */
public class AI_FinnAiGinRummyOpponent extends AI_MercedesAiGinRummyOpponent {
	
	private static final int SET_VALUE = 10;
	private static final int RUN_VALUE = 10;
	private static final int SPLIT_RUN_VALUE = 5;

	public AI_FinnAiGinRummyOpponent(GinRummyGame game) {
		super(game);
		setPlayerName("Finn");
		setStyle(R.string.Finn_Style);
		setAvatar(R.drawable.avatar5);
		setLevelString("Level 5");
	}
	
	/**
	 * Specialized version of serialVersionUID.
	 */
	private static final long serialVersionUID = 3052953370045629197L;
		
	@Override
	protected int doDecideDiscard() {
		RummyHand rh = new RummyHand(hand);
		Card[] unUsedCards = rh.getUnUsedCards(hand.size());
		int[] score = new int[unUsedCards.length];
						
		for(int i = 0; i < unUsedCards.length; i++){
			final int rank = unUsedCards[i].rank;
			final int suit = unUsedCards[i].suit;
	
			score[i] -= rank;
			
			for(int j = i + 1; j < unUsedCards.length; j++){
				final int testRank = unUsedCards[j].rank;
				final int testSuit = unUsedCards[j].suit;
				
				if(rank == testRank){
					// For a set, every played card of the same rank lowers the bonus: one played
					// turns 10 into 5, two into 0, and three into -5.
					int playedCards = findPlayedCardsByRank(rank);
					playedCards = playedCards * 5;
					score[i] += ( SET_VALUE - playedCards);
					score[j] += ( SET_VALUE - playedCards);
				}
				if(suit == testSuit && Math.abs(rank - testRank) == 1){
					int playedCards = 0;
					
					// When i is one rank below j, the cards that would extend the pair are one
					// below i and two above i; the else branch counts the same two cards from j's
					// side.
					if(rank - testRank == -1){
						playedCards += findPlayedCardsByRankAndSuit(rank-1, suit);
						playedCards += findPlayedCardsByRankAndSuit(rank+2, suit);

					} else {
						playedCards += findPlayedCardsByRankAndSuit(rank+1, suit);
						playedCards += findPlayedCardsByRankAndSuit(rank-2, suit);
					}
						
					playedCards = playedCards * 5;
					score[i] += ( RUN_VALUE - playedCards);
					score[j] += ( RUN_VALUE - playedCards);
				}
				if(suit == testSuit && Math.abs(rank - testRank) == 2){
					int playedCards = 0;
					
					// A gap of two can only be filled by the middle rank, found one step from i
					// toward j.
					if(rank - testRank == -2){
						playedCards = findPlayedCardsByRankAndSuit(rank+1, suit);
					} else {
						playedCards = findPlayedCardsByRankAndSuit(rank-1, suit);
					}
										
					playedCards = playedCards * 5;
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
		// The chosen card is matched back to its position in hand, because unUsedCards is a
		// separate array from the hand list.
		if(unUsedCards.length > 0){
			for(AndroidGameObject ac: hand.objectList){
				if(((AndroidCard) ac).equalsCard(unUsedCards[returnCard])){
					bestCard = hand.objectList.indexOf(ac);
					break;
				}
			}
		} else {
			// If every card is melded, the first discard leaving value 0 is picked; otherwise
			// index 0 is returned.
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
		// never exceed 10 for any reason
		
		RummyHand testHand = simulateHand(discardIndex);
				
		int highKnock = 10;
		
		if(playedCardList.size() > 5)
			highKnock = 7;
			
		if(playedCardList.size() > 10)
			highKnock = 5;

		if(playedCardList.size() > 15)
			highKnock = 2;

		if(playedCardList.size() > 20)
			highKnock = 1;

		// Knocks only with a value from 1 up to the limit; with more than 20 played cards, only a
		// value of exactly 1 knocks.
		return (testHand.value() <= highKnock && testHand.value() > 0);
		
	}
}
