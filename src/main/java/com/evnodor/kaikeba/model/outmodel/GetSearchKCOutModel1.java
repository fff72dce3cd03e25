/*
 * Holds the same SearchKCInfo result list and total as GetSearchKCOutModel, but nested inside
 * data. Use the class whose shape matches the response.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;
import com.evnodor.kaikeba.model.SearchKCInfo;

import java.util.List;

public class GetSearchKCOutModel1 extends OutputBaseModel {
    public SubModel data;

    public class SubModel extends BaseModel {
        public List<SearchKCInfo> result;
        public int total;
    }
}
