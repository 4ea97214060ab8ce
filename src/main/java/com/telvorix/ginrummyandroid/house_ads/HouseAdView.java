package com.telvorix.ginrummyandroid.house_ads;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.telvorix.ginrummyandroid.R;

/**
 * The app's own promotion, shown beside the banner: it offers to remove the ads.
 */
public class HouseAdView extends AppCompatTextView {

    public HouseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize() {
        setText(R.string.remove_ads);
    }
}
