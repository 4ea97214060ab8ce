/*
 * Shows a dialog in a custom style with a given layout, and offers helpers that set a button's
 * label and listener, HTML-formatted text, an image or visibility on views looked up by id.
 */
package com.telvorix.ginrummy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomDialog extends Dialog {
	public CustomDialog(Context ctx, int layoutResID) {
		super(ctx, R.style.CustomDialog);
		setContentView(layoutResID);
	}

	public void setButton(int btnID, String btnText,
			View.OnClickListener onClickListener) {
		Button btnButton = (Button) findViewById(btnID);

		// A null label or listener leaves that part of the button as the layout defines it.
		if (btnText != null)
			btnButton.setText(btnText);

		if (onClickListener != null)
			btnButton.setOnClickListener(onClickListener);
	}

	public void setText(int txtID, String text) {
		TextView tv = (TextView) findViewById(txtID);
		// Ids not found in the layout are skipped.
		if (tv != null) {
			tv.setText(Html.fromHtml(text));
		}
	}

	public void setImage(int imgId, Bitmap imageBitmap) {
		ImageView iv = (ImageView) findViewById(imgId);
		if (iv != null) {
			iv.setImageBitmap(imageBitmap);
		}
	}

	public void setVisible(int viewID, int visible) {
		View view = findViewById(viewID);
		if (view != null) {
			view.setVisibility(visible);
		}
	}

	@Override
	public void show() {
		// Any exception from showing is swallowed, so show() never throws to its caller.
		try {
			super.show();
		} catch (Exception e) {
			// catch all exceptions here
		}
	}
}
