/*
 * Names the two banner ad sources that BannerAdView switches between.
 */
package com.telvorix.ads.banners;

public enum BannerProvider {
    MOPUB,
    ADMOB,
}
