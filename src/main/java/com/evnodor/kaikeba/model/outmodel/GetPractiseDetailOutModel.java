/*
 * Response for a practice record's details: scores, ids, times, text and several int flags, all
 * under data.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class GetPractiseDetailOutModel extends OutputBaseModel {
    public SubModel data;

    public class SubModel extends BaseModel {
        public int score;
        public int tutorid;
        public String url;
        public int status;
        public int hasJob;
        public String avatar;
        public int result;
        /**
         * The time-like fields uptime, expiretime and scoretime are longs, while evaltime is a
         * String.
         */
        public long uptime;
        public String evaltime;
        public String content;
        public String remark;
        public long expiretime;
        public int started;
        public int feedback;
        public String pkgname;
        public long scoretime;
        public int answer;
        public int professional;
        /**
         * This is the only field with an initialiser; int already defaults to 0, so the starting
         * value is the same either way.
         */
        public int isRedo=0;

    }

}
