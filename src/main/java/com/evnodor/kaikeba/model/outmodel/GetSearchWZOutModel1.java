/*
 * Holds the same result list and total as GetSearchWZOutModel, but nested under data; only the
 * shape differs.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;
import com.evnodor.kaikeba.model.SearchWZInfo;

import java.util.List;

public class GetSearchWZOutModel1 extends OutputBaseModel {
    public SubModel data;

    public class SubModel extends BaseModel {
        public List<SearchWZInfo> result;
        public int total;
    }
}
