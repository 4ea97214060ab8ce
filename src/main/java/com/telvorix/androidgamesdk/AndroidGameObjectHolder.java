/*
 * Keeps an ordered list of game objects inside a rectangular area and drives their per-frame
 * update, hit testing and drawing. update() asks each child for its changed region and merges the
 * results into one reused RectF, padded by the margin. When add, remove or clear has marked the
 * holder dirty, update also adds the full area from computeBounds. The field count caches the list
 * size and is refreshed only by update, markDirty and size; the hit tests and the iterator read
 * count, not the list. Drawing goes to the Artist, a BaseGameArtist unless replaced, and it locks
 * on this holder just as the add, remove, clear and position setters do.
 */
package com.telvorix.androidgamesdk;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The plural of AndroidGameObject.
 */
public class AndroidGameObjectHolder implements Serializable, Iterable<AndroidGameObject>, Iterator<AndroidGameObject> {
    public int left;
    public int top;
    public final ArrayList<AndroidGameObject> objects = new ArrayList<>();
    protected int width;
    protected int height;
    /**
     * Cached number of children, read by the hit tests, the drawing loops and the iterator; it
     * lags the list until update, markDirty or size runs again.
     */
    protected int count;
    private Integer id;
    /**
     * Set by markDirty so the next update returns the whole area instead of only the children's
     * own changes.
     */
    private boolean dirty;
    /**
     * Position of the shared iterator; iterator() resets it and next() advances it.
     */
    private int cursor;
    private Artist artist;
    /**
     * The one RectF that both update and computeBounds fill and return; transient like the
     * filters, so getBounds recreates it after deserialization.
     */
    private transient RectF bounds;
    private transient PaintFlagsDrawFilter antiAliasFilter;
    private transient PaintFlagsDrawFilter fastFilter;
    /**
     * Pixels added on every side of a non-empty update region; the constructor sets 1.
     */
    private int margin;

