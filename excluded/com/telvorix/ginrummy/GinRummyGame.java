/*
 * Runs one gin rummy match on a drawing surface: it lays out the knock pile, draw deck, discard
 * pile, both hands and a floating pile that holds the card being dragged, then deals, turns
 * touches into card moves and scores each hand. Turn flow is a state machine driven by
 * setGameState, while the public entry points (drawCard, discard, knock, dialog buttons and so on)
 * only enqueue integer codes on actionQueue, which doUpdate drains on the game loop before
 * animating every holder. Scores live in two lists indexed by game and then hand; knock and gin
 * checks write the current entry, and the end-of-hand and match dialogs read them back. View
 * changes are posted to the Handler. With numberOfPlayers 0 a second AI plays the player's hand.
 */
package com.telvorix.ginrummy;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * State codes and queued action codes are separate number spaces whose values overlap: KNOCK and
 * HAND_OVER are used in both, and OPPONENT_TURN and SORT_PLAYER_HAND_3 are both 7, so one value
 * means whatever the switch reading it says.
 */
public class GinRummyGame extends AndroidGame {

	/**
	 * Match styles 0 to 3 are read from GameSettings and select the branch taken in endHand,
	 * HAND_OVER and the match-score methods.
	 */
	public static final int EXAMINATION_MODE = 12;
	public static final int TRADITIONAL_MATCH = 0;
	public static final int SIMPLE_MATCH = 1;
	public static final int TOURNAMENT = 2;
	public static final int AI_MATCH = 3;
	
	/**
	 * Match scoring: a game reaching WINNING_SCORE earns GAME_BONUS, each hand with a positive
	 * score earns BOX_BONUS, and a side that ends on 0 hands the other SHUTOUT_BONUS.
	 */
	private static final int GAME_BONUS = 100;
	private static final int SHUTOUT_BONUS = 100;
	private static final int BOX_BONUS = 25;
	private static final int UNDERKNOCK_SCORE = 25;
	private static final int GIN_SCORE = 25;
	/**
	 * Hand results. A score entry only ever stores the three PLAYER_ values, for whichever side
	 * scored; recordHand adds 3 to reach the OPPONENT_ values when the opponent's entry is used.
	 */
	public static final int PLAYER_GIN = 1;
	public static final int PLAYER_KNOCKED = 2;
	public static final int PLAYER_UNDERKNOCKED = 3;
	public static final int OPPONENT_GIN = 4;
	public static final int OPPONENT_KNOCKED = 5;
	public static final int OPPONENT_UNDERKNOCKED = 6;
	/**
	 * Action codes consumed by the switch in doUpdate; the DIALOG_ codes below also travel through
	 * the same queue via showDialog.
	 */
	private static final int DRAW_CARD = 1;
	private static final int DRAW_DISCARD = 2;
	private static final int DISCARD = 3;
	private static final int FINISH_TURN = 4;
	private static final int SORT_PLAYER_HAND_1 = 5;
	private static final int SORT_PLAYER_HAND_2 = 6;
	private static final int SORT_PLAYER_HAND_3 = 7;
	private static final int SORT_PLAYER_HAND_4 = 8;
	private static final int HAND_OVER = 9;
	private static final int KNOCK = 10;
	private static final int DISPLAY_SCORE_CARD = 11;
	private static final int UPDATE_DISPLAY = 12;
	private static final int NEXT_TOURNAMENT_OPPONENT = 13;
	private static final int END_GAME = 14;
	private static final int END_GAME_HOME = 15;
	private static final int REMATCH = 16;
	private static final int NEW_TOURNOMENT = 17;
	private static final int END_HAND = 18;
	private static final int END_EXAMINATION_MODE = 19;
	private static final int START_EXAMINATION_MODE = 20;
	private static final int OPPONENT_TURN = 7;
	/**
	 * Dialog codes, kept apart from the small action codes so showDialog can enqueue them directly
	 * and doUpdate can route each one to its builder.
	 */
	private static final int DIALOG_END_TOURAMENT = 100;
	private static final int DIALOG_END_ROUND = 101;
	private static final int DIALOG_END_TOURAMENT_LOST = 102;
	private static final int DIALOG_END_HAND = 103;
	private static final int DIALOG_END_GAME = 104;
	private static final int DIALOG_END_GAME_BONUS = 105;
	private static final int DIALOG_SCORE_CARD = 106;
	
	/**
	 * Game states handled by setGameState, alongside OPPONENT_TURN, HAND_OVER, KNOCK,
	 * EXAMINATION_MODE and PLAYER_DISCARD_DELAY.
	 */
	private static final int DEALING = 8;
	private static final int PLAYER_TURN_START = 5;
	private static final int PLAYER_TURN_DISCARD = 6;

	/**
	 * Milliseconds, used both as the gap between dealt cards and as the delay before an
	 * end-of-hand or match dialog appears.
	 */
	private static final int PREDIALOG_PAUSE = 300;
	private static final int WINNING_SCORE = 100;
	private static final int DO_SETUP = 9;

	private static final int PLAYER_DISCARD_DELAY = 11;
	private static final long serialVersionUID = 586197000335637654L;
	public static final int BACKGROUND_COLOR  = Color.rgb(120,58,36);
	/**
	 * Written from other threads and UI callbacks, drained only in doUpdate, so every hand and
	 * deck change requested from outside runs on the game loop in arrival order.
	 */
	private final Queue<Integer> actionQueue;
	private ArrayList<AndroidGameObjectHolder> gameObjectsList;
	private FaceUpDeck knockDeck;
	private Deck gameDeck;
	private FaceUpDeck discardDeck;
	private GinRummyHand playerHand;
	private OpponentGinRummyHand opponentHand;
	private AndroidGameObject opponentDiscard;
	private long dealDelay;
	/**
	 * Card being dragged around in examination mode; cleared on each ACTION_UP.
	 */
	private transient AndroidGameObject examinedObject;
	private int game;
	private int hand;
	private long lastPickupTime;
	/**
	 * Card size, taken from bitmap 0 in the constructor and used for layout and for centring
	 * dragged cards under the finger.
	 */
	private final int cardHieght;
	private final int cardWidth;
	private FloatingPile floatingPile;
	private String playerName;
	private boolean autoSort;
	private transient PaintFlagsDrawFilter setfil;
	private transient PaintFlagsDrawFilter remfil;
	private transient SoundManager soundManager;
	private boolean showDeadwood;
	private boolean allowPassing;
	private long discardDelay;
	private boolean playerWon;
	/**
	 * Card the player just took from the discard pile while passing is off; doTouch refuses to
	 * discard that same card straight back.
	 */
	private AndroidGameObject lastCardFromDiscard;
	/**
	 * rummyOpponent plays opponentHand; computerPlayer plays playerHand and exists only when
	 * numberOfPlayers is 0.
	 */
	private GinRummyOpponent rummyOpponent;
	private GinRummyOpponent computerPlayer;
	private int numberOfPlayers;
	private int gameStyle;
	private int opponent;
	private int computerOpponent;
	private int playerRating;
	/**
	 * Outer index is the game, inner index the hand within it; game and hand always point at the
	 * entry currently being scored, and nextGame and doNextHand append entries before moving those
	 * indexes.
	 */
	private final ArrayList<ArrayList<GinRummyScore>> playerScore;
	private final ArrayList<ArrayList<GinRummyScore>> opponentScore;
	private transient Runnable runnable;
	/**
	 * Set by a rematch so the end-of-tournament dialog stops offering another one; cleared when a
	 * new tournament starts.
	 */
	private boolean rematch;
	private boolean highQuality;
	private long gameID;
	/**
	 * lastDialog is cleared to 0 once a dialog is shown, while savedDialog keeps the last
	 * non-score-card dialog so endExaminationMode can reopen it; lastState holds the last state
	 * set outside examination mode.
	 */
	private int lastDialog;
	private int savedDialog;
	private int lastState;
	/**
	 * Last speed slider value, or -1 when setSpeed has never run; AI matches reapply it to newly
	 * created AIs.
	 */
	private int lastSpeedChange;

	/**
	 * Drops the context through the overridden setContext, which also rebuilds the bitmap manager,
	 * before the base class frees the rest.
	 */
	@Override
	protected void clearMemory() {
		setContext(null);
		super.clearMemory();
	}
	/* (non-Javadoc)
	 * @see com.telvorix.ginrummy.AndroidGame#setContext(android.content.Context)
	 */
	@Override
	public void setContext(Context context) {
		// The bitmap manager is tied to the context, so each context change builds a new one.
		super.setContext(context);
		bitmapManager = new GinRummyBitmapManager(context);
	}

	/**
	 * setContext must run first because the card size below is read from the bitmap manager it
	 * creates. game is still 0 here, so both score lists start with one game holding one empty
	 * hand entry.
	 */
	public GinRummyGame(Context context) {

		setContext(context);
		//Set up game variables
		final int gameType;

		actionQueue = new ConcurrentLinkedQueue<Integer>();

		cardHieght = bitmapManager.get(0).getHeight();
		cardWidth = bitmapManager.get(0).getWidth();	

		//player score
		
		
		playerScore = new ArrayList<ArrayList<GinRummyScore>>();
		playerScore.add(new ArrayList<GinRummyScore>());
		playerScore.get(game).add(new GinRummyScore());
		
		//opponent score
		opponentScore = new ArrayList<ArrayList<GinRummyScore>>();
		opponentScore.add(new ArrayList<GinRummyScore>());
		opponentScore.get(game).add(new GinRummyScore());


		// setGameStyle has to precede setOpponent, because getSavedOpponent reads gameStyle to
		// decide between opponent 0 and the saved choice.
		gameType = GameSettings.getMatchSetting(context);

		
		setGameStyle(gameType);
		setOpponent(getSavedOpponent());


		// One human player, so no computer player is created here; lastSpeedChange -1 marks the
		// speed as never changed.
		setNumberOfPlayers(1);
		
		lastSpeedChange = -1;
	}


