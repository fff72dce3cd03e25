/*
 * Response whose data is a bare list of CourseTagMoudle entries.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.CourseTagMoudle;

import java.util.List;

public class GetCouresTagOutModel extends OutputBaseModel {
    public List<CourseTagMoudle> data;

}
