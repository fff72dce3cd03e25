package com.evnodor.kaikeba.cc.downloadutil;

import com.evnodor.kaikeba.cc.model.DownloadInfo;
import com.evnodor.kaikeba.cc.util.DataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored CC downloads split into unfinished and finished ones. The lists stay the same objects,
 * since screens keep references to them.
 */
public class DownloadController {
    public static final List<DownloaderWrapper> downloadingList = new ArrayList<DownloaderWrapper>();
    public static final List<DownloaderWrapper> downloadedList = new ArrayList<DownloaderWrapper>();

    public interface Observer {
        void update();
    }

    /**
     * Refills both lists from DataSet, which must be initialised first.
     */
    public static void init() {
        downloadingList.clear();
        downloadedList.clear();
        for (DownloadInfo info : DataSet.getDownloadInfos()) {
            // 400 is the downloader's "finished" status.
            if (info.getStatus() == 400) {
                downloadedList.add(new DownloaderWrapper(info));
            } else {
                downloadingList.add(new DownloaderWrapper(info));
            }
        }
    }
}
