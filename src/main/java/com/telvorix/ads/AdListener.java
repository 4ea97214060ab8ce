/*
 * Callback for banner units, receiving the unit on load, and the unit and an error code on
 * failure.
 */
package com.telvorix.ads;

public interface AdListener {

    <T> void onAdLoaded(T adUnit);

    <T> void onAdFailed(T adUnit, int error);

}
