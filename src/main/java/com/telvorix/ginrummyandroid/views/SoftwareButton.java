/*
 * Button that forces a software layer type on itself as soon as it is constructed.
 */
package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SoftwareButton extends Button {

	public SoftwareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		SoftwareViewUtils.setSoftwareLayer(this);
	}

}
