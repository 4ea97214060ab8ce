/*
 * reset runs when an object returns to the pool, activate when handed out.
 */
package com.telvorix.androidgamesdk.util.objectpool;

public interface PoolObject {

    void reset();
    void activate();
}
