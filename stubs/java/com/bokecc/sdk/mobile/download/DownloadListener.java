/*
 * Stand-in for the CC video SDK, which no registry serves: the reports of a Downloader, made on its
 * own thread. Status codes: 200 downloading, 300 paused or stopped by an error, 400 finished.
 */
package com.bokecc.sdk.mobile.download;

import com.bokecc.sdk.mobile.exception.DreamwinException;

public interface DownloadListener {
    void handleProcess(long downloaded, long total, String speed);

    void handleException(DreamwinException e, int status);

    void handleStatus(String videoId, int status);

    void handleCancel(String videoId);
}
