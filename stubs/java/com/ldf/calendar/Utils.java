/*
 * Stand-in for the SuperCalendar library, which no registry serves: unit conversion.
 */
package com.ldf.calendar;

import android.content.Context;

public class Utils {
    private Utils() {
    }

    public static int dpi2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
