/*
 * Search response with the SearchKCInfo result list and total at the top level, not under data;
 * GetSearchKCOutModel1 is the nested form.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.SearchKCInfo;

import java.util.List;

public class GetSearchKCOutModel extends OutputBaseModel {
    public List<SearchKCInfo> result;
    public int total;
}
