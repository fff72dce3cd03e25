/*
 * Response whose data carries only a name string, beside the inherited status fields.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class GetCourseInfoOutModel extends OutputBaseModel {

    public SubModel data;

    public class SubModel extends BaseModel {
        public String name;
    }
}
