/*
 * Runs a gin rummy table on the SDK's AndroidGame. The game is a numbered state machine. setState
 * runs each state's side effects and remembers the last lasting state in lastCommand. Actions
 * posted by id run later through handleAction. A touch handler moves cards between the holders
 * registered in gameObjects, and discardPile carries whichever card is being dragged. Scores live
 * in two parallel lists, indexed by gameIndex and then roundIndex. AI opponents own the hands they
 * play and have their loops started and stopped here. setupBoard must build the piles, through
 * onInitialize, before any touch, deal or scoring code uses them.
 */
package com.telvorix.ginrummyandroid;

import android.graphics.Canvas;

import com.telvorix.androidgamesdk.AndroidActionRunner;
import com.telvorix.androidgamesdk.AndroidBitmapManager;
import com.telvorix.androidgamesdk.AndroidCard;
import com.telvorix.androidgamesdk.AndroidGame;
import com.telvorix.androidgamesdk.AndroidGameAction;
import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.androidgamesdk.AndroidGameObjectHolder;
import com.telvorix.androidgamesdk.AndroidTouchEvent;
import com.telvorix.androidgamesdk.Constants;
import com.telvorix.androidgamesdk.FloatingPile;
import com.telvorix.androidgamesdk.GameLayout;
import com.telvorix.androidgamesdk.MapPoint;
import com.telvorix.androidgamesdk.TouchHandler;
import com.telvorix.androidgamesdk.UserInterface;
import com.telvorix.ginrummyandroid.ai.AIFactory;
import com.telvorix.ginrummyandroid.ai.AiGinRummyOpponent;
import com.telvorix.ginrummyandroid.ai.GinRummyOpponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class handles all parts of a gin rummy game.
 */

@SuppressWarnings("serial")
public class GinRummyGame extends AndroidGame {

	// Fixed at the value the JVM computed for this class when games were first saved, so
	// renaming a method doesn't make saved games unreadable.
	private static final long serialVersionUID = -805983264251679345L;

	/*
	 * Touch logic for picking up, dragging and dropping cards
	 */
	private final class GinRummyTouchHandler implements TouchHandler {
		/**
		 * Turns touch actions 0, 2 and 1 into card moves. A dragged card sits at index 0 of
		 * discardPile: a move makes it follow the finger, and an up decides where it lands. The
		 * handler always returns null, so it queues no action and changes the game only through
		 * setState and direct pile edits.
		 */
		@Override
		public AndroidGameAction handleTouch(AndroidGame game,
				AndroidTouchEvent event, GameLayout layout) {
			// In game mode 0 an AI holds playerHand as well (see setGameMode), so touches are
			// ignored.
			if (isLocalGame()) {
				return null;
			}
			if (event == null) {
				return null;
			}

			// layout.x and layout.y serve as card width and height, the same as in
			// createDefaultPoints.
			final int CARD_WIDTH = layout.x;
			final int CARD_HEIGHT = layout.y;

			final int x = (int) event.getX();
			final int y = (int) event.getY();
			if (event.getAction() == 0) { // down

				// A press on tradePile in state 6 with nothing dragged only shows toast 3; no card
				// moves.
				if (discardPile.objects.size() == 0 && tradePile.contains(x, y)
						&& state == 6) {
					getUserInterface().showToast(3);
				}
			} else if (event.getAction() == 2) { // move
				if (discardPile.getObjects().size() > 0) {
					// The card's bottom centre goes under the finger. For example, with an 80x120
					// card and a touch at (400,500) it is placed at (360,380).
					discardPile.getObjects().get(0)
							.setPosition(x - (CARD_WIDTH / 2), y - (CARD_HEIGHT));
				} else {//dragging a new card...
					// With no card being dragged, the state decides which holder a move may lift a
					// card from.
					switch(getState()) {
					case 6:
						// State 6 is entered once the player holds more than 10 cards. The touched
						// card moves to discardPile, and its target angle is reset to 0 so it
						// stops following the hand's fan.
						if(playerHand.contains(x, y)) {
							discardPile.addObject(playerHand.removeObject(playerHand.objectAt(x, y)), null);
							discardPile.objects.get(0).setTargetAngle(0.0f);
							getSoundManager().playSound(1);
						}
						break;
					case 11:
						// Entering state 11 queued action 1004 after discardDelay. The discarded
						// card is lifted back only when removeAction(1004) returns true, and the
						// state then returns to 6 so the player can discard again.
						if(faceUpPile.contains(x, y) && faceUpPile.size()>0 && removeAction(1004) ) {
							AndroidGameObject card = faceUpPile.removeObject(faceUpPile.objectAt(x, y));
							if(card!= null) {
								discardPile.addObject(card, null);
								discardPile.objects.get(0).setTargetAngle(0.0f);
								getSoundManager().playSound(1);
								setState(6);
							}
						}
						break;
					case 5:
						// Any registered holder except opponentHand and discardPile can give a
						// card here, including the player's own hand. The loop stops at the first
						// holder, in gameObjects order, that yields one.
						final int holderCount = gameObjects.size();
						for(int i=0; i<holderCount; i++) {
							AndroidGameObjectHolder holder = gameObjects.get(i);
							if(holder.equals(opponentHand) || holder.equals(discardPile)) {
								continue;
							}
							if(holder.contains(x, y)) {
								AndroidGameObject card = holder.removeObject(holder.objectAt(x, y));
								if(card!= null) {
									discardPile.addObject(card, null);
									getSoundManager().playSound(1);
									// drawnCard lets the drop code spot a face-up card being put
									// straight back. While passing is enabled it stays null, so
									// that check never matches.
									if(!passingEnabled && holder.equals(faceUpPile)) {
										drawnCard = card;
									} else {
										drawnCard = null;
									}
									// The time of the pick-up lets the drop code ignore a release
									// within 200 ms.
									drawTimestamp = System.currentTimeMillis();
									// This break leaves only the holder loop; the case ends at the
									// outer break.
									break;
								}
							}
						}
						break;
					case 12:
						// In state 12 any card may be dragged freely. The loop does not break, so
						// when holders overlap the last match in gameObjects order wins, and the
						// card is then centred on the finger.
						if(draggedObject == null) {
							for(AndroidGameObjectHolder cardHolder: gameObjects) {
								if(cardHolder.size()>0 && cardHolder.contains(x, y)) {
									draggedObject = cardHolder.objectAt(x, y);
								}
							}
						}
						if(draggedObject != null) {
							draggedObject.setPosition(x - (CARD_WIDTH / 2), y - (CARD_HEIGHT / 2));
						}
						break;
					}
				}

			} else if (event.getAction() == 1) { // up
				// Lifting the finger ends a state-12 free drag; that card never entered
				// discardPile.
				draggedObject = null;
				// Drops are ignored in state 9. Otherwise the card carried in discardPile must be
				// placed somewhere.
				if(getState()!=9 && discardPile.objects.size() > 0) {
					// See if a card is being dropped.
					AndroidGameObject card = discardPile.objects.get(0);
					switch(getState()) {
					case 6:
						// The overlapped hand card is found before the pile checks, so a drop back
						// into the hand is inserted next to it.
						AndroidGameObject target = playerHand.findOverlapping(card);
						if (faceUpPile.overlaps(card)) {
							// A card taken from the face-up pile this turn cannot be discarded
							// back onto it: it returns to the hand with toast 5. Any other card is
							// discarded, and state 11 starts the delayed discard phase.
							if(card.equals(drawnCard)) {//draw put back
								getUserInterface().showToast(5);
								playerHand.addObject(discardPile.removeObject(card), null);
							} else {
								faceUpPile.addObject(discardPile.removeObject(card), null);
								setState(11);
							}
						} else if (tradePile.overlaps(card)) {
							// Dropping on tradePile knocks with the player as knocker. State 10
							// runs scoreKnock, which may send the card back.
							tradePile
									.addObject(discardPile.removeObject(card), null);
							isPlayerTurn = true;
							setState(10);
						} else {
							playerHand.addObject(discardPile.removeObject(card), target);
						}
						break;
					case 5:
						target = playerHand.findOverlapping(card);
						// A drop onto a hand card inserts it there. Reaching 11 cards completes
						// the draw and moves to state 6. The early return skips the rest of the
						// handler.
						if(target != null) {
							playerHand.addObject(discardPile.removeObject(card), target);
							if(playerHand.size() > 10) {
								setState(6);
							}
							return null;
						}
						// a drop right after picking the card up is not a discard
						if(playerHand.size()==10 && faceUpPile.overlaps(card)
								&& System.currentTimeMillis() - drawTimestamp > 200L) {
							faceUpPile.addObject(discardPile.removeObject(card), null);
							if(card.equals(drawnCard)) {//draw put back
								getUserInterface().showToast(4);
							} else {
								setState(11);
							}
						} else {
							// Any other drop adds the card to the end of the hand. For example, 10
							// cards plus a drawn stock card make 11, so state 6 follows.
							playerHand.addObject(discardPile.removeObject(card), null);
							if(playerHand.size() > 10) {
								setState(6);
							}
						}
						break;
					}
				}
			}
			final ArrayList<AndroidGameObjectHolder> holders = getGameObjects();
			final int count = holders.size();
			for(int i=0; i<count; i++) {
				AndroidGameObjectHolder holder = holders.get(i);
				holder.size();
			}

			return null;
		}
	}

