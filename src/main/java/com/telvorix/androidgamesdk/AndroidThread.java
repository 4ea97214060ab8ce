/*
 * Base for loop threads: run() calls step() repeatedly until the volatile runner field no longer
 * points at this thread, then calls onStop and reset. startLoop sets runner and starts the thread,
 * requestStop clears it, and stopAndWait also joins.
 */
package com.telvorix.androidgamesdk;

import android.util.Log;

/**
 * Utility class implements a Android Thread.
 */
public abstract class AndroidThread extends Thread {

    private volatile Thread runner;

    protected abstract void step();

    protected void reset() {
    }

    public boolean stopAndWait() {
        Log.d("Diagnostics", "endThread " + this.getName());
        requestStop();
        try {
            join();
            return true;
        } catch (InterruptedException e) {
            // Returns false if the caller is interrupted while waiting; the loop may still be
            // running then.
            Log.d("AndroidThread", e.getMessage());
            return false;
        }
    }

    protected void onStop() {
        /* implement in override */
    }

    public void startLoop() {
        // A second call while runner is set does nothing, so repeated starts are ignored.
        if (runner == null) {
            Log.d("Diagnostics", "startThread " + this.getName());
            runner = this;
            try {
                start();
            } catch (Exception e) {
                // A thread that has run once can't start again; the caller must use a new one.
                runner = null;
                throw e;
            }
        }
    }

    public void requestStop() {
        runner = null;
    }

    @Override
    public void run() {
        Thread thisThread = Thread.currentThread();
        // Once requestStop clears runner, the loop ends after the step in progress; volatile makes
        // that change visible to this thread.
        while (runner == thisThread) {
            try {
                sleep(0, 1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            step();
        }
        onStop();
        reset();
    }
}