    public AndroidGameObjectHolder(int id) {
        this.id = id;
        setArtist(new BaseGameArtist(this));
        setMargin(1);
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    /**
     * Synchronized on the holder, the same lock BaseGameArtist takes, so the synchronized add,
     * remove and clear methods cannot change the list mid-draw.
     */
    public final synchronized void draw(Canvas canvas, AndroidBitmapManager bitmapManager) {
        getArtist().draw(canvas, bitmapManager);
    }

    public synchronized void setHeight(int height) {
        for (AndroidGameObject object : objects) {
            // Each child's listener gets the old value before the field is overwritten, so it can
            // work out how far the holder moved; the other three setters follow the same order.
            object.getChangeListener().onHeightChanged(this.height, height);
        }
        this.height = height;
    }

    public synchronized void setWidth(int width) {
        for (AndroidGameObject object : objects) {
            object.getChangeListener().onWidthChanged(this.width, width);
        }
        this.width = width;
    }

    public synchronized void setLeft(int left) {
        for (AndroidGameObject object : objects) {
            object.getChangeListener().onLeftChanged(this.left, left);
        }
        this.left = left;
    }

    public synchronized void setTop(int top) {
        for (AndroidGameObject object : objects) {
            object.getChangeListener().onTopChanged(this.top, top);
        }
        this.top = top;
    }

    /**
     * Searches from the last index down, and BaseGameArtist paints in index order, so the child
     * drawn on top wins; returns null when none contains the point.
     */
    public AndroidGameObject objectAt(int x, int y) {
        for (int i = count - 1; i >= 0; i--) {
            if (getObjects().get(i).containsPoint(x, y)) {
                return getObjects().get(i);
            }
        }
        return null;
    }

    public RectF update(long msElapsed) {
        RectF updateBounds;
        // A pending add, remove or clear makes the region span the holder rect and every current
        // child; otherwise the reused rect is emptied and only what the children report is
        // collected.
        if (dirty) {
            dirty = false;
            updateBounds = computeBounds();
        } else {
            updateBounds = getBounds();
            updateBounds.setEmpty();
        }
        // Refreshed here so objects added since the last frame are included in this loop and in
        // later hit tests.
        count = objects.size();
        for (int i = count - 1; i >= 0; i--) {
            AndroidGameObject object = objects.get(i);
            // A null return means the child did not change this frame.
            RectF update = object.update(msElapsed, this);
            if (update != null) {
                updateBounds.union(update);
            }
        }

        // Example: a merged region (10, 20, 50, 80) with margin 1 becomes (9, 19, 51, 81); an
        // empty region stays empty so the caller redraws nothing.
        if (!updateBounds.isEmpty()) {
            updateBounds.set(
                    updateBounds.left - margin,
                    updateBounds.top - margin,
                    updateBounds.right + margin,
                    updateBounds.bottom + margin);
        }
        return updateBounds;
    }

    public synchronized void clear() {
        objects.clear();
        markDirty();
    }

    /**
     * The parent argument is not used here; the object is appended at the end, so it is drawn last
     * and found first by objectAt.
     */
    public synchronized AndroidGameObject addObject(AndroidGameObject object, AndroidGameObject parent) {
        getObjects().add(object);
        markDirty();
        return object;
    }

    public synchronized AndroidGameObject removeObject(AndroidGameObject object) {
        getObjects().remove(object);
        markDirty();
        return object;
    }

    public void deselectAll() {
        for (AndroidGameObject object : getObjects()) {
            object.setActive(false);
        }
    }

    /**
     * With no children by the cached count, the holder's own rectangle is tested with inclusive
     * edges and width and height defaulting to 100; otherwise only the children's areas count, not
     * the holder rect.
     */
    public boolean contains(int x, int y) {
        if (count == 0) {
            return x >= left && x <= left + getWidth()
                    && y >= top && y <= top + getHeight();
        }
        for (int i = 0; i < count; i++) {
            if (objects.get(i).containsPoint(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without children, only the four corners of the other object are tested, after truncation to
     * int. A holder area that is smaller than the other object and sits fully inside it is not
     * detected.
     */
    public boolean overlaps(AndroidGameObject other) {
        if (count > 0) {
            for (int i = count - 1; i >= 0; i--) {
                if (RectF.intersects(getObjects().get(i).bounds, other.bounds)) {
                    return true;
                }
            }
        } else {
            return contains((int) other.bounds.left, (int) other.bounds.top) ||
                    contains((int) other.bounds.right, (int) other.bounds.top) ||
                    contains((int) other.bounds.left, (int) other.bounds.bottom) ||
                    contains((int) other.bounds.right, (int) other.bounds.bottom);
        }

        return false;
    }

    public void markDirty() {
        dirty = true;
        count = objects.size();
    }

    @Override
    public boolean hasNext() {
        // Compares against the cached count, not the live list size.
        return cursor < count;
    }

    /**
     * @return computeBounds - a rectangle that bounds all rectangles for this object.
     */
    public RectF computeBounds() {
        // Starts from the holder rect, then unions each child's bounds rounded outward to whole
        // pixels: a child at (10.6, 5.2, 20.1, 30.0) adds (10, 5, 21, 30).
        RectF computeBounds = getBounds();
        computeBounds.set(left, top, left + width, top + height);
        ArrayList<AndroidGameObject> objects = getObjects();
        final int size = objects.size();
        for (int i = 0; i < size; i++) {
            RectF r = objects.get(i).bounds;
            computeBounds.union((int) r.left, (int) r.top, (int) Math.ceil(r.right), (int) Math.ceil(r.bottom));
        }
        return computeBounds;
    }

    @Override
    public Iterator<AndroidGameObject> iterator() {
        // The holder is its own iterator, so this resets the one shared cursor and returns this;
        // two loops over the same holder at once share a position.
        cursor = 0;
        return this;
    }

    @Override
    public void remove() {
        // Not implemented.
    }

    public Artist getArtist() {
        return artist;
    }

    public int getHeight() {
        // A zero height is replaced by 100 and stored, so the default sticks after the first read;
        // getWidth does the same for width.
        if (height == 0) {
            height = 100;
        }
        return height;
    }

    public Integer getId() {
        return id;
    }

    public RectF getBounds() {
        if (bounds == null) {
            bounds = new RectF();
        }
        return bounds;
    }

    public ArrayList<AndroidGameObject> getObjects() {
        return objects;
    }

    protected PaintFlagsDrawFilter getAntiAliasFilter() {
        if (antiAliasFilter == null) {
            // PaintFlagsDrawFilter takes the bits to clear, then the bits to set: this one turns
            // on anti-aliasing and bitmap filtering for every paint, and the fast filter below
            // clears both.
            antiAliasFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        return antiAliasFilter;
    }

    protected PaintFlagsDrawFilter getFastFilter() {
        if (fastFilter == null) {
            fastFilter = new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG, 0);
        }
        return fastFilter;
    }

    public int getWidth() {
        if (width == 0) {
            width = 100;
        }
        return width;
    }

    public AndroidGameObject findOverlapping(AndroidGameObject draggedObject) {
        List<AndroidGameObject> overlaps = new ArrayList<>();

        // Collects intersecting children in list order. With one or two hits the first is
        // returned, otherwise the one at size / 2, so both four and five hits give index 2.
        for (int i = 0; i < count; i++) {
            if (RectF.intersects(getObjects().get(i).bounds, draggedObject.bounds)) {
                overlaps.add(getObjects().get(i));
            }
        }
        if (overlaps.isEmpty()) {
            return null;
        }
        if (overlaps.size() <= 2) {
            return overlaps.get(0);

        }
        return overlaps.get(overlaps.size() / 2);
    }

    public int size() {
        // Also refreshes the cached count as a side effect.
        count = objects.size();
        return count;
    }

    @Override
    public AndroidGameObject next() {
        return objects.get(cursor++);
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }
}
