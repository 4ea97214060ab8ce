/*
 * Robolectric tests of two shared classes: the rating calculator after one win against an equal
 * opponent under two K factors, and the pie chart's lookup of slice colours.
 */
package com.telvorix.ginrummy;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedClassesTest {

    @After
    public void tearDown() {
        GlobalContext.INSTANCE.stopKoin();
    }

    /**
     * A fresh calculator for a 1200 player who beats one 1200 opponent with score 1, so each case
     * starts from the same state.
     */
    private static RatingCalc evenWin() {
        final RatingCalc calc = new RatingCalc();
        calc.setRating(1200);
        calc.addOpponent(1200);
        calc.setScore(1f);
        return calc;
    }

    @Test
    public void aWinAgainstAnEqualMovesTheRatingByHalfTheKFactorSetForIt() {
        // An even match expects half a point: K 16 by default gives +8, K 32 gives +16.
        assertEquals(1208, evenWin().newRating());
        final RatingCalc calc = evenWin();
        calc.setK(32);
        assertEquals(1216, calc.newRating());
    }

    @Test
    public void thePieChartGivesTheColourOfTheSliceAskedFor() {
        final List<PieItem> items = new ArrayList<PieItem>();
        // Three distinct opaque colours, one for each slice of count 1, so a wrong order or offset
        // shows up as a mismatch at some index.
        for (final int color : new int[] {0xff0000ff, 0xff00ff00, 0xffff0000}) {
            final PieItem item = new PieItem();
            item.count = 1;
            item.color = color;
            items.add(item);
        }
        final View_PieChart chart = new View_PieChart(RuntimeEnvironment.getApplication());
        chart.setData(items, 3);
        assertEquals(0xff0000ff, chart.getColorValue(0));
        assertEquals(0xff00ff00, chart.getColorValue(1));
        assertEquals(0xffff0000, chart.getColorValue(2));
    }
}
