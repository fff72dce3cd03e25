package com.evnodor.kaikeba.model.inmodel.statistics;

import com.evnodor.kaikeba.model.BaseModel;

/**
 * @desc
 * 课程主页id
 * <p>
 * courseid xxxxxx
 * 当前访问次数
 * <p>
 * visit xxxxxx
 * 最后一次访问时间(Timestamp)
 * <p>
 * visit_latest xxxxx
 */

public class MainVisitsInfo extends BaseModel {
    public int courseid;
    public int visit;
    public long visit_latest;

    /**
     * visit is an int count and visit_latest a long time; StatTotalInModel reuses this shape for
     * several lists.
     */
    public MainVisitsInfo(int courseid, int visit, long visit_latest) {
        this.courseid = courseid;
        this.visit = visit;
        this.visit_latest = visit_latest;
    }
}
