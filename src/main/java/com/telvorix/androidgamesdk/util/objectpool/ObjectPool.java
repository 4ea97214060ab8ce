/*
 * Fixed-capacity stack of reusable objects: release resets an object and pushes it, while obtain
 * pops the top object or asks the factory for a new one, then activates it. topIndex is -1 when
 * the stack is empty and never exceeds maxIndex.
 */
package com.telvorix.androidgamesdk.util.objectpool;

import java.io.Serializable;

/**
 * Object Pool for keeping track of freed instances
 */
public class ObjectPool implements Serializable {

    protected PoolObject[] pool;
    protected PoolObjectFactory factory;
    protected final int maxIndex;
    protected int topIndex = -1;

    public ObjectPool(final PoolObjectFactory factory, final int initialSize) {
        this.factory = factory;
        pool = new PoolObject[initialSize];
        maxIndex = initialSize - 1;
    }

    public synchronized void release(final PoolObject o) {
        if (o == null) return;
        o.reset();
        int top = topIndex;
        // With initialSize 4, a fifth release while four objects are stored resets that object but
        // discards it.
        if (top < maxIndex) {
            top++;
            topIndex = top;
            pool[top] = o;
        }
    }

    public synchronized PoolObject obtain() {
        int top = topIndex;
        PoolObject o;
        if (top == -1) {
            o = factory.createObject();
        } else {
            o = pool[top];
            top--;
            topIndex = top;
        }
        o.activate();
        return o;
    }

}
