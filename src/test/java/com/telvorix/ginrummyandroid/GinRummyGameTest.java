package com.telvorix.ginrummyandroid;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.telvorix.androidgamesdk.AndroidCard;
import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.ginrummyandroid.ai.AIFactory;
import com.telvorix.ginrummyandroid.ai.AiGinRummyOpponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The rules the game scores with: card ids are 0-51, suit = id / 13, rank = id % 13 + 1. */
@RunWith(RobolectricTestRunner.class)
public class GinRummyGameTest {

    /** Cards take their size from the screen's; a class run alone has none yet. */
    @Before
    public void screenSize() {
        GinRummyBitmapManager.getInstance().setWidth(320);
        GinRummyBitmapManager.getInstance().setHeight(480);
    }

    @After
    public void tearDown() {
        GlobalContext.INSTANCE.stopKoin();
    }

    private static GinRummyHand hand(int... ids) {
        final GinRummyHand hand = new GinRummyHand(4);
        for (int id : ids) hand.objects.add(new AndroidCard(0, 0, id, GinRummyBitmapManager.getInstance()));
        hand.size();
        return hand;
    }

    private static AndroidCard card(int id) {
        return new AndroidCard(0, 0, id, GinRummyBitmapManager.getInstance());
    }

    @Test
    public void deadwoodCountsWhatTheBestMeldsLeaveAndTheWorstCardIsDiscarded() {
        // the 7 of suit 0 fits the run 5-6-7 or the set of 7s; the set leaves less (5 + 6), kings meld, 2 + ace stay
        final GinRummyHand ten = hand(4, 5, 6, 19, 32, 12, 25, 38, 40, 13);
        assertEquals(14, new RummyHand(ten).getDeadwood());
        assertEquals(14, ten.scoreHand());
        // an eleventh card (a jack) counts until the hand is judged after its discard
        final GinRummyHand eleven = hand(4, 5, 6, 19, 32, 12, 25, 38, 40, 13, 23);
        assertEquals(24, new RummyHand(eleven).getDeadwood());
        assertEquals(14, new RummyHand(eleven).getDeadwoodAfterDiscard());
        // gin: nothing left after the discard
        assertEquals(0, new RummyHand(hand(0, 1, 2, 3, 17, 18, 19, 36, 37, 38, 51)).getDeadwoodAfterDiscard());
    }

    @Test
    public void aKnockScoresTheDefendersDeadwoodLeftAfterLayingOff() {
        // knocker: A-2-3 and 5-6-7 runs, three 4s, a 2 left (deadwood 2)
        final GinRummyHand knocker = hand(0, 1, 2, 3, 16, 29, 17, 18, 19, 40);
        // defender: three 10s, an 8 and a 4 that lay off, 10 + 10 + 6 + 8 + 10 left (44)
        final GinRummyHand defender = hand(9, 22, 35, 20, 42, 24, 38, 44, 46, 49);
        assertEquals(42, new RummyHand(knocker).addCards(defender).evaluateSplit());

        new RummyHand(knocker).addCards(defender).markLayoffs(defender);
        for (int i = 0; i < 10; i++) {
            final AndroidCard card = (AndroidCard) defender.objects.get(i);
            final int id = card.suit * 13 + card.rank - 1;
            assertEquals("card " + id, id == 20 || id == 42, defender.objects.get(i).isOutlined());
        }
    }

    @Test
    public void aDefenderWithNoMoreDeadwoodUndercutsTheKnocker() {
        // knocker deadwood 10, defender deadwood 2: the split goes negative, which the game pays as an undercut
        final GinRummyHand knocker = hand(0, 1, 2, 3, 16, 29, 17, 18, 19, 48);
        final GinRummyHand defender = hand(4, 5, 6, 30, 31, 32, 9, 22, 35, 40);
        assertEquals(-8, new RummyHand(knocker).addCards(defender).evaluateSplit());
    }

    @Test
    public void aHandMovedIsLaidOutAtItsNewPlaceAndTheBackgroundImageLoads() {
        final GinRummyHand hand = hand(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        hand.setLeft(500);
        hand.setTop(1500);
        final AndroidGameObject middle = hand.objects.get(5);
        final float x = middle.getTargetX(), y = middle.getTargetY(); // where the card is headed
        hand.setLeft(600);
        hand.setTop(1400);
        assertEquals(x + 100, middle.getTargetX(), 0.5f);
        assertEquals(y - 100, middle.getTargetY(), 0.5f);

        // index 53 is the screen-sized background
        final Bitmap background = GinRummyBitmapManager.getInstance().getBitmap(53);
        assertEquals(320, background.getWidth());
        assertEquals(480, background.getHeight());
    }

    @Test
    public void theOpponentKeepsATakenCardOnlyOnTheTurnItTookIt() {
        final AiGinRummyOpponent ai = AIFactory.INSTANCE.createOpponentAi(3, new GinRummyGame()); // lowest deadwood
        ai.setDelayMs(0);
        final List<AndroidGameObject> passed = ReflectionHelpers.getField(ai, "passedCards");
        // 7-8 of suit 0, 5-6-7 of suit 2, A-2-3-4 of suit 3 and a king
        final GinRummyHand hand = hand(6, 7, 30, 31, 32, 39, 40, 41, 42, 25);
        ai.setHand(hand);
        // the offered 7 of suit 1 makes a set of 7s: taken, dealt to the front, and the king goes
        final AndroidCard seven = card(19);
        ai.onDiscardOffered(seven);
        ReflectionHelpers.callInstanceMethod(ai, "step");
        assertTrue(passed.isEmpty());
        hand.objects.add(0, seven);
        hand.size();
        ai.onTurnStart();
        ReflectionHelpers.callInstanceMethod(ai, "step");
        assertEquals(25, passed.get(0).getBitmapId());
        hand.objects.remove(passed.get(0));
        // a later turn draws the 9 of suit 0: 7-8-9 and 5-6-7 leave the taken 7 as the one card to discard
        hand.objects.add(0, card(8));
        hand.size();
        ai.onTurnStart();
        ReflectionHelpers.callInstanceMethod(ai, "step");
        assertSame(seven, passed.get(1));
    }
}
