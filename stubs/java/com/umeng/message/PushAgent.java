/*
 * Stand-in for the Umeng push SDK, which no registry serves. There is no push service here:
 * register makes a local device token (kept in the app's preferences) and reports success; the
 * handlers and settings are kept. getInstance also sets anet.channel.util.Utils.context to the
 * application context. enable and disable log the switch and report success.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static final String PREFS = "umeng_push_stand_in";
    private static final String KEY_TOKEN = "device_token";
    private static PushAgent instance;

    private final Context context;
    private boolean debugMode;
    private int notificationPlaySound;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        anet.channel.util.Utils.context = app;
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setNotificationPlaySound(int notificationPlaySound) {
        this.notificationPlaySound = notificationPlaySound;
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
        this.notificationClickHandler = notificationClickHandler;
    }

    /** Makes this device's token on first use and reports it on the main thread. */
    public void register(final IUmengRegisterCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, "");
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        if (debugMode) {
            Log.d(TAG, "registered, device token " + token);
        }
        final String deviceToken = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    /** The device token, "" before the first register. */
    public String getRegistrationId() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, "");
    }

    public void onAppStart() {
        if (debugMode) {
            Log.d(TAG, "app start");
        }
    }

    public void enable(IUmengCallback callback) {
        Log.i(TAG, "push enabled");
        callback.onSuccess();
    }

    public void disable(IUmengCallback callback) {
        Log.i(TAG, "push disabled");
        callback.onSuccess();
    }
}
