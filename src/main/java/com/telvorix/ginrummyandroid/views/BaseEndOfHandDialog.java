/*
 * Base for the end-of-hand and end-of-match dialogs: it builds a CustomDialog from a layout and a
 * theme, sets a default result code and gives subclasses shared helpers. Subclasses call
 * addScoreRow to append rows to the score table and setupAds to hold the banner and
 * medium-rectangle ads back until InAppBilling reports that ads are enabled. They override
 * shouldFillScreen so that show() stretches the window after it appears. AdsManager comes from
 * Koin at construction and is only used once ads are enabled.
 */
package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.telvorix.ginrummyandroid.R;
import com.telvorix.androidgamesdk.AndroidBitmapManager;
import com.telvorix.androidgamesdk.activities.CustomDialog;
import com.telvorix.ginrummyandroid.GinRummyHand;
import com.telvorix.ginrummyandroid.ads.AdsManager;
import com.telvorix.ginrummyandroid.iab.InAppBilling;

import org.koin.java.KoinJavaComponent;

public abstract class BaseEndOfHandDialog extends CustomDialog {

    private AdsManager adsManager;

    public BaseEndOfHandDialog(Context context, int layoutResId) {
        this(context, layoutResId, R.style.CustomDialog);
    }

    public BaseEndOfHandDialog(Context context, int layoutResId, int theme) {
        super(context, theme, layoutResId);
        // This result is only a default; a subclass can overwrite it with setResult after super
        // returns.
        setResult(1018);
        adsManager = KoinJavaComponent.get(AdsManager.class);
    }

    /**
     * rowLayoutId must inflate a TableRow whose first three children are TextViews: hand number,
     * player score, opponent score. A score of 0 shows "-". The scores are unboxed here, so a null
     * score throws.
     */
    public void addScoreRow(int handNumber, Integer playerScore, Integer opponentScore, int rowLayoutId) {
        final LayoutInflater myInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TableLayout tableLayout = findViewById(R.id.tablescoredata);
        // Inflating with a null root drops the row's own XML layout params, which is why
        // MATCH_PARENT/WRAP_CONTENT params are set by hand on the next line.
        TableRow myInflatedView = (TableRow) myInflater.inflate(rowLayoutId, null);
        myInflatedView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Add hand count
        TextView textView = (TextView) myInflatedView.getChildAt(0);
        textView.setText(Integer.toString(handNumber));

        // Add player score
        textView = (TextView) myInflatedView.getChildAt(1);
        if (playerScore == 0) {
            textView.setText("-");
        } else {
            textView.setText(Integer.toString(playerScore));
        }

        // Add opponent score
        textView = (TextView) myInflatedView.getChildAt(2);
        if (opponentScore == 0) {
            textView.setText("-");
        } else {
            textView.setText(Integer.toString(opponentScore));
        }

        tableLayout.addView(myInflatedView);
    }

    /**
     * Subclasses return true to make show() resize the window to MATCH_PARENT in both directions.
     */
    public boolean shouldFillScreen() {
        return false;
    }

    protected void setupAds() {
            // Both ad areas stay hidden until the purchase listener reports onAdsEnabled.
            // onAdsRemoved and onError leave them hidden.
            final FrameLayout adFrame = findViewById(R.id.mrecFrame);
            adFrame.setVisibility(View.GONE);
            AdContainerLayout adContainerLayout = findViewById(R.id.adContainer);
            if (adContainerLayout != null) {
                adContainerLayout.setVisibility(View.GONE);
            }

            // No ad is requested here; the banner and the MREC load only inside onAdsEnabled, so a
            // billing answer of removed ads or an error keeps both areas GONE.
            KoinJavaComponent.<InAppBilling>get(InAppBilling.class).setListener(new InAppBilling.Listener() {
                @Override
                public void onAdsRemoved() {
                }

                @Override
                public void onAdsEnabled() {
                    if (adContainerLayout != null) {
                        adContainerLayout.loadAd();
                        adContainerLayout.setVisibility(View.VISIBLE);
                    }

                    // The MREC arrives through a callback, and placeAd shows the frame only if a
                    // view was actually delivered.
                    adsManager.loadMrec(view -> placeAd(adFrame, view));
                }

                @Override
                public void onError(InAppBilling.ErrorType errorType) {
                }

                private void placeAd(FrameLayout parent, View view) {
                    // A null view means no ad came back, so the frame stays GONE as set at the top
                    // of setupAds.
                    if (view == null) return;
                    // As in AdContainerLayout.showAd, the ad view is detached from any earlier
                    // parent first, because addView throws for a child that already has one; the
                    // old parent loses all of its children.
                    ViewGroup oldParent = (ViewGroup) view.getParent();
                    if (oldParent != null) {
                        oldParent.removeAllViews();
                    }

                    parent.removeAllViews();
                    parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                    parent.setVisibility(View.VISIBLE);
                    adsManager.showMrec();

                }
            });
    }

    public void setHand(GinRummyHand currentHand, AndroidBitmapManager bitmapManager) {
    }

    @Override
    public void show() {
        super.show();
        // The resize runs after super.show(), so it changes the size of the window as it is shown.
        if (this.shouldFillScreen()) {
            // Make the dialog window fill the screen
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            this.getWindow().setAttributes(layoutParams);
        }
    }
}