	/**
	 * Tournaments always start at opponent 0; other styles reuse the "Opponent" value saved in
	 * preferences, defaulting to 0 when none was stored.
	 */
	private int getSavedOpponent() {
		int opponent=0;
		if(gameStyle == TOURNAMENT)
			opponent=0;
		else{
			final SharedPreferences prefs = getContext().getSharedPreferences("GinRummyPrefs", Context.MODE_PRIVATE);
			opponent = prefs.getInt("Opponent", 0);
		}
		return opponent;
	}
	/**
	 * Runs at start-up and again for every queued HAND_OVER, rebuilding every pile and hand from
	 * scratch, so no card objects carry over between hands.
	 */
	@Override
	protected void doSetup() {

		// A human player's name and rating are reloaded from GameSettings each deal; with no human
		// they come from the computer player instead.
		if(numberOfPlayers != 0){
			GinRummyGameActivity main = (GinRummyGameActivity)getContext();
			main.getAD();
			setPlayerName(GameSettings.getUserName(getContext()));
			setPlayerRating(GameSettings.getPlayerRating(getContext()));
		}

		gameObjectsList = new ArrayList<AndroidGameObjectHolder>();

		// Piles sit in a row above centre: with screenWidth 800 and cardWidth 70 the knock pile
		// starts at x 290, the deck at 365 and the discard pile at 440, each one card height above
		// the vertical middle.
		knockDeck = new FaceUpDeck((int)(screenWidth/2-cardWidth*1.5-5),(screenHeight/2-cardHieght)){
			private static final long serialVersionUID = -5779404572102968734L;

			// Dealing from any pile plays sound 1 after the base deal.
			@Override
			public void deal(GinRummyHand player){
				super.deal(player);
				getSoundManager().play(1);
			}
		};
		knockDeck.setEmptyImage(56);
		gameObjectsList.add(knockDeck);

		gameDeck = new Deck((screenWidth/2-(cardWidth/2)),screenHeight/2-cardHieght){
			private static final long serialVersionUID = -2491465627530196259L;

			@Override
			public void deal(GinRummyHand player){

				super.deal(player);
				getSoundManager().play(1);
			};
		};
		gameObjectsList.add(gameDeck);

		// The player's hand fans around a centre below the screen: with screenWidth 800 and
		// cardWidth 72 the radius is 560 - 18 = 542, and the hand's y is screenHeight + 271 -
		// cardHieght/2.
		double radius = (screenWidth*.7) - (cardWidth/4);
		final int XPOS = screenWidth/2-cardWidth;
		final int YPOS = (int)(screenHeight + radius/2) - cardHieght/2;
				
		playerHand = new GinRummyHand(XPOS, YPOS){
			private static final long serialVersionUID = 4820397633410592693L;

			/* (non-Javadoc)
			 * @see com.telvorix.ginrummy.GinRummyHand#add(com.telvorix.ginrummy.AndroidGameObject, com.telvorix.ginrummy.AndroidGameObject)
			 */
			@Override
			public AndroidGameObject add(final AndroidGameObject touchedObject,
					AndroidGameObject tObject) {

				// When the hand already holds more than 8 cards, the incoming card gets a one-shot
				// runner that plays sound 10 and then clears itself.
				if(size() > 8){
					touchedObject.setActionRunner(new AndroidActionRunner(){

						@Override
						public void run() {
							getSoundManager().play(10);
							touchedObject.setActionRunner(null);
						}

					});
				}
				return super.add(touchedObject, tObject);
			}

		};
		playerHand.setRadius(radius);
		playerHand.setAngleCards(highQuality);
		gameObjectsList.add(playerHand);
		//with no human player the computer plays the player hand
		if(numberOfPlayers == 0)
			getComputerPlayer().setHand(playerHand);
			
		// The discard pile overrides add as well, so every card laid on it, by the player or by an
		// AI, plays sound 2 once.
		discardDeck = new FaceUpDeck((screenWidth/2 + 5 +cardWidth/2),(screenHeight/2-cardHieght)){
			private static final long serialVersionUID = -2849260240836605577L;

			@Override
			public void deal(GinRummyHand player){
				super.deal(player);
				getSoundManager().play(1);
			}

			/* (non-Javadoc)
			 * @see com.telvorix.ginrummy.FaceUpDeck#add(com.telvorix.ginrummy.AndroidGameObject, com.telvorix.ginrummy.AndroidGameObject)
			 */
			@Override
			public AndroidGameObject add(final AndroidGameObject object,
					AndroidGameObject tObject) {
				object.setActionRunner(new AndroidActionRunner(){

					@Override
					public void run() {
						getSoundManager().play(2);
						object.setActionRunner(null);
					}
					
				});
				return super.add(object, tObject);
			}



		};
		gameObjectsList.add(discardDeck);


		// The opponent's fan mirrors the player's above the top edge, shifted right by a quarter
		// card so the two hands do not line up exactly.
		opponentHand = new OpponentGinRummyHand((cardWidth/4 + XPOS),(int) -radius - (cardHieght/3));
		opponentHand.setRadius(radius);
		gameObjectsList.add(opponentHand);


		// With two AIs playing, the opponent's cards are shown face up.
		if(getNumberOfPlayers() == 0)
			opponentHand.setShowHand(true);

		floatingPile = new FloatingPile(0,0);
		gameObjectsList.add(floatingPile);

		//create 52 cards
		for(int i = 0;i < 52;i++){
			gameDeck.add(new AndroidCard(gameDeck.xPos, gameDeck.yPos,i,bitmapManager),null);
			gameDeck.shuffle();
		}
		// An opponent is created only when none exists; setOpponent clears the field, so a new
		// opponent choice lands here and also resets the hand counter to 0.
		if(getRummyOpponent() == null){
			setRummyOpponent(returnOpponent());
			setHand(0);
		}
		// The opponent object survives between deals, but opponentHand was just rebuilt, so it has
		// to be bound to the new hand before newHand runs.
		getRummyOpponent().setHand(opponentHand);
		getRummyOpponent().newHand();
		
		if(numberOfPlayers == 0)
			getComputerPlayer().newHand();

		// Local copies shadow the card-size fields and give the three piles their touch size.
		int cardHeight = bitmapManager.get(0).getHeight();
		int cardWidth = bitmapManager.get(0).getWidth();
		knockDeck.setHeight(cardHeight);
		knockDeck.setWidth(cardWidth);
		discardDeck.setHeight(cardHeight);
		discardDeck.setWidth(cardWidth);
		gameDeck.setHeight(cardHeight);
		gameDeck.setWidth(cardWidth);

		lastCardFromDiscard = null;


		// Entering DEALING resets dealDelay; doUpdate then calls deal every frame until one hand
		// reaches 11 cards.
		setGameState(DEALING);
	}

	private AiGinRummyOpponent returnOpponent() {
		return AIFactory.getAIGinRummyOpponent(getOpponent(), this);
	}

	/**
	 * Adds elapsed time and deals one card once the total passes PREDIALOG_PAUSE (no wait with two
	 * AIs). Whoever playerWon names receives the first card and the eleventh: with playerWon true
	 * and both hands empty, 0 > 0 fails, so the player is dealt first, then the opponent,
	 * alternately, until the player holds 11 and must discard.
	 */
	private void deal(long elapsedTime){
		dealDelay += elapsedTime;
		int pause = PREDIALOG_PAUSE;
		if(numberOfPlayers == 0)
			pause = 0;
		if(dealDelay > pause){
			dealDelay = 0;
			if(playerWon){
				if(playerHand.size() > opponentHand.size())
					gameDeck.deal(opponentHand);
				else{
					gameDeck.deal(playerHand);
					// Each card dealt to the player also queues code 7, which doUpdate treats as
					// SORT_PLAYER_HAND_3, so the hand is re-sorted with mode 2 and the display
					// refreshed as it fills.
					actionQueue.add(OPPONENT_TURN);
				}
			}else{
				if(opponentHand.size() > playerHand.size()){
					gameDeck.deal(playerHand);
					actionQueue.add(OPPONENT_TURN);
				}
				else
					gameDeck.deal(opponentHand);
			}
		}

		// Checked on every call, not only after a card is dealt; the first hand to hold 11 cards
		// leaves DEALING and starts its turn in the discard phase.
		if(playerHand.size() > 10){
			setGameState(PLAYER_TURN_DISCARD);
		}else if(opponentHand.size() > 10){
			setGameState(OPPONENT_TURN);
			getRummyOpponent().playTurn();
		}
	}

	/**
	 * Queues a refresh instead of calling updateDisplay so the totals are read on the game loop.
	 */
	private void displayScores() {
		actionQueue.add(UPDATE_DISPLAY);
	}

	/**
	 * The text view belongs to the UI thread, so the change is posted to the Handler; with no
	 * Handler or no activity nothing is shown.
	 */
	private void displayGameState(final String text){
		if(getHandler() != null)
			getHandler().post(new Runnable(){

				@Override
				public void run() {
					GinRummyGameActivity main = (GinRummyGameActivity)getContext();
					if(main != null){
						final TextView textView = (TextView)main.findViewById(R.id.txtGameState);
						textView.setText(text);
					}
				}
			});
	}

	/**
	 * Maps a state to its status text; states without a case leave the current text unchanged.
	 */
	private void displayGameState(int gameState){
		switch(gameState){

		case DEALING:
			displayGameState("Dealing");
			break;
		case PLAYER_TURN_START:
			displayGameState("Draw Card");
			break;
		case 	OPPONENT_TURN:
			displayGameState("Opponent Turn");
			break;
		case HAND_OVER:
			displayGameState("Hand Over");
			break;
		case 	PLAYER_TURN_DISCARD:
			displayGameState("Discard");
			break;
		// playerWon marks who knocked; with two AIs the player seat's name is the computer
		// player's.
		case KNOCK:
			if(playerWon) 
				if(getNumberOfPlayers() == 0)
					displayGameState(getComputerPlayer().getPlayerName() + " Knocking");
				else
					displayGameState(getPlayerName() + " Knocking");
			else
				displayGameState(getRummyOpponent().getPlayerName() + " Knocking");
			break;
		}
		
	}

	/**
	 * Draws the background bitmap 53 in high quality mode or a flat colour otherwise, then every
	 * holder in list order, so the floating pile added last stays on top. A failed frame is
	 * dropped, and the canvas is posted only when locking returned one.
	 */
	@Override
	protected void doDraw(){
		Canvas canvas = null;
		try {
			//Lock surface and get the canvas
			canvas = surfaceHolder.lockCanvas();

			synchronized (surfaceHolder) {				
				//draw background
				if(highQuality){
					Bitmap background = bitmapManager.get(53);
					canvas.drawBitmap(background,0,0, null);
				}else
					canvas.drawColor(BACKGROUND_COLOR);
				//Draw Game Objects
				for(AndroidGameObjectHolder aGo : gameObjectsList){
					aGo.draw(canvas,bitmapManager);
				}
			}
		} catch (Exception e) {
			//skip this frame
		} finally {
			if (canvas != null) {surfaceHolder.unlockCanvasAndPost(canvas);}
		}
	}

