/*
 * Help menu screen: its four buttons each open a help page, and the last one starts the game
 * activity with the playAIMatch extra set to true.
 */
package com.telvorix.ginrummy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class HelpActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		findViewById(R.id.btnHelpBasics).setOnClickListener(this);
		findViewById(R.id.btnGameTypes).setOnClickListener(this);
		findViewById(R.id.btnHelpStrategies).setOnClickListener(this);
		findViewById(R.id.btnAIMatch).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btnHelpBasics:
			intent = new Intent(this, HelpBasics.class);
			break;
		case R.id.btnGameTypes:
			intent = new Intent(this, HelpGameTypes.class);
			break;
		case R.id.btnHelpStrategies:
			intent = new Intent(this, HelpStrategies.class);
			break;
		case R.id.btnAIMatch:
			intent = new Intent(this, GinRummyGameActivity.class);
			intent.putExtra("playAIMatch", true);
			break;
		}
		// An unmatched id leaves intent null, so nothing starts.
		if (intent != null) {
			startActivity(intent);
		}
	}
}
