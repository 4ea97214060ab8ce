/*
 * Holds fixed values for implementing classes: the preferences file name, a store-choice flag,
 * store search strings, an analytics key and the opponent's display name.
 */
package com.telvorix.ginrummy;

public interface Constants {
	String PREFS_NAME = "GinRummyPrefs";
	Boolean USE_AMAZON = false;
	String MARKET_GOOGLE_LINK = "market://search?q=Example Studio";
	String MARKET_AMAZON_LINK = "http://www.amazon.com/gp/mas/dl/android?p=com.example.solitairemulti&showAll=1";
	String FLURRY_ID = "YOUR_FLURRY_API_KEY";
	String OPPONENT = "Opponent";
}
