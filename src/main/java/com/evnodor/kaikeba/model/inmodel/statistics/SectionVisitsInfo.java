/*
 * Holds a visit count for one section within a course.
 */
package com.evnodor.kaikeba.model.inmodel.statistics;

import com.evnodor.kaikeba.model.BaseModel;

public class SectionVisitsInfo extends BaseModel {
    public int sectionid, courseid, visit;

    /**
     * Takes courseid before sectionid, the reverse of the field declaration order, so argument
     * order matters.
     */
    public SectionVisitsInfo(int courseid, int sectionid, int visit) {
        this.courseid = courseid;
        this.sectionid = sectionid;
        this.visit = visit;
    }
}
