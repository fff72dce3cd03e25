/*
 * Response that splits courses into two MyCourseinfo lists under data, systemCourses and
 * singleCourses. Both this class and its SubModel override toString, so printing the response
 * renders the nested lists as well.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;
import com.evnodor.kaikeba.model.MyCourseinfo;

import java.util.List;

public class GetMyCourseOutModel extends OutputBaseModel {

    public SubModel data;

    public class SubModel extends BaseModel {

        public List<MyCourseinfo> systemCourses;
        public List<MyCourseinfo> singleCourses;

        @Override
        public String toString() {
            // String concatenation turns a null list into the text null, so this does not throw
            // when a list is unset; a present list prints through the list's own toString.
            return "SubModel{" +
                    "systemCourses=" + systemCourses +
                    ", singleCourses=" + singleCourses +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Includes the inherited error_code, error_msg and force_update. data prints through
        // SubModel.toString above, or as null when unset.
        return "GetMyCourseOutModel{" +
                "data=" + data +
                ", error_code=" + error_code +
                ", error_msg='" + error_msg + '\'' +
                ", force_update=" + force_update +
                '}';
    }
}
