package com.evnodor.kaikeba.net;

import android.util.Log;

import com.evnodor.kaikeba.BuildConfig;

/**
 * The server addresses the app reads. They all come from one setting, the system property
 * "kaikeba.server" (the stand-in server on this machine by default), so a run or a test can point
 * the app at its own server.
 */
public class ConnectServer {

    public static final String SERVER = System.getProperty("kaikeba.server", "http://127.0.0.1:8080");

    public static final String IP = SERVER;
    public static final String H5_IP = SERVER + "/h5";
    // course id, user token, node id
    public static final String H5_Exercise = H5_IP + "/exercise/%1$d/%3$d?token=%2$s";
    public static final String Share_Logo = SERVER + "/static/logo.png";

    public static final String app_version = BuildConfig.VERSION_NAME;
    public static final String Polyv_Key = "kaikeba-polyv-config";
    public static final String PHONE_TYPE = "android_";
    public static final boolean IS_LOG = BuildConfig.DEBUG;

    public static void Print(String msg) {
        if (IS_LOG)
            Log.i("kaikeba", String.valueOf(msg));
    }
}
