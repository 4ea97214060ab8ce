/*
 * Logo text view that upper-cases its text, puts each word on its own line and paints it with a
 * vertical three-colour gradient spanning one text size per line.
 */
package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class LogoGradientFontTextView extends FontTextView {
	public LogoGradientFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		super.setText(text.toString().toUpperCase().replace(" ", "\n"), type);
		String[] newTextList = getText().toString().split("\n");
		LinearGradient logoShader;
		int numberOfRows = newTextList.length;
		float lastStop;
		if(numberOfRows == 3) {
			lastStop = 0.8f;
		} else {
			lastStop = 0.9f;
		}
		// The middle stop sits at one over the row count: two rows give stops 0.1, 0.5 and 0.9
		// over twice the text size, and three rows give 0.1, about 0.33 and 0.8.
		float stop = 1.0f / numberOfRows;
		logoShader = new LinearGradient(0, 0, 0, getPaint().getTextSize() * numberOfRows , new int[] {
				Color.parseColor("#ffbc4c"), Color.parseColor("#ffd99a"), Color.parseColor("#ffbc4c")
		}, new float[] {
				0.1f, stop, lastStop}, Shader.TileMode.CLAMP);

		getPaint().setShader(logoShader);
	}
}
