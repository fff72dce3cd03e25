/*
 * Response for an order: data carries its name and id as strings and two float amounts, o_price
 * and cp_price.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class GetOrderOutModel extends OutputBaseModel {

    public SubModel data;

    public class SubModel extends BaseModel {
        public String o_name;
        public float o_price;
        public String o_id;
        public float cp_price;
    }
}
