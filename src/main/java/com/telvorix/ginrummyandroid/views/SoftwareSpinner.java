/*
 * Spinner subclass that only forwards the inflation constructor; it sets no layer type itself.
 */
package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SoftwareSpinner extends Spinner {

	/**
	 * The constructor layout inflation calls.
	 */
	public SoftwareSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
