/*
 * Stand-in for the Polyv SDK, which no registry serves: one PolyvDownloader per video and bitrate.
 * Its downloaders transfer nothing, so there is nothing to stop.
 */
package com.easefun.polyvsdk;

import java.util.HashMap;
import java.util.Map;

public class PolyvDownloaderManager {
    private static final Map<String, PolyvDownloader> downloaders = new HashMap<>();

    private PolyvDownloaderManager() {
    }

    public static synchronized PolyvDownloader getPolyvDownloader(String vid, int bitrate) {
        String key = vid + "_" + bitrate;
        PolyvDownloader downloader = downloaders.get(key);
        if (downloader == null) {
            downloader = new PolyvDownloader();
            downloaders.put(key, downloader);
        }
        return downloader;
    }

    public static synchronized void clearPolyvDownload(String vid, int bitrate) {
        downloaders.remove(vid + "_" + bitrate);
    }

    public static void stopAll() {
    }
}
