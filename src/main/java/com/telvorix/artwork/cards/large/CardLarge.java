/*
 * Declares an empty public class with no fields or methods.
 */
package com.telvorix.artwork.cards.large;

public class CardLarge {
}
