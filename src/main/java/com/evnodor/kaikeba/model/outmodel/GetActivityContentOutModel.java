/*
 * Response for an activity: the inherited status fields plus data.detail, a Detail object.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class GetActivityContentOutModel extends OutputBaseModel {
    public SubModel data;

    public class SubModel extends BaseModel {
        public Detail detail;
    }
}
