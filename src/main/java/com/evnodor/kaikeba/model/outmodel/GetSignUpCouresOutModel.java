/*
 * Response for a course sign-up: data carries s_-prefixed strings and the c_-prefixed title,
 * picture and float price.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class GetSignUpCouresOutModel extends OutputBaseModel {

    public SubModel data;

    public class SubModel extends BaseModel {
        public String s_target;
        public String s_basis;
        public String s_qq;
        public String c_pic;
        public String s_truename;
        public String c_title;
        public float c_price;
    }
}
