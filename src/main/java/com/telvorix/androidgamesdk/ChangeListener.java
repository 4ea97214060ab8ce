package com.telvorix.androidgamesdk;

import java.io.Serializable;

/**
 * A simple listener interface. Notifies when position changes or size changes
 */
public interface ChangeListener extends Serializable {
    /**
     * The holder passes the old and new values before storing the new one.
     */
    void onLeftChanged(int oldValue, int newValue);

    void onWidthChanged(int oldValue, int newValue);

    void onTopChanged(int oldValue, int newValue);

    void onHeightChanged(int oldValue, int newValue);
}