	/**
	 * Drains all queued touch events under the queue's lock. DOWN only shows a knock hint, MOVE
	 * picks up or drags a card, and UP drops the held card according to the current state.
	 */
	@Override
	protected void doTouch() {
		synchronized (touchQueue) {
			AndroidTouchEvent event = touchQueue.poll();		

			while(event != null){

				final int X = (int)event.getX();
				final int Y = (int)event.getY();

				if(event.getAction() == MotionEvent.ACTION_DOWN){

					// A touch on the knock pile with nothing held shows the knock hint, and only
					// during the discard phase.
					if(floatingPile.objectList.size() == 0 && knockDeck.contains(X, Y)){
						if(gameState == PLAYER_TURN_DISCARD)
							showToast(R.string.knock_toast, Toast.LENGTH_SHORT);
					}

				}else if(event.getAction() == MotionEvent.ACTION_MOVE){
					// A held card follows the finger, centred across and with its bottom edge at
					// the touch point.
					if(floatingPile.objectList.size() > 0){
						floatingPile.objectList.get(0).place(X-cardWidth/2, Y-cardHieght);
					}
					else 
						switch (getGameState()) {
						// In the draw phase any holder except the opponent's hand and the floating
						// pile can give up the touched card: deck, discard pile, knock pile or the
						// player's own hand.
						case PLAYER_TURN_START:{

							for(AndroidGameObjectHolder go : gameObjectsList){

								if(!go.equals(opponentHand) && !go.equals(floatingPile) && go.contains(X, Y) ){
									AndroidGameObject touchedObject = go.touchedObject(X, Y);
									AndroidGameObject removedCard = go.remove(touchedObject);
									if(removedCard != null){
										floatingPile.add(removedCard,null);
										getSoundManager().play(1);
									
										// Only a card taken from the discard pile while passing is
										// off is remembered; any other pickup clears the memory.
										if(allowPassing == false && go.equals(discardDeck))
											lastCardFromDiscard = removedCard;
										else
											lastCardFromDiscard = null;
										// The pickup time feeds the 200 ms check on release, so a
										// tap that picks up and drops almost at once does not
										// discard.
										lastPickupTime = System.currentTimeMillis();
									}
								}								
							}
						}
						break;
						case PLAYER_TURN_DISCARD:
							if(playerHand.contains(X, Y)){
								floatingPile.add(playerHand.remove(playerHand.touchedObject(X, Y)), null);
								floatingPile.objectList.get(0).dstAngle = 0;
								
								getSoundManager().play(1);
							}
							break;
						// During the discard delay the player may take back the card just
						// discarded: the pending OPPONENT_TURN runnable is cancelled and the game
						// returns to the discard phase.
						case PLAYER_DISCARD_DELAY:
							if(discardDeck.contains(X, Y)){
								AndroidGameObject removedCard = discardDeck.remove(discardDeck.touchedObject(X, Y));
								if(removedCard != null){
									getHandler().removeCallbacks(runnable);
									floatingPile.add(removedCard, null);
									floatingPile.objectList.get(0).dstAngle = 0;
									
									getSoundManager().play(1);
									setGameState(PLAYER_TURN_DISCARD);
								}								
							}						
							break;
						case EXAMINATION_MODE:
							// The search keeps assigning, so among holders under the finger the
							// last one in gameObjectsList wins; once chosen, that card keeps
							// following the finger until release.
							if(examinedObject == null){
								for(AndroidGameObjectHolder objectHolder : gameObjectsList){
									if(objectHolder.size() > 0 && objectHolder.contains(X, Y))
										examinedObject = objectHolder.touchedObject(X, Y);
								}
							}
							if(examinedObject != null)
								examinedObject.place(X - cardWidth/2, Y - cardHieght/2);
						default:
							break;
						}

				}else if(event.getAction() == MotionEvent.ACTION_UP ){
					examinedObject = null;
					// Nothing happens on release while no card is held or the hand is over.
					if(getGameState() != HAND_OVER && floatingPile.objectList.size() > 0)
						switch (getGameState()) {
						case PLAYER_TURN_START:
							AndroidGameObject tObject;

							// Dropped onto a card in the hand, it is inserted at that spot;
							// reaching 11 cards moves to the discard phase. The return exits
							// doTouch, so any remaining events stay queued for the next call.
							if( (tObject = playerHand.intersects(floatingPile.objectList.get(0))) != null){
								playerHand.add(floatingPile.remove(floatingPile.objectList.get(0)) , tObject);
								if(playerHand.size() > 10)setGameState(PLAYER_TURN_DISCARD);
								return;
							}
							else if(playerHand.size()==10 && discardDeck.contains(floatingPile.objectList.get(0)) && System.currentTimeMillis() - lastPickupTime > 200){
								final AndroidGameObject discardCard = floatingPile.objectList.get(0);
								discardDeck.add(floatingPile.remove(discardCard),null);
								// Throwing back the card just taken from the discard leaves it on
								// the pile with a warning and the state unchanged, so the player
								// still has to draw.
								if(discardCard.equals(lastCardFromDiscard))
									showToast("Passing not allowed.", Toast.LENGTH_SHORT);
								else
									setGameState(PLAYER_DISCARD_DELAY);
							}
							else{
								playerHand.add(floatingPile.remove(floatingPile.objectList.get(0)) , null);
								if(playerHand.size() > 10)setGameState(PLAYER_TURN_DISCARD);	
							}
							break;

						case PLAYER_TURN_DISCARD:

							// The insertion point is found before the card leaves the floating
							// pile, for the case where it goes back into the hand.
							final AndroidGameObject handIntersect = playerHand.intersects(floatingPile.objectList.get(0));
							if( discardDeck.contains(floatingPile.objectList.get(0))){
								final AndroidGameObject discardedCard = floatingPile.objectList.get(0);
								if(discardedCard.equals(lastCardFromDiscard)){
									showToast("Passing is Not Allowed:\nPlease discard a different card.", Toast.LENGTH_SHORT);
									playerHand.add(floatingPile.remove(discardedCard), null);									
								}
								else {
									discardDeck.add(floatingPile.remove(discardedCard),null);
									setGameState(PLAYER_DISCARD_DELAY);
								}
							}else if(knockDeck.contains(floatingPile.objectList.get(0))){
								knockDeck.add(floatingPile.remove(floatingPile.objectList.get(0)), null);
								playerWon = true;
								setGameState(KNOCK);
							}else playerHand.add(floatingPile.remove(floatingPile.objectList.get(0)), handIntersect);
							break;
						default:
							break;
						}
				}

				event = touchQueue.poll();
			}
		}



	}

	/**
	 * Deals while in DEALING, then runs every queued action, then advances each holder's animation
	 * by elapsedTime.
	 */
	@Override
	protected void doUpdate(long elapsedTime) {

		if(getGameState() == DEALING)
			deal(elapsedTime);

		for(Integer action = actionQueue.poll(); action != null; action = actionQueue.poll()){
			// Actions act on the opponent's hand during OPPONENT_TURN and on the player's hand in
			// every other state, so an AI's draw or discard must arrive while the state still
			// shows its turn.
			GinRummyHand actionHand = opponentHand;
			GinRummyOpponent actionOpponent = rummyOpponent;
			
			if(getGameState() != OPPONENT_TURN)
			{
				actionHand = playerHand;
				actionOpponent = computerPlayer;
			}
			switch (action) {
			// After a draw the AI's playTurn is called again so it can go on to discard or knock
			// with 11 cards.
			case DRAW_CARD:
				gameDeck.deal(actionHand);
				actionOpponent.playTurn();
				break;
			case DRAW_DISCARD:
				discardDeck.deal(actionHand);
				actionOpponent.playTurn();
				break;
			case UPDATE_DISPLAY:
				updateDisplay();
				break;
			// opponentDiscard was stored by discard or knock before the code was queued.
			case DISCARD:
				discardDeck.add(actionHand.remove(opponentDiscard), null);
				break;
			case FINISH_TURN:
				//check for gin
				if(!checkForGin(true)){
					//do next turn
					actionHand.sortCards(2);
					if(numberOfPlayers == 0){
							
							if(getGameState() != OPPONENT_TURN)
								setGameState(OPPONENT_TURN);
							else 
								setGameState(PLAYER_TURN_START);
							
					}else setGameState(PLAYER_TURN_START);
							
				}else{
					setGameState(HAND_OVER);
				}
				break;
			case END_GAME:
				endGame(false);
				break;
			case END_GAME_HOME:
				endGame(true);
				break;
			case SORT_PLAYER_HAND_1:
				updateDisplay();
				playerHand.sortCards(0);
				break;
			case SORT_PLAYER_HAND_2:
				updateDisplay();
				playerHand.sortCards(1);
				break;
			case SORT_PLAYER_HAND_3:
				updateDisplay();
				playerHand.sortCards(2);
				break;
			case SORT_PLAYER_HAND_4:
				updateDisplay();
				playerHand.sortCards(3);
				break;
			// A queued HAND_OVER starts a fresh deal through doSetup; the HAND_OVER state itself
			// is handled in setGameState.
			case HAND_OVER:
				doSetup();
				break;
			// Moves the AI's knock card to the knock pile, then scores through the KNOCK state.
			case KNOCK:
				knockDeck.add(actionHand.remove(opponentDiscard),null);
				setGameState(KNOCK);
				break;
			case DISPLAY_SCORE_CARD:
				showDialog(DIALOG_SCORE_CARD);
				break;
			case NEXT_TOURNAMENT_OPPONENT:
				nextTournamentOpponent();
				break;
			case REMATCH:
				updateRatings();
				rematch = true;
				startRematch();			
				break;
			// opponent -1 lets nextTournamentOpponent step to opponent 0, restarting the
			// tournament from the first AI.
			case NEW_TOURNOMENT:
				updateRatings();
				opponent = -1;
				rematch = false;
				nextTournamentOpponent();
				break;
			case END_HAND:
				endHand();
				break;
			case DIALOG_END_ROUND:
				showTournamentEndRoundDialog();
				break;
			case DIALOG_END_TOURAMENT:
				showEndTounamentDialog(true);
				break;
			case DIALOG_END_TOURAMENT_LOST:
				showEndTounamentDialog(false);
				break;
			case DIALOG_END_HAND:
				showEndOfHandDialog();
				break;
			case DIALOG_END_GAME:
				showEndOfGameDialog();
				break;
			case DIALOG_END_GAME_BONUS:
				showEndOfBonusGameDialog();
				break;
			case DIALOG_SCORE_CARD:
				showScoreCard();
				break;
			case START_EXAMINATION_MODE:
				setGameState(EXAMINATION_MODE);
				break;
			case END_EXAMINATION_MODE:
				endExaminationMode();
				break;
			default:
				break;
			}
		}
		
		for(AndroidGameObjectHolder go : gameObjectsList){
			go.update(elapsedTime);
		}
	}
	/* (non-Javadoc)
	 * @see com.telvorix.ginrummy.AndroidGame#setGameState(int)
	 */
	@Override
	public void setGameState(int gameState) {
		
		// Stores the state and updates the status text, then runs that state's side effects;
		// several cases start the next step themselves, so one call can cascade through further
		// states.
		super.setGameState(gameState);
		displayGameState(gameState);
		
		switch (gameState) {
		case DEALING:
			displayGameState("Dealing");
			getSoundManager().play(5);
			dealDelay = 0;
			break;
		// autoSort sorts with mode 2 at the start of each discard phase, and a computer-played
		// hand is told to act.
		case PLAYER_TURN_DISCARD:
			if(autoSort)
				actionQueue.add(SORT_PLAYER_HAND_3);
			if(numberOfPlayers == 0)
				getComputerPlayer().playTurn();
			break;
		case OPPONENT_TURN:
			// Gin is checked and scored before the opponent moves. With more than 2 cards left, an
			// opponent already holding 11 cards is asked to discard, otherwise it is offered the
			// top discard; at 2 cards or fewer the hand ends without a score.
			if(!checkForGin(true)){
				if(gameDeck.size() > 2)
					if(opponentHand.size() > 10){
						getRummyOpponent().playTurn();
					}else
						getRummyOpponent().playTurn(discardDeck.objectList.get(discardDeck.size()-1));
				else{
					//hand over no score
					redeal();
				}
			}
			else
				setGameState(HAND_OVER);
			break;
		case PLAYER_DISCARD_DELAY:
			// The pending switch to OPPONENT_TURN is kept in runnable so a pickup in doTouch or
			// onPause can cancel it.
			runnable = new Runnable(){
				
				@Override
				public void run() {
					setGameState(OPPONENT_TURN);			
				}
			};

			getHandler().postDelayed(runnable, discardDelay);
			break;
		case PLAYER_TURN_START:
			if(numberOfPlayers == 0)
				getComputerPlayer().playTurn(discardDeck.objectList.get(discardDeck.size()-1));
			break;
		case KNOCK:
			doKnock();
			break;
		// Reveals and sorts the opponent's hand. With two AIs the hand ends at once; otherwise a
		// total of 100 on either side opens the match dialog (plain for SIMPLE_MATCH, with bonuses
		// for other styles) and anything less opens the end-of-hand dialog.
		case HAND_OVER:
			opponentHand.setShowHand(true);
			opponentHand.sortCards(3);
			if(numberOfPlayers == 0){
				endHand();
			}else{
				if(getPlayerTotalScore() >= WINNING_SCORE || getOpponentTotalScore() >= WINNING_SCORE)
					if(getGameStyle() == SIMPLE_MATCH)
						showDialog(DIALOG_END_GAME);
					else
						showDialog(DIALOG_END_GAME_BONUS);	
				else
					showDialog(DIALOG_END_HAND);
			}
			break;
		case EXAMINATION_MODE:
			displayGameState("Examination Mode");
			doExaminationMode();
			break;
		default:
			break;
		}
		
		// Every state but examination mode is remembered, so endExaminationMode can return to the
		// state examination interrupted.
		if(gameState != GinRummyGame.EXAMINATION_MODE)
			lastState = gameState;
	}

	

