/*
 * Stand-in for com.wang.avi.AVLoadingIndicatorView, the loading indicator library, which no
 * registry here serves. The platform's indeterminate ProgressBar does the drawing.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * ProgressBar here; library extends View.
 */
public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
