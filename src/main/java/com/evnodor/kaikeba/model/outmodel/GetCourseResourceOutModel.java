/*
 * Response whose data is a bare list of CouresResourceInfo entries.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.CouresResourceInfo;

import java.util.List;

public class GetCourseResourceOutModel extends OutputBaseModel {
    public List<CouresResourceInfo> data;
}
