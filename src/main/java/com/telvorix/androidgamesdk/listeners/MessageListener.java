package com.telvorix.androidgamesdk.listeners;

import com.telvorix.androidgamesdk.DialogData;

/**
 * Receives messages together with their dialog data
 */
public interface MessageListener {
    /**
     * Called with a message id and the dialog data that goes with it.
     */
    void onMessage(int id, DialogData dialogData);
}
