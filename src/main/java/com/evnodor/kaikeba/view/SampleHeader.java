/*
 * A RelativeLayout whose content comes from the fragment_xst_heard layout; each constructor runs
 * init, so the content exists however the view is created.
 */
package com.evnodor.kaikeba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evnodor.kaikeba.R;

public class SampleHeader extends RelativeLayout {


    public SampleHeader(Context context) {
        super(context);
        init(context);
    }
    public SampleHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public SampleHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflating with this as root adds the layout's views as direct children, so another call
     * would add a second copy.
     */
    public void init(Context context){
        inflate(context, R.layout.fragment_xst_heard,this);
    }

}
