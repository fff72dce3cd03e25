/*
 * Response whose data carries a single integer, number.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class GetUnOrderOutModel extends OutputBaseModel{
    public SubModel data;

    public class SubModel extends BaseModel{
        public int number;
    }
}
