/*
 * Declares an empty public class with no members.
 */
package com.telvorix.androidgamesdk;

public class Shapes {
}
