/*
 * Shows the strategies help page from its layout and does nothing else.
 */
package com.telvorix.ginrummy;

import android.app.Activity;
import android.os.Bundle;

public class HelpStrategies extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_strategies);
	}

}
