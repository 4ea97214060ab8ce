package com.telvorix.ginrummyandroid;

import android.graphics.Canvas;

import com.telvorix.androidgamesdk.AndroidBitmapManager;
import com.telvorix.androidgamesdk.AndroidCard;
import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.androidgamesdk.AndroidGameObjectHolder;
import com.telvorix.androidgamesdk.BaseGameArtist;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Cards are laid out along a circular arc around (left, top). The arc points are cached until the
 * position or the radius changes.
 */
public class GinRummyHand extends AndroidGameObjectHolder {

    protected boolean curveDown;

    public class GinRummyHandArtist extends BaseGameArtist {

        public GinRummyHandArtist(AndroidGameObjectHolder holder) {
            super(holder);
        }

        @Override
        protected void drawObjects(Canvas canvas, AndroidBitmapManager manager) {
            // The fast filter is used only while drawing fanned cards. The anti-alias filter is
            // put back afterwards for later drawing on this canvas.
            if(GinRummyHand.this.fanned) {
                canvas.setDrawFilter(GinRummyHand.this.getFastFilter());
                super.drawObjects(canvas, manager);
                canvas.setDrawFilter(GinRummyHand.this.getAntiAliasFilter());
            } else {
                super.drawObjects(canvas, manager);
            }
        }
    }

    protected class Point {
        double x;

        double y;

