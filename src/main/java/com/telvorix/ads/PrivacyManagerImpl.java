/*
 * Implements the empty PrivacyManager interface and adds no members of its own.
 */
package com.telvorix.ads;

public class PrivacyManagerImpl implements PrivacyManager {
}
