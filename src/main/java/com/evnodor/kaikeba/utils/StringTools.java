package com.evnodor.kaikeba.utils;

import android.content.Context;

public class StringTools {

    /** null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** The string resource resId formatted with args. */
    public static String format(Context context, int resId, Object... args) {
        return String.format(context.getString(resId), args);
    }
}
