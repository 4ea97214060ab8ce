package com.telvorix.ginrummyandroid.views;

public class FontTextView extends SoftwareTextView {

	/**
	 * Only subclasses can call this; it passes null context and attributes.
	 */
	protected FontTextView() {
		super(null, null);
	}
 
}
