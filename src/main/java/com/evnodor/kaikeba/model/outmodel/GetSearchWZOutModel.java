/*
 * Search response with a SearchWZInfo result list and a total at the top level instead of under
 * data.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.SearchWZInfo;

import java.util.List;

public class GetSearchWZOutModel extends OutputBaseModel {
    public List<SearchWZInfo> result;
    public int total;
}
