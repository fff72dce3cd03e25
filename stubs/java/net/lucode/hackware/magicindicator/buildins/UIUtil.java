/*
 * Stand-in for the MagicIndicator library, which no registry serves: unit conversion.
 */
package net.lucode.hackware.magicindicator.buildins;

import android.content.Context;

public class UIUtil {
    private UIUtil() {
    }

    public static int dip2px(Context context, double dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }
}
