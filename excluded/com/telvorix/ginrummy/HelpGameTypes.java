/*
 * Shows the game types help page from its layout and nothing else.
 */
package com.telvorix.ginrummy;

import android.app.Activity;
import android.os.Bundle;

public class HelpGameTypes extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_game_types);
	}	
}
