package com.evnodor.kaikeba.model.inmodel.statistics;

import com.evnodor.kaikeba.model.BaseModel;

/**
 * @desc
 * <p>
 * 当前日期
 * <p>
 * statdate xxxxxx
 * <p>
 * 课程主页id
 * <p>
 * courseid xxxxxx
 * 当前咨询次数
 * <p>
 * <p>
 * consult_clicks xxxxxx
 * 当前报名次数
 * <p>
 * signup_clicks xxxxxx
 * 当前付费次数
 * <p>
 * pay_clicks xxxxxx
 */

public class MainClicksInfo extends BaseModel {
    /**
     * Keyed by statdate and courseid; the consult, signup and pay click counts are separate ints,
     * none derived from another.
     */
    public String statdate;
    public int courseid;
    public int consult_clicks;
    public int signup_clicks;
    public int pay_clicks;
//属于该课程主页面的信息

    public MainClicksInfo(String statdate, int courseid, int consult_clicks, int signup_clicks, int pay_clicks) {
        this.statdate = statdate;
        this.courseid = courseid;
        this.consult_clicks = consult_clicks;
        this.signup_clicks = signup_clicks;
        this.pay_clicks = pay_clicks;
    }
}