	/**
	 * transient keeps the free-drag card out of a serialized game, so it is always null after
	 * loading.
	 */
	private transient AndroidGameObject draggedObject;

	/**
	 * The card chosen by onCardTapped or requestKnock; actions 10 and 1003 take it out of the
	 * active hand.
	 */
	private AndroidGameObject selectedObject;

	/**
	 * Integer.MIN_VALUE or 0 means nothing is pending (see isHandPending); any other value is an
	 * action id that handlePendingAction posts again.
	 */
	private int pendingAction = Integer.MIN_VALUE;

	/**
	 * Option 0-7 as mapped in setSortOption; updateDeal and state 6 re-apply it.
	 */
	private int sortOption = 0;

	/**
	 * The last state that setState kept. State 1 and dealCards put it straight back into state
	 * without re-running that state's side effects.
	 */
	private int lastCommand;

	/**
	 * Marks which side scored or knocked last. updateDeal uses it to choose who receives the 11th
	 * card, announceState uses it for state 10's name, and scoreKnock uses it to pick the knocker.
	 */
	private boolean isPlayerTurn;

	/**
	 * Read from pref_matchtype. Values 2 and 3 end games at 100 points in handleRoundEnd, values
	 * of 2 or more shift the AI id in createOpponent, and 1 drops the bonuses from the computed
	 * totals.
	 */
	private int matchType;
	
	/**
	 * The AI that owns opponentHand. getActiveOpponent creates it on first use and
	 * setOpponentLevel drops it.
	 */
	private GinRummyOpponent opponentPlayer;
	
	/**
	 * The AI that plays playerHand; only game mode 0 creates it.
	 */
	private GinRummyOpponent secondaryOpponent;

	/**
	 * Copied from pref_highquality into both hands' fanned flag.
	 */
	private boolean highQuality;

	/**
	 * Each pile's constructor id matches a key in createDefaultPoints: 1 discardPile, 2 tradePile,
	 * 3 drawPile, 4 playerHand, 5 faceUpPile, 6 opponentHand.
	 */
	private GinRummyDeck drawPile;

	private FaceUpDeck faceUpPile;

	private FaceUpDeck tradePile;

	private GinRummyHand playerHand;

	private OpponentGinRummyHand opponentHand;

	/**
	 * Not a game discard pile but the carrier for the dragged card. Its index 0 is the card under
	 * the finger, and it is laid out at the origin.
	 */
	private FloatingPile discardPile;

	/**
	 * Tournament level 0-11. advanceMatch stops at 11, and action 1017 sets -1 so the next advance
	 * starts at 0.
	 */
	private int aiLevel;
	
	/**
	 * Rotation index 0-11 for match type 3 and game mode 0; the factory receives aiIndex + 1.
	 */
	private int aiIndex;

	private boolean deadwoodEnabled;
	
	private boolean passingEnabled;

	/**
	 * Milliseconds between a discard and action 1004, read from pref_discarddelay with a default
	 * of 750.
	 */
	private long discardDelay;

	private int playerRating;

	private boolean autoSort;

	/**
	 * The name of the player's side. Saved games keep the field under this name.
	 */
	private String opponentName;
	
	/**
	 * Set by a won tournament or action 1016, cleared by action 1017. After a lost tournament it
	 * chooses message 102 over 107.
	 */
	private boolean knockAllowed;
	
	/**
	 * Mode 0 runs both sides by AI (isLocalGame); every other value has a human player.
	 */
	private int gameMode;
	
	/**
	 * Collects frame time during the deal until a card is due.
	 */
	private long idleTime;
	
	/**
	 * -1 means no speed has been set, so handleRoundEnd does not re-apply one to a new AI.
	 */
	private int opponentSpeed = -1;

	/**
	 * The game's row id in the statistics. Saved games keep the field under this name.
	 */
	private long sessionTime;

	private int gameIndex;

	private int roundIndex;

	/**
	 * The outer list has one entry per game and the inner list one entry per round. Each round
	 * entry's score accumulates during that round, and the totals sum a game's round entries.
	 */
	private final CopyOnWriteArrayList<ArrayList<GinRummyScore>> gameScores;

	private final CopyOnWriteArrayList<ArrayList<GinRummyScore>> opponentScores;

	// used to verify legitimate drop
	private AndroidGameObject drawnCard;
	
	private long drawTimestamp;

	/**
	 * Default Constructor
	 */
	public GinRummyGame() {
		// One score entry for game 0, round 0 is made for each side, so
		// get(gameIndex).get(roundIndex) is always in range. setGameMode(1) runs before any piles
		// exist.
		super();
		gameIndex = 0;
		roundIndex = 0;
		gameScores = new CopyOnWriteArrayList<ArrayList<GinRummyScore>>();
		gameScores.add(new ArrayList<GinRummyScore>());
		gameScores.get(gameIndex).add(new GinRummyScore());
		
		opponentScores = new CopyOnWriteArrayList<ArrayList<GinRummyScore>>();
		opponentScores.add(new ArrayList<GinRummyScore>());
		opponentScores.get(gameIndex).add(new GinRummyScore());

		setGameMode(1);

		setTouchHandler(new GinRummyTouchHandler());
	}

	/**
	 * Starts a new round of the current game
	 */
	private void startNewRound() {
		// The index is advanced before the new round's score entries are appended. Action 1009
		// then re-initializes the table for the next deal.
		recordHandScore();
		setRoundIndex(getRoundIndex() + 1);
		gameScores.get(gameIndex).add(new GinRummyScore());
		opponentScores.get(gameIndex).add(new GinRummyScore());
		postActionId(1009);
	}

