/*
 * Reports storage and RAM sizes in bytes and formats byte counts for display. Internal and
 * external storage sizes come from StatFs as block count times block size, the external ones only
 * while the storage state is MEDIA_MOUNTED. Total RAM is parsed from /proc/meminfo and available
 * RAM comes from ActivityManager.
 */
package com.evnodor.kaikeba.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileSizeUtil {
    /**
     * Returned by the external-storage methods when storage is not mounted, so callers must check
     * for a negative result.
     */
    private static final int ERROR = -1;

    /**
     * Shared by all formatFileSize calls: "#0" rounds to a whole number, while "#0.#" keeps at
     * most one decimal.
     */
    private static DecimalFormat fileIntegerFormat = new DecimalFormat("#0");
    private static DecimalFormat fileDecimalFormat = new DecimalFormat("#0.#");

    /**
     * 外部储存是否可用
     */
    public static boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取可用内存大小
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Both factors are long, so the product is computed in 64 bits; for example 1000000 blocks
        // of 4096 bytes give 4096000000, which would not fit in an int.
        return availableBlocks * blockSize;
    }

    /**
     * 获取内存大小
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * 获取可用储存大小
     */
    public static long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return ERROR;
        }
    }

    /**
     * 获取储存大小
     */
    public static long getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return ERROR;
        }
    }

    /**
     * 获取手机总运存(字节, 读取失败返回0)
     */
    public static long getTotalMemorySize(Context ctx) {
        String path = "/proc/meminfo";
        try {
            FileReader fr = new FileReader(path);
            BufferedReader br = new BufferedReader(fr, 2048);
            String memoryLine = br.readLine();
            // Expects the first line to hold MemTotal; the substring keeps the text from that
            // label onward, and the digits are extracted next.
            String subMemoryLine = memoryLine.substring(memoryLine.indexOf("MemTotal:"));
            br.close();
            // Strips every non-digit, parses the kB figure and converts it to bytes, for example
            // "MemTotal: 3809036 kB" gives 3809036 × 1024 = 3900452864.
            return Integer.parseInt(subMemoryLine.replaceAll("\\D+", "")) * 1024l;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 获得系统可用内存
     */
    public static long getAvailableMemory(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * 字节换成相应单位
     *
     * @param isInteger 是否返回取整的单位
     */
    public static String formatFileSize(long size, boolean isInteger) {
        DecimalFormat df = isInteger ? fileIntegerFormat : fileDecimalFormat;
        String fileSizeString;
        // Picks the largest unit not above the size, using powers of 1024; for example 1600 bytes
        // is 1.5625 KB, printed as "1.6KB", or as "2KB" with isInteger. A size of 0 skips the byte
        // branch and prints "0KB".
        if (size < 1024 && size > 0) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "GB";
        }
        return fileSizeString;
    }
}
