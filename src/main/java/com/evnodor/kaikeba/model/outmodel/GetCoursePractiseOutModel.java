/*
 * Response for a practice item: data holds its text fields, an int bought value, its id and two
 * string lists, ppt_pages and vids.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

import java.util.List;

public class GetCoursePractiseOutModel extends OutputBaseModel {
    public SubModel data;

    public class SubModel extends BaseModel {
        public String description;
        public String ppt;
        public int bought;
        public String title;
        public String cover;
        public int practiseid;
        /**
         * Both lists stay null until assigned, since nothing here initialises them.
         */
        public List<String> ppt_pages;
        public List<String> vids;
    }
}
