/*
 * Response whose data carries a count and a list of MessegeInfo named messages.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;
import com.evnodor.kaikeba.model.MessegeInfo;

import java.util.List;

public class GetMessegeOutModel extends OutputBaseModel {

    public SubModel data;

    public class SubModel extends BaseModel {
        /**
         * Independent of messages.size(); neither field is checked against the other.
         */
        public int count;
        public List<MessegeInfo> messages;
    }
}
