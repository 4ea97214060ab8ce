/*
 * TextView that switches itself to a software layer in its constructor, before any text is drawn.
 */
package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SoftwareTextView extends TextView {

	public SoftwareTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SoftwareViewUtils.setSoftwareLayer(this);
	}

}
