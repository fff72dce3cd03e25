package com.evnodor.kaikeba.model;

import com.bokecc.sdk.mobile.download.Downloader;

/**
 * A node video to download: a row of the download list, and the data of
 * GET /v2/courses/{cid}/nodes/{nid} (name, pic, title, subid, subtitle).
 */
public class VideoInfo extends BaseModel {
    /** Course name and cover. */
    public String name;
    public String pic;
    /** Node id. */
    public int id;
    /** Stage title. */
    public String title;
    /** Module id and title. */
    public int subid;
    public String subtitle;
    public String nodetitle;
    public String vid;
    public String duration;
    public int filesize;
    public int bitrate;
    /** 0-100; 100 is finished. */
    public int percent;
    /** 0 waiting or downloading, 1 paused. */
    public int downloadstate;
    /** When the row was made, in milliseconds; the list is ordered by it. */
    public long time = System.currentTimeMillis();
    /** Selected in the list's edit mode. */
    public transient boolean isCheck;
    public transient Downloader downloaderc;

    public VideoInfo(String name, String pic, int id, String title, int subid, String subtitle, String nodetitle,
                     String vid, String duration, int filesize, int bitrate, int percent, int downloadstate) {
        this.name = name;
        this.pic = pic;
        this.id = id;
        this.title = title;
        this.subid = subid;
        this.subtitle = subtitle;
        this.nodetitle = nodetitle;
        this.vid = vid;
        this.duration = duration;
        this.filesize = filesize;
        this.bitrate = bitrate;
        this.percent = percent;
        this.downloadstate = downloadstate;
    }

    public String getVid() {
        return vid;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getSubid() {
        return subid;
    }
}
