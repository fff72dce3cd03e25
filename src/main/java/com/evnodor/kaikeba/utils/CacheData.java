/*
 * Keeps in-memory session data: a lazily created singleton holds the current user's two info
 * models through plain getters and setters, while a separate static LruCache, created on the first
 * addCache call, stores any object by string key. Nothing here is persisted, so all of it is lost
 * with the process.
 */
package com.evnodor.kaikeba.utils;

import android.support.v4.util.LruCache;

import com.evnodor.kaikeba.model.outmodel.UserInfoOutModel;
import com.evnodor.kaikeba.model.outmodel.UserMoreInfoOutModel;

public class CacheData {
    private static CacheData instance;
    private UserInfoOutModel userInfo;
    private UserMoreInfoOutModel userMoreInfo;
    private static LruCache<String, Object> mLruCache;

    private CacheData() {
    }

    public static CacheData getInstance() {
        if (instance == null) {
            instance = new CacheData();
        }
        return instance;
    }

    /**
     * Clears only userInfo; userMoreInfo and the static cache keep their contents.
     */
    public void releaseCacheData() {
        if (userInfo != null) userInfo = null;
    }

    public static void addCache(String key, Object obj) {
        if (mLruCache == null) {
            // 获取应用程序最大可用内存
            int maxMemory = (int) Runtime.getRuntime().maxMemory();
            // One eighth of the VM heap limit; for example a 256 MB limit gives 33554432.
            int cacheSize = maxMemory / 8;

            mLruCache = new LruCache<String, Object>(cacheSize);
        }
        // Adds only keys that are absent and values that are non-null, so an existing entry is
        // never replaced.
        if (getCache(key) == null && obj != null) {
            mLruCache.put(key, obj);
        }
    }

    private static Object getCache(String key) {
        if (mLruCache != null) {
            return mLruCache.get(key);
        }
        return null;
    }

    public static void clearCache() {
        if (mLruCache != null) {
            mLruCache.evictAll();
        }
    }

    public UserInfoOutModel getUserInfo() {
        return userInfo;
    }

    public UserMoreInfoOutModel getUserMoreInfo() {
        return userMoreInfo;
    }

    public void setUserInfo(UserInfoOutModel userInfo) {
        this.userInfo = userInfo;
    }

    public void setUserMoreInfo(UserMoreInfoOutModel userMoreInfo) {
        this.userMoreInfo = userMoreInfo;
    }

}
