/*
 * Response for an article: the inherited status fields plus data.detail, an ArticalInfoModel.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class GetArticalContentOutModel extends OutputBaseModel {
    public SubModel data;

    public class SubModel extends BaseModel {
        public ArticalInfoModel detail;
    }
}
