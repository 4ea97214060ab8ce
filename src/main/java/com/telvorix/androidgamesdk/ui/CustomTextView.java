package com.telvorix.androidgamesdk.ui;

import android.widget.TextView;

/**
 * Text view that shows |...| if in edit mode.  Useful for seeing dynamically added text in the
 * layout editor
 */
public class CustomTextView extends TextView {
    @SuppressWarnings("unused")
    protected CustomTextView() {
        super(null);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (isInEditMode()) {
            // Edit mode only: "Score" appears as |Score| so bound text stands out.
            super.setText("|" + text + "|", type);
        } else {
            super.setText(text, type);
        }
    }
}
