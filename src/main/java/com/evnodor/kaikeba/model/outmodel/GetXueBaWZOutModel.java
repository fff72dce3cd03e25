/*
 * Has the same shape as GetSearchWZOutModel1, a SearchWZInfo result list and a total under data,
 * but it is a separate type, so one cannot be assigned to the other.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;
import com.evnodor.kaikeba.model.SearchWZInfo;

import java.util.List;

public class GetXueBaWZOutModel extends OutputBaseModel {
    public SubModel data;

    public class SubModel extends BaseModel {
        public List<SearchWZInfo> result;
        public int total;
    }
}
