/*
 * Response for login or registration: data carries the user's id, name, avatar and token, all as
 * Strings.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class LoginRegistOutModel extends OutputBaseModel {


    public SubModel data;

    public class SubModel extends BaseModel {
        /**
         * id is a String here, not an int, so compare it with equals.
         */
        public String id;
        public String name;
        public String avatar;
        public String token;
    }
}
