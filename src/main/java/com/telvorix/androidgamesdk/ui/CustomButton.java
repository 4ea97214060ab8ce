package com.telvorix.androidgamesdk.ui;

import android.widget.Button;

/**
 * Button that shows << >> if in edit mode.  Useful for seeing dynamically added text in the
 * layout editor
 */
public class CustomButton extends Button {

    @SuppressWarnings("unused")
    protected CustomButton() {
        super(null);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (isInEditMode()) {
            // In the layout editor text is wrapped, so "Deal" shows as <<Deal>>.
            super.setText("<<" + text + ">>", type);
        } else {
            super.setText(text, type);
        }
    }
}