	/**
	 * Shows both hands sorted with mode 3, spreads the deck and discard pile, applies lay-offs for
	 * display, then tells the activity on the UI thread.
	 */
	private void doExaminationMode() {
		
		opponentHand.setShowHand(true);
		opponentHand.sortCards(3);
		playerHand.sortCards(3);
		gameDeck.setExainationMode(true);
		discardDeck.setExainationMode(true);
		moveLaidOffCards();
		
		getHandler().post(new Runnable(){

			@Override
			public void run() {
				((GinRummyGameActivity)getContext()).startExamineMode();
				
			}
			
		});
		
	}

	/**
	 * Picks the side that scored this hand: the player when the player's entry is positive,
	 * otherwise the opponent's entry. A gin gets no lay-offs. For an underknock the scoring side
	 * is the defender, so the hands are swapped to make winnerHand the knocker again.
	 */
	private void moveLaidOffCards(){
		GinRummyScore ginRummyScore = playerScore.get(game).get(hand);
		GinRummyHand winnerHand, loserHand;
		boolean lessPoints;
		if(ginRummyScore.score > 0){
			winnerHand = playerHand;
			loserHand = opponentHand;
			lessPoints = (ginRummyScore.result == GinRummyGame.PLAYER_GIN)?false:true;
		}else{
			winnerHand = opponentHand;
			loserHand = playerHand;
			ginRummyScore = opponentScore.get(game).get(hand);
			lessPoints = (ginRummyScore.result == GinRummyGame.PLAYER_GIN)?false:true;
		}
		if(ginRummyScore.result == GinRummyGame.PLAYER_UNDERKNOCKED){
			final GinRummyHand tempHand = winnerHand;
			winnerHand = loserHand;
			loserHand = tempHand;
		}
		if(lessPoints){
			RummyHand rWinnerHand = new RummyHand(winnerHand);
			RummyHand rLoserHand = new RummyHand(loserHand);
			// Example: a knock scoring 12 with knocker deadwood 5 and defender 20 gives 5 - 20 =
			// -15, below 12, so the defender's hand is passed to addHand and setLaidOff.
			boolean layOffLowEnough = (rWinnerHand.value() - rLoserHand.value() < ginRummyScore.score)?true:false;
			if(layOffLowEnough){
				rWinnerHand.addHand(loserHand);
				rWinnerHand.setLaidOff(loserHand);
			}
		}
	}	
	
	/**
	 * Queued rather than run directly so the hands change only on the game loop.
	 */
	public void turnOffExamineMode(){
		addAction(END_EXAMINATION_MODE);
	}
	
	/**
	 * Restores hidden cards, sort order, highlights, angles and pile positions. gameState is
	 * assigned directly so the restored state's side effects, such as scoring or opening a dialog,
	 * do not run again; the saved dialog is reopened instead.
	 */
	private void endExaminationMode() {
		opponentHand.setShowHand(false);
		opponentHand.sortCards(2);
		opponentHand.clearHighLights();
		
		gameDeck.setExainationMode(false);
		discardDeck.setExainationMode(false);
		
		playerHand.sortCards(2);
		playerHand.clearHighLights();
		
		for(AndroidGameObject go : opponentHand.objectList){
			go.dstAngle = 0;
		}
		
		for(AndroidGameObject go : gameDeck.objectList){
			go.move(gameDeck.xPos, gameDeck.yPos);;
		}
		
		for(AndroidGameObject go : discardDeck.objectList){
			go.move(discardDeck.xPos, discardDeck.yPos);
		}
		for(AndroidGameObject go : knockDeck.objectList){
			go.move(knockDeck.xPos, knockDeck.yPos);
		}
		gameState = lastState;
		showDialog(savedDialog);
	}
	
	public void turnOnExamineMode(){
		addAction(START_EXAMINATION_MODE);
	}
	
	/**
	 * Called after the end-of-hand or match dialog closes, and directly from setGameState when two
	 * AIs play. Traditional and simple styles always go to the next hand here; their match end is
	 * handled by END_GAME from the match dialogs.
	 */
	private void endHand() {
		switch(getGameStyle()){
		case TRADITIONAL_MATCH:
			doNextHand();
			break;
		case SIMPLE_MATCH:
			doNextHand();
			break;

		case TOURNAMENT:
			if(getPlayerTotalScore() >= WINNING_SCORE || getOpponentTotalScore() >= WINNING_SCORE){
				if(getPlayerTotalScore() < WINNING_SCORE){
					showDialog(DIALOG_END_TOURAMENT_LOST);
				}
				else{
					//4 is the last opponent of the tournament
					boolean lastAI = (opponent == 4)?true:false;
					// After the last opponent the dialog's rematch, new tournament or home
					// updates the ratings, so only an earlier round updates them here.
					if(lastAI)
						showDialog(DIALOG_END_TOURAMENT);
					else{
						updateRatings();
						showDialog(DIALOG_END_ROUND);
					}
				}
			}else{
				doNextHand();
			}
			break;
		case AI_MATCH:
			// AI matches run on: the losing seat takes the next AI index, wrapping 4 to 0 and
			// skipping any AI whose name matches the other seat. Example: with the opponent at 2
			// beaten, it becomes 3, or 4 if AI 3 shares the computer player's name.
			if(getPlayerTotalScore() >= WINNING_SCORE || getOpponentTotalScore() >= WINNING_SCORE){
				updateRatings();
				
				if(playerWon){
					int curr = getOpponent()+1;
					if(curr >= 5)
						curr = 0;
					setOpponent(curr);

					setRummyOpponent(returnOpponent());
					
					//checks to make sure that the rummyOpponent and computerPlayer are different AIs
					while(rummyOpponent.getPlayerName().equals(computerPlayer.getPlayerName())){
						curr = curr + 1;
						if(curr >= 5)
							curr = 0;
						setOpponent(curr);
						setRummyOpponent(returnOpponent());
					}
				}
				else{
					int curr = getComputerOpponent()+1;
					if(curr >= 5)
						curr = 0;
					setComputerOpponent(curr);
					setComputerPlayer(AIFactory.getAIGinRummyOpponent(curr, GinRummyGame.this));
					//checks to make sure that the rummyOpponent and computerPlayer are different AIs
					while(rummyOpponent.getPlayerName().equals(computerPlayer.getPlayerName())){
						curr = curr + 1;
						if(curr >= 5)
							curr = 0;
						setComputerOpponent(curr);
						setComputerPlayer(AIFactory.getAIGinRummyOpponent(curr, GinRummyGame.this));
					}
					getComputerPlayer().setHand(playerHand);
					setPlayerName(getComputerPlayer().getPlayerName());
					setPlayerRating(getComputerPlayer().getRating());
				}
				
				// Newly created AIs get the last speed slider value; -1 means none was set.
				if(lastSpeedChange != -1)
					setSpeed(lastSpeedChange);
				
				nextGame();
			}else{
				doNextHand();
			}
			break;
		default:
			doNextHand();
			break;
		}

	}
	/**
	 * Opponents run 0 to 4; beating opponent 4 ends the game and closes the activity.
	 */
	private void nextTournamentOpponent() {
		//4 is the last opponent of the tournament
		if(getOpponent() < 4){
			setOpponent(getOpponent()+1);
			setRummyOpponent(returnOpponent());
			nextGame();
		}else
			endGame(true);
	}

	/**
	 * A rematch keeps the same opponent and only starts a new game.
	 */
	private void startRematch() {
		nextGame();
	}

	/**
	 * Both sides get a RatingCalc with K 32 and the other's rating; the player scores 1 only when
	 * the player's match total is strictly higher, so a tie counts as a loss. The new ratings are
	 * stored, shown, and the game is recorded.
	 */
	private void updateRatings() {
		RatingCalc player = new RatingCalc();
		RatingCalc opponent = new RatingCalc();
		opponent.setK(32);
		player.setK(32);
		player.setRating(getPlayerRating());
		opponent.setRating(getRummyOpponent().getRating());
		
		opponent.addOpponent(getPlayerRating());
		player.addOpponent(getRummyOpponent().getRating());
		
		if(getPlayerTotalMatchScore() > getOpponentTotalMatchScore()){
			player.setScore((float)1);
			opponent.setScore((float)0);
		}else{
			player.setScore((float)0);
			opponent.setScore((float)1);
		}

		setPlayerRating(player.newRating());
		getRummyOpponent().setRating(opponent.newRating());

		displayScores();
		setOpponentHeader(getRummyOpponent());
		
		recordGame();
	}
	
	/**
	 * Example for a non-simple style: opponent total 110 from 4 scoring hands while the player has
	 * 0 gives 110 + 100 + 100 + 100 = 410.
	 */
	private int getOpponentTotalMatchScore() {
		final int opponentTotalScore = getOpponentTotalScore();
		int total = opponentTotalScore;
		// SIMPLE_MATCH uses raw totals. Other styles add GAME_BONUS from WINNING_SCORE on, BOX_BONUS
		// per scoring hand and SHUTOUT_BONUS when the other side has 0.
		if(gameStyle != SIMPLE_MATCH){
			if(opponentTotalScore >= WINNING_SCORE)
				total += GAME_BONUS;
			total += getBoxBonus(opponentScore);
			if(getPlayerTotalScore() == 0)
				total += SHUTOUT_BONUS;
		}
		return total;
	}

	/**
	 * Mirror of the opponent's match total, with GAME_BONUS, BOX_BONUS and SHUTOUT_BONUS applied
	 * the same way.
	 */
	private int getPlayerTotalMatchScore() {
		int total = getPlayerTotalScore();
		if(gameStyle != SIMPLE_MATCH){
			if(total >= WINNING_SCORE)
				total += GAME_BONUS;
			total += getBoxBonus(playerScore);
			if(getOpponentTotalScore() == 0)
				total += SHUTOUT_BONUS;
		}
		return total;
	}

	/**
	 * Appends a new game's lists before reading get(game), so index game stays valid, then queues
	 * a deal.
	 */
	private void nextGame() {
		game++;
		
		playerScore.add(new ArrayList<GinRummyScore>());
		opponentScore.add(new ArrayList<GinRummyScore>());
		
		setHand(0);
		playerScore.get(game).add(new GinRummyScore());
		opponentScore.get(game).add(new GinRummyScore());

		displayScores();
		actionQueue.add(HAND_OVER);
	}
	/**
	 * Ratings are updated first, and the state is set to 0 so no turn logic runs while the
	 * activity finishes or builds a new game.
	 */
	private void endGame(boolean goHome) {
		updateRatings();
		setGameState(0);
		final GinRummyGameActivity ginRummyGameActivity = (GinRummyGameActivity)getContext();
		if(goHome)
			ginRummyGameActivity.finish();
		else
			getHandler().post(new Runnable(){

				@Override
				public void run() {
					ginRummyGameActivity.createNewGame();		
				}
			});
	}
	
	/**
	 * The finished hand is recorded before the index moves, because recordHand reads the current
	 * entry; the fresh entries keep get(game).get(hand) valid before the next deal is queued.
	 */
	private void doNextHand(){

		recordHand();
		setHand(getHand() + 1);
		
		playerScore.get(game).add(new GinRummyScore());
		opponentScore.get(game).add(new GinRummyScore());

		actionQueue.add(HAND_OVER);
	}
	
