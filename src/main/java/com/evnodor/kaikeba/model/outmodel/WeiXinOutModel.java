/*
 * Response carrying payment parameters under data: app id, partner id, prepay id, nonce, package
 * value, timestamp and sign, all as Strings.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class WeiXinOutModel extends OutputBaseModel{
    public SubModel data;

    public class SubModel extends BaseModel{
        public String appid;
        public String sign;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String packagevalue;
        /**
         * Held as a String, so no numeric conversion happens in this class.
         */
        public String timestamp;
    }
}