	/**
	 * deals the cards...
	 */
	private void dealCards() {
		// Runs from action 1019, which requestDeal posts and which requestLayout posts in state
		// 12. It hides and re-sorts the hands, sends every pile's cards back to its position, then
		// restores lastCommand directly and re-posts any pending action.
		opponentHand.setRevealed(false);
		opponentHand.arrange(0);
		opponentHand.deselectAll();
		drawPile.setFaceUp(false);
		faceUpPile.setFaceUp(false);
		playerHand.arrange(0);
		playerHand.deselectAll();
		for (AndroidGameObject card : opponentHand.objects) {
			card.setTargetAngle(0.0f);
		}
		//Move the cards of each pile to the position of their pile.
		for(AndroidGameObject card: drawPile.objects) card.moveTo(drawPile.left, drawPile.top);
		for(AndroidGameObject card: faceUpPile.objects) card.moveTo(faceUpPile.left, faceUpPile.top);
		for(AndroidGameObject card: tradePile.objects) card.moveTo(tradePile.left, tradePile.top);

		state = lastCommand;
		handlePendingAction();
	}

	/**
	 * The previous AI's loop is stopped before replacing it. The hand is bound before the new loop
	 * starts, and event 4 refreshes the opponent display.
	 */
	private void setActiveOpponent(GinRummyOpponent opponent) {
		if(opponentPlayer!=null) opponentPlayer.requestStop();
		opponentPlayer = opponent;
		opponentPlayer.setHand(opponentHand);
		opponentPlayer.startLoop();
		sendUserInterfaceEvent(4);

	}
	
	private void endGame(boolean playerWins) {
		setState(0);
		notifyGameEnded();
		if(playerWins) {
			sendUserInterfaceEvent(2);
		} else {
			sendUserInterfaceEvent(3);
		}
	}

	/**
	 * Match types 0 and 1, and any unlisted type, always start another round. Types 2 and 3 end a
	 * game once either side's total reaches 100.
	 */
	private void handleRoundEnd() {
		notifyHandEnded();
		switch (getMatchType()) {
		case 0:
			startNewRound();
			break;
		case 1:
			startNewRound();
			break;
		case 2:
			// A match of type 2 ends at 100 points. Beating level 11 leads to the tournament's end
			// (100), beating a lower level leads to 101, and a loss leads to 102.
			if (getPlayerTotal() < 100 && getOpponentTotal() < 100) {
				startNewRound();
			} else if(getPlayerTotal() >= 100) {
				if (aiLevel == 11) {
					setPendingAction(100);
				} else {
					setPendingAction(101);
				}
			} else {
				setPendingAction(102);
			}
			break;
		case 3:
			if (getPlayerTotal() >= 100 || getOpponentTotal() >= 100) {
				settleRating();
				// Rotates the player-side AI. For example, index 11 becomes 12 and wraps to 0,
				// giving factory id 1. Ids are skipped while the new AI's name equals the active
				// opponent's name, so the two sides differ.
				int ai = getAiIndex() + 1;
				//rotate AI
				if (ai >= 12) ai = 0;
				setAiIndex(ai);
				setSecondaryOpponent(AIFactory.INSTANCE.createOpponentAi(
						ai + 1, this));
				GinRummyOpponent activeOpponent = getActiveOpponent();
				while(activeOpponent.getOpponentName().equals(getSecondaryOpponent().getOpponentName())) {
					ai++;
					if(ai>=12) ai = 0;
					setAiIndex(ai);
					setSecondaryOpponent(AIFactory.INSTANCE.createOpponentAi(
							ai + 1, this));
					activeOpponent = getActiveOpponent();
				}
			
				// The new AI takes over playerHand, and its name and strength become the player
				// side's name and rating.
				getSecondaryOpponent().setHand(playerHand);
				setPlayerName(getSecondaryOpponent().getOpponentName());
				setPlayerRating(getSecondaryOpponent().getStrength());
				if(opponentSpeed!=-1) {
					setAiSpeed(opponentSpeed);
				}
				startNewGame();
			} else {
				startNewRound();
			}
			break;
		default:
			startNewRound();
			break;
		}
	}
	
	private void showEndOfGameBonusScreen() {
		sendMessage(105, null);
	}
	
	private void showEndOfGameScreen() {
		sendMessage(104, null);
	}

	/**
	 * A won tournament always shows message 100. A loss shows 102 if a tournament was won before
	 * (knockAllowed), otherwise 107.
	 */
	private void showTournamentEnd(boolean won) {
		if(won) {
			// A won tournament sets knockAllowed before its screen shows.
			knockAllowed = true;
			sendMessage(100, null);
		} else if(knockAllowed) {
			sendMessage(102, null);
		} else {
			sendMessage(107, null);
		}
	}
	
	private void showScoreCard() {
		sendMessage(106, null);
	}
	
	private void showTournamentRoundScreen() {
		sendMessage(108, null);
	}

	private void resumeNextGame() {
		startNewGame();
	}

	private void requestScoreUpdate() {
		sendUserInterfaceEvent(5);
	}
	
	/**
	 * Both calculators get scale 32, their own rating and the other side's rating. The computed
	 * totals decide the result, and a tie counts for the player. Only the player's rating is
	 * written back; in mode 0 it is stored under the current player-side AI's name.
	 */
	private void settleRating() {
		RatingCalc playerCalc = new RatingCalc();
		RatingCalc opponentCalc = new RatingCalc();
		opponentCalc.setScale(32.0f);
		playerCalc.setScale(32.0f);
		playerCalc.setRating(getPlayerRating());
		opponentCalc.setRating(getActiveOpponent().getStrength());
		opponentCalc.addOpponentRating(getPlayerRating());
		playerCalc.addOpponentRating(getActiveOpponent().getStrength());
		if (computePlayerTotal() >= computeOpponentTotal()) {
			playerCalc.setActualScore(1.0f);
			opponentCalc.setActualScore(0.0f);
		} else {
			playerCalc.setActualScore(0.0f);
			opponentCalc.setActualScore(1.0f);
		}
		setPlayerRating(playerCalc.calculate());
		refreshView();
		sendUserInterfaceEvent(4);
		finishRound();
	}

	/**
	 * In tournament types (2 or more) the current aiLevel is kept; otherwise the level comes from
	 * pref_opponent.
	 */
	private int loadOpponentPreference() {
		int level = 0;
		if(matchType >= 2) {
			level = aiLevel;
		} else {
			level = getUserInterface().getInt("pref_opponent", 0);
		}
		return level;
	}

	/**
	 * The round's scorer is found from the sign of the player's round score: positive means the
	 * player, otherwise the opponent's entry is used. Bonus 1, set by tryKnock for zero deadwood,
	 * skips the evaluation. Bonus 3, set by scoreKnock when the split is not positive, swaps the
	 * two hands.
	 */
	private void scoreHands() {

		GinRummyScore handScore = gameScores.get(gameIndex).get(roundIndex);

		boolean evalWeak = false;

		GinRummyHand stronger = playerHand;
		GinRummyHand weaker = opponentHand;
		if (handScore.score > 0) {
			stronger = playerHand;
			weaker = opponentHand;
			if (handScore.bonus != 1) {
				evalWeak = true;
			}
		} else {
			stronger = opponentHand;
			weaker = playerHand;
			handScore = opponentScores.get(gameIndex).get(roundIndex);
			if (handScore.bonus != 1) {
				evalWeak = true;
			}
		}
		if (handScore.bonus == 3) {
			GinRummyHand temp = stronger;
			stronger = weaker;
			weaker = temp;
		}
		if (evalWeak) {
			RummyHand hand = new RummyHand(stronger);
			RummyHand op = new RummyHand(weaker);
			int deadwoodGap = hand.getDeadwoodAfterDiscard() - op.getDeadwoodAfterDiscard();
			// The weaker hand's cards are added and layoffs are marked only when the deadwood gap
			// is smaller than the round score.
			boolean fullEvaluation = deadwoodGap < handScore.score;
			if (fullEvaluation) {
				hand.addCards(weaker);
				hand.markLayoffs(weaker);
			}
		}
	}