        public Point(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    private double arcRadius = 500.0;

    private transient ArrayList<Point> smallArcPoints;

    private transient ArrayList<Point> largeArcPoints;

    protected boolean fanned;

    public GinRummyHand(int id) {
        super(id);
        setArtist(new GinRummyHandArtist(this));
        fanned = true;
    }

    /**
     * calculates sequence of points on an arc
     *
     * @param center starting vector position
     * @param radius the radius of the arc
     * @param amount number of points to return
     * @return an array of points
     */
    private ArrayList<Point> arcPoints(final Point center, final double radius, final int amount) {
        if (radius == 0) throw new IllegalArgumentException("radius must be > 0");
        // Steps walk the full circle but keep only points on one side of center: sin < 0 normally,
        // sin > 0 when curveDown. Points where sin is zero, such as angle 0, are dropped, so
        // roughly half of amount comes back, in increasing angle.
        final double interval = Math.PI * 2.0 / amount;
        ArrayList<Point> pointList = new ArrayList<Point>(amount);

        for (int i = 0; i < amount; ++i) {
            final double angle = interval * i;
            //determine if we are at the top or bottom of the arc
            final boolean validRotation = curveDown ? Math.sin(angle) * radius > 0.0 : Math.sin(angle) * radius < 0.0;
            if (validRotation) {
                final double x = Math.cos(angle) * radius + center.x;
                final double y = Math.sin(angle) * radius + center.y;
                pointList.add(new Point(x, y));
            }
        }
        return pointList;
    }

    /**
     * correct for binary values of Suits
     *
     * @param suit the original value
     * @return the correct sorted order
     */
    private int mapSuitOrder(int suit) {
        // Only suits 0 to 3 are accepted. 0 and 1 swap places in the order, and any other value
        // throws.
        switch (suit) {
            case 0:
                return 1;
            case 1:
                return 0;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                throw new UnsupportedOperationException(Integer.toString(suit));
        }
    }

    /**
     * arrange cards in an arc
     *
     * @param card card
     * @param index position of the card in the hand
     */
    private void placeCard(final AndroidGameObject card, final int index) {
        final int amount;
        final int offset;
        final ArrayList<Point> points;
        //if holding 10 cards...
        if (objects.size() == 11) {
            //render on a slightly larger radius
            amount = getLargeArcPoints().size();
            points = getLargeArcPoints();
            offset = curveDown ? -1 : 0;
        } else {
            amount = getSmallArcPoints().size();
            points = getSmallArcPoints();
            offset = 0;
        }
        // Card i takes arc point i + amount/2 - 5 (plus offset), which centers card 5 on the arc
        // middle. For example, an arc of 26 points maps cards 0..9 to points 8..17. The index must
        // stay within the arc's points.
        card.centerOn((float) points.get(offset + index + amount / 2 - 5).x, (float) points.get(offset + index + amount / 2 - 5).y);
        rotateCard(card, index);
    }

    /**
     * move a set of cards to the points of the arc
     */
    private void layoutCards() {
        // Every card is repositioned, so any offsets applied by fanCards are replaced.
        for (int i = 0; i < objects.size(); ++i) {
            placeCard(objects.get(i), i);
        }
    }

    /**
     * reverse the order of the hand
     */
    private void reverseOrder() {
        Collections.reverse(objects);
    }

    /**
     * sort the hand by melds then value
     */
    private void sortByValue() {
        //first sort by rank
        int cnt = 1;
        // This is a bubble sort, descending by rank. It swaps only on strict less-than, so equal
        // cards keep their order.
        do {
            for (int i = 0; i < size() - cnt; ++i) {
                if (((AndroidCard) objects.get(i)).getRank() < ((AndroidCard) objects.get(i + 1)).getRank()) {
                    Collections.swap(objects, i, i + 1);
                }
            }
        } while (++cnt < size());
        //next apply melds
        new RummyHand(this).applyMelds(this);
        cnt = 1;
        // A second stable pass sorts descending by getIndex after applyMelds. Cards with equal
        // index keep the rank order from the first pass.
        do {
            for (int i = 0; i < size() - cnt; ++i) {
                if (((AndroidCard) objects.get(i)).getIndex() < ((AndroidCard) objects.get(i + 1)).getIndex()) {
                    Collections.swap(objects, i, i + 1);
                }
            }
        } while (++cnt < size());
    }

    /**
     * sort the hand by value
     */
    private void sortByRank() {
        // This uses swapCards, which lays out the hand again after every swap.
        for (int cnt = 1; cnt < size(); cnt++) {
            for (int i = 0; i < size() - cnt; i++) {
                if (((AndroidCard) objects.get(i)).getRank() < ((AndroidCard) objects.get(i + 1)).getRank()) {
                    swapCards(i, i + 1);
                }
            }
        }
    }

    /**
     * sort the hand by suit
     */
    private void sortBySuit() {
        // This is a stable descending sort on mapSuitOrder, so a later stable sort keeps suit as
        // the tie-breaker.
        for (int cnt = 1; cnt < size(); cnt++) {
            for (int i = 0; i < size() - cnt; i++) {
                if (mapSuitOrder(((AndroidCard) objects.get(i)).getSuit()) < mapSuitOrder(((AndroidCard) objects.get(i + 1)).getSuit())) {
                    swapCards(i, i + 1);
                }
            }
        }
    }

    /**
     * shuffle the current hand
     */
    private void shuffle() {
        Collections.shuffle(objects);
    }

    /**
     * place cards in a fan, alternating up and down per group of equal index
     */
    private void fanCards() {
        sortByValue();
        layoutCards();
        final int size = size();
        if (size > 2) {
            boolean reverse = false;
            // flip is true when the layout runs right to left, so horizontal shifts are mirrored.
            final boolean flip = !(objects.get(0).getBounds().left < objects.get(1).getBounds().left);
            // The index starts at -2 so the first group of equal index lands at -1. Consecutive
            // groups alternate up and down by a quarter card height and shift by 20% of card width
            // per group. With width 100, the first three groups move -20, 0 and +20.
            int index = -2;
            int previousValue = -1;
            for (int i = 0; i < size; ++i) {
                final AndroidCard card = (AndroidCard) objects.get(i);
                final int value = card.getIndex();
                if (value != previousValue) {
                    index += 1;
                    reverse = !reverse;
                    previousValue = value;
                }

                float dx = (float) index * (card.bounds.width() * 0.20f);
                if (flip) dx = -dx;
                if (reverse)
                    card.translate(dx, -(card.bounds.height() / 4.0f));
                else
                    card.translate(dx, card.bounds.height() / 4.0f);
            }
        }
    }

    /**
     * set the left location and rearrange the arc
     *
     * @param left left position
     */
    @Override
    public void setLeft(int left) {
        this.left = left;
        smallArcPoints = largeArcPoints = null;
        layoutCards();
    }

    /**
     * set the top position and rearrange the arc
     *
     * @param top top position
     */
    @Override
    public void setTop(int top) {
        this.top = top;
        smallArcPoints = largeArcPoints = null;
        layoutCards();
    }

    /**
     * add a card to the top of the hand
     *
     * @param obj the card
     * @return the card (or null)
     */
    public synchronized AndroidGameObject addCard(final AndroidGameObject obj) {
        // With more than 9 cards held, a new card goes to position 0, not the end.
        if (objects.size() > 9)//when holding 10 or more cards add it to the front
            objects.add(0, obj);
        else
            objects.add(obj);

        layoutCards();
        markDirty();
        return obj;
    }

    /**
     * @return a duplicate of this hand
     */
    public GinRummyHand copy() {
        // The copy shares the same card objects, not clones, and builds its own arc caches from
        // its own position.
        final GinRummyHand aHand = new GinRummyHand(-1);
        aHand.objects.addAll(objects);
        return aHand;
    }

    /**
     * @return total deadwood in this hand
     */
    public synchronized int scoreHand() {
        // Hands under 10 cards always score 0.
        if (size() > 9) {
            return new RummyHand(this).getDeadwood();
        } else {
            return 0;
        }
    }

    public ArrayList<Point> getSmallArcPoints() {
        if (smallArcPoints == null) {
            // The cache is built from left, top and arcRadius at first use and reused until one of
            // them changes.
            smallArcPoints = arcPoints(new Point(left, top), arcRadius, 54);
        }
        return smallArcPoints;
    }

    public ArrayList<Point> getLargeArcPoints() {
        if (largeArcPoints == null) {
            largeArcPoints = arcPoints(new Point(left, top), arcRadius, 56);
        }
        return largeArcPoints;
    }

    /**
     * rotate the given card according to its position in the hand
     * @param card the card
     * @param index position of the card in the hand
     */
    protected void rotateCard(final AndroidGameObject card, final int index) {
        if (fanned) {
            // Card 5 stays upright and each step away turns 15 degrees, so card 0 sits at -75 and
            // card 10 at 75.
            int offset = (index - 5);
            card.setTargetAngle(offset * 15);
        }
    }

    /**
     *  flag used to indicate if this hand is 'fanned'
     * @param fan true to fan the hand
     */
    public void setFanned(final boolean fan) {
        fanned = fan;
        // Unfanning straightens every card before the layout runs, since rotateCard leaves angles
        // alone when not fanned.
        if(!fanned) {
            for (final AndroidGameObject o : objects) {
                o.setTargetAngle(0);
            }
        }
        layoutCards();
    }

    /**
     * sets the radius of the arc used to layout the hand
     * @param arcRadius the radius
     */
    public void setArcRadius(double arcRadius) {
        this.arcRadius = arcRadius;
        smallArcPoints = largeArcPoints = null;
    }

    /**
     * arranges the hand according to the parameter mode
     * @param mode the arrangement mode
     */
    public void arrange(final int mode) {
        switch (mode) {
            // Modes 1, 3 and 5 reverse, sort descending, then reverse back. This gives ascending
            // order while equal cards keep their original order.
            case 0:
                sortByValue();
                break;
            case 1:
                reverseOrder();
                sortByValue();
                reverseOrder();
                break;
            // The sorts are stable, so the last sort is the primary key. Mode 2 orders by rank
            // then suit, and mode 4 orders by suit then rank.
            case 2:
                sortBySuit();
                sortByRank();
                break;
            case 3:
                reverseOrder();
                sortBySuit();
                sortByRank();
                reverseOrder();
                break;
            case 4:
                sortByRank();
                sortBySuit();
                break;
            case 5:
                reverseOrder();
                sortByRank();
                sortBySuit();
                reverseOrder();
                break;
            // fanCards lays out and offsets the cards itself, and falling through to layoutCards
            // would erase the offsets.
            case 7:
                fanCards();
                return;
            case 8:
                shuffle();
                break;
        }
        // Unlisted modes, including 6, only lay the cards out again.
        layoutCards();
    }

    /**
     * adds an object to holder
     * @param obj the object
     * @param afterObject or null
     * @return the added object, or null when inserted after afterObject
     */
    @Override
    public synchronized AndroidGameObject addObject(final AndroidGameObject obj, final AndroidGameObject afterObject) {
        if(afterObject == null) {
           return addCard(obj);
        } else {
            // If afterObject is not in the hand, indexOf gives -1 and the card goes to position 0.
            // null is returned even though the card was added.
            final int index = objects.indexOf(afterObject) + 1;
            objects.add(index, obj);
            placeCard(obj, index);
            layoutCards();
            markDirty();
            return null;
        }
    }

    /**
     * swap two cards by index
     * @param first index of the first card
     * @param second index of the second card
     * @return true if different values swapped
     */
    public synchronized boolean swapCards(final int first, final int second) {
        // Equal or out-of-range indexes leave the hand unchanged and return false.
        if(first != second && first <= (count - 1) && second <= (count - 1)) {
            Collections.swap(objects, first, second);
            layoutCards();
            return true;
        } else {
            return false;
        }
    }

    /**
     * removes object from holder
     * @param obj the object
     * @return the removed object
     */
    @Override
    public AndroidGameObject removeObject(AndroidGameObject obj) {
        AndroidGameObject removed = super.removeObject(obj);
        // Laying out again closes the gap left by the removed card.
        layoutCards();
        return removed;
    }
}
