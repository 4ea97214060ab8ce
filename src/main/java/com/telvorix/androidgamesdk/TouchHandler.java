/*
 * Declares a serializable callback that maps a touch event in a layout to a game action.
 */
package com.telvorix.androidgamesdk;

import java.io.Serializable;

public interface TouchHandler extends Serializable {
	public AndroidGameAction handleTouch(AndroidGame androidGame,
			AndroidTouchEvent event, GameLayout theLayout);
}
