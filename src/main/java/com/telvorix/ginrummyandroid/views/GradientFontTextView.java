/*
 * Text view that swaps its paint shader on touch. A down event switches to the pressed shader with
 * a black shadow. Any other event, a move included, restores the normal shader and clears the
 * shadow. Touch events still go on to TextView's own handling.
 */
package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GradientFontTextView extends FontTextView {

	public GradientFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// 1 while pressed, 0 otherwise
	private int state;
	
	private LinearGradient normalShader;
	private LinearGradient pressedShader;
	
	
	private void setShader(int state) {
		if(state == 1) {
				getPaint().setShader(pressedShader);
				getPaint().setShadowLayer(15, 0, 0, Color.BLACK);
		} else {
			getPaint().setShader(normalShader);
			getPaint().clearShadowLayer();
		}
	}
	
	/**
	 * The state starts at 0, so the paint changes only on a real transition; an up event with no
	 * preceding down does nothing.
	 */
	private void setState(int state) {
		if(this.state != state) {
			this.state = state;
			setShader(state);
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if(action == MotionEvent.ACTION_DOWN) {
			setState(1);
		} else {
			setState(0);
		}
		return super.onTouchEvent(event);
	}
}
