/*
 * Response whose data carries a count and a list of HomeCourseinfo.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;
import com.evnodor.kaikeba.model.HomeCourseinfo;

import java.util.List;

public class GetHomeCouresOutModel extends OutputBaseModel {
    public SubModel data;

    public class SubModel extends BaseModel {
        /**
         * Separate from courses, so it need not match courses.size().
         */
        public int count;
        public List<HomeCourseinfo> courses;
    }
}
