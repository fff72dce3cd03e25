/*
 * Response describing a study topic: many int ids and counters, two long times and a few names
 * under data, with curr_-prefixed fields alongside their plain counterparts.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class GetStudyTopicOutModel extends OutputBaseModel {

    public SubModel data;

    public class SubModel extends BaseModel {
        public String name;
        /**
         * endtime and longtime are longs, while every other numeric field here is an int.
         */
        public long endtime;
        public int curr_id;
        public int curr_nodeid;
        public int actual;
        public int curr_p_hour;
        public int status;
        public String pic;
        public int video_hour;
        public int curr_practise_id;
        public int p_actual;
        public int count;
        public int curr_type;
        public int curr_v_hour;
        public int classtop;
        public long longtime;
        public int buytype;
        public String classname;
        public int curr_secid;
        public int studylevel;
        public int p_hour;
        public int classid;
        /**
         * The only String among the curr_ fields; the rest are ints.
         */
        public String curr_title;
        public int class_status;
    }
}
