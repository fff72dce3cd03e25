/*
 * Stand-in for the Umeng push SDK, which no registry serves: its log helper.
 */
package com.umeng.message.common;

import android.util.Log;

public class UmLog {
    private UmLog() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
