package com.evnodor.kaikeba.cc.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Where the CC downloader stores a video: {@code <external storage>/CCDownload/<vid>.pcm}.
 */
public class MediaUtil {
    public static final String PCM_FILE_SUFFIX = ".pcm";

    /**
     * The video's file, made (with its folder) when it does not exist yet; a partly downloaded
     * file is kept so the download can go on from its end.
     */
    public static File createFile(String vid) {
        File dir = new File(Environment.getExternalStorageDirectory(), "CCDownload");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, vid + PCM_FILE_SUFFIX);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
