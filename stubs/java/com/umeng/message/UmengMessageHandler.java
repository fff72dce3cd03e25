/*
 * Stand-in for the Umeng push SDK, which no registry serves: the app's handler of arriving messages.
 * PushAgent keeps it; nothing sends messages here.
 */
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage message) {
    }

    /** The default notification: the app's name over the message text. */
    public Notification getNotification(Context context, UMessage message) {
        return new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message.custom)
                .build();
    }
}
