package com.telvorix.androidgamesdk;

import android.app.Dialog;

/**
 * Android Dialog extension that safely ignores Exceptions.<br/>
 * @see Dialog
 */
public class AndroidDialog extends Dialog{

	@Override
	public void show() {
		try
		{
			super.show();
		}
		catch(Exception e)
		{
			//ignored exception safely
		}
	}

	protected AndroidDialog() {
		super(null);
	}

}
