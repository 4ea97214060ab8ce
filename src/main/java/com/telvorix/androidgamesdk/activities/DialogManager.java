/*
 * Declares an empty public interface with no methods.
 */
package com.telvorix.androidgamesdk.activities;

public interface DialogManager {
}
