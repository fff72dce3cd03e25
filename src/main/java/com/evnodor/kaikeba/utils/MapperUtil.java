/*
 * Converts objects to and from JSON with a new Gson per call, returning null instead of throwing
 * when conversion fails.
 */
package com.evnodor.kaikeba.utils;

import android.content.Context;

import com.evnodor.kaikeba.dialog.TipsToast;
import com.evnodor.kaikeba.net.ConnectServer;
import com.google.gson.Gson;

public class MapperUtil {

    public static <T> String TToJson(T object) {

        Gson gson = new Gson();

        try {
            return gson.toJson(object);

        } catch (Exception e) {

            ConnectServer.Print("JSON转对象失败");
        }
        return null;
    }

    public static <T> T JsonToT(Context ctx, String json, Class<T> cls) {
        // A null string returns null quietly; a parse failure also returns null, but it logs and,
        // when a context is given, shows a tip.
        if (json == null) {
            return null;
        }
        Gson gson = new Gson();
        try {
            return gson.fromJson(json, cls);
        } catch (Throwable e) {
            ConnectServer.Print("JSON转对象失败");
            if (ctx != null)
                TipsToast.showTips(ctx, "", "无效的请求");
        }
        return null;
    }
}
