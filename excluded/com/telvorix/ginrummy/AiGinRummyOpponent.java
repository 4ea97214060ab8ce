/*
 * Base computer player driven as a small state machine. playTurn with a card sets PICKUP, playTurn
 * without one sets DISCARD, and each work() call acts on the state once and then drops back to
 * WAITING. The decision hooks doDecidePickup, doDecideDiscard and doDecideKnock are what the
 * levelled subclasses override. playedCardList records this player's plain discards and the
 * discards it declines, which feeds the played-card counts some subclasses use. The default player
 * never knocks and judges cards only by the RummyHand value of trial hands.
 */
package com.telvorix.ginrummy;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This is a GinRummyOpponent that is meant to be a computer player. 
 *
 */
public class AiGinRummyOpponent extends GinRummyOpponent {

	/**
	 * Milliseconds paused before a discard; a pickup waits half that, 375 ms, and every work()
	 * call adds a further 50 ms.
	 */
	public static final int DEFAULT_SPEEED = 750;
	
	// How long of a delay does the AI take before each discard	
	private long delay;
	private int speed;
	protected ArrayList<AndroidCard> playedCardList;
	// The state machine...
	private int aiState;
	// The work states...
	protected static final int WAITING = 0;
	protected static final int DISCARD = 1;
	protected static final int PICKUP = 2;
	private int style;
	private AndroidCard discardCard;
	
	public AiGinRummyOpponent(GinRummyGame game) {
		super(game);
		setPlayerName("Aiden");
		setAvatar(R.drawable.avatar);
		setLevelString("Level 1");
		setStyle(R.string.Aidan_Style);
		if(game != null){
			setDelay(GameSettings.getDiscardDelay(game.getContext()));
		}
		setSpeed(DEFAULT_SPEEED);
		playedCardList = new ArrayList<AndroidCard>();
	}

	
	/**
	 * Specialized version of serialVersionUID.
	 */
	private static final long serialVersionUID = -7887618981953649208L;

	@Override
	protected void work() {
		pause(50);
		switch(getAIState()){
		case DISCARD:
			{
				pause(speed);
				// The state resets before deciding, so a following work() call falls to the
				// default branch instead of repeating the turn.
				setAIState(WAITING);
				final int discard = doDecideDiscard();
				final AndroidCard cardToThrow = (AndroidCard) hand.objectList.get(discard);
				if(doDecideKnock(discard)){
					game.knock(cardToThrow);
				} else {
					// Knocked cards are not recorded; only plain discards join playedCardList.
					playedCardList.add(cardToThrow);
					game.discard(cardToThrow);
				}
			}
			break;
		case PICKUP:
			pause(speed / 2);
			setAIState(WAITING);
			if(discardCard != null){
				final int orig = doDecidePickup(discardCard);
				if(orig != -1){
					game.drawDiscard();
				} else {
					// A declined discard is recorded as played before drawing from the stock.
					playedCardList.add(discardCard);
					game.drawCard();
				}
				discardCard = null;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void newHand() {
		// Played-card counts reset for each hand before the parent does the rest of its reset.
		playedCardList.clear();
		super.newHand();
	}

	protected int doDecidePickup(final AndroidGameObject discardCard) {
		RummyHand handRummy = new RummyHand(hand);
		int handValue = handRummy.value();
					
		GinRummyHand tmpHand = hand.copy();
		int bestDiscard = -1;
		// Tries the discard in each slot in turn and restores the slot afterwards. It returns the
		// slot whose replacement gives the strictly lowest value, or -1 if no swap beats the
		// current hand.
		for(int i = 0; i < tmpHand.objectList.size(); i++){
			final AndroidGameObject savedObject = tmpHand.objectList.get(i);
			tmpHand.objectList.set(i, discardCard);
			RummyHand r = new RummyHand(tmpHand);
			final int tmpValue = r.value();
			if(tmpValue < handValue){
				handValue = tmpValue;
				bestDiscard = i;
			}
			tmpHand.objectList.set(i, savedObject);
		}
		return bestDiscard;
	}

	protected int doDecideDiscard() {
		// Starting at 100 means the first trial value below 100 becomes the baseline; if no trial
		// value is below 100, index 0 is returned.
		int handValue = 100;
		GinRummyHand tmpHand = hand.copy();
		int bestDiscard = 0;
		for(int i = 0; i < tmpHand.objectList.size(); i++){
			// Removing and then reinserting at the same index keeps positions aligned with hand,
			// so the returned index refers to the real hand.
			final AndroidGameObject savedObject = tmpHand.objectList.remove(i);
			RummyHand r = new RummyHand(tmpHand);
			final int tmpValue = r.value();
			if(tmpValue < handValue){
				handValue = tmpValue;
				bestDiscard = i;
			}
			tmpHand.objectList.add(i, savedObject);
		}

		return bestDiscard;
	}

	protected int findPlayedCardsByRank(int rank) {
		int retval = 0;

		Iterator<AndroidCard> cardIT = playedCardList.iterator();
			
		while(cardIT.hasNext()){
			AndroidCard card = cardIT.next();
			if(card.getRank() == rank){
				retval++;
			}
		}
		
		return retval;
	}
	
	protected int findPlayedCardsByRankAndSuit(final int rank, final int suit) {
		int retval = 0;

		Iterator<AndroidCard> cardIT = playedCardList.iterator();
			
		while(cardIT.hasNext()){
			AndroidCard card = cardIT.next();
			if(card.getRank() == rank && card.getSuit() == suit){
				retval++;
			}
		}
		
		return retval;
	}

	protected boolean doDecideKnock(int discardIndex) {
		return false;
	}


	/**
	 * Simulate the removal of targetIndex card from the current hand
	 * @param targetIndex
	 * @return
	 */
	protected final RummyHand simulateHand(int targetIndex) {
		// Works on a copy, so the real hand keeps every card.
		GinRummyHand handCopy = hand.copy();
		handCopy.objectList.remove(targetIndex);
		return(new RummyHand(handCopy));
	}
	
	/**
	 * Pause the current thread for time milliseconds
	 * @param time - pause duration in milliseconds
	 */
	private void pause(final int time){
		try {
			sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void playTurn(final AndroidGameObject discardCard) {
		this.discardCard = (AndroidCard) discardCard;
		setAIState(PICKUP);	
	}

	@Override
	public void playTurn() {
		setAIState(DISCARD);
	}
	
	public void setAIState(final int state){
		aiState = state;
	}

	public int getAIState() {
		return aiState;
	}

	public final void setSpeed(final int speed) {
		this.speed = speed;
		// Reapplies the cap, so the stored delay never exceeds the new speed.
		setDelay(delay);
	}

	public int getSpeed() {
		return speed;
	}
	
	public final void setStyle(final int style) {
		this.style = style;
	}

	public int getStyle() {
		return style;
	}

	/*
	 * Stores the delay, capped at the current speed.
	 */
	public final void setDelay(final long delayTime) {
		if(delayTime > speed)
			this.delay = speed;
		else
			this.delay = delayTime;
	}
}
