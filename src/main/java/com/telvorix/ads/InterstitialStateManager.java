/*
 * Holds a single shown flag; the private constructor prevents any other class from creating
 * instances.
 */
package com.telvorix.ads;

public class InterstitialStateManager {

    private boolean shown = false;


    private InterstitialStateManager() {
    }
}
