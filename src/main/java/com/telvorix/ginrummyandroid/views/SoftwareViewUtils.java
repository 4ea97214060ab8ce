package com.telvorix.ginrummyandroid.views;

import android.view.View;

/**
 * Utilities for setting a software layer on a {@link View}.
 */
public class SoftwareViewUtils {

	/**
	 * Sets a software layer on the view.
	 */
	public static void setSoftwareLayer(View view) {
		// The view is then drawn in software, not with hardware acceleration.
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
}
