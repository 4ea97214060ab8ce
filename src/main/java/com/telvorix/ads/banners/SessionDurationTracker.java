/*
 * Holds one lazily created, process-wide session start time and reports the milliseconds elapsed
 * since then; until setStartTime is called the start is zero.
 */
package com.telvorix.ads.banners;

public class SessionDurationTracker {
    private static SessionDurationTracker instance;
    private long startTime;

    public static SessionDurationTracker getInstance() {
        if(instance == null) {
            instance = new SessionDurationTracker();
        }
        return instance;
    }

    public void setStartTime(long time) {
        startTime = time;
    }

    public long getElapsedMillis() {
        return System.currentTimeMillis() - startTime;
    }
}
