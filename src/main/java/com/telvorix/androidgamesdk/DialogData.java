package com.telvorix.androidgamesdk;

/**
 * A base class to hold Dialog data.
 */
public class DialogData {
}
