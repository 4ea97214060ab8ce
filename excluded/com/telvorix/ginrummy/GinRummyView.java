/*
 * Game view for this app; it only forwards construction to AndroidGameView.
 */
package com.telvorix.ginrummy;

import android.content.Context;
import android.util.AttributeSet;

public class GinRummyView extends AndroidGameView {

	public GinRummyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	

}
