/*
 * Stand-in for the Umeng push SDK, which no registry serves: message statistics, only logged.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static final UTrack instance = new UTrack();

    private UTrack() {
    }

    public static UTrack getInstance(Context context) {
        return instance;
    }

    public void trackMsgClick(UMessage message) {
        Log.d("UTrack", "message click: " + message.custom);
    }
}
