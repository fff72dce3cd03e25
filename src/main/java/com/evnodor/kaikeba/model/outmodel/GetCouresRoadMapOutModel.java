/*
 * Response whose data is a bare list of StageInfo entries.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.StageInfo;

import java.util.List;

public class GetCouresRoadMapOutModel extends OutputBaseModel{
    public List<StageInfo> data;

}
