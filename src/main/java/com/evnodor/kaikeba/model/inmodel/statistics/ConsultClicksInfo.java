package com.evnodor.kaikeba.model.inmodel.statistics;

import com.evnodor.kaikeba.model.BaseModel;

/**
 * @desc
 * <p>
 * (咨询)最后一次点击时间(Timestamp)
 * <p>
 * click_latest xxxxxx
 * 当前咨询次数
 * <p>
 * click xxxxxx
 */

public class ConsultClicksInfo extends BaseModel {
    public int courseid;
    public int click;
    public long click_latest;

    /**
     * Argument order is courseid, then the click count, then the long click_latest time.
     */
    public ConsultClicksInfo(int courseid, int click, long click_latest) {
        this.courseid = courseid;
        this.click = click;
        this.click_latest = click_latest;
    }
}
