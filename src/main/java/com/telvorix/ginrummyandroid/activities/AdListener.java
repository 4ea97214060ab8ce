/*
 * Package-private callbacks for an interstitial ad being dismissed, loaded, or failing.
 */
package com.telvorix.ginrummyandroid.activities;

interface AdListener {
    void onAdDismissed();

    void onAdLoaded();

    void onAdFailed();
}
