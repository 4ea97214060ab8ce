package com.telvorix.ginrummyandroid.views;

import android.widget.Spinner;

public class SoftwareSpinner extends Spinner {

	/**
	 * Only subclasses can call this; it passes a null context.
	 */
	protected SoftwareSpinner() {
		super(null);
	}

}