	/**
	 * Starts a fresh pair of score lists at round 0, posts a score refresh, then action 1009
	 * re-initializes the table.
	 */
	private void startNewGame() {
		gameIndex++;
		gameScores.add(new ArrayList<GinRummyScore>());
		opponentScores.add(new ArrayList<GinRummyScore>());
		setRoundIndex(0);
		gameScores.get(gameIndex).add(new GinRummyScore());
		opponentScores.get(gameIndex).add(new GinRummyScore());
		refreshView();
		postActionId(1009);
	}

	/**
	 * Advances to the next match AI level
	 */
	private void advanceMatch() {
		// Levels rise up to 11. A new AI replaces the old one before the game restarts, and at
		// level 11 the match ends as a win.
		if(getAiLevel() < 11) {
			setOpponentLevel(getAiLevel()+1);
			setActiveOpponent(createOpponent());
			startNewGame();
		} else {
			endGame(true);
		}
	}

	private void notifyGameEnded() {
		sendUserInterfaceEvent(10);
	}

	private void notifyHandEnded() {
		sendUserInterfaceEvent(9);
	}

	/**
	 * Sends UI events in the order 8, 7, 6: round finished, score recorded, new game id.
	 */
	private void finishRound() {
		getUserInterface().onUserInterfaceEvent(8);
		recordHandScore();
		requestNewGameId();
	}
	
	private void recordHandScore() {
		getUserInterface().onUserInterfaceEvent(7);
	}

	/**
	 * Test for a knock event.
	 */
	private boolean tryKnock(boolean awardPoints) {
		// The player is checked first. A 10-card hand with zero deadwood after discard earns 25
		// plus the other hand's deadwood; for example, opponent deadwood 14 adds 39 to the current
		// round score. With awardPoints false it only tests. isPlayerTurn is set to the side that
		// scored.
		boolean scored = true;

		RummyHand hand = new RummyHand(playerHand);
		// Test if player's hand and opponents hand
		RummyHand op = new RummyHand(opponentHand);

		if (playerHand.size() == 10
				&& hand.getDeadwoodAfterDiscard() == 0) {
			// Player wins
			final int opScore = op.getDeadwoodAfterDiscard();
			if(awardPoints) {
				setPlayerScore(getPlayerScore() + 25 + opScore);
				gameScores.get(gameIndex).get(roundIndex).bonus = 1;
			}
			isPlayerTurn = true;
		} else if (opponentHand.size() == 10
				&& op.getDeadwoodAfterDiscard() == 0) {
			// opponent wins
			final int playerScore = hand.getDeadwoodAfterDiscard();
			if(awardPoints) {
				setOpponentScore(getOpponentScore() + 25 + playerScore);
				opponentScores.get(gameIndex).get(roundIndex).bonus = 1;
			}
			isPlayerTurn = false;
		} else {
			scored = false;
		}
		// A score update is posted whenever deadwood display is on, even if there was no gin.
		if(isDeadwoodEnabled()) {
			postActionId(1012);
		}
		return scored;
	}

	private void showNoStockToast() {
		getUserInterface().showToast(2);
		postActionId(1009);
	}

	/**
	 * Clear holders
	 */
	private void clearHolders() {
		// Empties every registered holder, including discardPile, before a new deal reuses them.
		for (AndroidGameObjectHolder h : gameObjects) {
			h.clear();
		}
	}

	private AiGinRummyOpponent createOpponent() {
		// A tournament's and an AI match's levels run 0-11, the opponents' ids 1-12.
		return AIFactory.INSTANCE.createOpponentAi(matchType >= 2 ? getAiLevel() + 1 : getAiLevel(), this);		
	}

	private void requestNewGameId() {
		getUserInterface().onUserInterfaceEvent(6);
	}

	/**
	 * Deals a card to the side that is short while dealing
	 */
	private void updateDeal(long elapsed) {
		// One card is dealt whenever the collected time passes the threshold: 0 in mode 0, so each
		// update with a positive delta deals, and 300 ms otherwise. Player-side cards re-apply the
		// sort.
		idleTime += elapsed;
		if (idleTime > (gameMode == 0 ? 0 : 300)) {
			idleTime = 0L;
			// The side marked by isPlayerTurn receives a card whenever the sizes are equal. For
			// example, from (0,0) the player gets cards 1, 3, 5 and so on, and reaches 11 at
			// (10,10).
			if (isPlayerTurn) {
				if (playerHand.size() > opponentHand.size()) {
					drawPile.dealTo(opponentHand);
				} else {
					drawPile.dealTo(playerHand);
					setSortOption(sortOption);
				}
			} else {
				if (opponentHand.size() > playerHand.size()) {
					drawPile.dealTo(playerHand);
					setSortOption(sortOption);
				} else {
					drawPile.dealTo(opponentHand);
				}
			}
		}
		final int playerHandSize = playerHand.size();
		final int opponentHandSize = opponentHand.size();
		// Dealing ends when a hand exceeds 10: the player then has a discard to make (state 6), or
		// the opponent's AI starts its turn (state 7).
		if (playerHandSize > 10) { // player draws
			setState(6);
		} else if (opponentHandSize > 10) { // opponent
			setState(7);
			getActiveOpponent().onTurnStart();
		}
	}

	/**
	 * Shows the UI string for each announced state. State 10 prefixes the knocking side's name:
	 * the player-side AI in mode 0, the player otherwise, or the opponent.
	 */
	private void announceState(int state) {
		switch (state) {
		case 2:
			showMessage(getUserInterface().getStringRes(6));
			break;
		case 5:
			showMessage(getUserInterface().getStringRes(0));
			break;
		case 6:
			showMessage(getUserInterface().getStringRes(1));
			break;
		case 7:
			showMessage(getUserInterface().getStringRes(2));
			break;
		case 8:
			showMessage(getUserInterface().getStringRes(5));
			break;
		case 9:
			showMessage(getUserInterface().getStringRes(3));
			break;
		case 10:
			String opTurn = getUserInterface().getStringRes(4);
			if(isPlayerTurn) {
				if(getGameMode()==0) {
					showMessage(getSecondaryOpponent().getOpponentName() + " " + opTurn);
				} else {
					showMessage(getPlayerName() + " " + opTurn);
				}
			} else {
				showMessage(getActiveOpponent().getOpponentName() + " " + opTurn);
			}
			break;
		}
	}

	private void showMessage(String message) {
		notifyViewUpdate(1, message);
	}

	/**
	 * Posting 1012 lets the UI refresh the score display whenever the round index changes.
	 */
	private void setRoundIndex(int i) {
		roundIndex = i;
		postActionId(1012);
	}
	
	private void refreshView() {
		postActionId(1012);
	}

