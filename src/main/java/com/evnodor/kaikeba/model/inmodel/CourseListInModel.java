/*
 * Holds course list query parameters: course type, page, page size and a recommend value, all
 * private and set by the constructor.
 */
package com.evnodor.kaikeba.model.inmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class CourseListInModel extends BaseModel {
    private String courseType ;
    /**
     * No constructor assigns professional, so it keeps its default null.
     */
    private String professional;
    private int page;
    private int pagesize;
    private int recommend;

    public CourseListInModel(String courseType, int page, int pagesize, int recommend) {
        this.courseType = courseType;
        this.page = page;
        this.pagesize = pagesize;
        this.recommend = recommend;
    }
}
