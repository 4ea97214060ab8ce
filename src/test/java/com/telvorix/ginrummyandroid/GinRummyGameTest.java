package com.telvorix.ginrummyandroid;

import static org.junit.Assert.*;

import com.telvorix.androidgamesdk.AndroidCard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;

/** The rules the game scores with: card ids are 0-51, suit = id / 13, rank = id % 13 + 1. */
@RunWith(RobolectricTestRunner.class)
public class GinRummyGameTest {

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
}