	/**
	 * Runs when state 12 starts. It ends the AI's turn, shows both hands and both piles face up in
	 * arrangement 7, marks layoffs through scoreHands, then sends UI event 1.
	 */
	private void revealHands() {
		opponentPlayer.onTurnEnd();
		opponentHand.setRevealed(true);
		opponentHand.arrange(7);
		playerHand.arrange(7);
		drawPile.setFaceUp(true);
		faceUpPile.setFaceUp(true);
		scoreHands();
		sendUserInterfaceEvent(1);
	}

	/**
	 * The old AI is stopped and dropped, so the next getActiveOpponent call creates one at the new
	 * level.
	 */
	private void setOpponentLevel(int level) {
		aiLevel = level;
		if(opponentPlayer!=null) {
			opponentPlayer.requestStop();
			opponentPlayer = null;
		}
	}

	/**
	 * isPlayerTurn chooses the knocker. A knock needs at most 10 deadwood after discard, and
	 * tryKnock first scores a zero-deadwood hand.
	 */
	private void scoreKnock() {
		GinRummyHand knockerHand;
		GinRummyHand otherHand;
		knockerHand = playerHand;
		otherHand = opponentHand;
		if(!isPlayerTurn) { 
			knockerHand = opponentHand; 
			otherHand = playerHand; 
		} 
		RummyHand hand = new RummyHand(knockerHand);
		if (hand.getDeadwoodAfterDiscard() <= 10) {
			if (!tryKnock(true)) {
				// The split value of both hands decides the score. Positive points go to the
				// knocker with bonus 2. Otherwise the other side gets |points| + 25 with bonus 3
				// and becomes isPlayerTurn; for example, -4 gives 29.
				int points = hand.addCards(otherHand).evaluateSplit();

				if (points > 0) {
					if(isPlayerTurn) {
						setPlayerScore(getPlayerScore() + points);
						gameScores.get(gameIndex).get(roundIndex).bonus = 2;
					} else {
						setOpponentScore(getOpponentScore() + points);
						opponentScores.get(gameIndex).get(roundIndex).bonus = 2;
					}
				} else {
					if(isPlayerTurn) {
						setOpponentScore(getOpponentScore() + Math.abs(points) + 25);
						opponentScores.get(gameIndex).get(roundIndex).bonus = 3;
						isPlayerTurn = false;
					} else {
						setPlayerScore(getPlayerScore() + Math.abs(points) + 25);
						gameScores.get(gameIndex).get(roundIndex).bonus = 3;
						isPlayerTurn=true;
					}

				} 
				setState(9);
			} else {
				setState(9);
			}
		} else {
			// too much deadwood: the card goes back into the hand
			knockerHand.addCard(tradePile.removeObject(tradePile.objects.get(0)));
			getUserInterface().showToast(1);
			setState(6);
		}

	}

	private void setOpponentScore(int score) {
		opponentScores.get(gameIndex).get(roundIndex).score = score;
		postActionId(1012);
	}

	/**
	 * Stores the player side's name in opponentName.
	 */
	public final void setPlayerName(String name) {
		opponentName = name;
		postActionId(1012);
	}

	public void requestStockDraw() {
		postActionId(1001);
	}

	/**
	 * With a human player the rating goes to pref_playerrating. In mode 0 it goes to
	 * pref_playerrating_ plus the player-side AI's name. It is skipped while there is no UI or no
	 * such AI.
	 */
	public final void setPlayerRating(int rating) {
		this.playerRating = rating;
		if(gameMode!=0) {
			UserInterface ui = getUserInterface();
			if(ui!=null) {
				ui.putInt("pref_playerrating", rating);
			}
		} else {
			GinRummyOpponent opponent = getSecondaryOpponent();
			if(opponent!=null) {
				UserInterface ui = getUserInterface();
				if(ui!=null) {
					ui.putInt("pref_playerrating_" + opponent.getOpponentName(), rating);
				}
			}				
		}
		postActionId(1012);
	}

	public void requestFaceUpDraw() {
		postActionId(1002);
	}

	public void setPlayerScore(int score) {
		gameScores.get(gameIndex).get(roundIndex).score = score;
		postActionId(1012);
	}

	public void setDeadwoodEnabled(boolean enabled) {
		deadwoodEnabled = enabled;
	}

	@Override
	protected AndroidBitmapManager createBitmapManager() {
		return GinRummyBitmapManager.getInstance();
	}

	/**
	 * Set AI thinking speed
	 * 
	 * @param delay
	 *            speed setting, 50 is the default
	 */
	public void setAiSpeed(int delay) {
		// The offset is -6*(delay-50) below 50 and -(delay-50) otherwise, and each AI's delay
		// becomes 750 + 15*offset ms. Settings 50, 40, 0 and 100 give 750, 1650, 5250 and 0 ms.
		// The casts require both opponents to be AiGinRummyOpponent.
		opponentSpeed = delay;
		int offset = delay < 50? -6 : -1;
		offset *= delay - 50;
		AiGinRummyOpponent activeAi = (AiGinRummyOpponent) getActiveOpponent();
		AiGinRummyOpponent secondaryAi = (AiGinRummyOpponent) getSecondaryOpponent();
		if(activeAi!=null) activeAi.setDelayMs(750 + (offset * 15));
		if(secondaryAi!=null) secondaryAi.setDelayMs(750 + (offset * 15));
	}

	@Override
	public void resetInput() {
		super.resetInput();
		if(opponentPlayer!=null) {
			opponentPlayer.stopAndWait();
		}
		if(secondaryOpponent!=null) {
			secondaryOpponent.stopAndWait();
		}
		if(gameMode==0) {
			setState(0);
		}
	}

	/**
	 * Adds 25 for each round of the current game with a positive score; for example, rounds of 30,
	 * 0 and 12 give 50.
	 */
	public int countBonus(List<ArrayList<GinRummyScore>> scores) {
		int score = 0;
		for (GinRummyScore hand : scores.get(gameIndex)) {
			if (hand.score > 0) {
				score += 25;
			}
		}
		return score;
	}

	/**
	 * Score card 106 is posted but never stored, so handlePendingAction cannot replay it.
	 */
	public void setPendingAction(int action) {
		if(action!=106) {
			pendingAction = action;
		}
		postActionId(action);
	}
	
	@Override
	public void requestLayout() {
		super.requestLayout();
		if (getState() == 12) {
			requestDeal();
		}
		announceState(getState());
		if(getActiveOpponent()==null) {
			throw new UnsupportedOperationException("No Oppenent!");
		}
		sendUserInterfaceEvent(4);
		// The current round scores are re-set only to post score updates.
		setPlayerScore(gameScores.get(gameIndex).get(roundIndex).score);
		setOpponentScore(opponentScores.get(gameIndex).get(roundIndex).score);
		opponentPlayer.startLoop();
		if(gameMode==0) {
			notifySoundListeners(false);
		} else {
			notifySoundListeners(getUserInterface().getBoolean("pref_sound", true));
		}
		setDeadwoodEnabled(getUserInterface().getBoolean("pref_deadwood", true));
		passingEnabled = getUserInterface().getBoolean("pref_passing", false);
		autoSort = getUserInterface().getBoolean("pref_autosort", true);
		discardDelay = getUserInterface().getInt("pref_discarddelay", 750);
		if(gameMode!=0) {
			setPlayerName(getUserInterface().getString("pref_username", "Player"));
			setPlayerRating(getUserInterface().getInt("pref_playerrating", 300));
		}
		highQuality = getUserInterface().getBoolean("pref_highquality", true);
		if(playerHand!=null) {
			playerHand.setFanned(highQuality);
		}
		if(opponentHand!=null) {
			opponentHand.setFanned(highQuality);
		}
		postActionId(1012);
	}

