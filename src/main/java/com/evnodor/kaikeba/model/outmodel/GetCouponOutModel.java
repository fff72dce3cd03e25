/*
 * Response whose data holds a single float amount.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class GetCouponOutModel extends OutputBaseModel {

    public SubModel data;

    public class SubModel extends BaseModel {
        /**
         * A float, so a value such as 0.1 is held as the nearest binary fraction.
         */
        public float money;
    }
}
