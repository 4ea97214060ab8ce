/*
 * A non-cancelable dialog that inflates a layout, tracks an integer result and reports it to an
 * optional manager when the back key is released. Subclasses either pass a layout id or override
 * getLayoutId; callers then fill views through setText, setHtmlText, setButton and
 * setViewVisibility, which look views up by id. The manager is told when it is attached, when the
 * dialog reports its result, and when the dialog stops. show sizes the window to 80 percent of the
 * display height.
 */
package com.telvorix.androidgamesdk.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class CustomDialog extends Dialog {
    private CustomDialogManager manager;
    private int result;
    /**
     * Sentinel meaning no layout; setup is skipped when getLayoutId returns it.
     */
    private static int noLayoutId = -1;

    public interface CustomDialogManager {
        void onResult(int result);

        void onAttach(CustomDialog dialog);

        void onDetach(CustomDialog dialog);
    }

    public CustomDialog(Context context, int theme, int layoutId) {
        super(context, theme);
        setup(layoutId);
    }

    private DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * getLayoutId runs during construction, so an override runs before the subclass's field
     * initializers and cannot rely on its own fields. If it returns -1, no content view, key
     * listener or cancel setting is applied and result stays 0.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
        int layoutId = getLayoutId();
        if (layoutId != noLayoutId) {
            setup(layoutId);
        }
    }

    /**
     * The manager receives the result before the dialog is dismissed.
     */
    private void closeWithResult() {
        if (manager != null) {
            manager.onResult(result);
        }
        dismiss();
    }

    /**
     * result starts at -1, so closing with back before any setResult call reports -1.
     */
    private void setup(int layoutId) {
        setContentView(layoutId);
        setCancelable(false);
        this.result = -1;
        // Back closes only on ACTION_UP, but both its down and up events return true, so the close
        // runs once per press.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    closeWithResult();
                }
                // Only back is consumed; other keys reach the dialog's views.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }

        });
    }

    public int getResult() {
        return result;
    }

    protected int getLayoutId() {
        return noLayoutId;
    }

    public void dismiss() {
        super.dismiss();
    }

    public void setButton(int resId, String text, View.OnClickListener listener) {
        Button button = findViewById(resId);
        if (text != null) {
            button.setText(text);
        }
        if (listener != null) {
            button.setOnClickListener(listener);
        }
    }

    public void setResult(int result) {
        this.result = result;
    }

    public final void requestFocusOn(int textId) {
        TextView textView = findViewById(textId);
        if (textView != null) {
            textView.setFocusableInTouchMode(true);
            textView.requestFocus();
        }
    }

    /**
     * A null manager is ignored and leaves any earlier manager in place; otherwise onAttach is
     * called right away with this dialog.
     */
    public void setManager(CustomDialogManager manager) {
        if (manager != null) {
            this.manager = manager;
            manager.onAttach(this);
        }
    }

    public void setText(int textId, String message) {
        TextView textView = findViewById(textId);
        if (textView != null) {
            textView.setText(message);
        }
    }

    public void setHtmlText(int textId, String message) {
        TextView textView = findViewById(textId);
        if (textView != null) {
            textView.setText(Html.fromHtml(message));
        }
    }

    public void setViewVisibility(int id, int visibility) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Lets the manager release its reference before the stop completes.
     */
    protected void onStop() {
        if (manager != null) {
            manager.onDetach(this);
        }
        super.onStop();
    }

    /**
     * Errors from showing are swallowed, and the window height is still set afterwards.
     */
    public void show() {
        try {
            super.show();
        } catch (Throwable e) {
            // failures to show are ignored
        }
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // For example, a display 1920 pixels high gives a dialog height of 1536 pixels.
        lp.height = (int) (getDisplayMetrics(getContext()).heightPixels * 0.8);
        getWindow().setAttributes(lp);
    }

}