	public final int getAiIndex() {
		return aiIndex;
	}
	
	@Override
	protected void onInitialize() {
		setPendingValue(Integer.MIN_VALUE);
		if(gameMode!=0) {
			setPlayerName(getUserInterface().getString("pref_username", "Player"));
			setPlayerRating(getUserInterface().getInt("pref_playerrating", 300));
		}
		if(!isInitialized()) {
			setupBoard();
		} else {
			clearHolders();
		}
		if(gameMode==0) {
			getSecondaryOpponent().setHand(playerHand);
			opponentHand.setRevealed(true);
		} else {
			opponentHand.setRevealed(false);
		}
		// The deck is shuffled again after each of the 52 cards is added.
		for (int i = 0; i < 52; i++) {
			drawPile.addObject(new AndroidCard(drawPile.left, drawPile.top, i,
					getBitmapManager()), null);
			drawPile.shuffle();
		}
		getActiveOpponent().setHand(opponentHand);
		getActiveOpponent().onNewRound();
		if(gameMode==0) {
			getSecondaryOpponent().onNewRound();
		}
		drawnCard = null;
		// State 8 starts the timed deal in updateDeal.
		setState(8);
		invalidateBounds();
	}

	public final GinRummyOpponent getSecondaryOpponent() {
		return secondaryOpponent;
	}

	public int getGameIndex() {
		return gameIndex;
	}

	/**
	 * A local game deals again at once; with a human player, message 103 lets the UI decide.
	 */
	public void requestNextRound() {
		if(gameMode==0) {
			postActionId(1009);
		} else {
			sendMessage(103, null);
		}
	}

	public long getGameId() {
		return sessionTime;
	}

	@Override
	protected void attachUserInterface(UserInterface ui) {
		setMatchType(ui.getInt("pref_matchtype", 0));
		aiLevel = loadOpponentPreference();
		if(sessionTime==0) requestNewGameId();
		if(isLocalGame()) {
			setPlayerRating(ui.getInt("pref_playerrating_" + getSecondaryOpponent().getName(), 300));
		}
	}

	public int getMatchType() {
		return matchType;
	}

	/**
	 * Follows the same none rule as handlePendingAction: MIN_VALUE and 0 count as nothing pending.
	 */
	public boolean isHandPending() {
		final int action = getPendingAction();
		return action != Integer.MIN_VALUE && action != 0;
	}

	public boolean handlePendingAction() {
		final int action = getPendingAction();
		if(action!= Integer.MIN_VALUE && action!=0) {
			// setPendingAction stores the action again as it re-posts it, so it stays pending and
			// each deal after examining the hand brings its dialog back; initialize clears it.
			setPendingValue(Integer.MIN_VALUE);
			setPendingAction(action);	
			return true;
		}
		return false;
	}

	/**
	 * @return the roundIndex
	 */
	public int getRoundIndex() {
		return roundIndex;
	}

	@Override
	protected void onLayoutChanged(GameLayout layout) {
		// nothing to do

	}

	/**
	 * @return the pendingAction
	 */
	public int getPendingAction() {
		return pendingAction;
	}

	@Override
	public void setState(int state) {
		super.setState(state);
		announceState(state);
		if (state == 1) {
			// go back to the last recorded state
			this.state = lastCommand;
			announceState(this.state);
			return;
		}
		switch (state) {
		
		case 5: {
			// In mode 0 the player-side AI is offered the top face-up card, the last element, so
			// faceUpPile must not be empty here.
			if(gameMode==0) {
				getSecondaryOpponent().onDiscardOffered(faceUpPile.objects.get(faceUpPile.size() - 1));
			}
			break;
		}
			
		case 6: {
			postActionId(1012);
			if(autoSort) setSortOption(sortOption);
			if(gameMode==0) {
				getSecondaryOpponent().onTurnStart();
			}
			break;
		}

		case 7: {
			// The opponent's turn starts with a zero-deadwood check. More than 2 stock cards are
			// needed; otherwise a toast shows and action 1009 re-deals.
			if (!tryKnock(true)) {
				if (drawPile.size() > 2) {
					// An 11-card hand means the AI was dealt the extra card and must discard;
					// otherwise it decides on the top face-up card.
					if(opponentHand.size()>10) {
						getActiveOpponent().onTurnStart();
					} else {
						AndroidGameObject topCard = faceUpPile.objects.get(faceUpPile.size() - 1);
						getActiveOpponent().onDiscardOffered(topCard);
					}
				} else {
					showNoStockToast();
				}
			} else {
				setState(9);
			}
			break;
		}

		case 9: {
			// At a round's end the opponent's cards are shown. A local game moves on at once,
			// while a human game waits on pending action 103 until either total reaches 100, then
			// settles the rating.
			opponentHand.setRevealed(true);
			opponentHand.arrange(0);
			if(gameMode==0) {
				handleRoundEnd();
			} else {
				if (getPlayerTotal() < 100 && getOpponentTotal() < 100) {
					setPendingAction(103);
				} else {
					settleRating();
				}
			}
			break;
		}
		
		case 12: {
			showMessage(getUserInterface().getStringRes(7));
			revealHands();
			break;
		}

		case 8: {
			// Zeroing idleTime makes the first dealt card wait one full threshold.
			showMessage(getUserInterface().getStringRes(5));
			getSoundManager().playSound(5);
			idleTime = 0L;
			break;
		}
		
		case 10: {
			scoreKnock();
			break;
		}
		
		case 11: {
			// The discard phase runs after discardDelay; until then, a touch in state 11 can
			// cancel it and take the card back.
			postActionId(1012);
			postAction(new AndroidGameAction(
					1004, discardDelay));
			break;
		}
		}
		// States 12, 2 and 1 are transient and never become lastCommand. State 1 and dealCards can
		// therefore always return to the last real game state. A state that moved on inside its own
		// case (7 or 10 to 9 or 6) leaves the newer state recorded.
		if (state != 12 && state != 2 && state != 1 && this.state == state) {
			this.lastCommand = state;
		}
	}

	/**
	 * @return the gameMode
	 */
	public int getGameMode() {
		return gameMode;
	}

	public void setSortOption(int option) {
		sortOption = option;
		// Options 0-5 and 7 each map to an arrange action, and option 6 posts nothing. An unknown
		// option throws only in debug builds.
		switch (option) {
		case 0:
			postActionId(1005);
			break;
		case 1:
			postActionId(1006);
			break;
		case 2:
			postActionId(1007);
			break;
		case 3:
			postActionId(10070);
			break;
		case 4:
			postActionId(1008);
			break;
		case 5:
			postActionId(10080);
			break;
		case 6:
			break;
		case 7:
			postActionId(10050);
			break;
		default:
			if(Constants.DEBUG) throw new IllegalArgumentException("Unknown sort option " + option);
		}
	}

	/**
	 * @return the aiLevel
	 */
	public final int getAiLevel() {
		return aiLevel;
	}

	public int getOpponentScore() {
		return opponentScores.get(gameIndex).get(roundIndex).score;
	}

	public void requestDeal() {
		postActionId(1019);
	}

	public List<ArrayList<GinRummyScore>> getOpponentScores() {
		return opponentScores;
	}

