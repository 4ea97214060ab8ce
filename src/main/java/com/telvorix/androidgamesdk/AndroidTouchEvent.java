/*
 * Carries a touch action and coordinates in a pooled object, so touch input can be passed along
 * without building a new object per event. obtain takes an instance from a static pool, built with
 * the factory below and the value 100, and overwrites all three fields. recycle hands the instance
 * back to that pool.
 */
package com.telvorix.androidgamesdk;

import com.telvorix.androidgamesdk.util.objectpool.ObjectPool;
import com.telvorix.androidgamesdk.util.objectpool.PoolObject;
import com.telvorix.androidgamesdk.util.objectpool.PoolObjectFactory;

import java.io.Serializable;

/**
 * A java version of MotionEvent that can be used outside of the View onTouch method.
 */

public class AndroidTouchEvent implements PoolObject, Serializable {

    private float x;
    private float y;
    private int action;
    private static final ObjectPool pool = new ObjectPool(new AndroidTouchEventFactory(), 100);

    public static AndroidTouchEvent obtain(int action, float x, float y) {
        // Every field is assigned here, which is why reset and activate can leave the object
        // untouched.
        AndroidTouchEvent event = (AndroidTouchEvent) pool.obtain();
        event.action = action;
        event.x = x;
        event.y = y;
        return event;
    }

    public static void recycle(AndroidTouchEvent event) {
        // Callers should stop using the event once it is handed back.
        pool.release(event);
    }

    public int getAction() {
        return action;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }


    @Override
    public void reset() {
        // ignore
    }

    @Override
    public void activate() {
        // ignore
    }

    @Override
    public String toString() {
        return "AndroidTouchEvent{" +
                "xTouch=" + x +
                ", yTouch=" + y +
                ", action=" + action +
                '}';
    }

    /**
     * Private so instances come only through the factory and the pool.
     */
    private AndroidTouchEvent() {}

    /**
     * Used for the objectPool.
     */
    public static class AndroidTouchEventFactory implements PoolObjectFactory {
        @Override
        public PoolObject createObject() {
            return new AndroidTouchEvent();
        }
    }
}
