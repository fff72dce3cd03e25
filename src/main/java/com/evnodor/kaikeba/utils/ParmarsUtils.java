/*
 * Changes a view's margins or height in place and returns the layout params it applied, or null
 * for a null view.
 */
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
        LayoutParams params = view.getLayoutParams();
        MarginLayoutParams margin;
        // Reuses existing margin params so their other fields stay; otherwise wraps the current
        // params, which copies their width and height.
        if (params instanceof MarginLayoutParams) {
            margin = (MarginLayoutParams) params;
        } else {

            margin = new MarginLayoutParams(params);
        }
        // setMargins takes left, top, right, bottom, so the method's right and top arguments are
        // reordered here; callers pass left, right, top, bottom.
        margin.setMargins(left, top, right, bottom);
        view.setLayoutParams(margin);
        return margin;
    }

    public static LayoutParams setViewHeight(View view, int height) {// 设置控件的高度
        if (view == null) {
            return null;
        }
        LayoutParams params = view.getLayoutParams();
        MarginLayoutParams margin;
        if (params instanceof MarginLayoutParams) {
            margin = (MarginLayoutParams) params;
        } else {
            margin = new MarginLayoutParams(params);
        }
        margin.height = height;
        view.setLayoutParams(margin);
        return margin;
    }
}
