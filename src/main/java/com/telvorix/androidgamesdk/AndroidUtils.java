package com.telvorix.androidgamesdk;

public class AndroidUtils {
    /**
     * Private constructor to prevent instantiation
     */
    private AndroidUtils() {
    }
}
