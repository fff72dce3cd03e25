package com.evnodor.kaikeba.view.marquee;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The watermark text that TextSwitcherView moves about; it scrolls (marquee) without focus.
 */
public class WaterTextView extends TextView {

    public WaterTextView(Context context) {
        super(context);
    }

    public WaterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
