/*
 * Holds a compile-time debug switch; it is false, so code guarded by it never runs.
 */
package com.telvorix.androidgamesdk;

public class Constants {
    public static final boolean DEBUG = false;
}
