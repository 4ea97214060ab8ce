/*
 * Empty marker interface implemented by banner units such as MoPubAdUnitAdapter.
 */
package com.telvorix.ads;

public interface AdUnit {
}
