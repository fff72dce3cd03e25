/*
 * Response whose data holds the order status as a String rather than a number.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class GetOrderStateOutModel extends OutputBaseModel {
    public SubModel data;

    public class SubModel extends BaseModel {
        public String status;
    }
}
