/*
 * Stand-in for the ad service's banner: the ad service is not rebuilt, so the banner is a plain
 * grey strip in the layout and loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Grey only in this stub.
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Loads nothing, unlike the real banner.
     */
    public void loadAd(AdRequest request) {
    }
}
