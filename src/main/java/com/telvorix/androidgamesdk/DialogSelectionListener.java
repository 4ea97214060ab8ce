package com.telvorix.androidgamesdk;

/**
 * A base interface for responding to a dialog event.
 */
public interface DialogSelectionListener {

}
