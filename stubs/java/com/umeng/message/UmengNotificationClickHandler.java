/*
 * Stand-in for the Umeng push SDK, which no registry serves: the app's handler of notification
 * clicks. PushAgent keeps it; nothing sends notifications here.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage message) {
    }
}
