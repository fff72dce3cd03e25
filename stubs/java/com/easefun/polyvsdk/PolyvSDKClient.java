/*
 * Stand-in for the Polyv SDK, which no registry serves: it keeps the settings, starts and stops the
 * app's download service, and only logs what has no part here (its database, its crash reports).
 */
package com.easefun.polyvsdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;

public class PolyvSDKClient {
    private static final String TAG = "PolyvSDKClient";
    private static final PolyvSDKClient instance = new PolyvSDKClient();

    private String config;
    private File downloadDir;

    private PolyvSDKClient() {
    }

    public static PolyvSDKClient getInstance() {
        return instance;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setDownloadDir(File downloadDir) {
        this.downloadDir = downloadDir;
    }

    File getDownloadDir() {
        return downloadDir;
    }

    public void initDatabaseService(Context context) {
        Log.d(TAG, "database service: none here");
    }

    public void startService(Context context, Class<?> service) {
        context.startService(new Intent(context, service));
    }

    public void stopService(Context context, Class<?> service) {
        context.stopService(new Intent(context, service));
    }

    public void initCrashReport(Context context) {
        Log.d(TAG, "crash reports: log only");
    }
}
