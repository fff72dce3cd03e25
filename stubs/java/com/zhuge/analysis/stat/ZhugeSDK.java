/*
 * Stand-in for the Zhuge analytics SDK, which no registry serves: events are only written to the log.
 */
package com.zhuge.analysis.stat;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class ZhugeSDK {
    private static final String TAG = "ZhugeSDK";
    private static final ZhugeSDK instance = new ZhugeSDK();

    private ZhugeSDK() {
    }

    public static ZhugeSDK getInstance() {
        return instance;
    }

    public void openDebug() {
        Log.d(TAG, "debug on");
    }

    public void init(Context context) {
        Log.d(TAG, "init");
    }

    public void flush(Context context) {
        Log.d(TAG, "flush");
    }

    public void onEvent(Context context, String event) {
        Log.d(TAG, "event: " + event);
    }

    public void onEvent(Context context, String event, JSONObject properties) {
        Log.d(TAG, "event: " + event + " " + properties);
    }
}
