/*
 * Response carrying several float prices for a course, plus its type and name, under data.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class GetCoursePriceOutModel extends OutputBaseModel {

    public SubModel data;

    public class SubModel extends BaseModel {
        /**
         * These prices are floats, so 19.9 is held as the nearest binary fraction; round before
         * displaying or comparing them.
         */
        public float occupy_price;
        public float occupy_price_try;
        public float practise_price;
        public float occupy_price_spec;
        public String course_type;
        public String name;
    }
}
