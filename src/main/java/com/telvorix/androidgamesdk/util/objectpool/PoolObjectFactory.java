/*
 * Supplies a fresh object whenever the pool has none stored.
 */
package com.telvorix.androidgamesdk.util.objectpool;

public interface PoolObjectFactory {

    public PoolObject createObject();
}
