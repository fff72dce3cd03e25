/*
 * Subclasses RatingBar without adding any behaviour; both constructors pass their arguments
 * straight to the parent.
 */
package com.evnodor.kaikeba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * The star bar of the practice evaluation.
 */
public class MyRatingBar extends RatingBar {

    public MyRatingBar(Context context) {
        super(context);
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