	/**
	 * The hand's winner is the side with the higher hand score, ties going to the opponent.
	 * Example: an opponent underknock stores 3 in the opponent's entry, and 3 + 3 = 6 is
	 * OPPONENT_UNDERKNOCKED. Values are copied into finals because the write runs later on the
	 * Handler.
	 */
	private void recordHand() {
		final GinRummyGameActivity activity = (GinRummyGameActivity) getContext();
		final long gameIdCopy = gameID;
		
		final int playerScore = getPlayerScore();
		final int opponentScore = getOpponentScore();
		
		int addToResult = 0;
		GinRummyScore handResult;
		
		if(playerScore > opponentScore)
			handResult = this.playerScore.get(game).get(hand);
		else{
			handResult = this.opponentScore.get(game).get(hand);
			addToResult = 3;
		}
		
		final int result = handResult.result + addToResult;
		final int handNumber = hand;
		Runnable recordHand = new Runnable(){

			@Override
			public void run() {
				if(activity != null)
					activity.addHandToDatabase(gameIdCopy, playerScore, opponentScore, result, handNumber);
				
			}
			
		};
		
		getHandler().post(recordHand);
	}

	/**
	 * Rating values are read after updateRatings has set them. The game row is posted before the
	 * final hand row and before the activity is asked for a game ID, and Handler posts run in that
	 * order.
	 */
	private void recordGame(){
		final GinRummyGameActivity activity = (GinRummyGameActivity) getContext();
		final int playerMatchScore = getPlayerTotalMatchScore();
		final int opponentMatchScore =getOpponentTotalMatchScore();
		
		//1 = game won, 2 = game lost
		int gameResult;
		if(playerMatchScore > opponentMatchScore)
			gameResult = 1;
		else
			gameResult = 2;
		
		final int result = gameResult;
		final String playerNameCopy = getPlayerName();
		final String opponentNameCopy = getRummyOpponent().getPlayerName();
		final int playerRatingCopy = getPlayerRating();
		final int opponentRating = getRummyOpponent().getRating();
		final long currentTimeMillis = System.currentTimeMillis();
		
		Runnable recordGame = new Runnable(){

			@Override
			public void run() {
				if(activity != null)
					activity.addGameToDatabase(gameID, gameStyle, playerNameCopy, opponentNameCopy, playerMatchScore, opponentMatchScore, result, playerRatingCopy, opponentRating, currentTimeMillis);
			}
			
		};

		getHandler().post(recordGame);
		recordHand();
		getGameID();
	}
	/**
	 * player is the knocking hand and opponent the defending one, chosen by playerWon. Deadwood up
	 * to 10 may knock. Gin takes precedence over the knock score, and a knock value of 0 or below
	 * is an underknock.
	 */
	private void doKnock() {
		GinRummyHand player, opponent;

		player = playerHand;
		opponent = opponentHand;
		if(!playerWon){
			opponent = playerHand;
			player = opponentHand;
		}

		RummyHand rummyHand = new RummyHand(player);
		if(rummyHand.value() < 11){
			if(!checkForGin(true)){//check for gin
				int score = rummyHand.addHand(opponent).knockValue();
				if(score > 0){
					if(playerWon){
						setPlayerScore(getPlayerScore() + score);
						playerScore.get(game).get(hand).result = GinRummyGame.PLAYER_KNOCKED;
					}else{
						setOpponentScore(getOpponentScore() + score);
						opponentScore.get(game).get(hand).result = GinRummyGame.PLAYER_KNOCKED;
					}
				}else{//underknock
					if(playerWon){
						setOpponentScore(getOpponentScore() + Math.abs(score) + UNDERKNOCK_SCORE);
						opponentScore.get(game).get(hand).result = GinRummyGame.PLAYER_UNDERKNOCKED;
						playerWon = false;
					}else{
						setPlayerScore(getPlayerScore() + Math.abs(score) + UNDERKNOCK_SCORE);
						playerScore.get(game).get(hand).result = GinRummyGame.PLAYER_UNDERKNOCKED;
						playerWon = true;
					}
				}
				setGameState(HAND_OVER);
			}
			else{
				//somebody got gin
				setGameState(HAND_OVER);
			}
		}else{
			// Deadwood of 11 or more cancels the knock: the card returns to the knocker's hand and
			// play goes back to the discard phase.
			player.add(knockDeck.remove(knockDeck.objectList.get(0)));
			showToast("You must have less than 10 points to Knock.", Toast.LENGTH_SHORT);
			setGameState(PLAYER_TURN_DISCARD);
		}

	}
	/**
	 * Ends the hand without scoring by queuing a fresh deal; the current score entries stay as
	 * they are.
	 */
	private void redeal(){
		showToast("Down to last 2 cards. Hand Over", Toast.LENGTH_SHORT);
		actionQueue.add(HAND_OVER);
	}
	/**
	 * checks player or opponent hand for Gin and adds appropriate score 
	 * @return true if either hand has gin
	 */
	private boolean checkForGin(boolean addScore) {
		// The player is checked first, and gin needs exactly 10 cards with deadwood 0. Example: an
		// opponent holding 18 deadwood gives the player 25 + 18 = 43. With addScore false only
		// playerWon changes.
		boolean gin = false;
		RummyHand rummyHand = new RummyHand(playerHand);
		RummyHand opponentRummyHand = new RummyHand(opponentHand);

		//check player hand
		if(playerHand.size() == 10 && rummyHand.value() == 0){
			gin = true;
			int score = opponentRummyHand.value();
			if(addScore){
				setPlayerScore(getPlayerScore() + GIN_SCORE +score );
				playerScore.get(game).get(hand).result = GinRummyGame.PLAYER_GIN;
			}
			playerWon = true;
		}else
			//check opponent hand
			if(opponentHand.size() == 10 && opponentRummyHand.value() == 0){
				gin = true;
				int score = rummyHand.value();
				if(addScore){
					setOpponentScore(getOpponentScore() + GIN_SCORE + score);
					opponentScore.get(game).get(hand).result = GinRummyGame.PLAYER_GIN;

				}
				playerWon = false;
			}
		if(isShowDeadwood())
			actionQueue.add(UPDATE_DISPLAY);
		return gin;
	}

	
	/**
	 * The game thread stops first. Leaving examination mode is only queued, the AI and sound
	 * threads are ended, and a pending discard delay is cancelled and replaced at once by the
	 * opponent's turn so the turn is not lost.
	 */
	@Override
	public void onPause() {
		endThread(this);
		
		if(getGameState() == EXAMINATION_MODE)
			turnOffExamineMode();
		
		endThread(rummyOpponent);
		endThread(computerPlayer);
		endThread(soundManager);
		if(numberOfPlayers == 0)
			setGameState(0);
		
		if(gameState == PLAYER_DISCARD_DELAY){
			getHandler().removeCallbacks(runnable);
			setGameState(OPPONENT_TURN);
		}
			
		super.onPause();
		
	}
	

	
	/**
	 * Choices 0 to 3 queue the matching sort code; any other value is ignored.
	 */
	public void sortPlayerHand(int choice){
		switch (choice) {
		case 0:
			actionQueue.add(SORT_PLAYER_HAND_1);
			break;
		case 1:
			actionQueue.add(SORT_PLAYER_HAND_2);
			break;
		case 2:
			actionQueue.add(SORT_PLAYER_HAND_3);
			break;
		case 3:
			actionQueue.add(SORT_PLAYER_HAND_4);
			break;

		default:
			break;
		}
	}

	@Override
	public int getGameState() {
		return gameState;
	}
	/**
	 * drawCard and drawDiscard only queue codes; the card moves in doUpdate to whichever hand
	 * matches the state at that time.
	 */
	public void drawCard() {
		actionQueue.add(DRAW_CARD);
	}
	public void drawDiscard() {
		actionQueue.add(DRAW_DISCARD);
	}
	/**
	 * DISCARD and FINISH_TURN are queued together so the card leaves the hand before the gin check
	 * and turn change run.
	 */
	public void discard(AndroidGameObject card){
		opponentDiscard = card;
		actionQueue.add(DISCARD);
		actionQueue.add(FINISH_TURN);

	}
	/**
	 * Marks the knocker: with two AIs a knock outside OPPONENT_TURN comes from the player seat,
	 * otherwise from the opponent.
	 */
	public void knock(AndroidGameObject card){
		playerWon = false;
		if(getNumberOfPlayers() == 0 && getGameState() != OPPONENT_TURN)
			playerWon = true;
		opponentDiscard = card;
		actionQueue.add(KNOCK);

	}
	public void finishTurn(){
		actionQueue.add(FINISH_TURN);
	}
	
	/**
	 * The old opponent's thread is stopped before the new one starts, so only one runs at a time.
	 */
	private void setRummyOpponent(GinRummyOpponent rummyOpponent){
		if(this.rummyOpponent != null)
			this.rummyOpponent.stopThread();
		this.rummyOpponent = rummyOpponent;
		rummyOpponent.startThread();
		setOpponentHeader(rummyOpponent);
	}
	
