package com.evnodor.kaikeba.cc.downloadutil;

import com.evnodor.kaikeba.cc.model.DownloadInfo;

/**
 * A download as the lists of DownloadController hold it.
 */
public class DownloaderWrapper {
    private DownloadInfo downloadInfo;

    public DownloaderWrapper(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }
}
