/*
 * Response whose data carries a single integer count, which reads 0 until assigned.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class GetUnReadMsgOutModel extends OutputBaseModel {

    public SubModel data;

    public class SubModel extends BaseModel {
        public int count;
    }
}
