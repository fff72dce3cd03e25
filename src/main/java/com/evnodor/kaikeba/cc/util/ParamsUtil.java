/*
 * Converts dp to pixels by screen density, rounding to nearest.
 */
package com.evnodor.kaikeba.cc.util;

import android.content.Context;

public class ParamsUtil {

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
