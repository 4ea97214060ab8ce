/*
 * TextView subclass that adds nothing to SoftwareTextView beyond the inflation constructor and
 * serves as the base of the gradient text views.
 */
package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.util.AttributeSet;

public class FontTextView extends SoftwareTextView {

	/**
	 * The constructor layout inflation calls.
	 */
	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
 
}
