package com.evnodor.kaikeba.cc.model;

import java.util.Date;

/**
 * One CC download record: the video, its title, definition, mode, bytes so far and the last status
 * the downloader reported (400 = finished). DataSet keeps these records.
 */
public class DownloadInfo {
    private String videoId;
    private String title;
    private int progress;
    private int definition;
    private int downloadMode;
    private int status;
    private long start;
    private long end;
    // Kept as milliseconds so the stored record reads back the same in any locale.
    private long createTime;

    public DownloadInfo(String videoId, String title, int progress, int definition, int status, Date createTime) {
        this.videoId = videoId;
        this.title = title;
        this.progress = progress;
        this.definition = definition;
        this.status = status;
        this.createTime = createTime.getTime();
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public int getDefinition() {
        return definition;
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }

    public void setDownloadMode(int downloadMode) {
        this.downloadMode = downloadMode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Bytes downloaded so far.
     */
    public DownloadInfo setStart(long start) {
        this.start = start;
        return this;
    }

    /**
     * Total bytes of the video.
     */
    public DownloadInfo setEnd(long end) {
        this.end = end;
        return this;
    }
}
