/*
 * Response whose data.detail is a VedioModel, beside the inherited status fields.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class GetAudeoContentOutModel extends OutputBaseModel {
    public SubModel data;

    public class SubModel extends BaseModel {
        public VedioModel detail;
    }
}
