/*
 * Subclasses EditText without adding any behaviour; both constructors pass straight to the parent.
 */
package com.evnodor.kaikeba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The coupon code field.
 */
public class MyEditText extends EditText {

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
