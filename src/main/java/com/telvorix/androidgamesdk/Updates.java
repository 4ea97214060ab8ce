package com.telvorix.androidgamesdk;

import android.graphics.RectF;

/**
 * Interface dubbed with updating responsibilities over a specific range (delta)
 * 
 * The update returns a bounds rect.
 */
public interface Updates {

	/**
	 * Implementations may return a reused rect, such as ObjectUpdater.getBounds.
	 */
	RectF update(long delta, AndroidGameObjectHolder theHolder);

}
