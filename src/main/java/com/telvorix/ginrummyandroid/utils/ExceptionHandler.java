package com.telvorix.ginrummyandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * This class helps track the last time the app crashed
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler  {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private SharedPreferences prefs;

    /**
     * pDefaultHandler must be non-null, because every uncaught exception is passed on to it after
     * the crash time is stored.
     */
    public ExceptionHandler(Thread.UncaughtExceptionHandler pDefaultHandler, Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        defaultHandler = pDefaultHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The timestamp is written to disk before delegating, because the default handler usually
        // ends the process.
        prefs.edit().putLong("KEY_LAST_APP_CRASH_TIMESTAMP", System.currentTimeMillis()).commit();
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        defaultHandler.uncaughtException(t, e);
    }
}
