/*
 * Stand-in for the Polyv SDK, which no registry serves: the downloader of one video. The app
 * downloads through the CC stand-in, so this one transfers nothing; it deletes a video's files in the
 * Polyv download folder.
 */
package com.easefun.polyvsdk;

import java.io.File;

public class PolyvDownloader {

    PolyvDownloader() {
    }

    /** Deletes the files of the video in the download folder (their names start with its id). */
    public void deleteVideo(String vid, int bitrate) {
        File dir = PolyvSDKClient.getInstance().getDownloadDir();
        File[] files = dir == null || vid == null || vid.isEmpty() ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(vid)) {
                file.delete();
            }
        }
    }
}
