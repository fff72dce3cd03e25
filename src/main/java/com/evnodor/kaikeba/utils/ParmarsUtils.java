package com.evnodor.kaikeba.utils;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;

public class ParmarsUtils {
    public static LayoutParams setViewMargin(View view, int left, int right, int top,
                                             int bottom) {// 设置控件的margin值
        if (view == null) {
            return null;
        }
        LayoutParams temp = view.getLayoutParams();
        MarginLayoutParams margin;
        if (temp instanceof MarginLayoutParams) {
            margin = (MarginLayoutParams) temp;
        } else {

            // Other params are copied into MarginLayoutParams, keeping width and height.
            // setLayoutParams must follow for the view to use them.
            margin = new MarginLayoutParams(temp);
        }
        // Arguments arrive as left, right, top, bottom, but setMargins takes left, top, right,
        // bottom, so the call reorders them.
        margin.setMargins(left, top, right, bottom);
        view.setLayoutParams(margin);
        return margin;
    }

    public static LayoutParams setViewHeight(View view, int height) {// 设置控件的高度
        if (view == null) {
            return null;
        }
        LayoutParams temp = view.getLayoutParams();
        MarginLayoutParams margin;
        if (temp instanceof MarginLayoutParams) {
            margin = (MarginLayoutParams) temp;
        } else {
            margin = new MarginLayoutParams(temp);
        }
        margin.height = height;
        view.setLayoutParams(margin);
        return margin;
    }
}
