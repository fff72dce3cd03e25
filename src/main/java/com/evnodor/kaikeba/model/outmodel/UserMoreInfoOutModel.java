/*
 * Response for extra profile data: data carries education, job, school and identity fields, with
 * education, sex, idtype and isinfo held as ints.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class UserMoreInfoOutModel extends OutputBaseModel {

    public SubModel data;

    public class SubModel extends BaseModel {
        public String speciality;
        public String cv;
        public String city;
        public int education;
        /**
         * idCard is a String, so leading zeros and letters are kept as they arrive.
         */
        public String idCard;
        public String job;
        public int sex;
        public String company;
        public int idtype;
        public String school;
        public String knowSource;
        public int isinfo;
        public String intentionCity;
    }
}
