/*
 * Records a count for one course on one statdate; statdate is a plain string, so its format is not
 * checked here.
 */
package com.evnodor.kaikeba.model.inmodel.statistics;

import com.evnodor.kaikeba.model.BaseModel;

/**
 * @desc
 * 统计日期
 * statdate xxxxxx
 */

public class DetailVisitsInfo extends BaseModel {
    public String statdate;
    public int courseid;
    public int count;

    public DetailVisitsInfo(String statdate, int courseid, int count) {
        this.statdate = statdate;
        this.courseid = courseid;
        this.count = count;
    }
}
