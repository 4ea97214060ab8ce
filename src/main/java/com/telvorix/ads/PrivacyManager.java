/*
 * Empty interface; its implementation PrivacyManagerImpl declares no members either.
 */
package com.telvorix.ads;

public interface PrivacyManager {
}