	/**
	 * Match type 1 uses the plain sum. Otherwise 100 is added at 100 or more, 25 for each round
	 * won, and 100 if the player has scored nothing. For example, rounds of 40, 35 and 30 against
	 * a player total of 0 give 105+100+75+100 = 380.
	 */
	public int computeOpponentTotal() {
		int opScore = getOpponentTotal();
		int bonus = 0;

		if (matchType == 1) {
			return opScore;
		}
		if (opScore >= 100) { // game over bonus
			bonus = 100;
			opScore += bonus;
		}
		bonus = countBonus(opponentScores);
		opScore += bonus;
		// Shut out
		if (getPlayerTotal() == 0) {
			bonus = 100;
			opScore += bonus;
		}
		return opScore;
	}

	public void activateKnockPile() {
		tradePile.setEmptyPileImage(57);		
	}

	/**
	 * @return the opponentTotal
	 */
	public int getOpponentTotal() {
		// The lock is the class object, shared with getPlayerTotal across all instances.
		synchronized (GinRummyGame.class) {
			int total = 0;
			for (GinRummyScore score : opponentScores.get(gameIndex)) {
				total += score.score;
			}
			return total;
		}
	}

	public void deactivateKnockPile() {
		tradePile.setEmptyPileImage(56);		
	}

	/**
	 * @return the playerHand
	 */
	public GinRummyHand getPlayerHand() {
		return playerHand;
	}

	/**
	 * @return the name of the player's side
	 */
	public String getPlayerName() {
		return opponentName;
	}

	/**
	 * @return the playerRating
	 */
	public int getPlayerRating() {
		return playerRating;
	}

	/**
	 * @return the score
	 */
	public int getPlayerScore() {
		return gameScores.get(gameIndex).get(roundIndex).score;
	}

	public List<ArrayList<GinRummyScore>> getPlayerScores() {
		return gameScores;
	}

	public int computePlayerTotal() {
		// Mirrors computeOpponentTotal with the two sides swapped.
		int playerScore = getPlayerTotal();
		int bonus;

		if (matchType == 1) {
			return playerScore;
		}
		if (playerScore >= 100) { // game over bonus
			bonus = 100;
			playerScore += bonus;
		}
		bonus = countBonus(gameScores);
		playerScore = playerScore + bonus;
		// Shut out
		if (getOpponentTotal() == 0) {
			bonus = 100;
			playerScore += bonus;
		}
		return playerScore;
	}

	/**
	 * @return the playerTotal
	 */
	public int getPlayerTotal() {
		synchronized (GinRummyGame.class) {
			int total = 0;
			// Null checks let this run even on rounds whose entries are missing.
			if (gameScores != null) {
				for (GinRummyScore hand : gameScores.get(gameIndex)) {
					if(hand==null) continue;
					total += hand.score;
				}
			}
			return total;
		}
	}

	/**
	 * Return current opponent
	 */
	public GinRummyOpponent getActiveOpponent() {
		// Created on first use at the current level, which binds opponentHand, starts its loop and
		// fires event 4.
		if(opponentPlayer==null) {
			setActiveOpponent(createOpponent());
		}
		return opponentPlayer;
	}

	/**
	 * Return sound manager
	 */
	public SoundManager getSoundManager() {
		return SoundManager.getInstance();
	}

	public boolean isLocalGame() {
		return getGameMode() == 0;
	}

	/**
	 * @return the deadwoodEnabled
	 */
	public boolean isDeadwoodEnabled() {
		return deadwoodEnabled;
	}

	public void requestKnock(AndroidGameObject card) {
		// Outside mode 0, or in state 7, the opponent is the knocker. Action 10 then moves the
		// card into tradePile.
		isPlayerTurn = false;
		if(getGameMode()==0 && getState() != 7) {
			isPlayerTurn = true;
		}
		selectedObject  = card;
        postActionId(10);
	}

	/**
	 * Game logic for handling next action
	 */
	@Override
	protected void handleAction(AndroidGameAction action) {

		// State 7 acts for the opponent's hand and AI, and any other state for playerHand and the
		// player-side AI. That AI is null with a human player, so actions 1001 and 1002 then do
		// nothing.
		final Integer actionID = action.actionId;
		
		if (actionID != null) {
			
			GinRummyHand activeHand = opponentHand;
			GinRummyOpponent activeOpponent = this.opponentPlayer;
			
			final boolean playerTurn = getState() != 7;
			
			if(playerTurn) {
				activeHand = this.playerHand;
				activeOpponent = this.secondaryOpponent;
			}
			
			switch (actionID) {
			
			case 10: // knock
				tradePile.addObject(activeHand.removeObject(selectedObject), null);
				setState(10);
				break;
				
			case 10050:
				playerHand.arrange(7);
				break;
				
			case 10060:
				playerHand.arrange(8);
				break;
				
			case 10070:
				playerHand.arrange(3);
				break;
				
			case 10080:
				playerHand.arrange(5);
				break;
				
			case 100: // tournament won
				showTournamentEnd(true);
				break;
				
			case 101:
				showTournamentRoundScreen();
				break;
				
			case 102:
				showTournamentEnd(false);
				break;
				
			case 103:
				requestNextRound();
				break;
				
			case 104:
				showEndOfGameScreen();
				break;
				
			case 105:
				showEndOfGameBonusScreen();
				break;
				
			case 106:
				showScoreCard();
				break;
				
			case 1001: 
				if(activeOpponent==null) return;
				drawPile.dealTo(activeHand);
				activeOpponent.onTurnStart();
				break;
				
			case 1002: // took face up
				if(activeOpponent==null) return;
				faceUpPile.dealTo(activeHand);
				activeOpponent.onTurnStart();
				break;
				
			case 1003: 
				faceUpPile.addObject(activeHand.removeObject(selectedObject), null);
				break;
				
			case 1004: { //discard-phase
				// After a discard, a zero-deadwood hand ends the round. Otherwise the turn passes:
				// the player's side sorts if autoSort is on and moves to state 7, and the opponent
				// moves to state 5.
				if (!tryKnock(true)) {
					if(playerTurn) {
						if(autoSort) activeHand.arrange(sortOption);
						setState(7);
					} else {
						setState(5);
					}
				} else {
					setState(9);
				}
				break;
			}
				
			case 1005:
				playerHand.arrange(0);
				break;
				
			case 1006:
				playerHand.arrange(1);
				break;
				
			case 1007:
				playerHand.arrange(2);
				break;
				
			case 1008:
				playerHand.arrange(4);
				break;
				
			case 1009:
				// initialize leads to onInitialize and a new deal.
				initialize();
				break;
				
			case 1011:
				// A forfeit only shows the score card, which is never stored as pending.
				setPendingAction(106);
				break;
				
				/* show the scores */
			case 1012:
				requestScoreUpdate();
				break;
				
			case 1013:
				advanceMatch();
				break;
				
			case 1014:
				endGame(false);
				break;
				
			case 1015:
				endGame(true);
				break;
				
			case 1016:
				knockAllowed = true;
				resumeNextGame();
				break;
				
			case 1017:
				// -1 makes advanceMatch's increment start again at level 0.
				aiLevel = -1;
				knockAllowed = false;
				advanceMatch();
				break;
				
			case 1018:
				handleRoundEnd();
				break;
				
			case 1019:
				dealCards();
				break;
				
			case 1020:
				setState(12);
				break;
				
			case 1021:
				setState(2);
				break;
				
			default: {
				break;
			}
			}
		}
	}

	@Override
	protected void drawForeground(Canvas fgCanvas) {
	}

	@Override
	protected void drawBackground(Canvas bgCanvas) {
	}

