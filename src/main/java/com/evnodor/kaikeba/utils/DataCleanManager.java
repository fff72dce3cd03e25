/*
 * Measures and empties two folder trees, the app's internal cache directory and its external one,
 * by walking each tree recursively. getTotalCacheSize adds the byte counts of both trees and has
 * FileSizeUtil turn the sum into text. clearAllCache deletes everything beneath both roots.
 */
package com.evnodor.kaikeba.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's cache folders: their size as text, and emptying them.
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        // A missing external cache (getExternalCacheDir gives null without shared storage) adds 0
        // here instead of failing.
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return FileSizeUtil.formatFileSize(size, false);
    }

    public static void clearAllCache(Context context) {
        // Only what lies inside each root is removed; the two cache directories themselves stay.
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are emptied first because File.delete cannot remove a non-empty
                // directory; for a plain file listFiles gives null, which ends the recursion.
                deleteContents(child);
                child.delete();
            }
        }
    }
}
