/*
 * Runs a computer opponent as a small state machine: the game callbacks set the state, and each
 * step call acts on it, turning the answers of overridable strategy hooks into game requests.
 * onDiscardOffered leads ONDISCARD to choose a face-up or stock draw through findPickupSlot.
 * onTurnStart leads DRAW to wait for the drawn card, pick a discard with chooseDiscardIndex, then
 * knock or discard. onTurnEnd returns the state to IDLE. passedCards records declined face-up
 * cards and the opponent's own discards, and subclasses read it through countPassedRank and
 * countPassedCard; both lists are cleared at each new round.
 */
package com.telvorix.ginrummyandroid.ai;

import com.telvorix.androidgamesdk.AndroidCard;
import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.GinRummyHand;
import com.telvorix.ginrummyandroid.RummyHand;
import com.telvorix.ginrummyandroid.opponents.repository.Opponent;

import java.util.ArrayList;
import java.util.Random;

public abstract class AiGinRummyOpponent extends GinRummyOpponent {

    /**
     * findPickupSlot returns this to decline the face-up card; the other constants are values of
     * state.
     */
    protected static final int CANCEL = -1;
    private static final int IDLE = 0;
    private static final int DRAW = 1;
    private static final int ONDISCARD = 2;
    private static final int SHUFFLE = 3;

    public AiGinRummyOpponent(GinRummyGame game, Opponent opponent) {
        super(game, opponent);
        setDelayMs(750);
        passedCards = new ArrayList<>();
        offeredCards = new ArrayList<>();
    }

    private int state;
    private final Random random = new Random();
    private void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private int getAiState() {
        return state;
    }

    private void setAiState(int state) {
        this.state = state;
    }

    private int nameResId;
    public int getNameResId() { return nameResId; }

    protected final ArrayList<AndroidCard> passedCards;
    protected final ArrayList<AndroidCard> offeredCards;

    private int delayMs;
    public final void setDelayMs(int delay) {
        this.delayMs = delay;
    }
    /**
     * Holds the card taken face up this turn so the DRAW step can steer the discard off it.
     */
    private AndroidCard skippedCard;

    public final void setNameResId(int id) { this.nameResId = id; };

    public abstract int getIconResId();

    /**
     * removeFromHand indexes hand.objects. The card is removed from hand.copy(), and what remains is
     * scored.
     */
    protected final RummyHand getHandWithout(int removeFromHand) {
        // remove(int) is the position overload, so the card at that index leaves the copy and hand
        // keeps all its cards.
        GinRummyHand candidateHand = hand.copy();
        candidateHand.objects.remove(removeFromHand);
        return new RummyHand(candidateHand);
    }

