/*
 * Response for a user's profile: data carries contact and profile strings, plus the ints sex,
 * pushswitch and isinfo.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class UserInfoOutModel extends OutputBaseModel {

    public SubModel data;

    public class SubModel extends BaseModel {
        public String qq;
        public String city;
        public String truename;
        public int sex;
        public int pushswitch;
        public String nickname;
        public String badgeid;
        public String email;
        public String avatar;
        /**
         * birthday is a String, so no date parsing happens in this class.
         */
        public String birthday;
        public String avatar_small;
        public String mobile;
        public String target;
        public String basis;
        public int isinfo;
    }
}
