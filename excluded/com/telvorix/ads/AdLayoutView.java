/*
 * Places the child adview at the top or bottom of the adLayout container, using the helper c built
 * from that container and then written back to it with b. Only the adview's top and bottom sides
 * are touched.
 */
package com.telvorix.ads;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.c;

public class AdLayoutView extends ConstraintLayout {

    public AdLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdLocation(AdLocation adLocation){
        ConstraintLayout layout = findViewById(R.id.adLayout);
        c set = new c();
        set.a(layout);
        // Anchor sides: 3 is top, 4 is bottom
        if(adLocation == AdLocation.TOP) {
            set.a(R.id.adview, 3, R.id.adLayout, 3);
            set.a(R.id.adview, 4);
        }
        else {
            set.a(R.id.adview, 3);
            set.a(R.id.adview, 4, R.id.adLayout, 4);
        }
        set.b(layout);
    }

    public enum AdLocation{
        TOP, BOTTOM
    }
}