    @Override
    protected final void step() {
        switch (getAiState()) {
            case ONDISCARD:
                // Leaving ONDISCARD first stops a second step call from requesting another draw.
                setAiState(IDLE);
                sleep(delayMs / 2);
                int size = offeredCards.size();
                if (size > 0) {
                    // Only the most recently offered card is considered.
                    AndroidCard offeredCard = offeredCards.get(size - 1);
                    int discardIndex = findPickupSlot(offeredCard);
                    if (discardIndex != CANCEL) {
                        skippedCard = offeredCard;
                        game.requestFaceUpDraw();
                    } else {
                        // A declined card is recorded so strategies can count it as gone.
                        passedCards.add(offeredCard);
                        game.requestStockDraw();
                    }
                } else {
                    game.requestStockDraw();
                }
                break;
            case IDLE:
                break;
            case DRAW:
                sleep(delayMs);
                // Until the drawn card arrives the hand holds 10 and DRAW stays set, so each step
                // waits again and retries.
                if (hand.size() > 10) {
                    // SHUFFLE is set before choosing so later step calls cannot discard a second
                    // time.
                    setAiState(SHUFFLE);
                    int discardIndex = chooseDiscardIndex();
                    // A pick that lands on the card just taken face up shifts by one: index 7
                    // becomes 6 and index 3 becomes 4.
                    if (discardIndex == hand.objects.indexOf(skippedCard)) {
                        if (discardIndex > 5) {
                            --discardIndex;
                        } else {
                            ++discardIndex;
                        }
                    }
                    // Only this turn's discard steps off it; later turns may discard it.
                    skippedCard = null;
                    AndroidCard androidCard = (AndroidCard) hand.objects.get(discardIndex);
                    if (isReadyToKnock(discardIndex)) {
                        game.requestKnock(androidCard);
                    } else {
                        // The opponent's own discards join passedCards along with the declined
                        // offers.
                        passedCards.add(androidCard);
                        game.onCardTapped(androidCard);
                    }
                }
                break;
            case SHUFFLE:
                // in a non-local game, now and then swap two cards of a full hand
                if (!game.isLocalGame()) {
                    size = hand.size();
                    if (size == 10) {
                        // nextInt() % 200 is zero for about one value in 200, so the swap is rare;
                        // the state stays SHUFFLE until it happens or a callback changes it.
                        if (random.nextInt() % 200 == 0) {
                            int index1 = random.nextInt(size);
                            int index2 = random.nextInt(size);
                            hand.swapCards(index1, index2);
                            setAiState(IDLE);
                        }
                    }
                } else {
                    setAiState(IDLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNewRound() {
        // The passed and offered lists cover a single round, so their counts restart at zero with
        // each deal.
        passedCards.clear();
        offeredCards.clear();
    }

    @Override
    public void onTurnStart() {
        setAiState(DRAW);
    }

    @Override
    public void onDiscardOffered(AndroidGameObject discardCard) {
        offeredCards.add((AndroidCard) discardCard);
        // step acts on the new card at its next call.
        setAiState(ONDISCARD);
    }

    @Override
    public void onTurnEnd() {
        setAiState(IDLE);
    }


    protected int chooseDiscardIndex() {
        // Each position is removed from the copy in turn, scored, and put back at the same index
        // so the next pass sees the full hand; the lowest deadwood wins and ties keep the earlier
        // index.
        GinRummyHand candidateHand = hand.copy();
        int yankIndex = 0;
        // 100 serves as an upper bound; if every removal scored 100 or more, index 0 would be
        // returned.
        int minDeadwood = 100;
        for (int i = 0; i < candidateHand.objects.size(); i++) {
            AndroidGameObject card = candidateHand.objects.remove(i);
            RummyHand simulatedHand = new RummyHand(candidateHand);
            int deadwood = simulatedHand.getDeadwoodAfterDiscard();
            if (deadwood < minDeadwood) {
                minDeadwood = deadwood;
                yankIndex = i;
            }
            candidateHand.objects.add(i, card);
        }
        return yankIndex;
    }

    /**
     * The default never knocks, and subclasses override it with their own limit.
     */
    protected boolean isReadyToKnock(int index) {
        return false;
    }

    protected int findPickupSlot(AndroidGameObject offeredCard) {

        int yankIndex = CANCEL;
        GinRummyHand candidateHand;

        // Starting from the current hand's deadwood means only a strict improvement yields a slot.
        int minDeadwood = new RummyHand(hand).getDeadwoodAfterDiscard();

        candidateHand = hand.copy();
        for (int i = 0; i < candidateHand.objects.size(); i++) {
            AndroidGameObject card = candidateHand.objects.get(i);
            // Replacing instead of adding keeps ten cards: the offered card stands in for slot i,
            // which is restored afterwards, and the slot with the lowest deadwood is returned, or
            // CANCEL if none beats the current hand.
            candidateHand.objects.set(i, offeredCard);
            RummyHand simulatedHand = new RummyHand(candidateHand);
            int deadwood = simulatedHand.getDeadwoodAfterDiscard();
            if (deadwood < minDeadwood) {
                minDeadwood = deadwood;
                yankIndex = i;
            }
            candidateHand.objects.set(i, card);
        }
        return yankIndex;
    }

    /**
     * Counts passed cards of one rank in any suit, which subclasses use to discount same-rank
     * pairs.
     */
    protected int countPassedRank(int rank) {
        int count = 0;
        for (AndroidCard card : passedCards) {
            if (card.getRank() == rank) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Counts passed copies of one rank-and-suit card, which subclasses use for run ends and gaps.
     */
    protected int countPassedCard(int rank, int suit) {
        int count = 0;
        for (AndroidCard card : passedCards) {
            if (card.getRank() == rank && card.getSuit() == suit) {
                ++count;
            }
        }
        return count;
    }
}
