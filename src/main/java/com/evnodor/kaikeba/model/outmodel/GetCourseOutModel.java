/*
 * Response with two Courseinfo lists under data, courses_free and courses_my, plus the integer
 * count_free.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;
import com.evnodor.kaikeba.model.Courseinfo;

import java.util.List;

public class GetCourseOutModel extends OutputBaseModel {
    public SubModel data;

    public class SubModel extends BaseModel {
        /**
         * Stored separately from courses_free, so nothing here ties it to that list's size.
         */
        public int count_free;
        public List<Courseinfo> courses_free;
        public List<Courseinfo> courses_my;
    }
}