	/**
	 * View changes are posted to the UI thread; a missing view only prints a stack trace.
	 */
	private void setOpponentHeader(final GinRummyOpponent rummyOpponent){
		final GinRummyGameActivity activity = (GinRummyGameActivity) getContext();
		if(rummyOpponent != null && activity != null){
			getHandler().post(new Runnable(){

				@Override
				public void run() {
					try {
					((TextView)activity.findViewById(R.id.TextOpponentName)).setText(rummyOpponent.getPlayerName());
					activity.findViewById(R.id.ImageAvatar).setBackgroundResource(rummyOpponent.getAvatar());
					((TextView)activity.findViewById(R.id.TextOpponentLevel)).setText(rummyOpponent.getLevel());
					((TextView)activity.findViewById(R.id.TextOpponentRating)).setText("Rating: "+ Integer.toString(rummyOpponent.getRating()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}
	}
	/**
	 * Settings are reread on every resume, and the current hand's scores are set again, which also
	 * queues a refresh. Sound stays off when two AIs play, and autoSort is on only when the sort
	 * setting is 3.
	 */
	@Override
	public void onResume() {
		super.onResume();
		displayGameState(getGameState());
		
		setName("GinRummy Game");

		if(rummyOpponent != null){
			setOpponentHeader(rummyOpponent);
			setPlayerScore(playerScore.get(game).get(hand).score);
			setOpponentScore(opponentScore.get(game).get(hand).score);

		}
		if(getNumberOfPlayers() == 0)
			getSoundManager().setUseSound(false);
		else
			getSoundManager().setUseSound(GameSettings.getSoundSetting(getContext()));
		setShowDeadwood(GameSettings.getDeadwoodSetting(getContext()));
		allowPassing = GameSettings.getPassingSetting(getContext());
		autoSort = (GameSettings.getSort(getContext())==3);
		discardDelay = GameSettings.getDiscardDelay(getContext());
		if(numberOfPlayers != 0){
			setPlayerName(GameSettings.getUserName(getContext()));
			setPlayerRating(GameSettings.getPlayerRating(getContext()));
		}
		highQuality = GameSettings.getHighQualitySetting(getContext());
		if(playerHand != null)
			playerHand.setAngleCards(highQuality);
		if(opponentHand != null)
			opponentHand.setAngleCards(highQuality);
		
		actionQueue.add(UPDATE_DISPLAY);

	}
	
	/**
	 * Numbers and strings are computed on the game loop and only the view writes are posted.
	 * Deadwood is counted only for hands of 10 or 11 cards and shown as 0 otherwise.
	 */
	private void updateDisplay() {
		final Handler h = getHandler();
		final GinRummyGameActivity activity = (GinRummyGameActivity)getContext();
		final GinRummyOpponent opponent = getRummyOpponent();
		final String opponentTotalScore = Integer.toString(getOpponentTotalScore());
		final String playerTotalScore = Integer.toString(getPlayerTotalScore());
		int pdc = 0;
		int opdc = 0;
		
		if(playerHand != null && playerHand.size() > 9)
			pdc = new RummyHand(playerHand).value();
		
		if(opponentHand != null && opponentHand.size() > 9)
			opdc = new RummyHand(opponentHand).value();
		
		
		if(h != null && activity != null){
		
		final int playerDeadwoodCount = pdc;
		final int opponentDeadwoodCount = opdc;
		
		h.post(new Runnable() {

			public void run() {
					
					//fill player info
					if(activity != null){
						((TextView) activity.findViewById(R.id.TextPlayerRating)).setText("Rating: "+Integer.toString(playerRating));
						((TextView) activity.findViewById(R.id.TextPlayerName)).setText(playerName);
						activity.displayHand(hand+1);
						((TextView) activity.findViewById(R.id.TextPlayerScore)).setText("Score: " + playerTotalScore);
						if(opponent != null)
							((TextView) activity.findViewById(R.id.TextOpponentScore)).setText("Score: "+ opponentTotalScore);
						
						if(isShowDeadwood()){
							((TextView) activity.findViewById(R.id.txtDeadwoodCount)).setText("Deadwood count: "+Integer.toString(playerDeadwoodCount));
							((TextView) activity.findViewById(R.id.txtOpponentDeadwoodCount)).setText("Deadwood count: "+Integer.toString(opponentDeadwoodCount));
						}
					}
			}
		});
		}

	}
	/* (non-Javadoc)
	 * @see com.telvorix.ginrummy.AndroidGame#setHandler(android.os.Handler)
	 */
	@Override
	public void setHandler(Handler handler) {
		// A refresh is queued because display posts need this Handler.
		super.setHandler(handler);
		actionQueue.add(UPDATE_DISPLAY);
	}


	/**
	 * @return the rummyOpponent
	 */
	public GinRummyOpponent getRummyOpponent() {
		return rummyOpponent;
	}

	/**
	 * @return the opponentScore
	 */
	public int getOpponentScore() {
		// Score of the current hand only; getOpponentTotalScore sums the current game.
		return opponentScore.get(game).get(hand).score;
	}

	/**
	 * @param opponentScore the opponentScore to set
	 */
	private void setOpponentScore(int opponentScore) {
		this.opponentScore.get(game).get(hand).score = opponentScore;
		actionQueue.add(UPDATE_DISPLAY);
	}

	/**
	 * @param playerScore the playerScore to set
	 */
	public void setPlayerScore(int playerScore) {
		this.playerScore.get(game).get(hand).score = playerScore;
		actionQueue.add(UPDATE_DISPLAY);
	}

	/**
	 * @return the playerScore
	 */
	public int getPlayerScore() {
		return playerScore.get(game).get(hand).score;
	}

	/**
	 * Sums every hand of the current game; earlier games are not included.
	 */
	private int getOpponentTotalScore(){
		int sum = 0;
		
		for(GinRummyScore i : this.opponentScore.get(game))
			sum += i.score;
		
		return sum;
	}
	private int getPlayerTotalScore(){
		int sum = 0;
		
		for(GinRummyScore i : this.playerScore.get(game))
			sum += i.score;
		
		return sum;
	}
	
	/**
	 * The score card is left out of lastDialog and savedDialog so examination mode reopens the
	 * real end-of-hand or match dialog; the code itself is queued and routed in doUpdate.
	 */
	public void showDialog(int dialog){
		if(dialog != GinRummyGame.DIALOG_SCORE_CARD){
				lastDialog = dialog;
				savedDialog = dialog;
		}
		addAction(dialog);
	}

	/**
	 * Built 100 ms later on the UI thread; OK queues NEXT_TOURNAMENT_OPPONENT, and without a
	 * context no dialog is shown.
	 */
	private void showTournamentEndRoundDialog(){
		final String opponentName = getRummyOpponent().getPlayerName();
		
		getHandler().postDelayed(new Runnable(){

			public void run() {
				
			final Context context =	getContext();
			if(context != null){	
				final CustomDialog nextOpponent = new CustomDialog(context, R.layout.end_of_round_tournament_dialog);
				nextOpponent.setButton(R.id.btnOK, null,new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						actionQueue.add(NEXT_TOURNAMENT_OPPONENT);
						nextOpponent.dismiss();
					}
				});
				GinRummyGameActivity main = (GinRummyGameActivity)getContext();
				main.manageDialog(nextOpponent, NEXT_TOURNAMENT_OPPONENT);
				nextOpponent.setText(R.id.txtWinInfo, "You beat " + opponentName + "!");
				nextOpponent.show();
				lastDialog = 0;
			}

			}
		},100);
	}
	/**
	 * A first meeting offers a rematch with the rematch layout; after a rematch the tournament
	 * layout is used and only a new tournament or home remains.
	 */
	private void showEndTounamentDialog(final boolean win) {
		final String opponentName = getRummyOpponent().getPlayerName();
		
		getHandler().postDelayed(new Runnable(){

			public void run() {

				int layout = R.layout.end_of_tournament_dialog;
				if(!rematch)
					layout = R.layout.rematch_dialog;
			final Context context =	getContext();
			if(context != null){
				final CustomDialog endTournament = new CustomDialog(context,layout);
				if(!rematch){
					endTournament.setButton(R.id.btnRematch, null, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							actionQueue.add(REMATCH);
							endTournament.dismiss();
						}
					});					
					GinRummyGameActivity main = (GinRummyGameActivity)getContext();
					main.manageDialog(endTournament, REMATCH);

				}else
					((GinRummyGameActivity)getContext()).manageDialog(endTournament, NEW_TOURNOMENT);
				
				endTournament.setButton(R.id.btnNewTournament, null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						actionQueue.add(NEW_TOURNOMENT);
						endTournament.dismiss();
					}
				});
				
				endTournament.setButton(R.id.btnHome, null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						actionQueue.add(END_GAME_HOME);
						endTournament.dismiss();
					}
				});
				
				if(win){
					endTournament.setText(R.id.txtGameOutcome, "You beat " + opponentName);
					endTournament.setText(R.id.txtCongratulations, "Congratulations!");
					endTournament.setText(R.id.txtTournamentOutcome, "You won the tournament!");
				}else{
					endTournament.setText(R.id.txtGameOutcome, opponentName + " beat you.");
					endTournament.setText(R.id.txtCongratulations, "Good try.");
					endTournament.setText(R.id.txtTournamentOutcome, "You have lost the tournament.  Would you like to begin a new tournament?");
				}
				endTournament.show();
				lastDialog = 0;
			}

			}
		},100);
	}	
	
	
	/**
	 * With two AIs no dialog is built and the next deal is queued directly. Cancelling the dialog
	 * also queues END_HAND, so leaving it any way moves the match on.
	 */
	public void showEndOfHandDialog(){
		
		if(numberOfPlayers == 0)
			actionQueue.add(HAND_OVER);
			else
				getHandler().postDelayed(new Runnable(){

					public void run() {
						final Context context =	getContext();
						if(context != null){
							final EndOfHandDialog endOfHandDialog = new EndOfHandDialog(context, R.layout.end_of_hand_dialog){
								@Override
								public void cancel() {
									addAction(END_HAND);
									super.cancel();
								}
								
							};
							((GinRummyGameActivity)context).manageDialog(endOfHandDialog, END_HAND);
							endOfHandDialog.setButton(R.id.btnOK, null, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									endOfHandDialog.dismiss();
									addAction(END_HAND);
								}
							});
							
							endOfHandDialog.setButton(R.id.btnExamineHand, null, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									endOfHandDialog.dismiss();
									addAction(START_EXAMINATION_MODE);									
								}
							});


							String result = "";
							String opponentHandResult = "";
							
							// The player's entry is used when it is positive, otherwise the
							// opponent's, matching moveLaidOffCards.
							GinRummyScore ginRummyScore = playerScore.get(game).get(hand);
							int playerDeadwood = new RummyHand(playerHand).value();
							int opponentDeadwood = new RummyHand(opponentHand).value();
							int layOffPoints = 0;
							String winner, loser;
							
							if(ginRummyScore.score > 0){
								winner = getPlayerName();
								loser = getRummyOpponent().getPlayerName();
								// After a knock the defender's laid-off points are its raw
								// deadwood minus score plus knocker deadwood. Example: defender
								// 20, knocker 4, score 12 gives 20 - 16 = 4.
								if(ginRummyScore.result == PLAYER_KNOCKED)
									layOffPoints = opponentDeadwood - (ginRummyScore.score + playerDeadwood);
								else if(ginRummyScore.result == PLAYER_UNDERKNOCKED){
									// For an underknock, score minus 25 is the knocker's deadwood
									// minus the defender's remaining deadwood. Example: knocker
									// 10, defender 15 raw, score 28 gives possibleScore 10 - 3 = 7
									// and 15 - 7 = 8 laid off.
									final int possibleScore = opponentDeadwood - (ginRummyScore.score - UNDERKNOCK_SCORE);
									layOffPoints = playerDeadwood - possibleScore;
								}
								
							}
							else{
								winner = getRummyOpponent().getPlayerName();
								loser = getPlayerName();
								ginRummyScore = opponentScore.get(game).get(hand);
								if(ginRummyScore.result == PLAYER_KNOCKED)
									layOffPoints = playerDeadwood - (ginRummyScore.score + opponentDeadwood);
								else if(ginRummyScore.result == PLAYER_UNDERKNOCKED){
									final int possibleScore = playerDeadwood - (ginRummyScore.score - UNDERKNOCK_SCORE);
									layOffPoints = opponentDeadwood - possibleScore;
								}
								
							}
							// handScore removes the gin or underknock bonus so the text shows it
							// as a separate term.
							int handScore = 0;
							String bonus ="";
							switch(ginRummyScore.result){
							case PLAYER_GIN:
								result = winner + " got Gin.";
								handScore = ginRummyScore.score - GIN_SCORE;
								bonus =  "+ " +Integer.toString(GIN_SCORE)+ " Gin Bonus";
								break;							
							case PLAYER_KNOCKED:
								result = winner + " Knocked.";
								handScore = ginRummyScore.score;
								if(layOffPoints != 0)
									opponentHandResult = loser + " Laid off "+ layOffPoints + " points.<br />";
								break;	
							case PLAYER_UNDERKNOCKED:
								result = winner + " Underknocked " + loser + ".";
								handScore = ginRummyScore.score - UNDERKNOCK_SCORE;
								bonus = "+ " +Integer.toString(UNDERKNOCK_SCORE)+ " Underknock Bonus";
								if(layOffPoints != 0)
									opponentHandResult = winner + " Laid off "+ layOffPoints + " points.<br />";
								
								break;
							}
							opponentHandResult = opponentHandResult + (Integer.toString(handScore) + " "
									+bonus+ " points to "+ winner +".");
							final String playerDeadwoodText = getPlayerName() + "'s Deadwood: "+ Integer.toString(playerDeadwood);
							final String opponentDeadwoodText = getRummyOpponent().getPlayerName() + "'s Deadwood: "+ Integer.toString(opponentDeadwood);
	
							endOfHandDialog.setText(R.id.txtHandNumber, "Hand: "+Integer.toString(hand+1));
							endOfHandDialog.setText(R.id.txtHandResult, result);
							endOfHandDialog.setText(R.id.txtPlayersDeadwood, playerDeadwoodText);
							endOfHandDialog.setText(R.id.txtOpponentsDeadwood, opponentDeadwoodText);
							endOfHandDialog.setText(R.id.txtHandScoreData, opponentHandResult);
							endOfHandDialog.setText(R.id.tableplayername, getPlayerName());
							endOfHandDialog.setText(R.id.tableopponentname, getRummyOpponent().getPlayerName());
							endOfHandDialog.setText(R.id.playertotal, Integer.toString(getPlayerTotalScore()));
							endOfHandDialog.setText(R.id.opponenttotal, Integer.toString(getOpponentTotalScore()));
							// One row per hand of the current game, numbered from 1.
							for(int i = 0;i <= getHand(); i++)
								endOfHandDialog.displayScore(i+1,playerScore.get(game).get(i).score , opponentScore.get(game).get(i).score,R.layout.score_table_row);
							
							
							
							endOfHandDialog.show();
							lastDialog = 0;
						}
					}
				}, PREDIALOG_PAUSE);
	}
	
	/**
	 * Match-end dialog without bonuses, shown for SIMPLE_MATCH. Its default action ends the game,
	 * except in tournaments, where END_HAND is queued and Home is hidden.
	 */
	private void showEndOfGameDialog(){

		getHandler().postDelayed(new Runnable(){

			public void run() {

			final Context context =	getContext();
			if(context != null){

				final int default_end_action;
				if(getGameStyle() != TOURNAMENT)
					default_end_action = END_GAME;
				else 
					default_end_action = END_HAND;
				
				final EndOfHandDialog endOfMatchDialog = new EndOfHandDialog(context, R.layout.end_of_match_dialog);
				endOfMatchDialog.setButton(R.id.btnOK, null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						endOfMatchDialog.dismiss();
						actionQueue.add(default_end_action);
					}
				});
				
				endOfMatchDialog.setButton(R.id.btnExamineHand, null, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						endOfMatchDialog.dismiss();
						addAction(START_EXAMINATION_MODE);									
					}
				});
				GinRummyGameActivity main = (GinRummyGameActivity)getContext();
				main.manageDialog(endOfMatchDialog, default_end_action);
				endOfMatchDialog.setButton(R.id.btnHome, null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						endOfMatchDialog.dismiss();
						if(getGameStyle() != TOURNAMENT)
							actionQueue.add(END_GAME_HOME);
						else
							actionQueue.add(END_HAND);

					}
				});
				if(getGameStyle() == TOURNAMENT)
					endOfMatchDialog.setVisible(R.id.btnHome, View.GONE);
				
				String result = "";
				String opponentHandResult = "";
				
				GinRummyScore ginRummyScore = playerScore.get(game).get(hand);
				int playerDeadwood = new RummyHand(playerHand).value();
				int opponentDeadwood = new RummyHand(opponentHand).value();
				int layOffPoints = 0;
				String winner, loser;
				
				if(ginRummyScore.score > 0){
					winner = getPlayerName();
					loser = getRummyOpponent().getPlayerName();
					if(ginRummyScore.result == PLAYER_KNOCKED)
						layOffPoints = opponentDeadwood - (ginRummyScore.score + playerDeadwood);
					else if(ginRummyScore.result == PLAYER_UNDERKNOCKED){
						final int possibleScore = opponentDeadwood - (ginRummyScore.score - UNDERKNOCK_SCORE);
						layOffPoints = playerDeadwood - possibleScore;
					}
					
				}
				else{
					winner = getRummyOpponent().getPlayerName();
					loser = getPlayerName();
					ginRummyScore = opponentScore.get(game).get(hand);
					if(ginRummyScore.result == PLAYER_KNOCKED)
						layOffPoints = playerDeadwood - (ginRummyScore.score + opponentDeadwood);
					else if(ginRummyScore.result == PLAYER_UNDERKNOCKED){
						final int possibleScore = playerDeadwood - (ginRummyScore.score - UNDERKNOCK_SCORE);
						layOffPoints = opponentDeadwood - possibleScore;
					}
					
				}
				int handScore = 0;
				String bonus ="";
				switch(ginRummyScore.result){
				case PLAYER_GIN:
					result = winner + " got Gin.";
					handScore = ginRummyScore.score - GIN_SCORE;
					bonus =  "+ " +Integer.toString(GIN_SCORE)+ " Gin Bonus";
					break;							
				case PLAYER_KNOCKED:
					result = winner + " Knocked.";
					handScore = ginRummyScore.score;
					if(layOffPoints != 0)
						opponentHandResult = loser + " Laid off "+ layOffPoints + " points.<br />";
					break;	
				case PLAYER_UNDERKNOCKED:
					result = winner + " Underknocked " + loser + ".";
					handScore = ginRummyScore.score - UNDERKNOCK_SCORE;
					bonus = "+ " +Integer.toString(UNDERKNOCK_SCORE)+ " Underknock Bonus";
					if(layOffPoints != 0)
						opponentHandResult = winner + " Laid off "+ layOffPoints + " points.<br />";
					
					break;
				}
				opponentHandResult = opponentHandResult + (Integer.toString(handScore) + " "
						+bonus+ " points to "+ winner +".");

				endOfMatchDialog.setText(R.id.txtHandNumber, "Hand: "+Integer.toString(hand+1));
				endOfMatchDialog.setText(R.id.txtHandResult, result);
				endOfMatchDialog.setText(R.id.txtPlayersDeadwood, getPlayerName() + "'s Deadwood: "+ Integer.toString(playerDeadwood));
				endOfMatchDialog.setText(R.id.txtOpponentsDeadwood, getRummyOpponent().getPlayerName() + "'s Deadwood: "+ Integer.toString(opponentDeadwood));
				endOfMatchDialog.setText(R.id.txtHandScoreData, opponentHandResult);
				endOfMatchDialog.setText(R.id.tableplayername, getPlayerName());
				endOfMatchDialog.setText(R.id.tableopponentname, getRummyOpponent().getPlayerName());
				endOfMatchDialog.setText(R.id.playertotal, Integer.toString(getPlayerTotalScore()));
				endOfMatchDialog.setText(R.id.opponenttotal, Integer.toString(getOpponentTotalScore()));
				endOfMatchDialog.setText(R.id.playergamebonus, "-");
				endOfMatchDialog.setText(R.id.opponentgamebonus, "-");
				endOfMatchDialog.setText(R.id.TextMatchResult, winner + " has won the match.");
				
				for(int i = 0;i <= getHand(); i++)
					endOfMatchDialog.displayScore(i+1,playerScore.get(game).get(i).score , opponentScore.get(game).get(i).score,R.layout.score_table_row);

				
				endOfMatchDialog.show();
				lastDialog = 0;
			}

			}
		}, PREDIALOG_PAUSE);
	}
	
	/**
	 * Builds the match total on top of raw totals: the higher total gets 100 (ties go to the
	 * opponent), both sides get their box bonus, and the winner is picked from those sums.
	 */
	private void showEndOfBonusGameDialog(){

		getHandler().postDelayed(new Runnable(){

			public void run() {

			final Context context =	getContext();
			if(context != null){
				final EndOfHandDialog endOfMatchDialog = new EndOfHandDialog(context, R.layout.end_of_match_bonus);
				final int default_end_action;
				if(getGameStyle() != TOURNAMENT)
					default_end_action = END_GAME;
				else 
					default_end_action = END_HAND;
				
				
				endOfMatchDialog.setButton(R.id.btnOK, null,new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						endOfMatchDialog.dismiss();
						actionQueue.add(default_end_action);
					}
				});
				
				endOfMatchDialog.setButton(R.id.btnExamineHand, null, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						endOfMatchDialog.dismiss();
						addAction(START_EXAMINATION_MODE);									
					}
				});
				
				if(getGameStyle() != TOURNAMENT)
					((GinRummyGameActivity)getContext()).manageDialog(endOfMatchDialog, END_GAME);
				else
					((GinRummyGameActivity)getContext()).manageDialog(endOfMatchDialog, END_HAND);
				
				endOfMatchDialog.setButton(R.id.btnHome, null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						endOfMatchDialog.dismiss();
						actionQueue.add(END_GAME_HOME);

					}
				});

				if(getGameStyle() == TOURNAMENT)
					endOfMatchDialog.setVisible(R.id.btnHome, View.GONE);
				
				String playerGameBonus = "-";
				String opponentGameBonus = "-";
				
				String result = "";
				String opponentHandResult = "";
				
				GinRummyScore ginRummyScore = playerScore.get(game).get(hand);
				int playerDeadwood = new RummyHand(playerHand).value();
				int opponentDeadwood = new RummyHand(opponentHand).value();
				int layOffPoints = 0;
				String winner, loser;
				
				if(ginRummyScore.score > 0){
					winner = getPlayerName();
					loser = getRummyOpponent().getPlayerName();
					if(ginRummyScore.result == PLAYER_KNOCKED)
						layOffPoints = opponentDeadwood - (ginRummyScore.score + playerDeadwood);
					else if(ginRummyScore.result == PLAYER_UNDERKNOCKED){
						final int possibleScore = opponentDeadwood - (ginRummyScore.score - UNDERKNOCK_SCORE);
						layOffPoints = playerDeadwood - possibleScore;
					}
					
				}
				else{
					winner = getRummyOpponent().getPlayerName();
					loser = getPlayerName();
					ginRummyScore = opponentScore.get(game).get(hand);
					if(ginRummyScore.result == PLAYER_KNOCKED)
						layOffPoints = playerDeadwood - (ginRummyScore.score + opponentDeadwood);
					else if(ginRummyScore.result == PLAYER_UNDERKNOCKED){
						final int possibleScore = playerDeadwood - (ginRummyScore.score - UNDERKNOCK_SCORE);
						layOffPoints = opponentDeadwood - possibleScore;
					}
					
				}
				int handScore = 0;
				String bonus ="";
				switch(ginRummyScore.result){
				case PLAYER_GIN:
					result = winner + " got Gin.";
					handScore = ginRummyScore.score - GIN_SCORE;
					bonus =  "+ " +Integer.toString(GIN_SCORE)+ " Gin Bonus";
					break;							
				case PLAYER_KNOCKED:
					result = winner + " Knocked.";
					handScore = ginRummyScore.score;
					if(layOffPoints != 0)
						opponentHandResult = loser + " Laid off "+ layOffPoints + " points.<br />";
					break;	
				case PLAYER_UNDERKNOCKED:
					result = winner + " Underknocked " + loser + ".";
					handScore = ginRummyScore.score - UNDERKNOCK_SCORE;
					bonus = "+ " +Integer.toString(UNDERKNOCK_SCORE)+ " Underknock Bonus";
					if(layOffPoints != 0)
						opponentHandResult = winner + " Laid off "+ layOffPoints + " points.<br />";
					
					break;
				}
				opponentHandResult = opponentHandResult + (Integer.toString(handScore) + " "
						+bonus+ " points to "+ winner +".");
		
				int playerMatchBonus = getBoxBonus(playerScore);
				int opponentMatchBonus = getBoxBonus(opponentScore);

				String playerBoxBonus;
				if(playerMatchBonus == 0)
					playerBoxBonus = "-";
				else
					playerBoxBonus = Integer.toString(playerMatchBonus);
				
				String opponentBoxBonus;
				if(opponentMatchBonus == 0)
					opponentBoxBonus = "-";
				else
					opponentBoxBonus = Integer.toString(opponentMatchBonus);
				
				int playerMatchTotal = getPlayerTotalScore();
				int opponentMatchTotal = getOpponentTotalScore();	
				
				if(playerMatchTotal > opponentMatchTotal)
				{
					playerMatchTotal += 100;
					playerMatchTotal += playerMatchBonus;
					opponentMatchTotal += opponentMatchBonus;
				}else {
					opponentMatchTotal += 100;
					playerMatchTotal += playerMatchBonus;
					opponentMatchTotal += opponentMatchBonus;
				}
				if(playerMatchTotal > opponentMatchTotal)
				{
					winner = getPlayerName();
					playerGameBonus = "100";
				}else
				{
					winner = getRummyOpponent().getPlayerName();
					opponentGameBonus = "100";
				}
				final boolean shutOut;
				// The shutout check uses totals that already include bonuses. Example: player 105
				// from 4 scoring hands against opponent 0 gives 305 - 0, and the shutout adds 100
				// for 405.
				if(playerMatchTotal == 0 || opponentMatchTotal == 0){
					shutOut = true;
					}else
					shutOut = false;
				
				if(shutOut){
					endOfMatchDialog.setVisible(R.id.rowshutoutbonus, View.VISIBLE);
					if(playerMatchTotal == 0){
						opponentMatchTotal += 100;
						endOfMatchDialog.setText(R.id.playershutoutbonus, "-");
						endOfMatchDialog.setText(R.id.opponentshutoutbonus, "100");
					}else if(opponentMatchTotal == 0){
						playerMatchTotal += 100;
						endOfMatchDialog.setText(R.id.playershutoutbonus, "100");
						endOfMatchDialog.setText(R.id.opponentshutoutbonus, "-");
					}
				}
				
				endOfMatchDialog.setText(R.id.txtHandNumber, "Hand: "+Integer.toString(hand+1));
				endOfMatchDialog.setText(R.id.txtHandResult, result);
				endOfMatchDialog.setText(R.id.txtPlayersDeadwood, getPlayerName() + "'s Deadwood: "+ Integer.toString(playerDeadwood));
				endOfMatchDialog.setText(R.id.txtOpponentsDeadwood, getRummyOpponent().getPlayerName() + "'s Deadwood: "+ Integer.toString(opponentDeadwood));
				endOfMatchDialog.setText(R.id.txtHandScoreData, opponentHandResult);
				endOfMatchDialog.setText(R.id.tableplayername, getPlayerName());
				endOfMatchDialog.setText(R.id.tableopponentname, getRummyOpponent().getPlayerName());
				endOfMatchDialog.setText(R.id.playertotal, Integer.toString(getPlayerTotalScore()));
				endOfMatchDialog.setText(R.id.opponenttotal, Integer.toString(getOpponentTotalScore()));
				endOfMatchDialog.setText(R.id.playerboxbonus, playerBoxBonus);
				endOfMatchDialog.setText(R.id.opponentboxbonus, opponentBoxBonus);
				endOfMatchDialog.setText(R.id.playergamebonus, playerGameBonus);
				endOfMatchDialog.setText(R.id.opponentgamebonus, opponentGameBonus);
				endOfMatchDialog.setText(R.id.playermatchtotal, Integer.toString(playerMatchTotal));
				endOfMatchDialog.setText(R.id.opponentmatchtotal, Integer.toString(opponentMatchTotal));
				endOfMatchDialog.setText(R.id.TextMatchResult, winner + " has won the match.");
								
				for(int i = 0;i <= getHand(); i++)
						endOfMatchDialog.displayScore(i+1,playerScore.get(game).get(i).score , opponentScore.get(game).get(i).score,R.layout.score_match_row);
				
				endOfMatchDialog.show();
				lastDialog = 0;
			}

			}
		}, PREDIALOG_PAUSE);
	}
	
	/**
	 * 25 for each hand of the current game with a positive score. Example: four scoring hands give
	 * 100.
	 */
	private int getBoxBonus(ArrayList<ArrayList<GinRummyScore>> scoreArray){
		int matchBonus = 0;

		for( GinRummyScore ginRummyScore : scoreArray.get(game)){
			if(ginRummyScore.score > 0)
				matchBonus += BOX_BONUS;
		}
		return matchBonus;
	}

	public void displayScoreCard() {
		actionQueue.add(DISPLAY_SCORE_CARD);
	}
	
	/**
	 * Read-only score card posted at once; it shows the totals so far and the opponent's hand
	 * through showHand.
	 */
	private void showScoreCard(){

		getHandler().postDelayed(new Runnable(){

			public void run() {
				final Context context =	getContext();
				if(context != null){
					final EndOfHandDialog endOfHandDialog = new EndOfHandDialog(context, R.layout.score_card_dialog);
					endOfHandDialog.setButton(R.id.btnOK, null, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							endOfHandDialog.dismiss();
						}
					});

					endOfHandDialog.setText(R.id.txtHandNumber, "Hand: "+Integer.toString(hand+1));
					endOfHandDialog.setText(R.id.tableplayername, getPlayerName());
					endOfHandDialog.setText(R.id.tableopponentname, getRummyOpponent().getPlayerName());
					endOfHandDialog.setText(R.id.playertotal, Integer.toString(getPlayerTotalScore()));
					endOfHandDialog.setText(R.id.opponenttotal, Integer.toString(getOpponentTotalScore()));

					
					for(int i = 0;i <= getHand(); i++)
						endOfHandDialog.displayScore(i+1,playerScore.get(game).get(i).score , opponentScore.get(game).get(i).score,R.layout.score_table_row);


					endOfHandDialog.showHand(opponentHand, bitmapManager);
					endOfHandDialog.show();

				}
			}
		},0);

	}

	/**
	 * @param gameStyle the gameStyle to set
	 */
	public final void setGameStyle(int gameStyle) {
		this.gameStyle = gameStyle;
	}
	/**
	 * @return the gameStyle
	 */
	public int getGameStyle() {
		return gameStyle;
	}

	/**
	 * @param opponent the opponent to set
	 */
	public final void setOpponent(int opponent) {
		// Stopping and clearing the current opponent makes the next doSetup create the AI for the
		// new index; callers that need it right away call setRummyOpponent next.
		this.opponent = opponent;
		
		if(rummyOpponent != null){//rummy opponent was set before
			rummyOpponent.stopThread();
			rummyOpponent = null;
		}
	}
	/**
	 * @return the opponent
	 */
	public final int getOpponent() {
		return opponent;
	}
	/**
	 * @param numberOfPlayers the numberOfPlayers to set
	 */
	public final void setNumberOfPlayers(int numberOfPlayers) {
		this.numberOfPlayers = numberOfPlayers;
		//with no human player a computer player takes the player's seat
		if(numberOfPlayers == 0){
			setComputerOpponent(getOpponent() + 1);
			setComputerPlayer(AIFactory.getAIGinRummyOpponent(getComputerOpponent(), this));
			getComputerPlayer().setHand(playerHand);
			setPlayerName(getComputerPlayer().getPlayerName());
			setPlayerRating(getComputerPlayer().getRating());
		}
	}
	/**
	 * @return the numberOfPlayers
	 */
	public int getNumberOfPlayers() {
		return numberOfPlayers;
	}

	/**
	 * @param computerPlayer the computerPlayer to set
	 */
	public final void setComputerPlayer(GinRummyOpponent computerPlayer) {
		// The previous computer player's thread is stopped before the new one starts.
		if(this.computerPlayer != null){
			this.computerPlayer.stopThread();
		}
		this.computerPlayer = computerPlayer;
		this.computerPlayer.startThread();
	}
	/**
	 * @return the computerPlayer
	 */
	public final GinRummyOpponent getComputerPlayer() {
		return computerPlayer;
	}
	/**
	 * @param hand the hand to set
	 */
	private void setHand(int hand) {
		// setHand and setPlayerName each queue a refresh so the hand number and name are redrawn.
		this.hand = hand;
		actionQueue.add(UPDATE_DISPLAY);
	}
	/**
	 * @return the hand
	 */
	private int getHand() {
		return hand;
	}
	/**
	 * @param playerName the playerName to set
	 */
	public final void setPlayerName(String playerName) {
		this.playerName = playerName;
		actionQueue.add(UPDATE_DISPLAY);
	}
	/**
	 * @return the playerName
	 */
	public String getPlayerName() {
		return playerName;
	}

	/**
	 * Created lazily because the field is transient; this filter sets bitmap filtering, while
	 * getRemfil's clears it, following PaintFlagsDrawFilter's clear and set arguments.
	 */
	private PaintFlagsDrawFilter getSetfil() {
		if(setfil == null)
			setfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
		return setfil;
	}


	private PaintFlagsDrawFilter getRemfil() {
		if(remfil == null)
			remfil = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);
		return remfil;
	}
	
	public void setSoundManager(SoundManager soundManager){
		this.soundManager = soundManager;
	}
	/**
	 * A missing or finished sound thread, as after onPause, is replaced by a newly started one.
	 */
	public SoundManager getSoundManager(){
		if(soundManager == null || !soundManager.isAlive()){
			soundManager = new SoundManager(getContext());
			soundManager.startThread();
		}
		
		return soundManager;
	}

	/**
	 * @param showDeadwood the showDeadwood to set
	 */
	public void setShowDeadwood(boolean showDeadwood) {
		this.showDeadwood = showDeadwood;
	}
	/**
	 * @return the showDeadwood
	 */
	public boolean isShowDeadwood() {
		return showDeadwood;
	}
	/**
	 * @param playerRating the playerRating to set
	 */
	public final void setPlayerRating(int playerRating) {

		// A human's rating is saved to GameSettings; with two AIs it goes to the computer player
		// and is saved under that AI's name.
		this.playerRating = playerRating;
		if(numberOfPlayers != 0){
			GameSettings.setPlayerRating(getContext(), playerRating);
		} else{
			GinRummyOpponent ai = getComputerPlayer();
			
			if(ai != null){
				ai.setRating(playerRating);
				GameSettings.setRating(getContext(), ai.getPlayerName(), ai.getRating());
			}
		}
		
		actionQueue.add(UPDATE_DISPLAY);
	}
	/**
	 * @return the playerRating
	 */
	public int getPlayerRating() {
		return playerRating;
	}




	/**
	 * @param computerOpponent the computerOpponent to set
	 */
	public final void setComputerOpponent(int computerOpponent) {
		this.computerOpponent = computerOpponent;
	}
	/**
	 * @return the computerOpponent
	 */
	public final int getComputerOpponent() {
		return computerOpponent;
	}
	/**
	 * @param autoSort the autoSort to set
	 */
	public void setAutoSort(boolean autoSort) {
		this.autoSort = autoSort;
	}
	/**
	 * @return the autoSort
	 */
	public boolean isAutoSort() {
		return autoSort;
	}
	
	/**
	 * Any caller can queue an action; doUpdate runs it on the next frame.
	 */
	public void addAction(int action){
		synchronized(actionQueue){
			actionQueue.add(action);
		}
	}
	
	/**
	 * Maps a 0 to 100 slider to setSpeed: the distance from 50 is multiplied by -1 at or above 50
	 * and by -6 below it, then by 15 and added to 750. Example: 80 gives 300, 50 gives 750, 20
	 * gives 3450 and 0 gives 5250.
	 */
	public void setSpeed(int sliderValue){
		lastSpeedChange = sliderValue;
		int mod = -1;
		if(sliderValue < 50)
			mod = -6;
		int change = sliderValue -50;
		
		change *= mod;
		AiGinRummyOpponent opponent = (AiGinRummyOpponent)getRummyOpponent();
		AiGinRummyOpponent opponent2 = (AiGinRummyOpponent)getComputerPlayer();
		
		if(opponent != null)
			opponent.setSpeed(((change*15) + 750));
		
		if(opponent2 != null)
			opponent2.setSpeed(((change*15) + 750));
	}
	/**
	 * @param gameID the gameID to set
	 */
	public void setGameID(long gameID) {
		this.gameID = gameID;
	}
	/**
	 * Posts the activity's getGameID call to the UI thread; this method returns nothing, and
	 * gameID changes only through setGameID.
	 */
	private void getGameID() {
		final GinRummyGameActivity activity = (GinRummyGameActivity) getContext();
		getHandler().post(new Runnable(){

			@Override
			public void run() {				
					activity.getGameID();
			}		
		});
		return;
	}
	/**
	 * @return the lastDialog
	 */
	public int getLastDialog() {
		return lastDialog;
	}
	/**
	 * @param lastDialog the lastDialog to set
	 */
	public void setLastDialog(int lastDialog) {
		this.lastDialog = lastDialog;
	}
	/**
	 * True while any queued action is still waiting for doUpdate.
	 */
	public boolean hasActions() {
		return !actionQueue.isEmpty();
	}		

}