	public void checkMatchEnd() {
		// Only at a round's end (state 9) with a total of 100 or more: match type 1 shows screen
		// 104, and any other type 105.
		if(state == 9) {
			if (getPlayerTotal() >= 100 || getOpponentTotal() >= 100) {
				if(getMatchType()==1) {
					setPendingAction(104);
				} else {
					setPendingAction(105);
				}
			}
		}
	}

	@Override
	public void updateObjects(long delta) {
		// The deal advances before the base update each frame, so a dealt card starts moving in
		// the same update.
		if (this.getState() == 8) {
			updateDeal(delta);
		}
		super.updateObjects(delta);
	}

	@Override
	protected void clearCanvas(Canvas canvas) {
	}

	/**
	 * Anonymous subclasses add sounds to dealing and placing. playerHand plays sound 10 for cards
	 * added while it already holds more than 8. Each runner clears itself after playing, so a card
	 * sounds only once.
	 */
	protected void setupBoard() {
		tradePile = new FaceUpDeck(2) {
			@Override
			public void dealTo(GinRummyHand hand) {
				super.dealTo(hand);
				getSoundManager().playSound(1);
			}
		};
		tradePile.setEmptyPileImage(56);
		drawPile = new GinRummyDeck(3) {
			@Override
			public void dealTo(GinRummyHand hand) {
				super.dealTo(hand);
				getSoundManager().playSound(1);
			}
		};
		playerHand = new GinRummyHand(4) {	
			@Override
			public AndroidGameObject addObject(final AndroidGameObject card,
					AndroidGameObject target) {
				if(size()>8) card.setActionRunner(new AndroidActionRunner(){
					@Override
					public void run() {
						getSoundManager().playSound(10);
						card.setActionRunner(null);
					}
				});
				return super.addObject(card, target);
			}
		};
		playerHand.setFanned(highQuality);
		faceUpPile = new FaceUpDeck(5) {
			@Override
			public void dealTo(GinRummyHand hand) {
				super.dealTo(hand);
				getSoundManager().playSound(1);
			}
			@Override
			public AndroidGameObject addObject(final AndroidGameObject card,
					AndroidGameObject target) {
				card.setActionRunner(new AndroidActionRunner(){
					@Override
					public void run() {
						getSoundManager().playSound(2);
						card.setActionRunner(null);
					}
				});
				return super.addObject(card, target);
			}
		};
		opponentHand = new OpponentGinRummyHand(6);
		discardPile = new FloatingPile(1);
		
		// The pile sizes come from bitmap 0's size.
		final int cardH = getBitmapManager().getBitmap(0).getHeight();
		final int cardW = getBitmapManager().getBitmap(0).getWidth();
		tradePile.setHeight(cardH);
		tradePile.setWidth(cardW);
		faceUpPile.setHeight(cardH);
		faceUpPile.setWidth(cardW);
		drawPile.setHeight(cardH);
		drawPile.setWidth(cardW);
		// The order of gameObjects matters to touch handling: state 5 takes from the first
		// matching holder and state 12 from the last. discardPile is registered last.
		gameObjects.add(tradePile);
		gameObjects.add(drawPile);
		gameObjects.add(faceUpPile);
		gameObjects.add(opponentHand);
		gameObjects.add(playerHand);
		gameObjects.add(discardPile);
	}

	public void setAutoSort(boolean autoSort) {
		this.autoSort = autoSort;
	}

	public final void setAiIndex(int newAiIndex) {
		this.aiIndex = newAiIndex;
	}

	public final void setSecondaryOpponent(GinRummyOpponent opponent) {
		// Only the AI loop is swapped here; callers bind the hand through setHand.
		if(secondaryOpponent!=null) secondaryOpponent.requestStop();
		this.secondaryOpponent = opponent;
		secondaryOpponent.startLoop();
	}

	@Override
	public int getState() {
		return state;
	}

	public void onCardTapped(AndroidGameObject card) {
		// Action 1003 must run before 1004: the card is moved to the face-up pile first, then the
		// discard-phase check sees the shrunken hand.
		selectedObject = card;
		postActionId(1003);
		postActionId(1004);
	}

	public void setGameId(long gameId) {
		this.sessionTime = gameId;
	}

	@Override
	protected HashMap<Integer, MapPoint> createCustomPoints(GameLayout layout) {
		return createDefaultPoints(layout);
	}

	public final void setMatchType(int newMatchType) {
		matchType = newMatchType;
	}

	@Override
	protected HashMap<Integer, MapPoint> createDefaultPoints(GameLayout layout) {
		final int CARD_WIDTH = layout.x;
		final int CARD_HEIGHT = layout.y;
		final int WIDTH = layout.width;
		final int HEIGHT = layout.height;
		final AndroidBitmapManager bitmapManager = getBitmapManager();
		bitmapManager.setHeight(HEIGHT);
		bitmapManager.setWidth(WIDTH);
		final HashMap<Integer, MapPoint> map = new HashMap<Integer, MapPoint>();

		getBounds().set(0.0f, 0.0f, WIDTH, HEIGHT);
		
		// For example, with an 800x480 screen and 80x120 cards the radius is 800-100-160 = 540.
		// The draw pile sits at (360,180), the trade pile at (260,180) and the face-up pile at
		// (460,180). The player's arc centre is at (400,864) and the opponent's at (400,-384).
		final double ARC_RADIUS = WIDTH - 100 - (4 * CARD_WIDTH / 2);
		playerHand.setArcRadius(ARC_RADIUS);
		opponentHand.setArcRadius(ARC_RADIUS);
		map.put(2, new MapPoint((int) (WIDTH / 2 - CARD_WIDTH * 1.5 - (CARD_WIDTH / 4)), HEIGHT / 2 - (CARD_HEIGHT / 2), CARD_WIDTH, CARD_HEIGHT));
		map.put(3, new MapPoint(WIDTH / 2 - (CARD_WIDTH / 2), HEIGHT / 2 - (CARD_HEIGHT / 2), CARD_WIDTH, CARD_HEIGHT));
		map.put(4, new MapPoint((WIDTH / 2), (int) (HEIGHT + ARC_RADIUS - CARD_HEIGHT * 1.3), CARD_WIDTH, CARD_HEIGHT));
		map.put(5, new MapPoint(
				(WIDTH / 2) + (CARD_WIDTH / 2) + (CARD_WIDTH / 4), HEIGHT / 2
						- (CARD_HEIGHT / 2), CARD_WIDTH, CARD_HEIGHT));
		map.put(6, new MapPoint(WIDTH / 2, (int)(-ARC_RADIUS + 1.3 * CARD_HEIGHT), CARD_WIDTH, CARD_HEIGHT));
		map.put(1, new MapPoint(0, 0, CARD_WIDTH, CARD_HEIGHT));
		return map;
	}

	public void requestForfeit() {
		postActionId(1011);
	}

	public void setPendingValue(int action) {
		pendingAction = action;
	}

	public final void setGameMode(int mode) {
		this.gameMode = mode;
		// Mode 0 sets aiIndex to aiLevel + 1 and asks the factory for id aiIndex + 1. From the
		// constructor playerHand does not exist yet, so onInitialize binds the hand again.
		if(this.gameMode == 0) {
			setAiIndex(getAiLevel()+1);
			setSecondaryOpponent(AIFactory.INSTANCE.createOpponentAi(
					getAiIndex() + 1, this));
			getSecondaryOpponent().setHand(playerHand);
			setPlayerName(getSecondaryOpponent().getOpponentName());
		}
	}

}
